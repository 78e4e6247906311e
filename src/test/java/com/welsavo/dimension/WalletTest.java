/*
 * Robolectric tests that drive the app's wallet screens against a server whose in-memory Store the
 * test can also reach through Drive.server(). Each test signs in through home(), opens a screen
 * with a click, takes the started activity with Drive.follow, and reads list rows through row(),
 * which waits until the asked-for adapter position is bound. The top-up and withdraw tests detour
 * the endpoint to "down" so the first send shows "503 Service Unavailable", then send again from
 * the same form and expect the screen to finish. The history tests then look for the entries those
 * requests leave behind. The two refused helpers click bt_request and compare tv_error with a
 * string resource, so each validation case is checked by its exact message.
 */
package com.welsavo.dimension;

import static com.welsavo.dimension.Drive.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.welsavo.dimension.models.WalletHistory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import server.Store;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    /**
     * Text that a history row shows in tv_date while its request is still unsettled; the top-up
     * and withdraw tests compare the new row's date against it.
     */
    private static final String PENDING = "အတည်ပြုနေပါသည်";

    @Test
    public void topUpIsSentAndShowsAsPending() {
        MainActivity main = home();
        main.findViewById(R.id.home_top_up).performClick();
        TopUpActivity topUp = Drive.follow(main, TopUpActivity.class);
        RecyclerView banks = topUp.findViewById(R.id.recycler);
        // Waiting for the third row to be bound means all three bank names are on screen before
        // the list text is compared.
        row(banks, 2);
        assertEquals("Golden Pay\nRiver Pay\nCity Wallet\n", Drive.visibleTexts(banks));
        tap(banks, 1);
        Drive.waitUntil(() -> topUp.findViewById(R.id.payment_layout).getVisibility() == View.VISIBLE);
        String shown = Drive.visibleTexts(topUp.getWindow().getDecorView());
        // Passing the whole screen text as the message shows what was actually displayed when the
        // contains check fails.
        assertTrue(shown, shown.contains("River Pay\nAccount name\nDimension River Pay\nAccount phone number\n09400000002\n"));

        topUp.findViewById(R.id.tv_account_phone).performClick();
        ClipboardManager clipboard = (ClipboardManager) topUp.getSystemService(Context.CLIPBOARD_SERVICE);
        // A click on the account phone number must put exactly that number into the clipboard's
        // first item and confirm it with a toast.
        assertEquals("09400000002", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied", ShadowToast.getTextOfLatestToast());

        Drive.type(topUp, R.id.et_amount, "5000");
        Drive.type(topUp, R.id.et_bank_trx, "482913");
        // With the server down the form comes back with the error, to be sent again.
        Drive.server().detour("/top-up", "down");
        topUp.findViewById(R.id.bt_request).performClick();
        Drive.waitUntil(() -> topUp.findViewById(R.id.card_main).getVisibility() == View.VISIBLE);
        // The error card shows the status line of the refused request, and the typed form stays in
        // place so it can be sent again.
        assertEquals("503 Service Unavailable", text(topUp, R.id.tv_error));
        topUp.findViewById(R.id.bt_request).performClick();
        // The second click must succeed; the screen finishing is the only sign the test takes that
        // the request was accepted.
        Drive.waitUntil(topUp::isFinishing);

        main.findViewById(R.id.home_wallet_history).performClick();
        RecyclerView list = history(main);
        // The last ten rows of the first load are taken as the settled page, matching
        // Store.PAGE_SIZE of 10, so any index below this belongs to a pending entry; for example,
        // 13 rows give settledStart 3.
        int settledStart = list.getAdapter().getItemCount() - 10;
        int row = 0;
        while (!text(row(list, row), R.id.tv_amount).equals("+5000")) row++;
        assertTrue("the pending top-up sits above the settled entries", row < settledStart);
        assertEquals("ငွေသွင်း", text(row(list, row), R.id.tv_title));
        assertEquals(PENDING, text(row(list, row), R.id.tv_date));
    }

    @Test
    public void topUpRefusesMissingOrWrongInput() {
        MainActivity main = home();
        main.findViewById(R.id.home_top_up).performClick();
        TopUpActivity topUp = Drive.follow(main, TopUpActivity.class);
        View request = topUp.findViewById(R.id.bt_request);
        // Waiting for all three banks means row 0 exists when it is tapped below.
        Drive.waitUntil(() -> ((RecyclerView) topUp.findViewById(R.id.recycler)).getAdapter().getItemCount() == 3);
        // The button only shows once a bank is chosen; the check behind it still answers.
        assertEquals(View.GONE, request.getVisibility());
        request.performClick();
        // A click on the hidden button still reaches the check, which asks for a bank before
        // anything else.
        assertEquals(topUp.getString(R.string.please_select_a_bank), text(topUp, R.id.tv_error));

        tap(topUp.findViewById(R.id.recycler), 0);
        Drive.waitUntil(() -> request.getVisibility() == View.VISIBLE);
        refused(topUp, "", "", R.string.please_enter_the_amount);
        refused(topUp, "99999999999", "", R.string.please_enter_the_amount);
        // After the eleven-digit amount the field reads empty, so an amount that is too long is
        // handled the same way as no amount at all.
        assertEquals("", text(topUp, R.id.et_amount));
        // Pairing 99 with a valid six-digit id means only the minimum amount of 100 can cause this
        // refusal.
        refused(topUp, "99", "123456", R.string.the_amount_cannot_be_less_than_100);
        // From here the amount is 100, the lowest accepted value, so only the transaction id
        // decides each refusal.
        refused(topUp, "100", "", R.string.enter_last_6_digit_of_bank_transaction_id);
        refused(topUp, "100", "12345", R.string.the_number_must_be_6_digits);
        // None of the refusals may close the screen.
        assertFalse(topUp.isFinishing());
    }

    @Test
    public void withdrawIsSentAndShowsAsPendingOnTop() {
        MainActivity main = home();
        // The withdraw card lives on the pocket tab, so the tab is selected first and the card is
        // used only once its view exists.
        main.<BottomNavigationView>findViewById(R.id.bot_nav_view).setSelectedItemId(R.id.navbar_pocket);
        Drive.waitUntil(() -> main.findViewById(R.id.card_withdraw) != null);
        main.findViewById(R.id.card_withdraw).performClick();
        WithdrawActivity withdraw = Drive.follow(main, WithdrawActivity.class);
        tap(withdraw.findViewById(R.id.recycler), 2);
        // Choosing a bank hides the bank list; row 2 is City Wallet, third in the same bank order
        // the top-up test checks.
        assertEquals(View.GONE, withdraw.findViewById(R.id.recycler).getVisibility());
        String shown = Drive.visibleTexts(withdraw.getWindow().getDecorView());
        assertTrue(shown, shown.contains("City Wallet\nAccount name\nAccount phone number\nEnter the amount\nWithdraw\n"));

        Drive.type(withdraw, R.id.et_account_name, "Tun Tun");
        Drive.type(withdraw, R.id.et_account_phone, "09777000007");
        Drive.type(withdraw, R.id.et_amount, "2500");
        Drive.server().detour("/withdraw", "down");
        withdraw.findViewById(R.id.bt_request).performClick();
        Drive.waitUntil(() -> withdraw.findViewById(R.id.card_main).getVisibility() == View.VISIBLE);
        assertEquals("503 Service Unavailable", text(withdraw, R.id.tv_error));
        withdraw.findViewById(R.id.bt_request).performClick();
        Drive.waitUntil(withdraw::isFinishing);

        main.findViewById(R.id.card_wallet_history).performClick();
        RecyclerView list = history(main);
        // The pending withdraw must sit on top of every settled entry, with a minus sign on its
        // amount.
        assertEquals("ငွေထုတ်", text(row(list, 0), R.id.tv_title));
        assertEquals(PENDING, text(row(list, 0), R.id.tv_date));
        assertEquals("-2500", text(row(list, 0), R.id.tv_amount));
    }

    @Test
    public void withdrawRefusesMissingAmountOrMoreThanTheBalance() {
        MainActivity main = home();
        main.findViewById(R.id.home_withdraw).performClick();
        WithdrawActivity withdraw = Drive.follow(main, WithdrawActivity.class);
        Drive.waitUntil(() -> !text(withdraw, R.id.tv_point).isEmpty());
        // The balance is read from the screen once it has loaded; trim drops any whitespace around
        // the number.
        int balance = Integer.parseInt(text(withdraw, R.id.tv_point).trim());
        tap(withdraw.findViewById(R.id.recycler), 0);

        // Each refusal names the first empty field in form order, so filling one field moves the
        // message on to the next.
        refused(withdraw, R.string.enter_account_name);
        Drive.type(withdraw, R.id.et_account_name, "Tun Tun");
        refused(withdraw, R.string.enter_account_phone_number);
        Drive.type(withdraw, R.id.et_account_phone, "09777000007");
        refused(withdraw, R.string.please_enter_the_amount);
        Drive.type(withdraw, R.id.et_amount, "0");
        // Zero counts as a missing amount.
        refused(withdraw, R.string.please_enter_the_amount);
        // The balance plus one is the smallest amount that is too large; for example, a balance of
        // 3000 gives 3001.
        Drive.type(withdraw, R.id.et_amount, String.valueOf(balance + 1));
        refused(withdraw, R.string.insufficient_balance);
        assertFalse(withdraw.isFinishing());
    }

    @Test
    public void historyTellsMoneyInFromOutAndPagesOnScrolling() throws InterruptedException {
        MainActivity main = home();
        // A top-up still to be checked, which the server lists with every page.
        Store store = Drive.server().store;
        // The app's own token, stored under "_token" in GeneralData, is looked up in the Store
        // after the "Bearer " prefix is removed. The top-up therefore belongs to the signed-in
        // user, and its payment_method_id has to match a seeded bank's payment method, or
        // Store.topUp refuses it.
        String token = main.getSharedPreferences("GeneralData", 0).getString("_token", null);
        store.topUp(store.user("Bearer " + token), Map.of("payment_method_id", "7", "amount", "1234", "bank_transaction_id", "555555"));
        main.findViewById(R.id.home_wallet_history).performClick();
        RecyclerView list = history(main);
        WalletHistoryActivity screen = (WalletHistoryActivity) list.getContext();
        int firstPage = list.getAdapter().getItemCount();
        // Scrolling far past the first page brings the list to its end, which is what asks for the
        // next page.
        list.scrollBy(0, 100000);
        // The next page has come but is not read yet: a scroll now does not ask for it again.
        Thread.sleep(1000);
        // The small scroll back and forth fires the scroll handling again while the next page is
        // in flight; the duplicate check below catches a second load of the same page.
        list.scrollBy(0, -100);
        list.scrollBy(0, 100);
        Drive.waitUntil(() -> list.getAdapter().getItemCount() > firstPage);
        // A further idle period lets any extra load land before the entries are counted.
        Drive.idleFor(500);
        // Each entry shows once.
        Set<String> seen = new HashSet<>();
        for (WalletHistory entry : screen.histories) {
            // An entry is keyed by date, title and amount. The Store returns the pending top-up
            // with every page, so a screen that appended it once per page would fail here.
            assertTrue("twice: " + entry.getTitle() + " " + entry.getAmount(), seen.add(entry.getDate() + entry.getTitle() + entry.getAmount()));
        }
        int last = list.getAdapter().getItemCount() - 1;
        // row() only finds bound positions, so the last row is scrolled into view before it is
        // read.
        list.scrollToPosition(last);
        // The oldest entries of the seed: a top-up (money in), then a 2D purchase (money out).
        amount(row(list, last), "Top up", "+20000", Color.GREEN);
        amount(row(list, last - 1), "MM 2D", "-500", Color.RED);
    }

    @Test
    public void buyingShowsInTheHistoryAsMoneyOut() {
        MainActivity main = home();
        main.findViewById(R.id.card_3d).performClick();
        Thai3DActivity thai3D = Drive.follow(main, Thai3DActivity.class);
        // The draw clock is checked in Yangon time, the zone the Store's dates follow.
        ZonedDateTime now = ZonedDateTime.now(ZoneId.of("Asia/Yangon"));
        // On a draw day buying closes 30 minutes (close_before) before the 3:30 PM draw.
        boolean closed = (now.getDayOfMonth() == 1 || now.getDayOfMonth() == 16) && now.getHour() >= 15;
        // Buy3DLotteryActivity reads the draw clock this screen loads, so the tap waits for it.
        Drive.waitUntil(() -> Thai3DActivity.clock3D != null);
        thai3D.findViewById(R.id.card_buy_lottery).performClick();
        if (closed) {
            assertEquals("ထီပိတ်ချိန်ဖြစ်ပါသည်", ShadowToast.getTextOfLatestToast());
            // When buying is closed, only the toast appears and no screen is started, so the
            // purchase steps are skipped.
            assertNull(shadowOf(thai3D).peekNextStartedActivity());
            return;
        }
        Buy3DLotteryActivity buy = Drive.follow(thai3D, Buy3DLotteryActivity.class);
        tap(buy.findViewById(R.id.recycler), 7);
        Drive.type(buy, R.id.et_amount, "100");
        buy.findViewById(R.id.tv_buy_lottery).performClick();
        ConfirmActivity confirm = Drive.follow(buy, ConfirmActivity.class);
        confirm.findViewById(R.id.bt_confirm).performClick();
        BuyNowActivity buyNow = Drive.follow(confirm, BuyNowActivity.class);
        buyNow.findViewById(R.id.bt_confirm).performClick();
        Drive.waitUntil(buyNow::isFinishing);
        // Buying runs from the number list through the confirm and buy-now screens; the buy-now
        // screen finishing and the voucher screen opening mark the purchase as done.
        Drive.follow(buyNow, VoucherActivity.class);

        main.findViewById(R.id.home_wallet_history).performClick();
        RecyclerView list = history(main);
        // The purchase becomes the newest settled entry, found with the same count minus ten as in
        // the top-up test, titled with the lottery type and shown in red as money out.
        amount(row(list, list.getAdapter().getItemCount() - 10), "MM 3D", "-100", Color.RED);
    }

    /** Signed in as this class's account, on home once its data has loaded. */
    private static MainActivity home() {
        MainActivity main = Drive.signIn("09111000007", "demo7234");
        Drive.waitUntil(() -> main.findViewById(R.id.home_load_state).getVisibility() == View.GONE);
        return main;
    }

    /**
     * Opens the history screen from the given activity and waits for at least one row, so callers
     * can index from the adapter's item count.
     */
    private static RecyclerView history(Activity from) {
        WalletHistoryActivity history = Drive.follow(from, WalletHistoryActivity.class);
        RecyclerView list = history.findViewById(R.id.recyclerView);
        Drive.waitUntil(() -> list.getAdapter().getItemCount() > 0);
        return list;
    }

    /**
     * findViewHolderForAdapterPosition gives null until the position is laid out, so the wait
     * comes first; a position off screen has to be scrolled to before this is called.
     */
    private static View row(RecyclerView list, int position) {
        Drive.waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void tap(RecyclerView list, int position) {
        row(list, position).performClick();
    }

    /**
     * Checks a history row's title, signed amount and amount colour, which tells money in from
     * money out.
     */
    private static void amount(View row, String title, String amount, int colour) {
        assertEquals(title, text(row, R.id.tv_title));
        assertEquals(amount, text(row, R.id.tv_amount));
        assertEquals(colour, ((TextView) row.findViewById(R.id.tv_amount)).getCurrentTextColor());
    }

    /**
     * Writing both fields every time, including empty strings, clears whatever the previous case
     * left in them.
     */
    private static void refused(TopUpActivity topUp, String amount, String trx, int message) {
        Drive.type(topUp, R.id.et_amount, amount);
        Drive.type(topUp, R.id.et_bank_trx, trx);
        refused(topUp, message);
    }

    /**
     * Relies on both the top-up and the withdraw screens using the ids bt_request and tv_error.
     */
    private static void refused(Activity screen, int message) {
        screen.findViewById(R.id.bt_request).performClick();
        assertEquals(screen.getString(message), text(screen, R.id.tv_error));
    }
}
