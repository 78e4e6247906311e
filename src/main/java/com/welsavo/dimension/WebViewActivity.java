/*
 * Shows a web page inside an in-app WebView, with an app bar above it. onCreate reads the cached
 * login flag, balance, avatar path and token from the "GeneralData" preferences. It then
 * configures and loads the WebView at the address from the intent. Next it starts an Auth check
 * whose success callback refreshes the balance and avatar on the main thread. setUpAppBar binds
 * the bar views and sends taps to the profile, login or top-up screens, chosen by the cached login
 * flag.
 */
package com.welsavo.dimension;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.welsavo.dimension.app.AppUtils;
import com.welsavo.dimension.app.Auth;
import com.welsavo.dimension.models.User;
import com.welsavo.dimension.route.Route;

import java.util.concurrent.Executor;

public class WebViewActivity extends AppCompatActivity {

    WebView wv;
    ProgressBar pb;

    SharedPreferences sharedPreferences;
    boolean auth = false;
    int balance;
    String avatar_url;
    String jwt;
    TextView tv_app_bar_title, tv_app_bar_subtitle, tv_point, tv_login;
    ImageView iv_profile, iv_back;
    LinearLayout point_container;
    /**
     * Main-thread executor through which the Auth callback reaches the views.
     */
    Executor postExecutor;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        // Created before the Auth check starts, so its success callback always has an executor to
        // post to.
        postExecutor = ContextCompat.getMainExecutor(this);

        sharedPreferences = getSharedPreferences("GeneralData", MODE_PRIVATE);
        auth = sharedPreferences.getBoolean("auth", false);
        balance = sharedPreferences.getInt("point", 0);
        avatar_url = sharedPreferences.getString("avatar_url", null);
        // Values cached by other screens; the defaults (false, 0, null) apply when nothing has
        // been stored.
        jwt = sharedPreferences.getString("_token", null);

        // The launching intent must carry extras with a "url" entry; getExtras() is dereferenced
        // directly.
        String url = getIntent().getExtras().getString("url");

        wv = findViewById(R.id.wv);
        pb = findViewById(R.id.pb);

        WebSettings settings = wv.getSettings();
        // JavaScript, DOM storage and database storage are switched on so script-driven pages can
        // run and keep their local state.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        wv.setWebViewClient(new WebViewClient() {
            // Loading the link here and returning true keeps every navigation inside this WebView
            // rather than handing it to an outside browser.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                // The spinner is hidden as soon as any resource loads, so it usually disappears
                // well before the page finishes.
                pb.setVisibility(View.GONE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                pb.setVisibility(View.GONE);
            }
        });


        wv.loadUrl(url);
        // A successful check replaces the cached balance with the server value, both on screen and
        // in the balance field. A failed check changes nothing, so the cached values stay shown.
        new Auth(WebViewActivity.this, new Auth.Callback() {
            @Override
            public void onSuccess(User user) {
                Log.e("user", Route.Root_DIR + "/" + user.getAvatarUrl());

                postExecutor.execute(new Runnable() {
                    @Override
                    public void run() {

                        tv_point.setText(user.getBalance() + " ");
                        balance = user.getBalance();
                        AppUtils.setPhotoFromRealUrl(iv_profile, Route.Root_DIR + "/" + user.getAvatarUrl());

                    }
                });


            }

            @Override
            public void onFail() {

            }
        });

        setUpAppBar();
    }


    private void setUpAppBar() {
        tv_app_bar_title = findViewById(R.id.tv_title_ab);
        tv_app_bar_subtitle = findViewById(R.id.tv_subtitle_ab);
        tv_login = findViewById(R.id.tv_login);
        point_container = findViewById(R.id.point_container);
        tv_point = findViewById(R.id.tv_point);
        iv_profile = findViewById(R.id.iv_profileAppbar);
        iv_back = findViewById(R.id.iv_back);

        tv_app_bar_title.setText("Thai 2D");
        tv_app_bar_subtitle.setText(R.string.take_lottery);
        iv_back.setVisibility(View.VISIBLE);

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The cached flag picks between the login prompt and the points area with the avatar. The
        // avatar path is joined to Route.Root_DIR with a slash, so "img/a.png" becomes Root_DIR +
        // "/img/a.png".
        if (auth) {
            tv_login.setVisibility(View.GONE);
            point_container.setVisibility(View.VISIBLE);
            AppUtils.setPhotoFromRealUrl(iv_profile, Route.Root_DIR + "/" + avatar_url);
        } else {
            tv_login.setVisibility(View.VISIBLE);
            point_container.setVisibility(View.GONE);
        }

        // auth is set only in onCreate, so these taps follow the login state as it was when the
        // screen opened.
        iv_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (auth) {
                    startActivity(new Intent(getApplicationContext(), EditProfileActivity.class));
                } else {
                    startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                }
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
                if (auth) {
                    startActivity(new Intent(getApplicationContext(), TopUpActivity.class));
                } else {
                    startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                }
            }
        });

    }
}
