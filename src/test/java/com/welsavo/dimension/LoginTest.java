/*
 * Drives the sign-in flow through Robolectric. A signed-out launch of MainActivity hands over to
 * LoginActivity. A successful sign-in shows the account's wallet, greeting, notice and rates from
 * the server on the home tab. The login form refuses empty fields and a wrong password. Checks on
 * server data wait for the text to appear first, since those replies arrive after the click.
 */
package com.welsavo.dimension;

import static com.welsavo.dimension.Drive.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void signedOutStartLandsOnLogin() {
        MainActivity main = Drive.start(MainActivity.class);
        // A signed-out start finishes MainActivity at once, and the follow then checks that the
        // screen it started is LoginActivity.
        assertTrue(main.isFinishing());
        Drive.follow(main, LoginActivity.class);
    }

    @Test
    public void signInShowsTheAccountOnHome() {
        MainActivity main = Drive.signIn("09111000001", "demo1234");
        View home = main.findViewById(R.id.frame_layout);
        Drive.waitUntil(() -> text(home, R.id.tv_wallet_amount).equals("50,000 MMK"));
        assertEquals("Welcome, Aung Aung", text(home, R.id.home_greeting));
        assertTrue(text(home, R.id.tv_notice).contains("2D draws at 12:01 PM and 4:30 PM"));
        assertTrue(text(home, R.id.tv_notice).contains("3D draws on the 1st"));
        assertEquals("Rate x85", text(home, R.id.tv_2d_coe));
        assertEquals("Rate x500", text(home, R.id.tv_3d_coe));
    }

    @Test
    public void emptyFieldsAndWrongPasswordAreRefused() {
        LoginActivity login = Drive.start(LoginActivity.class);
        login.findViewById(R.id.bt_login).performClick();
        // With both fields empty the phone check wins, so the password message appears only once a
        // phone number is typed.
        assertEquals(login.getString(R.string.enter_your_phone), text(login, R.id.tv_error));

        Drive.type(login, R.id.et_phone, "09111000001");
        login.findViewById(R.id.bt_login).performClick();
        assertEquals(login.getString(R.string.enter_your_password), text(login, R.id.tv_error));

        Drive.type(login, R.id.et_password, "wrong");
        login.findViewById(R.id.bt_login).performClick();
        // A wrong password is refused by the server, so the error shows only after the reply
        // arrives, and the login screen stays open.
        Drive.waitUntil(() -> !text(login, R.id.tv_error).isEmpty());
        assertEquals("The phone number or password is incorrect.", text(login, R.id.tv_error));
        assertFalse(login.isFinishing());
    }
}
