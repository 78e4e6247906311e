/*
 * Tests the MM 3D screen. It covers the live number and this month's two draws on the 1st and
 * 16th, its periodic refresh, and its poll thread ending once the screen is destroyed. It also
 * covers the year calendar of month cells and the buy card's refusals. Expected values are worked
 * out from today's Yangon date, so each assertion takes the branch that fits the day the test
 * runs. open3D() and pastClose() are package-visible, and cells() reads the grid through
 * Buy3DTest.row.
 */
package com.welsavo.dimension;

import static com.welsavo.dimension.Drive.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.TextStyle;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class Thai3DTest {

    private static final ZoneId YANGON = ZoneId.of("Asia/Yangon");

    /** Signs in as the 3D demo account and opens MM 3D from the home screen. */
    static Thai3DActivity open3D() {
        MainActivity main = Drive.signIn("09111000006", "demo6234");
        View home = main.findViewById(R.id.frame_layout);
        Drive.waitUntil(() -> text(home, R.id.tv_3d_coe).equals("Rate x500"));
        home.findViewById(R.id.card_3d).performClick();
        return Drive.follow(main, Thai3DActivity.class);
    }

    /** The app refuses to buy on the 1st and 16th from the 3D clock's close time (3:30 PM less 30 min). */
    static boolean pastClose() {
        ZonedDateTime now = ZonedDateTime.now(YANGON);
        // 15 * 60 is 900 minutes, 3:00 PM. The 16th at 15:10 counts as 910 and is past close,
        // while any time on the 15th is not.
        return (now.getDayOfMonth() == 1 || now.getDayOfMonth() == 16) && now.getHour() * 60 + now.getMinute() >= 15 * 60;
    }

    private static String month(LocalDate day) {
        return day.getMonth().getDisplayName(TextStyle.SHORT, Locale.US);
    }

    @Test
    public void showsLiveNumberAndThisMonthsDrawsAndRefreshes() {
        LocalDate today = LocalDate.now(YANGON);
        // On or after the 16th both draws are expected to have results; before it, only the 1st's.
        boolean after16 = today.getDayOfMonth() >= 16;
        Drive.server().store.record3D(today.withDayOfMonth(1).toString(), "101");
        // Before the 16th its result is stored as null, so its slot shows coming soon.
        Drive.server().store.record3D(today.withDayOfMonth(16).toString(), after16 ? "116" : null);

        Thai3DActivity screen = open3D();
        View root = screen.getWindow().getDecorView();
        String latest = after16 ? "116" : "101";
        Drive.waitUntil(() -> text(root, R.id.tv_lottery_number).equals(latest));
        assertEquals(month(today) + " 1", text(root, R.id.tv_date1));
        assertEquals(month(today) + " 16", text(root, R.id.tv_date2));
        assertEquals("101", text(root, R.id.tv_lottery_p1));
        assertEquals(after16 ? "116" : screen.getString(R.string.coming_soon), text(root, R.id.tv_lottery_p2));
        // The next draw is the 16th of this month up to and including the 16th, otherwise the 1st
        // of next month; on 20 March it is Apr 1.
        LocalDate next = today.getDayOfMonth() > 16 ? today.plusMonths(1).withDayOfMonth(1) : today.withDayOfMonth(16);
        assertEquals(month(next) + " " + next.getDayOfMonth(), text(root, R.id.tv_date));

        // A new result for the latest draw shows at the next poll, 8 s on.
        Drive.server().store.record3D(today.withDayOfMonth(after16 ? 16 : 1).toString(), "789");
        Drive.waitUntil(() -> text(root, R.id.tv_lottery_number).equals("789"));
        // The new number fills the latest draw's slot: the 16th's after mid-month, the 1st's
        // before.
        assertEquals("789", text(root, after16 ? R.id.tv_lottery_p2 : R.id.tv_lottery_p1));

        screen.findViewById(R.id.card_my_record).performClick();
        VoucherActivity vouchers = Drive.follow(screen, VoucherActivity.class);
        // Type 3 marks MM 3D for the voucher list, and its title confirms it.
        assertEquals(3, vouchers.getIntent().getIntExtra("lottery_type_id", 0));
        assertEquals("MM 3D", text(vouchers, R.id.tv_title_ab));
    }

    @Test
    public void calendarShowsTheYearsResultsByMonth() throws InterruptedException {
        int year = LocalDate.now(ZoneOffset.UTC).getYear();
        // Last year's March draws give the previous year's grid a known cell to look for.
        Drive.server().store.record3D((year - 1) + "-03-01", "301");
        Drive.server().store.record3D((year - 1) + "-03-16", "316");

        Thai3DActivity screen = open3D();
        screen.findViewById(R.id.card_record_calendar).performClick();
        Thai3DCalendarActivity calendar = Drive.follow(screen, Thai3DCalendarActivity.class);
        View root = calendar.getWindow().getDecorView();
        RecyclerView grid = calendar.findViewById(R.id.recycler);
        View progress = calendar.findViewById(R.id.pb);
        Drive.waitUntil(() -> progress.getVisibility() == View.GONE);
        assertEquals(String.valueOf(year), text(root, R.id.tv_date));
        // This year's cells are kept to compare against after paging back.
        String thisYear = cells(grid);

        calendar.findViewById(R.id.ibt_backward).performClick();
        assertEquals(String.valueOf(year - 1), text(root, R.id.tv_date));
        Drive.waitUntil(() -> progress.getVisibility() == View.GONE);
        // The March cell lists the 1st's and the 16th's numbers on two lines.
        assertTrue(cells(grid).contains("Mar|301\n316;"));

        calendar.findViewById(R.id.ibt_forward).performClick();
        assertEquals(String.valueOf(year), text(root, R.id.tv_date));
        Drive.waitUntil(() -> progress.getVisibility() == View.GONE);
        assertEquals(thisYear, cells(grid));

        // Forward and back again before next year's reply is in: that late reply is not shown.
        Drive.server().detour("/lotteries/3d-records", "late");
        calendar.findViewById(R.id.ibt_forward).performClick();
        // A real 300 ms sleep, not looper time, spaces the two taps while the late reply is still
        // pending.
        Thread.sleep(300);
        calendar.findViewById(R.id.ibt_backward).performClick();
        // Idling 1.5 s gives the late reply time to arrive, so the checks below would catch it if
        // it were shown.
        Drive.idleFor(1500);
        assertEquals(String.valueOf(year), text(root, R.id.tv_date));
        assertEquals(thisYear, cells(grid));
    }

    @Test
    public void leavingTheScreenStopsItsPoll() throws InterruptedException {
        // Called only for its effect, before the screen is built and starts polling.
        Drive.server();
        ActivityController<Thai3DActivity> screen = Robolectric.buildActivity(Thai3DActivity.class).setup();
        // The thread is read before destroy so it can still be joined afterwards.
        Thread poll = screen.get().refreshThread;
        screen.pause().stop().destroy();
        // Waits at most 5 s for the poll to end before checking that it has.
        poll.join(5000);
        assertFalse(poll.isAlive());
    }

    /** Each cell of the year grid as "month|numbers;". */
    private static String cells(RecyclerView grid) {
        StringBuilder out = new StringBuilder();
        // Walks every adapter position rather than the laid-out children, fetching each cell
        // through Buy3DTest.row.
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            View cell = Buy3DTest.row(grid, i);
            out.append(text(cell, R.id.tv_day)).append('|').append(text(cell, R.id.tv_lottery_num)).append(';');
        }
        return out.toString();
    }

    @Test
    public void buyIsRefusedWhileClosedAndOnADrawDayPastTheCloseTime() {
        // The type is closed only while the screen opens. After the finally block reopens it, the
        // screen still refuses, as it keeps the closed state it read.
        Drive.server().store.open(3, false);
        Thai3DActivity closed;
        try {
            closed = open3D();
        } finally {
            Drive.server().store.open(3, true);
        }
        closed.findViewById(R.id.card_buy_lottery).performClick();
        assertEquals("ထီပိတ်ပါသည်", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(closed).getNextStartedActivity());

        Thai3DActivity open = open3D();
        // Waits for the static clock3D before the buy click, since the close-time check depends on
        // it.
        Drive.waitUntil(() -> Thai3DActivity.clock3D != null);
        open.findViewById(R.id.card_buy_lottery).performClick();
        // The expected result depends on the hour: past close a toast and no screen, otherwise the
        // buy screen.
        if (pastClose()) {
            assertEquals("ထီပိတ်ချိန်ဖြစ်ပါသည်", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(open).getNextStartedActivity());
        } else {
            Drive.follow(open, Buy3DLotteryActivity.class);
        }
    }
}
