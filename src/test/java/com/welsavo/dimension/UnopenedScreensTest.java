/*
 * Opens screens and fragments that the app itself never shows, either by starting the activity
 * directly or by hosting a fragment in MainActivity's frame_layout with host(). The explore
 * fragments are checked for their content and for the screens their cards start.
 * pollEndsWithTheView() swaps in another fragment and checks, by reading the refreshThread field
 * through reflection, that the old poll thread ends. Expected 2D and 3D values come from the
 * current Yangon time, and results are stored only for draws that have already taken place.
 */
package com.welsavo.dimension;

import static com.welsavo.dimension.Drive.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welsavo.dimension.fragments.FragmentExploreOne;
import com.welsavo.dimension.fragments.FragmentExploreThree;
import com.welsavo.dimension.fragments.FragmentExploreTwo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.TextStyle;
import java.util.Locale;

import server.Store;

/** Screens nothing in the app opens, opened or hosted as a caller would. */
@RunWith(RobolectricTestRunner.class)
public class UnopenedScreensTest {

    @Test
    public void exploreOneOpensTheRecordCalendarWithOneCellPerDayUnderItsWeekday() {
        MainActivity main = Drive.signIn("09111000008", "demo8234");
        View one = host(main, new FragmentExploreOne());
        one.findViewById(R.id.card_record_calendar).performClick();
        RecordCalendarActivity calendar = Drive.follow(main, RecordCalendarActivity.class);
        RecyclerView grid = calendar.findViewById(R.id.recycler);
        // Seven columns, one per weekday, with Sunday first.
        assertEquals(7, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // 1 March 2026 is a Sunday, the first column: fourteen days, two draws each.
        assertEquals(14, grid.getAdapter().getItemCount());
        // Each cell shows its day and that day's two results, one per line. Cell 3 is the 4th
        // because the month starts in column 0.
        cell(grid, 0, "1", "41\n19");
        cell(grid, 3, "4", "68\n12");
        cell(grid, 13, "14", "80\n80");

        one.findViewById(R.id.card_buy_lottery).performClick();
        // This fragment's buy card passes type 1, unlike the 2 and 3 of the MM 2D and 3D cards.
        assertEquals(1, Drive.follow(main, Buy2DLotteryActivity.class).getIntent().getIntExtra("lottery_type_id", 0));
    }

    @Test
    public void topupInformationIsAPlainPage() {
        TopupInformationActivity page = Drive.start(TopupInformationActivity.class);
        // Only the start of the page text is compared, and the whole text is the failure message.
        String shown = Drive.visibleTexts(page.getWindow().getDecorView());
        assertTrue(shown, shown.startsWith("Top-up information\nTop up and withdraw service hours: daily 08:00 AM to 08:00 PM\n"
                + "How to top up\n1. Choose a bank."));
    }

    @Test
    public void exploreTwoShowsLive2DAndTodaysResults() throws Exception {
        ZonedDateTime now = ZonedDateTime.now(ZoneId.of("Asia/Yangon"));
        // A draw counts as done from its own minute: at exactly 12:01, noon is true.
        boolean noon = !now.toLocalTime().isBefore(LocalTime.of(12, 1));
        boolean evening = !now.toLocalTime().isBefore(LocalTime.of(16, 30));
        Store store = Drive.server().store;
        // Only draws that have already taken place today have a result.
        store.record2D(now.toLocalDate().toString(), "12:01", noon ? "45" : null);
        store.record2D(now.toLocalDate().toString(), "16:30", evening ? "78" : null);
        MainActivity main = Drive.signIn("09111000008", "demo8234");
        FragmentExploreTwo fragment = new FragmentExploreTwo();
        View two = host(main, fragment);
        // The live number is the latest drawn result, or Closed before the first draw; at 14:00 it
        // is 45.
        String expected = evening ? "78" : noon ? "45" : "Closed";
        Drive.waitUntil(() -> text(two, R.id.tv_lottery_number).equals(expected));
        assertEquals(noon ? "45" : "--", text(two, R.id.tv_lottery_p1));
        assertEquals(evening ? "78" : "--", text(two, R.id.tv_lottery_p2));
        // The transaction text is checked only once a result exists.
        if (noon) assertTrue(text(two, R.id.tv_trx).startsWith("Set - "));
        assertEquals(now.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.US) + ", "
                + month(now.toLocalDate()) + " " + now.getDayOfMonth(), text(two, R.id.tv_date));

        // Each card starts its own screen, and both buy and records pass type 2.
        assertEquals(2, open(main, two, R.id.card_buy_lottery, Buy2DLotteryActivity.class).getIntent().getIntExtra("lottery_type_id", 0));
        assertEquals(2, open(main, two, R.id.card_my_record, VoucherActivity.class).getIntent().getIntExtra("lottery_type_id", 0));
        open(main, two, R.id.card_record_calendar, Thai2DCalendarActivity.class);
        pollEndsWithTheView(main, fragment);
    }

    @Test
    public void exploreThreeShowsLive3DAndThisMonthsDraws() throws Exception {
        ZonedDateTime now = ZonedDateTime.now(ZoneId.of("Asia/Yangon"));
        LocalDate first = now.toLocalDate().withDayOfMonth(1), second = first.withDayOfMonth(16);
        // Both flags follow drawn(): at 10:00 on the 1st, neither draw is done; on the 20th, both
        // are.
        boolean firstDrawn = drawn(now, first), secondDrawn = drawn(now, second);
        Drive.server().store.record3D(first.toString(), firstDrawn ? "123" : null);
        Drive.server().store.record3D(second.toString(), secondDrawn ? "456" : null);
        MainActivity main = Drive.signIn("09111000008", "demo8234");
        FragmentExploreThree fragment = new FragmentExploreThree();
        View three = host(main, fragment);
        String soon = main.getString(R.string.coming_soon);
        // Waits on the 16th's slot, which shows coming soon until that draw is done, then reads
        // the other texts straight away.
        Drive.waitUntil(() -> text(three, R.id.tv_lottery_p2).equals(secondDrawn ? "456" : soon));
        // Before 3:30 PM on the 1st nothing of this month is drawn yet.
        assertEquals(firstDrawn ? "123" : soon, text(three, R.id.tv_lottery_p1));
        // The live number is checked only once a draw exists; it is then the latest drawn result.
        if (firstDrawn) assertEquals(secondDrawn ? "456" : "123", text(three, R.id.tv_lottery_number));
        // The next draw is the 16th up to and including the 16th, and after that the 1st of next
        // month.
        LocalDate next = now.getDayOfMonth() > 16 ? first.plusMonths(1) : second;
        assertEquals(month(next) + " " + next.getDayOfMonth(), text(three, R.id.tv_date));
        assertEquals(month(first) + " 1", text(three, R.id.tv_date1));
        assertEquals(month(first) + " 16", text(three, R.id.tv_date2));

        // Only the intent: Buy3DLotteryActivity reads Thai3DActivity.clock3D, which only that screen sets.
        three.findViewById(R.id.card_buy_lottery).performClick();
        // Only the started intent's class is checked; the buy screen itself is not started.
        assertEquals(Buy3DLotteryActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(3, open(main, three, R.id.card_my_record, VoucherActivity.class).getIntent().getIntExtra("lottery_type_id", 0));
        open(main, three, R.id.card_record_calendar, Thai3DCalendarActivity.class);
        pollEndsWithTheView(main, fragment);
    }

    @Test
    public void exploreCardsSendSignedOutUsersToLogin() {
        // Without a sign-in MainActivity passes to login, and the fragments are still hosted in
        // it.
        MainActivity main = Drive.start(MainActivity.class);
        Drive.follow(main, LoginActivity.class);
        View two = host(main, new FragmentExploreTwo());
        // Buy and record cards need an account, so each starts LoginActivity instead.
        open(main, two, R.id.card_buy_lottery, LoginActivity.class);
        open(main, two, R.id.card_my_record, LoginActivity.class);
        View three = host(main, new FragmentExploreThree());
        open(main, three, R.id.card_buy_lottery, LoginActivity.class);
        open(main, three, R.id.card_my_record, LoginActivity.class);
    }

    /** Puts the fragment in MainActivity's frame_layout, in place of the tab shown there. */
    private static View host(MainActivity main, Fragment fragment) {
        // commitNow applies the replace at once, so requireView can return the view straight away.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, fragment).commitNow();
        return fragment.requireView();
    }

    /** Another tab in the fragment's place ends the thread that polled for it. */
    private static void pollEndsWithTheView(MainActivity main, Fragment fragment) throws Exception {
        // The field is looked up on the fragment's own class and made accessible for reading.
        Field field = fragment.getClass().getDeclaredField("refreshThread");
        field.setAccessible(true);
        Thread poll = (Thread) field.get(fragment);
        // Replacing the fragment destroys its view, which must end the thread; join waits at most
        // 5 s.
        host(main, new FragmentExploreOne());
        poll.join(5000);
        assertFalse(poll.isAlive());
    }

    private static Activity open(Activity host, View root, int card, Class<? extends Activity> screen) {
        root.findViewById(card).performClick();
        return Drive.follow(host, screen);
    }

    private static void cell(RecyclerView grid, int position, String day, String numbers) {
        // The cell may not be bound on the first layout, so the wait is on its view holder.
        Drive.waitUntil(() -> grid.findViewHolderForAdapterPosition(position) != null);
        View cell = grid.findViewHolderForAdapterPosition(position).itemView;
        assertEquals(day, text(cell, R.id.tv_day));
        assertEquals(numbers, text(cell, R.id.tv_lottery_num));
    }

    /** 3D draws at 3:30 PM on the 1st and the 16th. */
    private static boolean drawn(ZonedDateTime now, LocalDate draw) {
        // && binds tighter than ||, so this means a past date, or today at or after 15:30. On the
        // 16th at 15:29 it is false.
        return draw.isBefore(now.toLocalDate()) || draw.equals(now.toLocalDate()) && !now.toLocalTime().isBefore(LocalTime.of(15, 30));
    }

    private static String month(LocalDate date) {
        return date.getMonth().getDisplayName(TextStyle.SHORT, Locale.US);
    }
}
