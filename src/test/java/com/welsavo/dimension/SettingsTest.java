/*
 * Exercises the settings tab for signed-in demo accounts: editing the profile, resetting the
 * password, deleting the account, sharing, signing out, checking for an update, and where a
 * disabled account lands. Most tests enter through settings(), which waits for home to finish
 * loading before switching tabs. open() then clicks a settings row and returns the screen it
 * started, and appBar() reads that screen's header. submit() clicks a form button and returns the
 * error text, so a chain of submits tests each validation step in the order the form checks them.
 */
package com.welsavo.dimension;

import static com.welsavo.dimension.Drive.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.welsavo.dimension.route.Route;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void editProfileSavesNameAndChosenAvatar() {
        MainActivity main = settings("09111000011", "demo11234");
        EditProfileActivity edit = open(main, R.id.setting_edit_profile, EditProfileActivity.class);
        RecyclerView avatars = edit.findViewById(R.id.recycler);
        Drive.waitUntil(() -> avatars.getChildCount() == 3);
        // The app bar reads title, subtitle and point balance joined by "|", and the name field
        // starts with the account's current name.
        assertEquals("Profile|Edit|30000 |Ei Ei", appBar(edit) + "|" + text(edit, R.id.et_name));
        Drive.type(edit, R.id.et_name, " ");
        // A name of only a space is refused like an empty one.
        assertEquals(edit.getString(R.string.please_enter_your_name), submit(edit, R.id.bt_confirm));

        // The third avatar cell is the image saved as img/avatars/3.png, which is read back from
        // the GeneralData preferences once the screen finishes.
        avatars.getChildAt(2).performClick();
        Drive.type(edit, R.id.et_name, "Ei Ei Mon");
        edit.findViewById(R.id.bt_confirm).performClick();
        Drive.waitUntil(edit::isFinishing);
        assertEquals("img/avatars/3.png", main.getSharedPreferences("GeneralData", 0).getString("avatar_url", null));
        ((BottomNavigationView) main.findViewById(R.id.bot_nav_view)).setSelectedItemId(R.id.navbar_pocket);
        // The pocket tab shows the new name only after it reloads, hence the wait.
        Drive.waitUntil(() -> text(main, R.id.tv_name).equals("Ei Ei Mon"));
    }

    @Test
    public void resetPasswordRefusesEmptyAndWrongInputThenChangesIt() {
        ResetPasswordActivity reset = open(settings("09111000010", "demo10234"), R.id.setting_reset_password, ResetPasswordActivity.class);
        assertEquals("Reset password|Reset|30000 ", appBar(reset));
        // Each submit returns the next missing-field message: the current password first, then the
        // new one. Only with both filled does the server answer that the current password is
        // wrong.
        assertEquals(reset.getString(R.string.enter_current_password), submit(reset, R.id.btn_confirm));
        Drive.type(reset, R.id.et_old_password, "wrong");
        assertEquals(reset.getString(R.string.enter_new_password), submit(reset, R.id.btn_confirm));
        Drive.type(reset, R.id.et_new_password, "fresh10234");
        assertEquals("The current password is incorrect.", submit(reset, R.id.btn_confirm));

        Drive.type(reset, R.id.et_old_password, "demo10234");
        reset.findViewById(R.id.btn_confirm).performClick();
        Drive.waitUntil(reset::isFinishing);
        assertEquals("Password changed", ShadowToast.getTextOfLatestToast());
        // Signing in with the new password shows the change reached the server.
        Drive.signIn("09111000010", "fresh10234");
    }

    @Test
    public void deleteAccountRefusesEmptyAndWrongPasswordThenSignsOut() {
        DeleteAccountActivity delete = open(settings("09111000009", "demo9234"), R.id.setting_delete_account, DeleteAccountActivity.class);
        // Waits for the point balance so that the app bar and name are filled before they are
        // read.
        Drive.waitUntil(() -> !text(delete, R.id.tv_point).isEmpty());
        assertEquals("Delete account|Delete|30000 |Thiri", appBar(delete) + "|" + text(delete, R.id.tv_name));
        assertEquals(delete.getString(R.string.enter_your_password), submit(delete, R.id.btn_confirm));
        Drive.type(delete, R.id.et_password, "wrong");
        assertEquals("The password is incorrect.", submit(delete, R.id.btn_confirm));
        // A Wi-Fi sign-in page comes back in place of the answer: the form returns with the error.
        Drive.server().detour("/delete-account", "portal");
        // The detoured reply is not JSON, so parsing fails and the exception's text becomes the
        // error message, while the form card stays visible for another try.
        assertTrue(submit(delete, R.id.btn_confirm).startsWith("org.json.JSONException"));
        assertEquals(View.VISIBLE, delete.findViewById(R.id.card_main).getVisibility());

        Drive.type(delete, R.id.et_password, "demo9234");
        delete.findViewById(R.id.btn_confirm).performClick();
        Drive.waitUntil(delete::isFinishing);
        // Deleting the account finishes the screen and restarts MainActivity, which is now signed
        // out and so passes on to LoginActivity.
        landsOnLogin(delete);
    }

    @Test
    public void shareSendsTheAppLinkAndSignOutReturnsToLogin() {
        MainActivity main = settings("09111000002", "demo2234");
        main.findViewById(R.id.setting_share_app).performClick();
        // The share click starts a chooser, and the share intent itself is carried inside it as
        // EXTRA_INTENT.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Route.STORAGE_DIR + "/apk/dimension-1.1.apk", share.getStringExtra(Intent.EXTRA_TEXT));
        main.findViewById(R.id.setting_sign_out).performClick();
        landsOnLogin(main);
    }

    @Test
    public void installedVersionAsNewAsTheServersIsNotOffered() {
        MainActivity main = settings("09111000002", "demo2234");
        // The static field is set before the update screen opens, so its comparison with the
        // server's version finds nothing newer.
        MainActivity.VERSION_CODE = 2; // as if the server's version were installed
        CheckUpdateActivity update = open(main, R.id.setting_check_update, CheckUpdateActivity.class);
        Drive.waitUntil(() -> update.findViewById(R.id.info_layout).getVisibility() == View.VISIBLE);
        // With nothing newer, the info text is the app's own no-update message and the update
        // button is hidden.
        assertEquals("ဆော့ဝဲလ်အသစ်မထွက်ရှိသေးပါ", text(update, R.id.tv_update_info));
        assertEquals(View.GONE, update.findViewById(R.id.bt_update).getVisibility());
    }

    @Test
    public void disabledUserLandsOnDisableActivity() {
        MainActivity main = Drive.signIn("09111000003", "demo3234");
        // A disabled account's sign-in ends MainActivity. The screen it starts is DisableActivity,
        // whose app bar has an empty point field.
        Drive.waitUntil(main::isFinishing);
        assertEquals("Dimension|Disable User|", appBar(Drive.follow(main, DisableActivity.class)));
    }

    /**
     * Signs in and waits until home has hidden its loading view and shows a point balance. Then it
     * selects the settings tab and idles the main looper so the tab's rows exist before one is
     * clicked.
     */
    private static MainActivity settings(String phone, String password) {
        MainActivity main = Drive.signIn(phone, password);
        Drive.waitUntil(() -> main.findViewById(R.id.home_load_state).getVisibility() == View.GONE && !text(main, R.id.tv_point).isEmpty());
        ((BottomNavigationView) main.findViewById(R.id.bot_nav_view)).setSelectedItemId(R.id.navbar_setting);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Clicks a settings row and returns the screen it started, which must be of the given class.
     */
    private static <T extends Activity> T open(MainActivity main, int row, Class<T> screen) {
        main.findViewById(row).performClick();
        return Drive.follow(main, screen);
    }

    private static String appBar(Activity screen) {
        return text(screen, R.id.tv_title_ab) + "|" + text(screen, R.id.tv_subtitle_ab) + "|" + text(screen, R.id.tv_point);
    }

    /**
     * Returns the error text once it is non-empty, which covers messages set during the click as
     * well as those set when a server reply arrives.
     */
    private static String submit(Activity screen, int button) {
        screen.findViewById(button).performClick();
        Drive.waitUntil(() -> !text(screen, R.id.tv_error).isEmpty());
        return text(screen, R.id.tv_error);
    }

    /**
     * MainActivity is restarted, finishes at once and passes on to LoginActivity, as at a
     * signed-out start.
     */
    private static void landsOnLogin(Activity from) {
        MainActivity restarted = Drive.follow(from, MainActivity.class);
        assertTrue(restarted.isFinishing());
        Drive.follow(restarted, LoginActivity.class);
    }
}
