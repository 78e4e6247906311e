/*
 * Robolectric tests that drive the 2D buying flow screen by screen against the server that Drive
 * provides. Each test starts with open2D, which signs in and opens the 2D screen. Helpers then
 * walk forward: buyScreen opens the number grid for a draw time, confirmScreen types an amount and
 * taps numbers, buyNow goes on to the final screen, and next follows any button to the screen it
 * opens. Server replies reach the views through the main looper, so the steps either idle the
 * looper or poll with waitUntil before reading views.
 */
package com.welsavo.dimension;

import static com.welsavo.dimension.Drive.follow;
import static com.welsavo.dimension.Drive.text;
import static com.welsavo.dimension.Drive.type;
import static com.welsavo.dimension.Drive.visibleTexts;
import static com.welsavo.dimension.Drive.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welsavo.dimension.models.Voucher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashSet;
import java.util.Set;
import java.util.function.IntPredicate;

/** Buying MM 2D (the number grid and its quick picks, confirm, buy now) and the vouchers. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2400dp")
public class Buy2DTest {

    /**
     * The label in front of the sum in tv_total_amount; the sum and " ks" follow it, as in TOTAL +
     * "1400 ks".
     */
    private static final String TOTAL = "စုစုပေါင်းကုန်ကျငွေ ";

    @Test
    public void gridPicksByTapAndReverseAndRefusesNoPickOrSmallAmounts() {
        // Draw time 1: the 00 cell shows a progress of 100, and the tap on 00 below leaves it
        // unpicked.
        Activity buy = buyScreen(open2D("09111000005"), 1);
        assertEquals("ဟော့ထိပ်: 35", text(buy, R.id.tv_hot_top));
        assertEquals(View.VISIBLE, row(buy, R.id.recycler, "30").findViewById(R.id.tv_hot_num).getVisibility());
        assertEquals(100, sold(buy, "00"));

        type(buy, R.id.et_amount, "100");
        click(buy, R.id.tv_buy_lottery);
        // Buying with an amount but nothing picked is refused with a toast.
        assertEquals("ထီဂဏန်းရွေးချယ်ပါ", getTextOfLatestToast());
        tap(buy, "00", "12");
        assertEquals("12", picked(buy));
        // Turning R on adds the reverse of each pick, both earlier and later ones: 12 brings 21,
        // and the later 47 brings 74. picked() lists the numbers in grid order.
        click(buy, R.id.tv_r);
        tap(buy, "47");
        assertEquals("12 21 47 74", picked(buy));
        // Turning R off removes the reverses again but keeps the numbers that were tapped.
        click(buy, R.id.tv_r);
        assertEquals("12 47", picked(buy));
        // Buys of 100 go through elsewhere in these tests, while 99 is refused here and starts no
        // activity.
        type(buy, R.id.et_amount, "99");
        click(buy, R.id.tv_buy_lottery);
        assertEquals("ငွေပမာဏသည် 100 ထက်နည်း၍ မရပါ", getTextOfLatestToast());
        assertNull(shadowOf(buy).getNextStartedActivity());
        click(buy, R.id.tv_clear);
        assertEquals("", picked(buy));

        // 91 is closed, so R leaves it out, whether on before the tap or turned on after it.
        click(buy, R.id.tv_r);
        tap(buy, "19");
        assertEquals("19", picked(buy));
        click(buy, R.id.tv_clear);
        tap(buy, "19");
        click(buy, R.id.tv_r);
        assertEquals("19", picked(buy));
    }

    @Test
    public void anUnreadableNumberListShowsAnErrorAndLeavesNothingToBuy() {
        Activity thai = open2D("09111000005");
        // With /numbers detoured, the grid's data can't be parsed, so the screen is waited on
        // through its progress bar; buyScreen would wait for 100 cells that never come.
        Drive.server().detour("/numbers", "portal");
        thai.startActivity(new android.content.Intent(thai, Buy2DLotteryActivity.class).putExtra("lottery_type_id", 2).putExtra("clock_id", 1));
        Activity buy = follow(thai, Buy2DLotteryActivity.class);
        waitUntil(() -> buy.findViewById(R.id.pb).getVisibility() == View.GONE);
        assertTrue(getTextOfLatestToast().startsWith("Error: org.json.JSONException"));
        type(buy, R.id.et_amount, "100");
        // With no grid loaded nothing can be picked, so buying gives the same refusal as an empty
        // pick.
        click(buy, R.id.tv_buy_lottery);
        assertEquals("ထီဂဏန်းရွေးချယ်ပါ", getTextOfLatestToast());
    }

    @Test
    public void quickPickPicksItsSets() {
        Activity buy = buyScreen(open2D("09111000005"), 1);
        click(buy, R.id.tv_first_pick_up);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Each entry is the child at that index in a dialog list. For example, Loop index 3
        // expects every number with a 3 in either digit, 19 numbers in all.
        pick(buy, entry(dialog, R.id.recyclerLoop, 3), n -> n / 10 == 3 || n % 10 == 3);
        pick(buy, entry(dialog, R.id.recyclerRear, 5), n -> n / 10 == 5);
        // Back 0 and Couple 4, like the snake couple below, leave out 00, which matches the
        // unpickable 00 of the first test.
        pick(buy, entry(dialog, R.id.recyclerBack, 0), n -> n % 10 == 0 && n != 0);
        pick(buy, entry(dialog, R.id.recyclerCouple, 1), n -> n / 10 % 2 == 0 && n % 2 == 1);
        pick(buy, entry(dialog, R.id.recyclerCouple, 4), n -> n / 10 == n % 10 && n != 0);
        // Phrase index 2 expects the twenty numbers from 40 to 59.
        pick(buy, entry(dialog, R.id.recyclerPhrase, 2), n -> n >= 40 && n <= 59);
        // Each _r list holds its numbers together with their reverses, as 07 with 70 and 16 with
        // 61.
        pick(buy, dialog.findViewById(R.id.tv_god_num_r), "07 18 24 35 42 53 69 70 81 96");
        pick(buy, dialog.findViewById(R.id.tv_power_num_r), "05 16 27 38 49 50 61 72 83 94");
        ((TextView) dialog.findViewById(R.id.et_snake)).setText("123");
        // Snake builds two-digit numbers from the typed digits. "123" gives only pairs of
        // different digits, while snake couple with "120" also gives the doubles 11 and 22.
        pick(buy, dialog.findViewById(R.id.tv_snake), "12 13 21 23 31 32");
        ((TextView) dialog.findViewById(R.id.et_snake_couple)).setText("120");
        pick(buy, dialog.findViewById(R.id.tv_snake_couple), "01 02 10 11 12 20 21 22");
        // A second press takes a set off again.
        click(dialog, R.id.tv_power_num);
        pick(buy, dialog.findViewById(R.id.tv_power_num), "");
    }

    @Test
    public void confirmEditsRemovesAndRefuses() {
        Activity confirm = confirmScreen(buyScreen(open2D("09111000005"), 1), "100", "35", "47");
        // 35 is hot (the hot 3 is its first digit), so its reverse 53 comes as its pair.
        assertEquals("35\n100\n53\nReverse pair\n100\n47\n100\n", visibleTexts(confirm.findViewById(R.id.buy_recycler)));
        amount(confirm, "35", "200");
        amount(confirm, "47", "1000");
        // 200 on 35 also sets its pair 53 to 200, so the total is 200 + 200 + 1000 = 1400.
        assertEquals(TOTAL + "1400 ks", text(confirm, R.id.tv_total_amount));

        // 50001 on one number is refused on the row itself, not with a toast.
        amount(confirm, "47", "50001");
        click(confirm, R.id.bt_confirm);
        assertEquals("47 အား 50000 ကျပ်အထိသာ ထိုးနိုင်ပါမည်", Drive.text(row(confirm, R.id.buy_recycler, "47"), R.id.tv_error));
        // The total is now 40000 + 200 + 200 = 40400; this time the refusal is a toast, and no
        // screen is started.
        amount(confirm, "47", "40000");
        click(confirm, R.id.bt_confirm);
        assertEquals("ငွေလက်ကျန်မလုံလောက်ပါ", getTextOfLatestToast());
        assertNull(shadowOf(confirm).getNextStartedActivity());

        // Deleting 35 takes its pair 53 with it and leaves only 47, as the asserts below show.
        click(row(confirm, R.id.buy_recycler, "35"), R.id.iv_delete);
        // The rows are bound again, and each amount field still has the one watcher.
        assertEquals(1, shadowOf((EditText) row(confirm, R.id.buy_recycler, "47").findViewById(R.id.et_amount)).getWatchers().size());
        assertEquals("47\n40000\n", visibleTexts(confirm.findViewById(R.id.buy_recycler)));
        assertEquals(TOTAL + "40000 ks", text(confirm, R.id.tv_total_amount));
        amount(confirm, "47", "300");
        Activity now = next(confirm, R.id.bt_confirm, BuyNowActivity.class);
        assertEquals("47\n300 ks\n", visibleTexts(now.findViewById(R.id.buy_recycler)));
    }

    @Test
    public void buyingTakesTheTotalFromTheBalance() {
        Activity thai = open2D("09111000005");
        // Draw time 2: 500 each on 12 and 21 makes 1000.
        Activity now = buyNow(buyScreen(thai, 2), "500", "12", "21");
        // This is the app-bar balance before buying; tv_balance shows what will be left
        // afterwards.
        int before = balance(now);
        assertEquals("MM 2D", text(now, R.id.tv_lottery_type));
        assertEquals("04:30 PM", text(now, R.id.tv_lottery_clock));
        assertEquals("85", text(now, R.id.tv_coe));
        assertEquals("1000", text(now, R.id.tv_amount));
        assertEquals("" + (before - 1000), text(now, R.id.tv_balance));

        Activity vouchers = next(now, R.id.bt_confirm, VoucherActivity.class);
        // The voucher screen loads the balance again, so it is polled until the server's deduction
        // shows.
        waitUntil(() -> balance(vouchers) == before - 1000);
        // The grid now shows the share sold: 500 of 50000.
        assertEquals(1, sold(buyScreen(thai, 2), "12"));
    }

    @Test
    public void buyNowShowsTheServersRefusals() {
        Activity thai = open2D("09111000005");
        // Over the limit: another screen buys 64 after this one was confirmed.
        int balance = balance(thai);
        // With balance B, this screen confirms B on 64 and stays open while another screen buys
        // 50100 - B on 64. Together that is 100 over 50000, and both confirms pass only when B
        // lies between 25050 and 50000.
        Activity stale = buyNow(buyScreen(thai, 2), "" + balance, "64");
        next(buyNow(buyScreen(thai, 2), "" + (50100 - balance), "64"), R.id.bt_confirm, VoucherActivity.class);
        Activity error = next(stale, R.id.bt_confirm, LotteryBuyErrorActivity.class);
        // The second amount, B - 100, is 50000 minus the 50100 - B that the other screen bought.
        assertEquals("64\n" + balance + " ks\n" + (balance - 100) + " ks\n", visibleTexts(error.findViewById(R.id.buy_recycler)));

        // Over the balance: another screen spends some of it first.
        balance -= 50100 - balance;
        // The other purchase cost 50100 - B, so the balance left is 2B - 50100; e.g. B = 30000
        // leaves 9900, all of which goes on 65.
        stale = buyNow(buyScreen(thai, 2), "" + balance, "65");
        // Spending 100 elsewhere leaves the stale screen, which asked for the whole balance, 100
        // short.
        next(buyNow(buyScreen(thai, 2), "100", "66"), R.id.bt_confirm, VoucherActivity.class);
        click(stale, R.id.bt_confirm);
        waitUntil(() -> "Insufficient balance.".equals(getTextOfLatestToast()));
        // This refusal keeps the buy-now screen open.
        assertFalse(stale.isFinishing());
    }

    @Test
    public void myRecordFiltersTheVouchers() {
        // Account ...001 has three drawn vouchers: one win and two losses.
        Activity vouchers = next(open2D("09111000001"), R.id.card_my_record, VoucherActivity.class);
        assertEquals("MM 2D", text(vouchers, R.id.tv_title_ab));
        String won = "2026-12-15\n12:01 PM\n59\nWin\n500\n";
        String lost = "2026-12-16\n04:30 PM\n77\nLost\n200\n2026-12-15\n12:01 PM\n60\nLost\n300\n";
        assertEquals(lost + won, filter(vouchers, R.id.tv_all));
        assertEquals(won, filter(vouchers, R.id.tv_win));
        assertEquals(lost, filter(vouchers, R.id.tv_loose));
        // All of this account's are drawn: none waits.
        assertEquals("", filter(vouchers, R.id.tv_soon));
        assertEquals(View.VISIBLE, vouchers.findViewById(R.id.tv_no_result).getVisibility());

        // Win is tapped while All's page is still on its way: only the wins show.
        Drive.server().detour("/user/vouchers", "late");
        click(vouchers, R.id.tv_all);
        click(vouchers, R.id.tv_win);
        // Runs the looper for 1500 ms, so the delayed All reply has had time to land before the
        // check.
        Drive.idleFor(1500);
        assertEquals(won, visibleTexts(vouchers.findViewById(R.id.recyclerView)));
    }

    @Test
    @Config(qualifiers = "h470dp")
    public void scrollingTheVouchersLoadsTheNextPage() {
        Activity buy = buyScreen(open2D("09111000005"), 2);
        click(buy, R.id.tv_first_pick_up);
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.recyclerPhrase)).getChildAt(0).performClick();
        // With no number tapped, the first phrase entry alone fills the pick, so buyNow gets only
        // an amount.
        Activity vouchers = next(buyNow(buy, "100"), R.id.bt_confirm, VoucherActivity.class);
        RecyclerView list = vouchers.findViewById(R.id.recyclerView);
        filter(vouchers, R.id.tv_all);
        // The first page holds 10 vouchers.
        assertEquals(10, list.getAdapter().getItemCount());
        list.scrollBy(0, 100);
        waitUntil(() -> list.getAdapter().getItemCount() > 10);
        // On to the last page, after which paging stops, with each voucher once.
        waitUntil(() -> {
            // Stepping back one pixel first makes the long scroll down move the list even when it
            // already sits at the end. Polling stops once the activity's url is null, which
            // happens after the last page.
            list.scrollBy(0, -1);
            list.scrollBy(0, 10000);
            return ((VoucherActivity) vouchers).url == null;
        });
        Drive.idleFor(500);
        Set<Integer> ids = new HashSet<>();
        // Overlapping page loads must not add a voucher twice.
        for (Voucher voucher : ((VoucherActivity) vouchers).vouchers) assertTrue("twice: " + voucher.getId(), ids.add(voucher.getId()));
    }

    /** Taps a filter: the rows it shows once loaded. */
    private static String filter(Activity vouchers, int button) {
        // The first wait lets any load in flight finish before the filter is tapped.
        waitUntil(() -> vouchers.findViewById(R.id.pb).getVisibility() == View.GONE);
        click(vouchers, button);
        waitUntil(() -> vouchers.findViewById(R.id.pb).getVisibility() == View.GONE);
        return visibleTexts(vouchers.findViewById(R.id.recyclerView));
    }

    /** Signs in, lets home load the lottery types, and opens MM 2D, which loads the draw times. */
    private static Activity open2D(String phone) {
        // The password is built from charAt(10), the eleventh character of the phone, which is the
        // last digit for these eleven-digit numbers.
        MainActivity main = Drive.signIn(phone, "demo" + phone.charAt(10) + "234");
        waitUntil(() -> text(main, R.id.tv_2d_coe).equals("Rate x85"));
        click(main, R.id.card_2d);
        ActivityController<Thai2DActivity> thai = Robolectric.buildActivity(Thai2DActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        // Waits for the static clocks list and the balance, then pauses and stops the screen as if
        // another screen now covered it.
        waitUntil(() -> !Thai2DActivity.clocks.isEmpty() && !text(thai.get(), R.id.tv_point).isEmpty());
        return thai.pause().stop().get();
    }

    /** Started as the clock selector does. */
    private static Activity buyScreen(Activity from, int clockId) {
        from.startActivity(new android.content.Intent(from, Buy2DLotteryActivity.class).putExtra("lottery_type_id", 2).putExtra("clock_id", clockId));
        Activity buy = follow(from, Buy2DLotteryActivity.class);
        RecyclerView grid = buy.findViewById(R.id.recycler);
        waitUntil(() -> grid.getAdapter().getItemCount() == 100 && !text(buy, R.id.tv_point).isEmpty());
        return buy;
    }

    private static Activity confirmScreen(Activity buy, String amount, String... numbers) {
        type(buy, R.id.et_amount, amount);
        tap(buy, numbers);
        return next(buy, R.id.tv_buy_lottery, ConfirmActivity.class);
    }

    private static Activity buyNow(Activity buy, String amount, String... numbers) {
        return next(confirmScreen(buy, amount, numbers), R.id.bt_confirm, BuyNowActivity.class);
    }

    /** Taps the button and follows to the screen it opens, once that has the balance. */
    private static Activity next(Activity from, int button, Class<? extends Activity> screen) {
        click(from, button);
        // peek leaves the started intent in place for follow to take.
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Activity to = follow(from, screen);
        // The balance in tv_point is used as the sign that the new screen has loaded.
        waitUntil(() -> !text(to, R.id.tv_point).isEmpty());
        return to;
    }

    private static void tap(Activity buy, String... numbers) {
        for (String number : numbers) click(row(buy, R.id.recycler, number), R.id.layout_number);
    }

    private static View entry(View dialog, int list, int index) {
        // index counts the laid-out child views, which equals the adapter position while the list
        // is unscrolled.
        return ((ViewGroup) dialog.findViewById(list)).getChildAt(index);
    }

    private static void pick(Activity buy, View button, IntPredicate rule) {
        StringBuilder expected = new StringBuilder();
        // Builds the expected text in ascending order, the order in which picked() reads the grid;
        // e.g. n / 10 == 5 gives "50 51 52 53 54 55 56 57 58 59".
        for (int n = 0; n < 100; n++) if (rule.test(n)) expected.append(String.format(" %02d", n));
        pick(buy, button, expected.toString().trim());
    }

    /** Taps a quick pick: the grid shows these picked; then clear. */
    private static void pick(Activity buy, View button, String expected) {
        button.performClick();
        assertEquals(expected, picked(buy));
        // Clearing after each check means every quick pick is tested on an empty grid.
        click(buy, R.id.tv_clear);
    }

    /** The numbers the grid shows picked: their cell has the picked art, not a colour. */
    private static String picked(Activity buy) {
        // Idles first so the grid is bound again after the last click. Only the RecyclerView's
        // current children are read, which are the cells laid out on screen; the tall h2400dp
        // screen set on the class gives the grid room to lay out more of them.
        idle();
        ViewGroup grid = buy.findViewById(R.id.recycler);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            if (!(cell.getBackground() instanceof ColorDrawable)) out.append(" ").append(Drive.text(cell, R.id.tv_number));
        }
        return out.toString().trim();
    }

    private static View row(Activity activity, int list, String number) {
        ViewGroup rows = activity.findViewById(list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Matches the whole text, so "5" would not find "05"; the first match wins, and no
            // match fails the test.
            if (Drive.text(rows.getChildAt(i), R.id.tv_number).equals(number)) return rows.getChildAt(i);
        }
        throw new AssertionError("no row " + number);
    }

    private static int sold(Activity buy, String number) {
        // The progress of pb_demand; buying 500 of 50000 on a number shows as 1.
        return ((ProgressBar) row(buy, R.id.recycler, number).findViewById(R.id.pb_demand)).getProgress();
    }

    private static void amount(Activity confirm, String number, String amount) {
        ((TextView) row(confirm, R.id.buy_recycler, number).findViewById(R.id.et_amount)).setText(amount);
        // Idling lets the row's text watcher run and update views such as the total.
        idle();
    }

    private static int balance(Activity activity) {
        // The app bars shown in this app write the balance followed by a space, so the text is
        // trimmed before parsing; a non-number throws NumberFormatException.
        return Integer.parseInt(text(activity, R.id.tv_point).trim());
    }

    private static void click(Activity activity, int id) {
        click(activity.getWindow().getDecorView(), id);
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        // Idles so the click's own main-thread work is done before the next step.
        idle();
    }

    private static void idle() {
        // Runs all work queued on the main looper, including the results that MyHttp callbacks
        // post through the activities' main executors.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
