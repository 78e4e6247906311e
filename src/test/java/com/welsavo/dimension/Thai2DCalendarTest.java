/*
 * Checks the MM 2D results calendar, reached from home through the 2D screen. It is a five-column
 * weekday grid under a month heading, and each day shows its noon and evening results. Tests seed
 * results on each month's first weekday with store(), open the calendar with openCalendar(), and
 * verify with assertGrid(). From the month alone, assertGrid() works out where the first weekday
 * sits and which cells are blank. Paging is tested within a year and across the year boundary,
 * including quick taps where earlier replies must not show.
 */
package com.welsavo.dimension;

import static com.welsavo.dimension.Drive.text;
import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class Thai2DCalendarTest {

    private static final ZoneId YANGON = ZoneId.of("Asia/Yangon");

    @Test
    public void monthGridShowsItsResultsAndMovesAMonthEachWay() {
        YearMonth month = YearMonth.now(YANGON);
        store(month, "21", "12");
        store(month.minusMonths(1), "31", "13");
        store(month.plusMonths(1), "41", "14");
        Thai2DCalendarActivity calendar = openCalendar();
        assertGrid(calendar, month, "21", "12");
        assertEquals("12:01 PM \u00b7 04:30 PM", text(calendar, R.id.tv_draw_times));

        calendar.findViewById(R.id.ibt_backward).performClick();
        assertGrid(calendar, month.minusMonths(1), "31", "13");
        calendar.findViewById(R.id.ibt_forward).performClick();
        // Two forward taps: the first returns to the current month and the second reaches next
        // month.
        calendar.findViewById(R.id.ibt_forward).performClick();
        assertGrid(calendar, month.plusMonths(1), "41", "14");
    }

    @Test
    public void backFromJanuaryAndForwardFromDecemberChangeTheYear() {
        YearMonth month = YearMonth.now(YANGON);
        // December of the previous year; one month on is January of the current year.
        YearMonth lastDecember = YearMonth.of(month.getYear() - 1, 12);
        store(lastDecember, "51", "15");
        store(lastDecember.plusMonths(1), "61", "16");
        Thai2DCalendarActivity calendar = openCalendar();
        // Taps in quick succession: only the reply for the last month asked for is shown.
        for (int i = 0; i < month.getMonthValue(); i++) calendar.findViewById(R.id.ibt_backward).performClick();
        // After getMonthValue() back taps the grid is at last December; from May, for example,
        // that is five taps.
        assertGrid(calendar, lastDecember, "51", "15");
        calendar.findViewById(R.id.ibt_forward).performClick();
        assertGrid(calendar, lastDecember.plusMonths(1), "61", "16");
    }

    /** Stores both draws of the month's first weekday. */
    private static void store(YearMonth month, String noon, String evening) {
        // LocalDate.toString gives ISO form such as 2025-03-03, the day key the results are stored
        // under.
        String day = firstWeekday(month).toString();
        Drive.server().store.record2D(day, "12:01", noon);
        Drive.server().store.record2D(day, "16:30", evening);
    }

    private static LocalDate firstWeekday(YearMonth month) {
        LocalDate day = month.atDay(1);
        // Saturday and Sunday have values 6 and 7, so a month starting on either uses the
        // following Monday. A month beginning on a Saturday stores its draws on the 3rd.
        return day.getDayOfWeek().getValue() > 5 ? day.with(TemporalAdjusters.next(DayOfWeek.MONDAY)) : day;
    }

    /** The heading, and the first two rows: blank before the 1st, then the weekdays; the first one shows its draws. */
    private static void assertGrid(Thai2DCalendarActivity calendar, YearMonth month, String noon, String evening) {
        View root = calendar.getWindow().getDecorView();
        RecyclerView grid = calendar.findViewById(R.id.recycler);
        LocalDate first = firstWeekday(month);
        // Columns run Monday to Friday, so the first weekday sits after (day value minus one)
        // blank cells; a Wednesday 1st has two.
        int blanks = first.getDayOfWeek().getValue() - 1;
        // Waits until loading is over and the first weekday's cell shows its noon result, so the
        // reads that follow see this month's data rather than the previous grid.
        Drive.waitUntil(() -> calendar.findViewById(R.id.pb).getVisibility() == View.GONE && grid.getChildCount() > blanks
                && text(grid.getChildAt(blanks), R.id.tv_draw_1201).equals("12:01\n" + noon));
        assertEquals(DateTimeFormatter.ofPattern("MMM, yyyy", Locale.US).format(month), text(root, R.id.tv_date));
        assertEquals("16:30\n" + evening, text(grid.getChildAt(blanks), R.id.tv_draw_1630));
        // Steps back from the first weekday to its week's Monday, which may fall in the previous
        // month.
        LocalDate monday = first.minusDays(blanks);
        for (int i = 0; i < 10; i++) {
            // Maps cell i to a date by whole weeks plus a weekday offset, skipping weekends. For i
            // = 7 that is 1*7 + 2 days after Monday, the Wednesday of the second week.
            LocalDate day = monday.plusDays(i / 5 * 7 + i % 5);
            View cell = grid.getChildAt(i);
            // Cells dated before the 1st are invisible rather than gone, so the weekday columns
            // stay aligned.
            if (day.isBefore(month.atDay(1))) assertEquals(View.INVISIBLE, cell.getVisibility());
            else assertEquals(String.valueOf(day.getDayOfMonth()), text(cell, R.id.tv_day));
        }
    }

    /** Signs in, opens MM 2D from home, then its calendar card; the MM 2D screen is left behind, stopped. */
    private static Thai2DCalendarActivity openCalendar() {
        MainActivity main = Drive.signIn("09111000012", "demo12234");
        main.findViewById(R.id.card_2d).performClick();
        Thai2DActivity thai2D = Drive.follow(main, Thai2DActivity.class);
        thai2D.findViewById(R.id.card_record_calendar).performClick();
        Thai2DCalendarActivity calendar = Drive.follow(thai2D, Thai2DCalendarActivity.class);
        // Stopping the 2D screen by hand ends its refresh, which would otherwise keep running
        // while the calendar is tested.
        thai2D.onStop();
        return calendar;
    }
}
