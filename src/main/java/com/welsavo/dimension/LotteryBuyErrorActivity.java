/*
 * Shows a list of lottery numbers that arrive as a JSON array in the launching intent's
 * "numberJSON" extra, under an app bar with login, balance and avatar controls. onCreate first
 * loads the cached login state, balance, avatar path and token from the "GeneralData" preferences.
 * setupView then binds the RecyclerView, and setLotteryNumber fills the list that the adapter
 * shares. Auth is started next, and setUpAppBar binds the header from the cached values. When Auth
 * succeeds, its callback overwrites the balance and avatar with the server's values.
 */
package com.welsavo.dimension;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welsavo.dimension.adapters.ErrorNumberAdapter;
import com.welsavo.dimension.app.AppUtils;
import com.welsavo.dimension.app.Auth;
import com.welsavo.dimension.models.BuyNumber;
import com.welsavo.dimension.models.User;
import com.welsavo.dimension.route.Route;

import java.util.ArrayList;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LotteryBuyErrorActivity extends AppCompatActivity {

    TextView tv_app_bar_title,tv_app_bar_subtitle,tv_login,tv_point;
    ImageView iv_profile,iv_back;
    LinearLayout point_container;
    ErrorNumberAdapter adapter;
    /**
     * auth, balance and avatar_url come from preferences in onCreate; auth is never re-read, so
     * the header branches and click handlers keep the login state the activity started with.
     */
    boolean auth = false;
    int balance ;
    String avatar_url;
    SharedPreferences sharedPreferences;
    String jwt;

    RecyclerView buy_recycler;
    /**
     * This same list instance is handed to the adapter, so setLotteryNumber must refill it in
     * place; assigning a new list would leave the adapter showing the old rows.
     */
    ArrayList<BuyNumber> buyNumbers = new ArrayList<>();

    String numberJSON;

    Executor postExecutor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lottery_buy_error);

        // The Auth callback changes views only through this main-thread executor, so those writes
        // happen on the UI thread whichever thread calls onSuccess.
        postExecutor = ContextCompat.getMainExecutor(this);

        sharedPreferences = getSharedPreferences("GeneralData",MODE_PRIVATE);
        auth = sharedPreferences.getBoolean("auth",false);
        balance = sharedPreferences.getInt("point",0);
        avatar_url = sharedPreferences.getString("avatar_url",null);
        jwt = sharedPreferences.getString("_token",null);
        // The launching intent must carry extras, because getExtras() returns null when there are
        // none and this call would then throw.
        numberJSON = getIntent().getExtras().getString("numberJSON");

        // setupView parses numberJSON immediately, so the extra has to be read first.
        setupView();

        // The posted runnable runs on the main thread after onCreate returns, by which time
        // setUpAppBar has bound tv_point and iv_profile.
        new Auth(LotteryBuyErrorActivity.this, new Auth.Callback() {
            @Override
            public void onSuccess(User user) {
                Log.e("user",Route.Root_DIR+"/"+user.getAvatarUrl());
                postExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        tv_point.setText(user.getBalance()+" ");
                        balance = user.getBalance();
                        AppUtils.setPhotoFromRealUrl(iv_profile,Route.Root_DIR+"/"+user.getAvatarUrl());

                    }
                });

            }

            // On failure nothing changes, so the cached preference values set in setUpAppBar stay
            // on screen.
            @Override
            public void onFail() {


            }
        });


        setUpAppBar();
    }

    private void setupView() {
        buy_recycler = findViewById(R.id.buy_recycler);

        LinearLayoutManager lm = new LinearLayoutManager(LotteryBuyErrorActivity.this);
        buy_recycler.setLayoutManager(lm);
        adapter = new ErrorNumberAdapter(LotteryBuyErrorActivity.this,buyNumbers);
        buy_recycler.setAdapter(adapter);

        // Parsing happens only after the adapter exists, because setLotteryNumber ends with
        // adapter.notifyDataSetChanged().
        setLotteryNumber();


    }

    /**
     * Every element must carry id, number, amount and allowed_amount. A missing or mistyped key
     * ends the parse there, and the JSONException is shown. The list is cleared first so a second
     * call does not duplicate rows.
     */
    private void setLotteryNumber() {
        buyNumbers.clear();
        try {
            JSONArray ja = new JSONArray(numberJSON);
            for (int i = 0 ;i<ja.length();i++){
                JSONObject jo = ja.getJSONObject(i);
                int id = jo.getInt("id");
                String number =  jo.getString("number");
                int amount =  jo.getInt("amount");
                int allowed_amount =  jo.getInt("allowed_amount");

                // Rows added before a failing element stay in the list.
                buyNumbers.add(new BuyNumber(id,number,amount,allowed_amount));
            }
        } catch (JSONException e) {
            Toast.makeText(getApplicationContext(), "Error: " + e.toString(), Toast.LENGTH_SHORT).show();
        }

        // This runs after the catch as well, so any rows parsed before an error are still
        // displayed.
        adapter.notifyDataSetChanged();

    }


    private void setUpAppBar(){
        tv_app_bar_title = findViewById(R.id.tv_title_ab);
        tv_app_bar_subtitle = findViewById(R.id.tv_subtitle_ab);
        tv_login = findViewById(R.id.tv_login);
        point_container = findViewById(R.id.point_container);
        tv_point = findViewById(R.id.tv_point);
        iv_profile = findViewById(R.id.iv_profileAppbar);
        iv_back = findViewById(R.id.iv_back);

        tv_app_bar_title.setText(R.string.app_name);
        tv_app_bar_subtitle.setText("\u1015\u102d\u1010\u103a\u1002\u100f\u1014\u103a\u1038\u1005\u102c\u101b\u1004\u103a\u1038");


        iv_back.setVisibility(View.VISIBLE);

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Logged in: hide the login link and show the cached balance and avatar until Auth
        // supplies fresh ones. Logged out: show only the login link.
        if (auth){
            tv_login.setVisibility(View.GONE);
            point_container.setVisibility(View.VISIBLE);
            tv_point.setText(balance+" ");
            AppUtils.setPhotoFromRealUrl(iv_profile,Route.Root_DIR+"/"+avatar_url);


        }else {


            tv_login.setVisibility(View.VISIBLE);
            point_container.setVisibility(View.GONE);

        }

        iv_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens profile editing when the cached auth flag is set and the login screen
                // otherwise; the top-up handler below branches the same way.
                if (auth){
                    startActivity(new Intent(getApplicationContext(), EditProfileActivity.class));

                }else {
                    startActivity(new Intent(getApplicationContext(), LoginActivity.class));

                }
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
                if (auth){
                    startActivity(new Intent(getApplicationContext(), TopUpActivity.class));

                }else {
                    startActivity(new Intent(getApplicationContext(), LoginActivity.class));

                }
            }
        });
    }
}
