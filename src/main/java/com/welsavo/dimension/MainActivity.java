/*
 * Hosts the home screen, with bottom navigation that swaps fragments into frame_layout and an app
 * bar showing the avatar, balance and login controls. onCreate loads cached login data, sends
 * logged-out users to LoginActivity, builds the layout, and records the app's version in static
 * fields. Each onResume asks Auth for the current user to refresh the balance and avatar. If the
 * user's recovery hint is empty, a dialog collects one, and updatePasswordRecoveryHint posts it to
 * the server on a background thread, with results shown as toasts on the main thread.
 */
package com.welsavo.dimension;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.welsavo.dimension.app.Auth;
import com.welsavo.dimension.app.MyHttp;
import com.welsavo.dimension.fragments.FragmentContact;
import com.welsavo.dimension.fragments.FragmentExplore;
import com.welsavo.dimension.fragments.FragmentPocket;
import com.welsavo.dimension.fragments.FragmentSetting;
import com.welsavo.dimension.models.User;
import com.welsavo.dimension.route.Route;
import com.squareup.picasso.Picasso;

import java.util.concurrent.Executor;

public class MainActivity extends AppCompatActivity {

    BottomNavigationView bnv ;

    ImageView iv_profile ;

    TextView tv_app_bar_title,tv_app_bar_subtitle,tv_login,tv_point;

    LinearLayout point_container;

    /**
     * These are cached from preferences once in onCreate. jwt is later sent as the bearer token,
     * and auth drives the header visibility and the click branches.
     */
    boolean auth = false;
    String avatar_url;
    int balance ;
    String jwt;
    SharedPreferences sharedPreferences;

    Executor postExecutor;
    /** The recovery-hint dialog last shown, so a resume does not stack another on it. */
    AlertDialog hintDialog;

    /**
     * These are static, so other classes can read them, but they hold 0 and "" until onCreate
     * succeeds in reading the package info.
     */
    public static int VERSION_CODE = 0;
    public static String VERSION_NAME = "";

    FragmentExplore fragmentExplore;
    FragmentSetting fragmentSetting;
    FragmentPocket fragmentPocket;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading_view);

        postExecutor = ContextCompat.getMainExecutor(this);

        sharedPreferences = getSharedPreferences("GeneralData",MODE_PRIVATE);
        auth = sharedPreferences.getBoolean("auth",false);
        balance = sharedPreferences.getInt("point",0);
        avatar_url = sharedPreferences.getString("avatar_url",null);
        jwt = sharedPreferences.getString("_token",null);

        // finish() only schedules the activity to close. The rest of onCreate still runs, so the
        // layout and app bar are built even when redirecting to login.
        if (!auth){
            startActivity(new Intent(MainActivity.this,LoginActivity.class));
            finish();
        }





        setContentView(R.layout.activity_main);
        getWindow().setStatusBarColor(ContextCompat.getColor(this,R.color.home_surface));
        getWindow().setNavigationBarColor(ContextCompat.getColor(this,R.color.home_surface));

        // The navigation listener writes to tv_app_bar_subtitle, which is bound later in
        // setUpAppBar; this order works because the listener fires only on a user selection after
        // onCreate.
        setUpView();

        // On recreation the fragment manager restores the fragment that was showing, so Explore is
        // added only on a fresh start.
        if (savedInstanceState == null) {

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frame_layout, new FragmentExplore()).commit();
        }
        try {
            PackageManager packageManager = this.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            VERSION_CODE = packageInfo.versionCode;
            VERSION_NAME = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        setUpAppBar();


    }


    @Override
    protected void onResume() {
        // This runs on every resume, so returning from top-up or profile editing refreshes the
        // balance and avatar.
        new Auth(MainActivity.this, new Auth.Callback() {
            @Override
            public void onSuccess(User user) {
                Log.e("user",Route.Root_DIR+"/"+user.getAvatarUrl());
                postExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        tv_point.setText(user.getBalance()+" ");
                        setProfilePhoto(user.getAvatarUrl());

                        // An empty hint means the user has not set one yet. The value must be
                        // non-null, or isEmpty throws here.
                        if (user.getPasswordRecoveryHint().isEmpty()){
                            showPasswordRecoveryHintDialog();
                        }
                    }
                });

            }

            @Override
            public void onFail() {


            }
        });
        super.onResume();
    }

    private void setUpView() {

        fragmentExplore = new FragmentExplore();
        fragmentSetting = new FragmentSetting();
        fragmentPocket = new FragmentPocket();


        bnv = findViewById(R.id.bot_nav_view);

        // Each selection creates a new fragment instance, replaces frame_layout's content and sets
        // the matching subtitle. Returning true marks the tapped item as selected.
        bnv.setOnItemSelectedListener(item->{
            Fragment selectedFragment = null;

            int itemID = item.getItemId();

            if (itemID == R.id.navbar_home) {
                    selectedFragment = new FragmentExplore();
                    tv_app_bar_subtitle.setText(R.string.explore);
                } else if (itemID == R.id.navbar_setting) {
                    selectedFragment = new FragmentSetting();
                tv_app_bar_subtitle.setText(R.string.setting);
                } else if (itemID == R.id.navbar_pocket) {
                    selectedFragment = new FragmentPocket();
                tv_app_bar_subtitle.setText(R.string.pocket);
                }else if (itemID == R.id.navbar_contact) {
                selectedFragment = new FragmentContact();
                tv_app_bar_subtitle.setText(R.string.service_contact);
                } if(selectedFragment != null){
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.frame_layout, selectedFragment).commit();
                }

            return true;
        });

    }

    private void showPasswordRecoveryHintDialog() {
        // A dismissed dialog fails isShowing, so a later resume with the hint still empty builds a
        // fresh dialog.
        if (hintDialog != null && hintDialog.isShowing()) return;
        View v = getLayoutInflater().inflate(R.layout.dialog_recovery_hint,null);
        EditText et_hint = v.findViewById(R.id.et_hint);
        Button bt_hint_confirm = v.findViewById(R.id.bt_hint_confirm);
        ImageView iv_close_dialog = v.findViewById(R.id.iv_close_dialog);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(v);

        AlertDialog ad = builder.create();
        hintDialog = ad;
        // The window background is made transparent so only the inflated layout's own background
        // is visible.
        ad.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        iv_close_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ad.dismiss();
            }
        });
        ad.show();

        bt_hint_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty input shows a toast and returns, leaving the dialog open for another try.
                if (TextUtils.isEmpty(et_hint.getText().toString())){
                    Toast.makeText(getApplicationContext(),"\u1021\u1010\u100a\u103a\u1015\u103c\u102f\u1005\u1000\u102c\u1038\u101c\u102f\u1036\u1038\u1021\u102c\u1038\u1011\u100a\u1037\u103a\u101e\u103d\u1004\u103a\u1038\u1015\u102b",Toast.LENGTH_SHORT).show();
                    return;
                }

                // The update is asynchronous, and the dialog closes without waiting; a server
                // error appears only as a toast from onError.
                updatePasswordRecoveryHint(et_hint.getText().toString());

                ad.dismiss();

            }
        });

    }

    /**
     * The request is made on a new thread so the network call stays off the main thread. It sends
     * the token cached in onCreate as a bearer header. Success shows a toast on the main thread,
     * and so does an error.
     */
    private void updatePasswordRecoveryHint(String hint) {

        new Thread(()->{
            MyHttp myHttp = new MyHttp(MyHttp.RequestMethod.POST, new MyHttp.Response() {
                @Override
                public void onResponse(String response) {
                    Log.e("res",response);
                    postExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(),"\u101c\u102f\u1015\u103a\u1006\u1031\u102c\u1004\u103a\u1019\u103e\u102f\u1021\u1031\u102c\u1004\u103a\u1019\u103c\u1004\u103a\u1015\u102b\u101e\u100a\u103a",Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void onError(String msg) {
                    Log.e("resErr",msg);

                    postExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(),"Error: "+msg,Toast.LENGTH_SHORT).show();
                        }
                    });

                }
            }).url(Route.UPDATE_PASSWORD_RECOVERY_HINT).field("recovery_hint",hint)
                    .header("accept","application/json")
                    .header("Authorization","Bearer "+jwt);


            // runTask is called on the background thread only after the URL, field and headers are
            // all set on the builder.
            myHttp.runTask();
        }).start();


    }

    private  void setProfilePhoto(String avatar){
        // A null or empty path returns early, leaving iv_profile with whatever image it already
        // shows.
        if (TextUtils.isEmpty(avatar)){
            return;
        }
        // The stored avatar path is relative and is joined to Route.Root_DIR. The default avatar
        // shows while loading and on error, and fit() waits until iv_profile has a measured size.
        Picasso.get().load(Route.Root_DIR+"/"+avatar)
                .placeholder(R.drawable.mastergyi_avatar)
                .error(R.drawable.mastergyi_avatar).fit().centerCrop()
                .into(iv_profile);
    }

    private void setUpAppBar(){
        tv_app_bar_title = findViewById(R.id.tv_title_ab);
        tv_app_bar_subtitle = findViewById(R.id.tv_subtitle_ab);
        tv_login = findViewById(R.id.tv_login);
        point_container = findViewById(R.id.point_container);
        tv_point = findViewById(R.id.tv_point);
        iv_profile = findViewById(R.id.iv_profileAppbar);

        tv_app_bar_title.setText(R.string.home_brand);
        tv_app_bar_subtitle.setText(R.string.explore);


        if (auth){
            tv_login.setVisibility(View.GONE);
            // The balance container is shown only when logged in and the home_show_header_balance
            // resource is true. tv_point is not filled here from the cached balance; it gets text
            // only when Auth succeeds in onResume.
            point_container.setVisibility(getResources().getBoolean(R.bool.home_show_header_balance)?View.VISIBLE:View.GONE);

            setProfilePhoto(avatar_url);


        }else {


            tv_login.setVisibility(View.VISIBLE);
            point_container.setVisibility(View.GONE);

        }


        iv_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // auth is the flag read in onCreate, so logging in elsewhere does not change this
                // branch until the activity is recreated.
                if (auth){
                    startActivity(new Intent(MainActivity.this, EditProfileActivity.class));

                }else {
                    startActivity(new Intent(MainActivity.this, LoginActivity.class));

                }
            }
        });

        tv_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, LoginActivity.class));

            }
        });

        point_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (auth){
                    startActivity(new Intent(MainActivity.this, TopUpActivity.class));

                }else {
                    startActivity(new Intent(MainActivity.this, LoginActivity.class));

                }
            }
        });
    }
}
