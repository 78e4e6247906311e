/*
 * Asks a logged-in user for their password and sends an account deletion request, signing the user
 * out when the server accepts it. The cached name, avatar and token come from the "GeneralData"
 * preferences, and Auth later refreshes the name, the balance text and both avatars. deleteAccount
 * hides the form behind a progress bar and sends the request on a background thread. Every outcome
 * is posted back to the main executor, which either restores the form with an error or calls
 * signOut.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.welsavo.dimension.app.AppUtils;
import com.welsavo.dimension.app.Auth;
import com.welsavo.dimension.app.MyHttp;
import com.welsavo.dimension.models.User;
import com.welsavo.dimension.route.Route;

import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteAccountActivity extends AppCompatActivity {
    SharedPreferences sharedPreferences;
    /**
     * Created in onCreate so that signOut can clear the preferences file.
     */
    SharedPreferences.Editor editor;
    Executor postExecutor;

    //View ID
    TextView tv_app_bar_title, tv_app_bar_subtitle, tv_login;
    LinearLayout point_container;
    TextView tv_point, tv_name, tv_error;
    ImageView iv_profile, iv_back, iv_profile_avatar;
    boolean auth = false;

    String avatar_url = null, name;

    /**
     * Sent as the Bearer token with the deletion request; null when no token was cached.
     */
    String jwt;

    int balance;

    EditText et_password;
    Button btn_confirm;
    CardView card_main;
    ProgressBar pb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_account);

        postExecutor = ContextCompat.getMainExecutor(this);

        sharedPreferences = getSharedPreferences("GeneralData", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        auth = sharedPreferences.getBoolean("auth", false);
        balance = sharedPreferences.getInt("point", 0);
        avatar_url = sharedPreferences.getString("avatar_url", null);
        jwt = sharedPreferences.getString("_token", null);
        name = sharedPreferences.getString("name", "");


        setupView();


        // The success callback updates the views through the main-thread executor; the balance
        // field itself is left at its cached value here.
        new Auth(this, new Auth.Callback() {
            @Override
            public void onSuccess(User user) {
                Log.e("user", Route.Root_DIR+"/"+user.getAvatarUrl());
                postExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        tv_point.setText(user.getBalance() + " ");
                        AppUtils.setPhotoFromRealUrl(iv_profile, Route.Root_DIR+"/"+user.getAvatarUrl());
                        AppUtils.setPhotoFromRealUrl(iv_profile_avatar, Route.Root_DIR+"/"+user.getAvatarUrl());
                        tv_name.setText(user.getName());
                    }
                });

            }

            @Override
            public void onFail() {

            }
        });

        setUpAppBar();


    }

    private void setupView() {
        iv_profile_avatar = findViewById(R.id.iv_profile_avatar);
        tv_name = findViewById(R.id.tv_name);
        tv_error = findViewById(R.id.tv_error);
        et_password = findViewById(R.id.et_password);
        btn_confirm = findViewById(R.id.btn_confirm);
        card_main = findViewById(R.id.card_main);
        pb = findViewById(R.id.pb);



        // Cached values are shown at once, and Auth overwrites them if it succeeds.
        AppUtils.setPhotoFromRealUrl(iv_profile_avatar, Route.Root_DIR+"/"+avatar_url);
        tv_name.setText(name);


        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears any earlier message; an empty password stops here and no request is made.
                tv_error.setText("");
                String password = et_password.getText().toString();
                if(TextUtils.isEmpty(password)){
                    tv_error.setText(R.string.enter_your_password);
                    return;
                }

                deleteAccount(password);

            }
        });

    }

    /**
     * The form is hidden and the spinner shown before the request starts. Every path below brings
     * the form back except success, which leaves the screen.
     */
    private void deleteAccount(String password) {

        pb.setVisibility(View.VISIBLE);
        card_main.setVisibility(View.GONE);

        // MyHttp.runTask is called off the main thread, and each callback hops back through
        // postExecutor before it touches any view.
        new Thread(() -> {
            MyHttp myHttp = new MyHttp(MyHttp.RequestMethod.POST, new MyHttp.Response() {
                @Override
                public void onResponse(String response) {
                    Log.e("res", response);
                    postExecutor.execute(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                JSONObject jo = new JSONObject(response);
                                // Any status other than "fail" is treated as success and signs
                                // out. A response that is not JSON or has no "status" brings the
                                // form back with the error.
                                if(jo.getString("status").equals("fail")){
                                    String error = jo.getString("error");
                                    pb.setVisibility(View.GONE);
                                    card_main.setVisibility(View.VISIBLE);
                                    tv_error.setText(error);
                                }else{
                                    signOut();
                                }
                            } catch (JSONException e) {
                                // A body that cannot be read as the expected JSON restores the
                                // form and shows the exception text as it is.
                                pb.setVisibility(View.GONE);
                                card_main.setVisibility(View.VISIBLE);
                                tv_error.setText(e.toString());
                            }

                        }
                    });
                }

                // Errors reported through onError restore the form and show the given message.
                @Override
                public void onError(String msg) {
                    postExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            pb.setVisibility(View.GONE);
                            card_main.setVisibility(View.VISIBLE);
                            tv_error.setText(msg);

                        }
                    });
                }
            }).url(Route.DELETE_ACCOUNT)
                    .field("password", password)
                    .header("accept", "application/json")
                    .header("Authorization", "Bearer "+jwt);

            // The request carries the password field, an accept header and the cached token as a
            // Bearer Authorization header.
            myHttp.runTask();
        }).start();
    }

    /**
     * Clears every key in the GeneralData preferences, including the auth flag and the token, then
     * opens MainActivity and closes this screen.
     */
    private void signOut() {

        editor.clear();
        editor.apply();

        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Same app-bar wiring as the other screens: the avatar and the balance area lead to profile
     * editing or top-up when logged in, and to login otherwise.
     */
    private void setUpAppBar() {
        tv_app_bar_title = findViewById(R.id.tv_title_ab);
        tv_app_bar_subtitle = findViewById(R.id.tv_subtitle_ab);
        tv_login = findViewById(R.id.tv_login);
        point_container = findViewById(R.id.point_container);
        tv_point = findViewById(R.id.tv_point);
        iv_profile = findViewById(R.id.iv_profileAppbar);
        iv_back = findViewById(R.id.iv_back);

        tv_app_bar_title.setText(R.string.delete_account);
        tv_app_bar_subtitle.setText("Delete");
        iv_back.setVisibility(View.VISIBLE);

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if (auth) {
            tv_login.setVisibility(View.GONE);
            point_container.setVisibility(View.VISIBLE);
            AppUtils.setPhotoFromRealUrl(iv_profile, Route.Root_DIR+"/"+avatar_url);
        } else {
            tv_login.setVisibility(View.VISIBLE);
            point_container.setVisibility(View.GONE);

        }

        iv_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(auth)
                    startActivity(new Intent(getApplicationContext(), EditProfileActivity.class));
                else
                    startActivity(new Intent(getApplicationContext(), LoginActivity.class));
            }

        });

        tv_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), LoginActivity.class));
            }
        });

        point_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(auth)
                    startActivity(new Intent(getApplicationContext(), TopUpActivity.class));
                else
                    startActivity(new Intent(getApplicationContext(), LoginActivity.class));
            }
        });

    }


}
