/*
 * Shows a screen for a disabled user, with the cached avatar and a reduced app bar. The login flag
 * and avatar path come from the "GeneralData" preferences; no request is made and no view is
 * refreshed later. setupView must run before the avatar is loaded, and setUpAppBar then wires the
 * shared app-bar views. Its final lines override the auth branch, so the balance area and the back
 * arrow end up hidden for every user.
 */
package com.welsavo.dimension;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.welsavo.dimension.app.AppUtils;
import com.welsavo.dimension.route.Route;

import java.util.concurrent.Executor;

public class DisableActivity extends AppCompatActivity {
    SharedPreferences sharedPreferences;

    Executor postExecutor;

    //View ID
    TextView tv_app_bar_title, tv_app_bar_subtitle, tv_login;
    LinearLayout point_container;
    TextView tv_point;
    ImageView iv_profile, iv_back, iv_profile_avatar;
    boolean auth = false;

    String avatar_url = null, name;

    String jwt;

    int balance;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disable);

        postExecutor = ContextCompat.getMainExecutor(this);

        sharedPreferences = getSharedPreferences("GeneralData", Context.MODE_PRIVATE);
        auth = sharedPreferences.getBoolean("auth", false);
        balance = sharedPreferences.getInt("point", 0);
        avatar_url = sharedPreferences.getString("avatar_url", null);
        jwt = sharedPreferences.getString("_token", null);
        name = sharedPreferences.getString("name", "");






        setupView();

        // Loaded after setupView, which looks up iv_profile_avatar; the path is the cached one,
        // and it may be null when nothing was saved.
        AppUtils.setPhotoFromRealUrl(iv_profile_avatar, Route.Root_DIR+"/"+avatar_url);

        setUpAppBar();


    }

    private void setupView() {
        iv_profile_avatar = findViewById(R.id.iv_profile_avatar);
    }

    /**
     * Sets the title, subtitle and click targets as on the other screens. The avatar stays visible
     * and tappable, opening profile editing when logged in and login otherwise.
     */
    private void setUpAppBar() {
        tv_app_bar_title = findViewById(R.id.tv_title_ab);
        tv_app_bar_subtitle = findViewById(R.id.tv_subtitle_ab);
        tv_login = findViewById(R.id.tv_login);
        point_container = findViewById(R.id.point_container);
        tv_point = findViewById(R.id.tv_point);
        iv_profile = findViewById(R.id.iv_profileAppbar);
        iv_back = findViewById(R.id.iv_back);

        tv_app_bar_title.setText(R.string.app_name);
        tv_app_bar_subtitle.setText("Disable User");
        iv_back.setVisibility(View.VISIBLE);

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // For a logged-out user the login text stays visible, which is the only way to log in from
        // this screen.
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

        // Runs after the auth branch, so these two views stay hidden even for logged-in users; the
        // back listener set above never fires while the arrow is gone.
        point_container.setVisibility(View.GONE);
        iv_back.setVisibility(View.GONE);

    }
}
