/*
 * Checks MainActivity after signing in through Drive: the home content and app bar, the shortcuts
 * and the screens they open, the offer of a newer version, a session the server refuses, the
 * bottom tabs and the recovery-hint dialog. A screen is identified by the class name of the intent
 * its activity queued, read and removed by tap. Dialogs are found by the first visible text in
 * them. After a tab switch the main looper is idled, so the chosen page is in place before it is
 * read.
 */
package com.welsavo.dimension;

import static com.welsavo.dimension.Drive.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.welsavo.dimension.route.Route;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** MainActivity: home, the bottom tabs, the recovery hint. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private static final int[] SHORTCUTS = {R.id.card_2d, R.id.card_3d, R.id.home_top_up, R.id.home_withdraw, R.id.home_wallet_history};

    @Test
    public void homeShowsAdsAndAppBarAndEachShortcutOpensItsScreen() {
        MainActivity main = Drive.signIn("09111000002", "demo2234");
        // Home is loaded once its load-state view is gone and the points text has arrived.
        Drive.waitUntil(() -> main.findViewById(R.id.home_load_state).getVisibility() == View.GONE && !text(main, R.id.tv_point).isEmpty());
        assertEquals(2, ((RecyclerView) main.findViewById(R.id.recyclerAd)).getAdapter().getItemCount());
        // texts joins the fields with "|"; the trailing space after 20000 is part of tv_point's
        // own text.
        assertEquals("Dimension|Home|20000 ", texts(main, R.id.tv_title_ab, R.id.tv_subtitle_ab, R.id.tv_point));
        Class<?>[] screens = {Thai2DActivity.class, Thai3DActivity.class, TopUpActivity.class, WithdrawActivity.class, WalletHistoryActivity.class};
        // tap takes each intent off the queue, so every check reads only the screen its own
        // shortcut started.
        for (int i = 0; i < SHORTCUTS.length; i++) assertEquals(screens[i].getName(), tap(main, SHORTCUTS[i]));
        assertEquals(EditProfileActivity.class.getName(), tap(main, R.id.iv_profileAppbar));
        main.findViewById(R.id.home_support).performClick();
        // Support starts no activity; after idling it has switched to the Contact page, which the
        // subtitle shows.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Contact", text(main, R.id.tv_subtitle_ab));
    }

    @Test
    public void newerVersionIsOfferedAndConfirmOpensTheDownload() {
        MainActivity main = Drive.signIn("09111000002", "demo2234");
        // The update offer arrives asynchronously, so the dialog is polled for by its title.
        Drive.waitUntil(() -> dialog("Update Version!") != null);
        ((AlertDialog) dialog("Update Version!")).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CheckUpdateActivity update = Drive.follow(main, CheckUpdateActivity.class);
        Drive.waitUntil(() -> update.findViewById(R.id.info_layout).getVisibility() == View.VISIBLE);
        // The spaces around 1.1 make sure the version stands alone in the info text.
        assertTrue(text(update, R.id.tv_update_info).contains(" 1.1 "));
        update.findViewById(R.id.bt_update).performClick();
        // The download is opened as the storage directory followed by the apk path for version
        // 1.1.
        assertEquals(Route.STORAGE_DIR + "/apk/dimension-1.1.apk", shadowOf(update).getNextStartedActivity().getDataString());
    }

    @Test
    public void refusedSessionShowsErrorWithRetryAndLeadsToLogin() {
        MainActivity first = Drive.signIn("09111000002", "demo2234");
        Drive.waitUntil(() -> !text(first, R.id.tv_point).isEmpty());
        SharedPreferences prefs = first.getSharedPreferences("GeneralData", 0);
        String token = prefs.getString("_token", null);
        prefs.edit().putString("_token", "expired").commit(); // a session the server no longer knows
        // A fresh MainActivity reads the changed token from the shared preferences.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // auth defaults to true here, so the wait passes only once the app has actually stored
        // false.
        Drive.waitUntil(() -> main.findViewById(R.id.home_retry).getVisibility() == View.VISIBLE && !prefs.getBoolean("auth", true));
        assertEquals(main.getString(R.string.home_load_error), text(main, R.id.home_status));
        // With auth false, every shortcut opens LoginActivity instead of its own screen.
        for (int id : SHORTCUTS) assertEquals(LoginActivity.class.getName(), tap(main, id));

        prefs.edit().putString("_token", token).commit();
        main.findViewById(R.id.home_retry).performClick();
        // Putting the real token back lets retry load home again.
        Drive.waitUntil(() -> main.findViewById(R.id.home_load_state).getVisibility() == View.GONE);
        tab(main, R.id.navbar_setting);
        main.findViewById(R.id.setting_check_update).performClick();
        CheckUpdateActivity update = Drive.follow(main, CheckUpdateActivity.class);
        assertEquals(View.GONE, update.findViewById(R.id.point_container).getVisibility());
        // On the update screen reached from settings the points are hidden and the login link
        // opens LoginActivity.
        assertEquals(LoginActivity.class.getName(), tap(update, R.id.tv_login));
    }

    @Test
    public void tabsShowTheirContentAndSetTheSubtitle() {
        MainActivity main = Drive.signIn("09111000002", "demo2234");
        tab(main, R.id.navbar_pocket);
        Drive.waitUntil(() -> !text(main, R.id.tv_balance).isEmpty());
        assertEquals("Pocket|Mya Mya|09111000002|20000 MMK", texts(main, R.id.tv_subtitle_ab, R.id.tv_name, R.id.tv_phone, R.id.tv_balance));
        assertEquals(WithdrawActivity.class.getName(), tap(main, R.id.card_withdraw));
        main.findViewById(R.id.tv_guide_top_up).performClick();
        WebViewActivity guide = Drive.follow(main, WebViewActivity.class);
        // The top-up guide loads Route.GUIDE_TOP_UP in its WebView.
        assertEquals(Route.GUIDE_TOP_UP, shadowOf((WebView) guide.findViewById(R.id.wv)).getLastLoadedUrl());
        tab(main, R.id.navbar_setting);
        assertEquals("Settings|Mya Mya", texts(main, R.id.tv_subtitle_ab, R.id.tv_name));

        tab(main, R.id.navbar_contact);
        // The contact list has two rows; row 1 is the Viber entry used below.
        Drive.waitUntil(() -> ((RecyclerView) main.findViewById(R.id.recycler)).getChildCount() == 2);
        View viber = ((RecyclerView) main.findViewById(R.id.recycler)).getChildAt(1);
        // findViewById from the decor view returns the first match, so these texts come from row
        // 0, the Telegram entry.
        assertEquals("Contact|Telegram|@dimension_support|Open Telegram", texts(main, R.id.tv_subtitle_ab, R.id.tv_service, R.id.tv_contact, R.id.bt_open));
        viber.findViewById(R.id.bt_copy).performClick();
        // Copy puts the Viber number on the clipboard as plain text.
        assertEquals("+959400000010", main.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
        viber.findViewById(R.id.bt_open).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        // The "+" is encoded as %2B, and the intent is tied to the Viber package so only that app
        // handles it.
        assertEquals("viber://chat?number=%2B959400000010 com.viber.voip", open.getDataString() + " " + open.getPackage());
    }

    @Test
    public void recoveryHintIsAskedUntilOneIsSaved() {
        Drive.signIn("09111000004", "demo4234");
        Drive.waitUntil(() -> dialog("Password recovery hint") != null);
        Dialog hint = dialog("Password recovery hint");
        hint.findViewById(R.id.bt_hint_confirm).performClick();
        assertEquals(1, ShadowToast.shownToastCount());
        // An empty hint is refused: one toast, and the dialog stays open.
        assertTrue(hint.isShowing());

        ((TextView) hint.findViewById(R.id.et_hint)).setText("first pet");
        hint.findViewById(R.id.bt_hint_confirm).performClick();
        assertTrue(!hint.isShowing());
        // The second toast comes once the saved hint has been answered, so the wait is for that
        // count.
        Drive.waitUntil(() -> ShadowToast.shownToastCount() == 2);
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        Drive.waitUntil(() -> !text(again, R.id.tv_point).isEmpty());
        // dialog() looks only at dialogs still showing, so the dismissed one does not count and a
        // new prompt would.
        assertNull(dialog("Password recovery hint"));
    }

    private static void tab(MainActivity main, int item) {
        ((BottomNavigationView) main.findViewById(R.id.bot_nav_view)).setSelectedItemId(item);
        // Idling lets the selection listener swap in the page before the test reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String texts(Activity screen, int... ids) {
        StringBuilder out = new StringBuilder();
        for (int id : ids) out.append(out.length() > 0 ? "|" : "").append(text(screen, id));
        return out.toString();
    }

    /** Taps the view and returns the class of the screen it opened. */
    private static String tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        // This reads an explicit component, so it works only for a click that started an activity
        // by class.
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    private static Dialog dialog(String title) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // The title is the first text in the top-down walk of visible views, hence startsWith.
            if (d.isShowing() && Drive.visibleTexts(d.getWindow().getDecorView()).startsWith(title)) return d;
        }
        return null;
    }
}
