/*
 * Signs a user in with phone and password. The click handler checks that both fields are filled
 * and then calls login, which shows progress, disables the button and posts the form on a worker
 * thread; the reply is handled on the main thread through postExecutor. A success stores the
 * session through saveUser and replaces the whole task with MainActivity. Every failed request,
 * bad status or unreadable reply goes through showError, which restores the button and the
 * progress bar.
 */
package com.welsavo.dimension;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.welsavo.dimension.app.MyHttp;
import com.welsavo.dimension.route.Route;

import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs in with phone and password. On success the token and the profile are stored in
 * "GeneralData", as Auth stores them, and MainActivity opens as a new task.
 */
public class LoginActivity extends AppCompatActivity {

    SharedPreferences sharedPreferences;
    Executor postExecutor;

    EditText et_phone, et_password;
    TextView tv_error;
    Button bt_login;
    ProgressBar pb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        postExecutor = ContextCompat.getMainExecutor(this);
        sharedPreferences = getSharedPreferences("GeneralData", Context.MODE_PRIVATE);

        et_phone = findViewById(R.id.et_phone);
        et_password = findViewById(R.id.et_password);
        tv_error = findViewById(R.id.tv_error);
        bt_login = findViewById(R.id.bt_login);
        pb = findViewById(R.id.pb);

        bt_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_error.setText("");
                // The phone is trimmed, but the password is sent exactly as typed, so spaces in it
                // count.
                String phone = et_phone.getText().toString().trim();
                String password = et_password.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    tv_error.setText(R.string.enter_your_phone);
                    return;
                }
                if (TextUtils.isEmpty(password)) {
                    tv_error.setText(R.string.enter_your_password);
                    return;
                }
                login(phone, password);
            }
        });
    }

    private void login(String phone, String password) {
        pb.setVisibility(View.VISIBLE);
        // The button stays disabled until showError runs, so a second tap can't send another login
        // while one is pending. On success it is never re-enabled, because the screen finishes.
        bt_login.setEnabled(false);

        new Thread(() -> {
            MyHttp myHttp = new MyHttp(MyHttp.RequestMethod.POST, new MyHttp.Response() {
                @Override
                public void onResponse(String response) {
                    postExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jo = new JSONObject(response);
                                if (jo.getString("status").equals("success")) {
                                    // saveUser reads every field before apply(). A user object
                                    // that is missing any of them throws before anything is
                                    // written, and the error is shown instead of a half-stored
                                    // session.
                                    saveUser(jo.getString("token"), jo.getJSONObject("user"));
                                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                    // NEW_TASK with CLEAR_TASK drops every activity below
                                    // MainActivity, so back from it doesn't return here.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    // A status other than "success" shows the server's "error"
                                    // text. If that key is absent, getString throws and the catch
                                    // shows the exception text.
                                    showError(jo.getString("error"));
                                }
                            } catch (JSONException e) {
                                Log.e("login json error", e.toString());
                                showError(e.toString());
                            }
                        }
                    });
                }

                @Override
                public void onError(String msg) {
                    postExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            showError(msg);
                        }
                    });
                }
            }).url(Route.LOGIN)
                    .field("phone", phone)
                    .field("password", password)
                    .header("accept", "application/json");

            myHttp.runTask();
        }).start();
    }

    private void saveUser(String token, JSONObject joUser) throws JSONException {
        int balance = joUser.getInt("balance");
        // The balance is stored under both "balance" and "point"; EditProfileActivity and
        // ResetPasswordActivity read "point" for their app bars.
        sharedPreferences.edit()
                .putString("user_id", joUser.getString("id"))
                .putString("name", joUser.getString("name"))
                .putString("phone", joUser.getString("phone"))
                .putString("avatar_url", joUser.getString("avatar_url"))
                .putInt("balance", balance)
                .putInt("point", balance)
                .putString("_token", token)
                .putBoolean("auth", true)
                .apply();
    }

    /**
     * Undoes what login set up, with progress shown and the button disabled, so the user can try
     * again.
     */
    private void showError(String error) {
        pb.setVisibility(View.GONE);
        bt_login.setEnabled(true);
        tv_error.setText(error);
    }
}
