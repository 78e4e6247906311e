/*
 * Shows the chosen lottery numbers for review, lets the user change or drop each stake, and passes
 * the result on to BuyNowActivity. The intent extras supply a fixed stake, two ids and a JSON
 * array of numbers. setLotteryNumber turns that array into buyNumbers, the one list that the
 * adapter and every total share. Amount edits and cancellations from the adapter change buyNumbers
 * in place and redraw the total. The confirm button checks each limit and the held balance before
 * serialising the list again, while the app bar reads the login state saved in the "GeneralData"
 * preferences and Auth refreshes the balance and avatar when it succeeds.
 */
package com.welsavo.dimension;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welsavo.dimension.adapters.EditNumberAdapter;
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

public class ConfirmActivity extends AppCompatActivity {
    Button bt_confirm;
    RecyclerView buy_recycler;
    ProgressBar pb;
    TextView tv_error;
    TextView tv_total_amount;
    EditNumberAdapter adapter;

    /**
     * Raw JSON array from the launching screen, parsed once in setLotteryNumber; each entry must
     * carry id, number, allowed_amount, hot_number and hot_pairing.
     */
    String numberJSON;

    /**
     * The adapter receives this same list object, so it must be changed in place and never
     * reassigned, or the rows and the totals would drift apart.
     */
    ArrayList<BuyNumber> buyNumbers = new ArrayList<>();

    /**
     * fix_amount is the starting stake given to every number; the two ids are only forwarded to
     * BuyNowActivity.
     */
    int fix_amount, lottery_type_id, clock_id;

    Executor postExecutor;

    SharedPreferences sharedPreferences;

    TextView tv_app_bar_title, tv_app_bar_subtitle, tv_login;
    LinearLayout point_container;
    TextView tv_point;
    ImageView iv_profile, iv_back;
    boolean auth = false;

    String avatar_url, jwt;

    /**
     * Starts from the cached "point" preference and is replaced by the server value once Auth
     * succeeds; the confirm check uses whichever value it holds when tapped.
     */
    int balance;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm);

        // All four values are read from the extras, so this screen expects to be started with
        // them.
        fix_amount = getIntent().getExtras().getInt("fix_amount");
        lottery_type_id = getIntent().getExtras().getInt("lottery_type_id");
        clock_id = getIntent().getExtras().getInt("clock_id");
        numberJSON = getIntent().getExtras().getString("numberJSON");

        postExecutor = ContextCompat.getMainExecutor(this);

        sharedPreferences = getSharedPreferences("GeneralData", Context.MODE_PRIVATE);
        auth = sharedPreferences.getBoolean("auth", false);
        balance = sharedPreferences.getInt("point", 0);
        avatar_url = sharedPreferences.getString("avatar_url", null);
        jwt = sharedPreferences.getString("_token", null);

        setupView();
        new Auth(this, new Auth.Callback() {
            @Override
            public void onSuccess(User user) {
                Log.e("user", Route.Root_DIR+"/"+user.getAvatarUrl());
                // The user data is applied through the main-thread executor before any view is
                // touched; balance is updated here as well so a later confirm compares against the
                // server figure.
                postExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        tv_point.setText(user.getBalance() + " ");
                        balance = user.getBalance();
                        AppUtils.setPhotoFromRealUrl(iv_profile, Route.Root_DIR+"/"+user.getAvatarUrl());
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
        bt_confirm = findViewById(R.id.bt_confirm);
        buy_recycler = findViewById(R.id.buy_recycler);
        pb = findViewById(R.id.pb);
        tv_error = findViewById(R.id.tv_error);
        tv_total_amount = findViewById(R.id.tv_total_amount);
        LinearLayoutManager lm = new LinearLayoutManager(this);
        buy_recycler.setLayoutManager(lm);
        adapter = new EditNumberAdapter(this, buyNumbers, new EditNumberAdapter.Callback() {
            @Override
            public void onAmountChange(int position, int amount) {
                // The new amount is stored on the tapped entry; for a hot number the entry with
                // the two characters swapped also gets it, so setting "12" to 300 sets "21" to 300
                // too. Numbers need at least two characters for charAt(1).
                BuyNumber buyNumber = buyNumbers.get(position);
                buyNumber.setAmount(amount);

                if(buyNumber.isHotNumber()){
                    String number = buyNumber.getNumber();
                    String reverse = ""+number.charAt(1)+number.charAt(0);
                    BuyNumber n = searchNumber(reverse);
                    if(n != null)
                        n.setAmount(amount);
                }
                // The total is recomputed from the whole list, so the linked reverse change is
                // included.
                tv_total_amount.setText("စုစုပေါင်းကုန်ကျငွေ "+calculateTotalAmount()+" ks");

            }

            @Override
            public void onCancel(int position) {

                // The reverse is worked out before removal because position no longer points at
                // this entry afterwards.
                BuyNumber buyNumber = buyNumbers.get(position);

                String number = buyNumber.getNumber();
                String reverse = ""+number.charAt(1)+number.charAt(0);

                buyNumbers.remove(position);

                // Entries whose number is the reverse and that are flagged hot_pairing are dropped
                // too: cancelling "12" also removes a hot-pairing "21".
                for (int i=0;i<buyNumbers.size();i++){
                    String num = buyNumbers.get(i).getNumber();
                    if(num.equals(reverse) && buyNumbers.get(i).isHotPairing()){
                        buyNumbers.remove(i);
                    }
                }

                // A full refresh is used because one or two rows may disappear; once nothing is
                // left the screen closes.
                adapter.notifyDataSetChanged();
                tv_total_amount.setText("စုစုပေါင်းကုန်ကျငွေ "+calculateTotalAmount()+" ks");
                if(buyNumbers.isEmpty())
                    finish();
            }
        });
        buy_recycler.setAdapter(adapter);
        setLotteryNumber();

        bt_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One pass builds the outgoing JSON, sums the stakes and checks each amount
                // against its allowed_amount.
                int total_amount = 0;
                boolean validate = true;

                JSONArray ja = new JSONArray();

                for (BuyNumber number: buyNumbers) {
                    ja.put(number.toJSONObject());
                    total_amount += number.getAmount();

                    if(number.getAmount() > number.getAllowed_amount()){
                        validate = false;
                    }
                }

                // Any entry above its limit stops the flow; the list is redrawn and nothing is
                // sent.
                if(!validate){
                    adapter.notifyDataSetChanged();
                    return;
                }

                // With a balance of 500 and three stakes of 200, the total of 600 exceeds it, so a
                // toast is shown and the screen stays.
                if(total_amount > balance){
                    Toast.makeText(getApplicationContext(), "ငွေလက်ကျန်မလုံလောက်ပါ", Toast.LENGTH_SHORT).show();
                    return;
                }


                // The edited list is forwarded rather than the original numberJSON; finish removes
                // this screen from the back stack.
                Intent intent = new Intent(ConfirmActivity.this, BuyNowActivity.class);
                intent.putExtra("lottery_type_id", lottery_type_id);
                intent.putExtra("clock_id", clock_id);
                intent.putExtra("numberJSON", ja.toString());

                startActivity(intent);
                finish();


            }
        });


    }
    /**
     * Sums the current amounts of every entry; an empty list gives 0.
     */
    private int calculateTotalAmount(){
        int total_amount = 0;
        for (BuyNumber number: buyNumbers) {
            total_amount += number.getAmount();
        }
        return total_amount;
    }
    /**
     * Linear search that returns the first entry whose number string matches exactly, or null when
     * none does.
     */
    private BuyNumber searchNumber(String number){
        BuyNumber result = null;
        for(BuyNumber n: buyNumbers){
            if(n.getNumber().equals(number)){
                result =  n;
                break;

            }

        }
        return result;
    }
    /**
     * Rebuilds buyNumbers with every stake set to fix_amount, so three numbers at 100 give an
     * initial total of 300. Malformed JSON or a missing key is rethrown as a RuntimeException.
     */
    private void setLotteryNumber(){
        buyNumbers.clear();
        int total_amount = 0;
        try {
            JSONArray ja = new JSONArray(numberJSON);

            for(int i=0;i<ja.length();i++) {
                JSONObject jo = ja.getJSONObject(i);
                int id = jo.getInt("id");
                String number = jo.getString("number");
                int allowed_amount = jo.getInt("allowed_amount");
                boolean hot_number = jo.getBoolean("hot_number");
                boolean hot_pairing = jo.getBoolean("hot_pairing");

                buyNumbers.add(new BuyNumber(id, number, fix_amount, allowed_amount, hot_number, hot_pairing));

                total_amount+= fix_amount;
            }



        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        tv_total_amount.setText("စုစုပေါင်းကုန်ကျငွေ "+total_amount+" ks");
        adapter.notifyDataSetChanged();
    }

    /**
     * Looks up the app-bar views and sets them from the cached auth flag. When logged in, taps on
     * the avatar go to profile editing and taps on the balance area go to top-up; otherwise both
     * go to login.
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
        tv_app_bar_subtitle.setText("ထီစာရင်း");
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
