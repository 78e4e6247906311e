/*
 * Exercises the 3D buying screen with Robolectric against the server Drive starts. openBuy taps
 * the buy card on Thai3DActivity and waits until the number grid has all 1000 rows. tap clicks a
 * grid row by position, and row positions double as the numbers 000 to 999. buy types an amount,
 * presses buy and returns either the numbers handed on to ConfirmActivity or the toast that
 * refused. The last test follows a purchase through ConfirmActivity, BuyNowActivity and
 * VoucherActivity, then reopens the grid to read the demand bars.
 */
package com.welsavo.dimension;

import static com.welsavo.dimension.Drive.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.TextStyle;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class Buy3DTest {

    private static Buy3DLotteryActivity openBuy(Thai3DActivity screen) {
        // The buy card is tapped only once the static clock3D has been filled in by the 3D screen.
        Drive.waitUntil(() -> Thai3DActivity.clock3D != null);
        screen.findViewById(R.id.card_buy_lottery).performClick();
        // On a draw day past the close time the app refuses (Thai3DTest); the screen is then opened as it was before.
        Buy3DLotteryActivity buy = Thai3DTest.pastClose()
                ? Robolectric.buildActivity(Buy3DLotteryActivity.class).setup().get()
                : Drive.follow(screen, Buy3DLotteryActivity.class);
        RecyclerView grid = buy.findViewById(R.id.recycler);
        // Until all 1000 rows are there, a position would not yet stand for its number, so every
        // caller can rely on the full grid.
        Drive.waitUntil(() -> grid.getAdapter().getItemCount() == 1000);
        return buy;
    }

    /** The row of the list at the position, scrolled into view. */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void tap(Buy3DLotteryActivity buy, int number) {
        row(buy.findViewById(R.id.recycler), number).performClick();
    }

    /** Buys with the amount: the numbers handed to ConfirmActivity, or else the toast that refused. */
    private static String buy(Buy3DLotteryActivity buy, String amount) throws JSONException {
        Drive.type(buy, R.id.et_amount, amount);
        buy.findViewById(R.id.tv_buy_lottery).performClick();
        // getNextStartedActivity takes the intent off the queue, so each call of buy sees only
        // what its own click started; null means the click was refused.
        Intent next = shadowOf(buy).getNextStartedActivity();
        if (next == null) return ShadowToast.getTextOfLatestToast();
        // numberJSON holds an array of objects with a number field; they are joined with single
        // spaces, so picks 123 and 132 give "123 132".
        JSONArray picked = new JSONArray(next.getStringExtra("numberJSON"));
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < picked.length(); i++) out.append(i > 0 ? " " : "").append(picked.getJSONObject(i).getString("number"));
        return out.toString();
    }

    @Test
    public void tapAndRPickNumbersAndBadBuysAreRefused() throws JSONException {
        Buy3DLotteryActivity buy = openBuy(Thai3DTest.open3D());
        // Row 0 cannot be picked: tapping it only shows a toast.
        tap(buy, 0);
        assertEquals("ထီဂဏန်း ပိတ်သွားပါပြီ", ShadowToast.getTextOfLatestToast());
        tap(buy, 123);
        assertEquals("123", buy(buy, "100"));
        // A successful buy leaves the selection in place, so 123 is still picked here and for R
        // below; 100 goes through and 99 is refused.
        assertEquals("ငွေပမာဏသည် 100 ထက်နည်း၍ မရပါ", buy(buy, "99"));

        buy.findViewById(R.id.tv_r).performClick();
        // R adds every permutation of the picked digits, so 123 becomes six numbers in ascending
        // order.
        assertEquals("123 132 213 231 312 321", buy(buy, "100"));
        buy.findViewById(R.id.tv_r).performClick();
        // A second R press drops the whole selection, 123 included, and buying is refused as
        // empty.
        assertEquals("ထီဂဏန်းရွေးချယ်ပါ", buy(buy, "100"));
        // 654 is closed, so R leaves it out.
        tap(buy, 456);
        buy.findViewById(R.id.tv_r).performClick();
        assertEquals("456 465 546 564 645", buy(buy, "100"));
    }

    @Test
    public void anUnreadableNumberListShowsAnErrorAndLeavesNothingToBuy() throws JSONException {
        Thai3DTest.open3D();
        Drive.waitUntil(() -> Thai3DActivity.clock3D != null);
        // From here on /numbers is answered with the portal stub, whose body the test expects to
        // fail JSON parsing.
        Drive.server().detour("/numbers", "portal");
        Buy3DLotteryActivity buy = Robolectric.buildActivity(Buy3DLotteryActivity.class).setup().get();
        // The grid never reaches 1000 rows here, so openBuy can't be used; the hidden progress bar
        // is the sign that the failed load is over.
        Drive.waitUntil(() -> buy.findViewById(R.id.pb).getVisibility() == View.GONE);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error: org.json.JSONException"));
        // With no list loaded nothing can be picked, so buying is refused as empty.
        assertEquals("ထီဂဏန်းရွေးချယ်ပါ", buy(buy, "100"));
    }

    @Test
    public void quickPickPicksTriplesAndRangesAndClearDropsThem() throws JSONException {
        Buy3DLotteryActivity buy = openBuy(Thai3DTest.open3D());
        buy.findViewById(R.id.tv_first_pick_up).performClick();
        // The quick-pick button opens a dialog holding two lists, one of triples and one of
        // hundred-number ranges.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        RecyclerView triples = dialog.findViewById(R.id.recyclerTri);
        RecyclerView ranges = dialog.findViewById(R.id.recyclerPhrase);
        row(triples, 0).performClick();
        row(triples, 5).performClick();
        // Row 0 adds nothing and row 5 gives 555, so only 555 ends up picked.
        assertEquals("555", buy(buy, "100"));

        assertEquals("900-999", text(row(ranges, 9), R.id.tv));
        row(ranges, 9).performClick();
        String picked = buy(buy, "100");
        // Range 900-999 adds its 100 numbers after 555, which makes 101 in all, beginning "555 900
        // 901".
        assertEquals(101, picked.split(" ").length);
        assertEquals("555 900 901", picked.substring(0, 11));
        row(ranges, 9).performClick();
        // Tapping the same range again removes its 100 numbers and keeps 555.
        assertEquals("555", buy(buy, "100"));

        buy.findViewById(R.id.tv_clear).performClick();
        assertEquals("ထီဂဏန်းရွေးချယ်ပါ", buy(buy, "100"));
    }

    @Test
    public void boughtNumbersAreListedUnderTheirDrawAndCountAsSold() {
        Thai3DActivity screen = Thai3DTest.open3D();
        Buy3DLotteryActivity buy = openBuy(screen);
        LocalDate today = LocalDate.now(ZoneId.of("Asia/Yangon"));
        // Expected draw: after day 16 of the Yangon month it is the 1st of the next month,
        // otherwise the 16th of this one; the 20th gives the next 1st, the 16th stays the 16th.
        LocalDate draw = today.getDayOfMonth() > 16 ? today.plusMonths(1).withDayOfMonth(1) : today.withDayOfMonth(16);
        // Short US month name and an unpadded day, as in "Apr 1".
        String drawDay = draw.getMonth().getDisplayName(TextStyle.SHORT, Locale.US) + " " + draw.getDayOfMonth();
        assertEquals("ထီပိတ်ချိန် - " + drawDay + " 03:00 PM", text(buy, R.id.tv_close_hour));

        tap(buy, 246);
        tap(buy, 642);
        Drive.type(buy, R.id.et_amount, "500");
        buy.findViewById(R.id.tv_buy_lottery).performClick();
        ConfirmActivity confirm = Drive.follow(buy, ConfirmActivity.class);
        // Two numbers at 500 each make a total of 1000.
        assertEquals("စုစုပေါင်းကုန်ကျငွေ 1000 ks", text(confirm, R.id.tv_total_amount));
        // Confirming waits until tv_point has text, that is, until the screen's own load has come
        // back.
        Drive.waitUntil(() -> !text(confirm, R.id.tv_point).isEmpty());
        confirm.findViewById(R.id.bt_confirm).performClick();

        BuyNowActivity buyNow = Drive.follow(confirm, BuyNowActivity.class);
        View now = buyNow.getWindow().getDecorView();
        assertEquals("MM 3D", text(now, R.id.tv_lottery_type));
        // The draw time shown is 3:30 PM, half an hour after the 03:00 PM close checked above.
        assertEquals(drawDay + " 3:30 PM", text(now, R.id.tv_lottery_clock));
        assertEquals("1000", text(now, R.id.tv_amount));
        buyNow.findViewById(R.id.bt_confirm).performClick();
        // The voucher screen is followed only after BuyNowActivity has finished.
        Drive.waitUntil(buyNow::isFinishing);

        VoucherActivity vouchers = Drive.follow(buyNow, VoucherActivity.class);
        ProgressBar progress = vouchers.findViewById(R.id.pb);
        Drive.waitUntil(() -> progress.getVisibility() == View.GONE);
        vouchers.findViewById(R.id.tv_all).performClick();
        RecyclerView list = vouchers.findViewById(R.id.recyclerView);
        Drive.waitUntil(() -> list.getAdapter().getItemCount() == 2);
        // Month and day are not zero-padded, so a draw on the 1st of April ends in "-4-1".
        String date = draw.getYear() + "-" + draw.getMonthValue() + "-" + draw.getDayOfMonth();
        for (int i = 0; i < 2; i++) {
            View voucher = row(list, i);
            // Vouchers list the later purchase first: 642, then 246.
            assertEquals((i == 0 ? "642 " : "246 ") + date + " 500", text(voucher, R.id.tv_number) + " " + text(voucher, R.id.tv_date) + " " + text(voucher, R.id.tv_amount));
        }

        Buy3DLotteryActivity again = openBuy(screen);
        // On the reopened grid the bought number's demand bar has moved off zero, to 5, while its
        // unbought neighbour 247 stays at 0.
        assertEquals(5, ((ProgressBar) row(again.findViewById(R.id.recycler), 246).findViewById(R.id.pb_demand)).getProgress());
        assertEquals(0, ((ProgressBar) row(again.findViewById(R.id.recycler), 247).findViewById(R.id.pb_demand)).getProgress());
    }
}
