/*
 * Covers the MM 2D screen opened from home. The live number refreshes as the server's stored
 * results change. The buy dialog offers draw times under weekday and cut-off rules. A closed
 * lottery type offers no times at all. Tests change shared server state through Store, such as
 * today's results or a type's open flag, and put it back in finally blocks so later tests find the
 * server as they expect. Each test ends with leave(), which stops the screen's periodic refresh.
 */
package com.welsavo.dimension;

import static com.welsavo.dimension.Drive.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import server.Store;

@RunWith(RobolectricTestRunner.class)
public class Thai2DTest {

    private static final ZoneId YANGON = ZoneId.of("Asia/Yangon");
    // The app's own toast texts, as Thai2DActivity and Buy2DLotteryActivity write them.
    private static final String CLOSED = "\u1011\u102e\u1015\u102d\u1010\u103a";
    private static final String IT_IS = "\u1016\u103c\u1005\u103a\u1015\u102b\u101e\u100a\u103a";
    /**
     * The toast texts share pieces: closing time adds one to CLOSED, the weekend text wraps IT_IS
     * with another, and a closed type adds a third.
     */
    private static final String CLOSING_TIME = CLOSED + "\u1001\u103b\u102d\u1014\u103a";
    private static final String WEEKEND = CLOSED + "\u101b\u1000\u103a" + IT_IS;
    private static final String TYPE_CLOSED = CLOSED + "\u1015\u102b\u101e\u100a\u103a";

    @Test
    public void liveNumberRefreshesAndTodaysResultsFillTheirSlots() {
        String today = LocalDate.now(YANGON).toString();
        Store store = Drive.server().store;
        // Null results clear both of today's draws, so the screen starts with no result for today.
        store.record2D(today, "12:01", null);
        store.record2D(today, "16:30", null);
        try {
            Thai2DActivity screen = open2D();
            View root = screen.getWindow().getDecorView();
            // With no result for today, the live number reads Closed.
            Drive.waitUntil(() -> text(root, R.id.tv_lottery_number).equals("Closed"));
            assertEquals(DateTimeFormatter.ofPattern("EEE, MMM d", Locale.US).format(ZonedDateTime.now(YANGON)), text(root, R.id.tv_date));

            store.record2D(today, "12:01", "45");
            store.record2D(today, "16:30", "07");
            // The evening draw is the latest, so its result becomes the live number once a refresh
            // picks up the new store.
            Drive.waitUntil(() -> text(root, R.id.tv_lottery_number).equals("07") && text(root, R.id.tv_lottery_p2).equals("07"));
            // Only the shape of the two-line transaction text is checked. The digit before Value's
            // decimal point is 7, the last digit of 07. The text itself is the failure message.
            assertTrue(text(root, R.id.tv_trx), text(root, R.id.tv_trx).matches("Set - 1,\\d{3}\\.\\d0\nValue - \\d{2},\\d{2}7\\.\\d{2}"));
            assertEquals("45", text(root, R.id.tv_lottery_p1));
            // Only the 12:01 and 16:30 slots show; the rows holding the 09:30 and 14:00 views are
            // gone.
            assertEquals(View.GONE, ((View) screen.findViewById(R.id.tv_lottery_p0930).getParent()).getVisibility());
            assertEquals(View.GONE, ((View) screen.findViewById(R.id.tv_lottery_p1400).getParent()).getVisibility());

            screen.findViewById(R.id.card_my_record).performClick();
            // The voucher screen gets the lottery type as an extra, here 2 for MM 2D.
            assertEquals(2, Drive.follow(screen, VoucherActivity.class).getIntent().getIntExtra("lottery_type_id", 0));
            leave(screen);
        } finally {
            // Today's draws are still to come for the other tests.
            store.record2D(today, "12:01", null);
            store.record2D(today, "16:30", null);
        }
    }

    @Test
    public void aTimeOpensTheBuyScreenOnlyOnWeekdaysBeforeItsCutOff() {
        Thai2DActivity screen = open2D();
        // Waits for the static draw clocks to load before the buy card is clicked.
        Drive.waitUntil(() -> !Thai2DActivity.clocks.isEmpty());
        screen.findViewById(R.id.card_buy_lottery).performClick();
        // Idling the main looper shows the dialog before its time list is read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView times = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.recyclerClock);
        assertEquals("12:01 PM\n04:30 PM\n", Drive.visibleTexts(times));

        // Clock 1 draws at 12:01 and clock 2 at 16:30, both closing 10 minutes before.
        int[] cutOff = {11 * 60 + 51, 16 * 60 + 20};
        String[] closes = {"11:51 AM", "04:20 PM"};
        // Clock 2 is tried first, so the check after the loop can see that clicking clock 1
        // unchecks clock 2.
        for (int i = 1; i >= 0; i--) {
            ShadowToast.reset();
            // The time is read just before each click. The cut-offs are 711 and 980 minutes, so
            // 14:00 (840) refuses clock 1 but opens the buy screen for clock 2.
            ZonedDateTime now = ZonedDateTime.now(YANGON);
            boolean weekend = now.getDayOfWeek() == DayOfWeek.SATURDAY || now.getDayOfWeek() == DayOfWeek.SUNDAY;
            times.getChildAt(i).performClick();
            assertTrue(((RadioButton) times.getChildAt(i)).isChecked());
            // On a weekend, or at or after the cut-off, a toast refuses and no screen starts. The
            // weekend text takes precedence over the closing-time one.
            if (weekend || now.getHour() * 60 + now.getMinute() >= cutOff[i]) {
                assertEquals(weekend ? WEEKEND : CLOSING_TIME + IT_IS, ShadowToast.getTextOfLatestToast());
                assertNull(shadowOf(screen).getNextStartedActivity());
            } else {
                Buy2DLotteryActivity buy = Drive.follow(screen, Buy2DLotteryActivity.class);
                assertEquals(2, buy.getIntent().getIntExtra("lottery_type_id", 0));
                assertEquals(i + 1, buy.getIntent().getIntExtra("clock_id", 0));
                // The buy screen shows its clock's close time, ten minutes before the draw.
                assertEquals(CLOSING_TIME + " " + closes[i], text(buy, R.id.tv_close_hour));
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing clock 1 leaves clock 2 unchecked, so only one time is ever selected.
        assertFalse(((RadioButton) times.getChildAt(1)).isChecked());
        leave(screen);
    }

    @Test
    public void aClosedTypeOffersNoTime() {
        // Type 2 is closed on the server for this test only, and the finally block reopens it for
        // the others.
        Drive.server().store.open(2, false);
        try {
            Thai2DActivity screen = open2D();
            Drive.waitUntil(() -> !Thai2DActivity.clocks.isEmpty());
            AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
            screen.findViewById(R.id.card_buy_lottery).performClick();
            assertEquals(TYPE_CLOSED, ShadowToast.getTextOfLatestToast());
            // The latest dialog being unchanged means the click opened none.
            assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
            leave(screen);
        } finally {
            Drive.server().store.open(2, true);
        }
    }

    /** Signs in, waits for home to read the lottery types, and opens the MM 2D card. */
    private static Thai2DActivity open2D() {
        MainActivity main = Drive.signIn("09111000012", "demo12234");
        View home = main.findViewById(R.id.frame_layout);
        // The 2D rate appearing shows that home has read the lottery types.
        Drive.waitUntil(() -> text(home, R.id.tv_2d_coe).equals("Rate x85"));
        home.findViewById(R.id.card_2d).performClick();
        return Drive.follow(main, Thai2DActivity.class);
    }

    /** Stops the screen as Android does on leaving it, which ends its 8-second refresh. */
    private static void leave(Thai2DActivity screen) {
        screen.onStop();
    }
}
