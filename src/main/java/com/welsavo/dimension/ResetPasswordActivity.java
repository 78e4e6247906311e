/*
 * Changes the signed-in user's password. onCreate reads the token, avatar path and point balance
 * from "GeneralData" and builds the app bar and the form; the Confirm handler checks both fields
 * before calling resetPassword. That method hides the form behind the progress bar and posts both
 * passwords with the bearer token on a worker thread. Each callback goes back to the main thread
 * through postExecutor, shows the form again, and then either shows an error or finishes. Nothing
 * is written to the preferences here.
 */
package com.welsavo.dimension;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.welsavo.dimension.app.AppUtils;
import com.welsavo.dimension.app.MyHttp;
import com.welsavo.dimension.route.Route;

import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Changes the password: the current and the new one go to Route.PASSWORD_RESET. A "fail" status
 * shows the server's error; otherwise the change is confirmed and the screen closes.
 */
public class ResetPasswordActivity extends AppCompatActivity {

    SharedPreferences sharedPreferences;
    /**
     * Main-thread executor: MyHttp callbacks run on the worker thread, and views may only be
     * changed from the main thread.
     */
    Executor postExecutor;

    TextView tv_app_bar_title, tv_app_bar_subtitle, tv_login, tv_point, tv_error;
    LinearLayout point_container;
    ImageView iv_profile, iv_back;
    EditText et_old_password, et_new_password;
    Button btn_confirm;
    CardView card_main;
    ProgressBar pb;

    String jwt, avatar_url;
    int balance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);

        postExecutor = ContextCompat.getMainExecutor(this);
        sharedPreferences = getSharedPreferences("GeneralData", Context.MODE_PRIVATE);
        jwt = sharedPreferences.getString("_token", null);
        avatar_url = sharedPreferences.getString("avatar_url", null);
        balance = sharedPreferences.getInt("point", 0);

        setUpAppBar();

        et_old_password = findViewById(R.id.et_old_password);
        et_new_password = findViewById(R.id.et_new_password);
        tv_error = findViewById(R.id.tv_error);
        btn_confirm = findViewById(R.id.btn_confirm);
        card_main = findViewById(R.id.card_main);
        pb = findViewById(R.id.pb);

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_error.setText("");
                // Neither password is trimmed, so leading and trailing spaces are part of what is
                // sent. Only emptiness is checked here; the two passwords may even be equal.
                String oldPassword = et_old_password.getText().toString();
                String newPassword = et_new_password.getText().toString();
                if (TextUtils.isEmpty(oldPassword)) {
                    tv_error.setText(R.string.enter_current_password);
                    return;
                }
                if (TextUtils.isEmpty(newPassword)) {
                    tv_error.setText(R.string.enter_new_password);
                    return;
                }
                resetPassword(oldPassword, newPassword);
            }
        });
    }

    private void resetPassword(String oldPassword, String newPassword) {
        pb.setVisibility(View.VISIBLE);
        // The form is hidden while the request runs, so Confirm can't be tapped again until a
        // callback shows it.
        card_main.setVisibility(View.GONE);

        new Thread(() -> {
            MyHttp myHttp = new MyHttp(MyHttp.RequestMethod.POST, new MyHttp.Response() {
                @Override
                public void onResponse(String response) {
                    postExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            pb.setVisibility(View.GONE);
                            card_main.setVisibility(View.VISIBLE);
                            try {
                                JSONObject jo = new JSONObject(response);
                                // Only the exact status "fail" counts as a refusal; any other
                                // status string, such as "success", is taken as done. A reply
                                // without "status", or a "fail" without "error", throws
                                // JSONException, and its text is shown.
                                if (jo.getString("status").equals("fail")) {
                                    tv_error.setText(jo.getString("error"));
                                } else {
                                    // The toast stays up after finish() closes the screen.
                                    Toast.makeText(getApplicationContext(), "Password changed", Toast.LENGTH_SHORT).show();
                                    finish();
                                }
                            } catch (JSONException e) {
                                tv_error.setText(e.toString());
                            }
                        }
                    });
                }

                @Override
                public void onError(String msg) {
                    postExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            pb.setVisibility(View.GONE);
                            card_main.setVisibility(View.VISIBLE);
                            // msg is MyHttp's error text: either the HTTP code followed by the
                            // body, e.g. "401 " plus the body, or an exception's toString when the
                            // connection itself failed.
                            tv_error.setText(msg);
                        }
                    });
                }
            }).url(Route.PASSWORD_RESET)
                    .field("current_password", oldPassword)
                    .field("new_password", newPassword)
                    .header("accept", "application/json")
                    .header("Authorization", "Bearer " + jwt);
            myHttp.runTask();
        }).start();
    }

    private void setUpAppBar() {
        tv_app_bar_title = findViewById(R.id.tv_title_ab);
        tv_app_bar_subtitle = findViewById(R.id.tv_subtitle_ab);
        tv_login = findViewById(R.id.tv_login);
        point_container = findViewById(R.id.point_container);
        tv_point = findViewById(R.id.tv_point);
        iv_profile = findViewById(R.id.iv_profileAppbar);
        iv_back = findViewById(R.id.iv_back);

        tv_app_bar_title.setText(R.string.password_reset);
        tv_app_bar_subtitle.setText(R.string.reset);
        // Shows the balance with a trailing space, e.g. 250 as "250 ".
        tv_point.setText(balance + " ");
        point_container.setVisibility(View.VISIBLE);
        // avatar_url is joined to Route.Root_DIR with a slash.
        AppUtils.setPhotoFromRealUrl(iv_profile, Route.Root_DIR + "/" + avatar_url);
        iv_back.setVisibility(View.VISIBLE);
        // Back only finishes the screen; no request is sent.
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
