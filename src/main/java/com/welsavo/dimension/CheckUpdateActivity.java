/*
 * Checks the server for the newest app release and tells the user whether an update exists.
 * onCreate reads cached login data and starts an Auth lookup that refreshes the app bar balance
 * and avatar. It then sets up the app bar, finds the content views and starts fetchInformation.
 * The version request runs on a worker thread, and its reply is passed back to the main thread and
 * parsed by processJson. processJson compares the server version code with
 * MainActivity.VERSION_CODE and, when the server's is newer, shows a button that opens the release
 * file URL.
 */
package com.welsavo.dimension;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.welsavo.dimension.app.AppUtils;
import com.welsavo.dimension.app.Auth;
import com.welsavo.dimension.app.MyHttp;
import com.welsavo.dimension.models.User;
import com.welsavo.dimension.route.Route;

import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckUpdateActivity extends AppCompatActivity {
    TextView tv_app_bar_title,tv_app_bar_subtitle,tv_point,tv_login,tv_update_info,tv_version_name;
    ProgressBar pb;
    LinearLayout point_container;
    RelativeLayout info_layout;
    ImageView iv_profile,iv_back;
    Button bt_update;
    boolean auth=false;
    SharedPreferences sharedPreferences;
    int balance;
    String avatar_url;
    String jwt;
    /**
     * Main-thread executor that carries network and Auth callbacks back to the UI thread.
     */
    Executor postExecutor;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_update);

        postExecutor=ContextCompat.getMainExecutor(this);
        sharedPreferences=getSharedPreferences("GeneralData",MODE_PRIVATE);
        auth=sharedPreferences.getBoolean("auth",false);
        balance =sharedPreferences.getInt("point",0);
        avatar_url=sharedPreferences.getString("avatar_url",null);
        jwt=sharedPreferences.getString("_token",null);

        new Auth(this, new Auth.Callback() {
            @Override
            public void onSuccess(User user) {
                Log.e("user",Route.Root_DIR+"/"+user.getAvatarUrl());
                // Posting to the main executor delays the update until after onCreate, by which
                // time setUpAppBar has found tv_point and iv_profile.
                postExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        tv_point.setText(user.getBalance()+" ");
                        AppUtils.setPhotoFromRealUrl(iv_profile,Route.Root_DIR+"/"+user.getAvatarUrl());
                    }
                });
            }

            @Override
            public void onFail() {

            }
        });
        setUpAppBar();
        // The content views are found before the request starts, so the reply posted to the main
        // thread finds them set.
        setUpView();
    }



    private void setUpView() {
        tv_version_name=findViewById(R.id.tv_version_name);
        tv_update_info=findViewById(R.id.tv_update_info);
        bt_update=findViewById(R.id.bt_update);
        info_layout=findViewById(R.id.info_layout);
        pb=findViewById(R.id.pb);
        fetchInformation();
    }

    /**
     * The GET request runs on a new thread; both outcomes are posted back to the main thread
     * because they touch views.
     */
    private void fetchInformation() {
        new Thread(()->{
            MyHttp myHttp=new MyHttp(MyHttp.RequestMethod.GET, new MyHttp.Response() {
                @Override
                public void onResponse(final String response) {
                    postExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            processJson(response);
                        }
                    });
                }

                @Override
                public void onError(String msg) {
                    // On a network error the progress bar is hidden and the message is toasted,
                    // while info_layout stays hidden.
                    Log.e("Fetch Err ",msg);
                    postExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            pb.setVisibility(View.GONE);
                            Toast.makeText(getApplicationContext(),"Error: "+msg,Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }).url(Route.LATEST_VERSION)
                    .header("Authorization","Bearer "+jwt);
            myHttp.runTask();
        }).start();
    }

    /**
     * All four keys are required. If any is missing or mistyped, the JSONException is only logged,
     * so the progress bar stays visible and info_layout stays hidden.
     */
    private void processJson(String response) {
        try {
            JSONObject jo=new JSONObject(response);

            int version_code=jo.getInt("version_code");
            String version_name=jo.getString("version_name");
            int min_android_version=jo.getInt("min_android_version");
            String apkUrl=jo.getString("url");

            tv_version_name.setText("ဗားရှင်း "+MainActivity.VERSION_NAME);

            // Only a strictly higher server code counts as an update: local 5 against server 6
            // shows the button and the detail text, while equal codes show the no-update text.
            // version_name and min_android_version appear only in that detail text.
            if (MainActivity.VERSION_CODE<version_code)
            {
                bt_update.setVisibility(View.VISIBLE);
                tv_update_info.setText("ဆော့ဝဲလ်ဗားရှင်းအသစ်ထွက်ရှိပါပြီ \n "+getString(R.string.app_name)+ " ဆော့ဝဲ၏နောက်ဆုံးဗားရှင်းမှာ "+version_name+" ဖြစ်ပါသည် \nနောက်ဆုံးပေါ် ဆော့ဝဲလ်ကိုအသုံးပြုရန် လူကြီးမင်း၏ဖုန်းသည်  Android ဗားရှင်း "+min_android_version+" နှင့် အထက်ရှိရန် လိုအပ်ပါသည် \nဆော့ဝဲလ်ဗားရှင်းအသစ်ကို ရယူရန် အောက်ပါခလုပ်ကို နှိပ်ပါ");
            }else
            {
                tv_update_info.setText("ဆော့ဝဲလ်အသစ်မထွက်ရှိသေးပါ");
            }

            // The listener is attached in both cases, but the button is made visible here only
            // when an update exists.
            bt_update.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The file path from the reply is joined to the storage base with a slash and
                    // handed to whichever app handles ACTION_VIEW for that URI.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Route.STORAGE_DIR+"/"+apkUrl)));
                }
            });
            // The progress bar is swapped for the info panel only after a successful parse.
            pb.setVisibility(View.GONE);
            info_layout.setVisibility(View.VISIBLE);
        } catch (JSONException e) {
            Log.e("JSON err",e.toString());
        }


    }


    /**
     * Finds the shared app bar views and sets them from the cached auth flag: signed-in users see
     * the point container and cached avatar, others the login link. Taps on the avatar or points
     * lead to profile editing or top-up when signed in, and to login otherwise.
     */
    private void setUpAppBar() {
        tv_app_bar_title=findViewById(R.id.tv_title_ab);
        tv_app_bar_subtitle=findViewById(R.id.tv_subtitle_ab);
        tv_login=findViewById(R.id.tv_login);
        point_container=findViewById(R.id.point_container);
        tv_point=findViewById(R.id.tv_point);
        iv_profile=findViewById(R.id.iv_profileAppbar);
        iv_back=findViewById(R.id.iv_back);

        tv_app_bar_title.setText(R.string.app_name);
        tv_app_bar_subtitle.setText("ဆော့ဝဲလ်အဆင့်မြင့်ခြင်း");


        iv_back.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        if (auth)
        {
            tv_login.setVisibility(View.GONE);
            point_container.setVisibility(View.VISIBLE);
            AppUtils.setPhotoFromRealUrl(iv_profile,Route.Root_DIR+"/"+avatar_url);
        }else
        {
            tv_login.setVisibility(View.VISIBLE);
            point_container.setVisibility(View.GONE);
        }

        iv_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (auth)
                    startActivity(new Intent(getApplicationContext(), EditProfileActivity.class));

                else startActivity(new Intent(getApplicationContext(), LoginActivity.class));
            }
        });

        tv_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), LoginActivity.class));
            }
        });

        point_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (auth)
                    startActivity(new Intent(getApplicationContext(), TopUpActivity.class));

                else startActivity(new Intent(getApplicationContext(), LoginActivity.class));
            }
        });


    }


}
