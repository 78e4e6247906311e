/*
 * Shows a confirmation screen for the lottery numbers passed in by the starting screen, sums their
 * stakes against the user's balance, and posts the purchase to the voucher endpoint. onCreate
 * reads cached login data from the GeneralData preferences, builds the list and labels in
 * setupView, then asks Auth for the current user. When Auth succeeds, it redraws the balance and
 * the list using the server balance. Confirm runs buyLottery on a worker thread, and its replies
 * are handled on the main thread, leading to the error-number screen, the voucher screen or a
 * toast.
 */
package com.welsavo.dimension;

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

import com.welsavo.dimension.adapters.BuyNumberAdapter;
import com.welsavo.dimension.app.AppUtils;
import com.welsavo.dimension.app.Auth;
import com.welsavo.dimension.app.MyHttp;
import com.welsavo.dimension.fragments.FragmentExplore;
import com.welsavo.dimension.models.BuyNumber;
import com.welsavo.dimension.models.Clock;
import com.welsavo.dimension.models.User;
import com.welsavo.dimension.route.Route;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyNowActivity extends AppCompatActivity {
    TextView tv_app_bar_title,tv_app_bar_subtitle,tv_point,tv_login,tv_lottery_type,tv_lottery_clock,tv_amount,tv_balance,tv_coe;
    RecyclerView buy_recycler;
    BuyNumberAdapter adapter;
    ProgressBar pb;
    Button bt_confirm;
    LinearLayout point_container;
    ImageView iv_profile,iv_back;
    /**
     * Login flag cached in preferences; it picks the app bar state and decides where the profile
     * and point taps lead.
     */
    boolean auth=false;
    SharedPreferences sharedPreferences;
    /**
     * balance starts as the cached point count and is replaced by the server balance once Auth
     * succeeds; setLotteryNumber subtracts the stake total from it.
     */
    int balance,lottery_type_id,clock_id;
    String avatar_url;
    /**
     * numberJSON is the JSON array of chosen numbers from the intent, parsed for display and sent
     * unchanged as a field of the purchase request.
     */
    String jwt,numberJSON;
    Executor postExecutor;
    /**
     * Backing list shared with the adapter; setLotteryNumber refills it in place, so the adapter
     * keeps holding the same list object.
     */
    ArrayList<BuyNumber> buyNumbers=new ArrayList<>();

    /**
     * Indexed by Calendar.MONTH, which runs from 0 for January to 11 for December.
     */
    String [] months={"Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec"};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_now);

        // Main-thread executor used to move network and Auth callbacks back onto the UI thread.
        postExecutor=ContextCompat.getMainExecutor(this);
        sharedPreferences=getSharedPreferences("GeneralData",MODE_PRIVATE);
        auth=sharedPreferences.getBoolean("auth",false);
        balance =sharedPreferences.getInt("point",0);
        avatar_url=sharedPreferences.getString("avatar_url",null);
        jwt=sharedPreferences.getString("_token",null);
        // getExtras must be non-null and carry all three keys; a missing int extra reads as 0,
        // which matches neither lottery type 2 nor 3.
        lottery_type_id=getIntent().getExtras().getInt("lottery_type_id");
        clock_id=getIntent().getExtras().getInt("clock_id");
        numberJSON=getIntent().getExtras().getString("numberJSON");
        // numberJSON and balance must already be read here, because setupView parses the list and
        // computes the remaining balance at once.
        setupView();
        new Auth(this, new Auth.Callback() {
            @Override
            public void onSuccess(User user) {
                Log.e("user",Route.Root_DIR+"/"+user.getAvatarUrl());
                // Posting to the main executor runs this update after onCreate returns, so
                // setUpAppBar has already found tv_point and iv_profile.
                postExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        tv_point.setText(user.getBalance()+" ");
                        balance =user.getBalance();
                        AppUtils.setPhotoFromRealUrl(iv_profile,Route.Root_DIR+"/"+user.getAvatarUrl());
                        // Rebuilds the list so the remaining balance is recomputed from the server
                        // balance instead of the cached one.
                        setLotteryNumber();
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
        tv_lottery_type=findViewById(R.id.tv_lottery_type);
        tv_lottery_clock=findViewById(R.id.tv_lottery_clock);
        tv_amount=findViewById(R.id.tv_amount);
        tv_balance=findViewById(R.id.tv_balance);
        buy_recycler=findViewById(R.id.buy_recycler);
        bt_confirm=findViewById(R.id.bt_confirm);
        pb=findViewById(R.id.pb);
        tv_coe=findViewById(R.id.tv_coe);

        LinearLayoutManager lm =new LinearLayoutManager(BuyNowActivity.this);
        buy_recycler.setLayoutManager(lm);
        adapter=new BuyNumberAdapter(BuyNowActivity.this,buyNumbers);
        buy_recycler.setAdapter(adapter);


        // This first fill uses the cached balance; the Auth callback repeats it later with the
        // server value.
        setLotteryNumber();
        if (lottery_type_id==2)
        {
            tv_lottery_type.setText("MM 2D");
            // Scans the clock list kept by Thai2DActivity for the chosen id. With no match, the
            // clock label keeps its layout text, and if ids repeat, the last match wins.
            for(Clock clock:Thai2DActivity.clocks)
            {
                if (clock.getId()==clock_id)
                {
                    // Zero-pads hour and minute, so hour 9, minute 5, morning gives 09:05 AM.
                    String hour=clock.getHour()<10?("0"+clock.getHour()):(clock.getHour()+"");
                    hour+=":";
                    hour+=clock.getMin()<10?("0"+clock.getMin()):(clock.getMin()+"");
                    hour+=" ";
                    hour+=clock.isMorning()?"AM":"PM";
                    tv_lottery_clock.setText(hour);
                }
            }
            tv_coe.setText(""+FragmentExplore.MM2D.getCoefficient());
        }
        else if (lottery_type_id==3)
        {
            tv_lottery_type.setText("MM 3D");
            // Day and month come from Yangon time, not the device time zone.
            Calendar calendar=Calendar.getInstance(TimeZone.getTimeZone("Asia/Yangon"));
            calendar.setTimeInMillis(System.currentTimeMillis());
            int today=calendar.get(Calendar.DAY_OF_MONTH);
            int current_month=calendar.get(Calendar.MONTH);
            String second_date=months[current_month]+ " 16";

            // next draw: the 16th of this month, or the 1st of next month
            if (today>16)
            {
                // Wraps December into January: in month index 11 on the 20th, month becomes 12, is
                // reset to 0, and the label reads Jan 1 3:30 PM. On the 16th itself the label
                // still shows this month's 16th.
                int month=current_month+1;
                if (month>=12)
                    month=0;
                tv_lottery_clock.setText(months[month]+" 1"+" 3:30 PM");
            }
            else tv_lottery_clock.setText(second_date+" 3:30 PM");

            tv_coe.setText(""+FragmentExplore.MM3D.getCoefficient());
        }

        bt_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buyLottery();
            }
        });

    }

    /**
     * Shows the progress bar, then performs the POST on a new thread so the network call stays off
     * the UI thread.
     */
    private void buyLottery() {
        pb.setVisibility(View.VISIBLE);
        new Thread(()->{
            MyHttp myHttp=new MyHttp(MyHttp.RequestMethod.POST, new MyHttp.Response() {
                @Override
                public void onResponse(String response) {
                    Log.e("res",response);
                    postExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            pb.setVisibility(View.GONE);
                            try {
                                JSONObject jo = new JSONObject(response);
                                // A reply without "status" throws here, and the catch shows the
                                // error. The progress bar is already hidden and the screen stays
                                // as it was.
                                String status=jo.getString("status");
                                // error_numbers is checked before status, so a reply carrying it
                                // opens the error screen whatever the status says. That screen
                                // gets the rejected numbers as its own numberJSON extra.
                                if (jo.has("error_numbers"))
                                {
                                    String numberJson=jo.getString("error_numbers");
                                    Intent intent=new Intent(BuyNowActivity.this,LotteryBuyErrorActivity.class);
                                    intent.putExtra("numberJSON",numberJson);
                                    startActivity(intent);
                                    // finish removes this screen, so back navigation from the next
                                    // screen skips it.
                                    finish();
                                }
                                else if (status.equals("success")) {
                                    Intent intent=new Intent(BuyNowActivity.this,VoucherActivity.class);
                                    intent.putExtra("lottery_type_id",lottery_type_id);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    // Any other status needs an "error" string. Without one, the
                                    // catch shows the JSONException instead.
                                    Toast.makeText(getApplicationContext(), jo.getString("error"), Toast.LENGTH_SHORT).show();
                                }

                            } catch (JSONException e) {
                                Toast.makeText(getApplicationContext(), "Error: " + e.toString(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }

                @Override
                public void onError(String msg) {
                    // A transport error only hides the progress bar; the list and confirm button
                    // stay as they were, so confirm can be pressed again.
                    Log.e("error ",msg);
                    postExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            pb.setVisibility(View.GONE);
                        }
                    });
                }
            }).url(Route.VOUCHERS_STORE)
                    .field("numberJSON",numberJSON)
                    .field("lottery_type_id",""+lottery_type_id)
                    .field("clock_id",""+clock_id)
                    .header("accept","application/json")
                    .header("Authorization","Bearer "+jwt);
            myHttp.runTask();
        }).start();

    }

    /**
     * Clears before refilling because it runs twice, once from setupView and once after Auth
     * succeeds; without the clear, the entries and total would double. Each array item needs an
     * integer id, amount and allowed_amount and a number string. Example: amounts 100 and 200 with
     * balance 1000 show 300 as the amount and 700 as the balance, and a total above the balance
     * shows a negative figure.
     */
    private void setLotteryNumber() {
        buyNumbers.clear();
        int total_amount=0;
        try {
            JSONArray ja=new JSONArray(numberJSON);
            for (int i=0;i<ja.length();i++)
            {
                JSONObject jo=ja.getJSONObject(i);
                int id=jo.getInt("id");
                String number=jo.getString("number");
                int amount=jo.getInt("amount");
                int allowed_amount=jo.getInt("allowed_amount");
                buyNumbers.add(new BuyNumber(id,number,amount,allowed_amount));
                total_amount+=amount;
            }

            tv_amount.setText(""+total_amount);
            tv_balance.setText(""+(balance -total_amount));
        } catch (JSONException e) {
            // A malformed array is rethrown unchecked, so it propagates out of onCreate or the
            // Auth callback rather than being shown as a message.
            throw new RuntimeException(e);
        }
        // Tells the adapter the whole list changed, since every item was cleared and re-added.
        adapter.notifyDataSetChanged();
    }

    /**
     * Finds the shared app bar views and sets their state from the cached auth flag. The avatar
     * shown here comes from preferences and is replaced when Auth succeeds.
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
        tv_app_bar_subtitle.setText("ထီစာရင်းအတည်ပြုခြင်း");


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

        // Signed-in users go to profile editing and others to login; the point container tap below
        // follows the same split, with top-up in place of profile editing.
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
