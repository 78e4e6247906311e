/*
 * Shows the live 3D lottery screen: the current number, the first and second results of the month,
 * and the draw dates, with cards to open the record calendar, buy a ticket or view the user's
 * vouchers. In onCreate, cached login data fills the app bar and the Auth callback later refreshes
 * the balance and avatar. setupView starts a background poller that calls fetch every 8 seconds,
 * and fetchClocks loads the draw clock once into the static clock3D. The buy card reads clock3D to
 * refuse purchases near the draw on the 1st and 16th. Every view update is posted through
 * postExecutor to the main thread.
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
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.welsavo.dimension.app.AppUtils;
import com.welsavo.dimension.app.Auth;
import com.welsavo.dimension.app.MyHttp;
import com.welsavo.dimension.fragments.FragmentExplore;
import com.welsavo.dimension.models.Clock;
import com.welsavo.dimension.models.User;
import com.welsavo.dimension.route.Route;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Thai3DActivity extends AppCompatActivity {
    /**
     * Static, so it is shared by all instances and kept after this activity is destroyed. It stays
     * null until fetchClocks parses a reply, and the buy card waits while it is null.
     */
    public static Clock clock3D = null;
    TextView tv_point, tv_lottery_number, tv_lottery_number_p1, tv_lottery_number_p2, tv_date, tv_date1, tv_date2;
    TextView tv_app_bar_title, tv_app_bar_subtitle, tv_login;
    ImageView iv_back, iv_profile;
    LinearLayout point_container;
    SharedPreferences sharedPreferences;
    int balance;
    boolean auth;
    Calendar calendar;
    String jwt, avatar_url;
    CardView card_record_calendar, card_buy_lottery, card_my_record;
    ShimmerFrameLayout shimmer_container;
    /**
     * Indexed by Calendar.MONTH, which runs 0 to 11.
     */
    String[] months = new String[]{"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
    /**
     * Day of the month in Asia/Yangon, read once in setupView and not refreshed. The buy card's
     * draw-day check and processJson's "first" fallback both use it.
     */
    int today;
    Executor postExecutor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thai3_dactivity);
        // The cached values read here are only initial values. auth in particular is read only in
        // onCreate, so a login made elsewhere changes nothing on this screen until the activity is
        // created again.
        sharedPreferences = getSharedPreferences("GeneralData", MODE_PRIVATE);
        auth = sharedPreferences.getBoolean("auth", false);
        postExecutor = ContextCompat.getMainExecutor(this);
        balance = sharedPreferences.getInt("point", 0);
        avatar_url = sharedPreferences.getString("avatar_url", null);


        jwt = sharedPreferences.getString("_token", null);
        // On success, the balance and avatar from the server replace the cached ones. A failure
        // leaves the cached values shown.
        new Auth(this, new Auth.Callback() {
            @Override
            public void onSuccess(User user) {
                Log.e("user", Route.Root_DIR + "/" + user.getAvatarUrl());

                // The Runnable is posted to the main thread because it touches views. Posting also
                // delays the update until onCreate has finished, so tv_point and iv_profile have
                // already been found by setUpAppBar.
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

        // setUpAppBar must run before setupView. setupView starts the poller, and the app bar
        // views must exist by then.
        setUpAppBar();
        setupView();
        fetchClocks();
    }

    /**
     * Fetch live MM 3D and records
     */

    Thread refreshThread = null;

    private void setupView() {
        tv_lottery_number = findViewById(R.id.tv_lottery_number);
        tv_lottery_number_p1 = findViewById(R.id.tv_lottery_p1);
        tv_lottery_number_p2 = findViewById(R.id.tv_lottery_p2);

        tv_date = findViewById(R.id.tv_date);
        tv_date1 = findViewById(R.id.tv_date1);
        tv_date2 = findViewById(R.id.tv_date2);

        card_record_calendar = findViewById(R.id.card_record_calendar);
        card_buy_lottery = findViewById(R.id.card_buy_lottery);
        card_my_record = findViewById(R.id.card_my_record);
        shimmer_container = findViewById(R.id.shimmer_container);
        //set date
        calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Yangon"));
        calendar.setTimeInMillis(System.currentTimeMillis());
        today = calendar.get(Calendar.DAY_OF_MONTH);
        int current_month = calendar.get(Calendar.MONTH);
        String first_date = months[current_month] + " " + 1;
        String second_date = months[current_month] + " " + 16;
        // tv_date shows the next draw date. From the 1st to the 16th it shows this month's 16th.
        // Later in the month it shows the 1st of the next month. For example, Mar 20 gives "Apr
        // 1", and Dec 20 gives next_month 12, which wraps to 0 and gives "Jan 1".
        if (today > 16) {
            int next_month = current_month + 1;
            if (next_month >= 12) next_month = 0;
            tv_date.setText(months[next_month] + " " + 1);
        } else {
            tv_date.setText(second_date);
        }
        tv_date1.setText(first_date);
        tv_date2.setText(second_date);

        card_record_calendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Thai3DActivity.this, Thai3DCalendarActivity.class));
            }
        });

        card_buy_lottery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (auth) {
                    // The open state comes from FragmentExplore.MM3D and is checked before any
                    // time rule.
                    if (!FragmentExplore.MM3D.isOpen()) {
                        Toast.makeText(getApplicationContext(), "ထီပိတ်ပါသည်", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The closing-time rule applies only on the draw days, the 1st and the 16th.
                    // On other days a logged-in user goes straight to the buy screen whenever MM3D
                    // is open.
                    if (today == 1 || today == 16) {
                        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Yangon"));
                        calendar.setTimeInMillis(System.currentTimeMillis());
                        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
                        int currentMinute = calendar.get(Calendar.MINUTE);
                        // current is the number of minutes since midnight in Yangon. draw_time is
                        // 15:30, which is 930 minutes.
                        int current = currentHour * 60 + currentMinute;
                        int draw_time = 15 * 60 + 30;
                        if (clock3D == null) {
                            Toast.makeText(getApplicationContext(), "ခေတ္တစောင့်ပါ", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Purchases stop close_before minutes before the draw. For example, with
                        // close_before 15 the cutoff is 930 - 15 = 915, so from 15:15 on the toast
                        // is shown and the method returns.
                        if (current >= (draw_time - clock3D.getClose_before())) {
                            Toast.makeText(getApplicationContext(), "ထီပိတ်ချိန်ဖြစ်ပါသည်", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    startActivity(new Intent(Thai3DActivity.this, Buy3DLotteryActivity.class));
                } else {
                    startActivity(new Intent(Thai3DActivity.this, LoginActivity.class));
                }
            }
        });

        card_my_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (auth) {
                    Intent intent = new Intent(Thai3DActivity.this, VoucherActivity.class);
                    // Type id 3 selects the 3D lottery's vouchers in VoucherActivity.
                    intent.putExtra("lottery_type_id",3);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(Thai3DActivity.this, LoginActivity.class));
                }
            }
        });


        //live update
        if (refreshThread == null) {
            // Runs until onDestroy interrupts it, calling fetch every 8000 ms. fetch returns as
            // soon as it has started its own request thread, so a slow response can overlap the
            // next poll. The null check keeps it to one poller per instance.
            refreshThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        fetch();
                        try {
                            Thread.sleep(8000);
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
            });

            refreshThread.start();
        }

    }

    @Override
    protected void onDestroy() {
        // The interrupt makes the poller's sleep throw, and the loop then returns. A request that
        // fetch has already started runs on its own thread and can still post to the views after
        // this point.
        refreshThread.interrupt();
        super.onDestroy();
    }

    /**
     * The shimmer is shown on the main thread and the request runs on a new thread. Either reply
     * hides the shimmer again, so with the 8-second poll the shimmer flickers on each cycle. Only
     * a successful reply reaches processJson.
     */
    private void fetch() {
        postExecutor.execute(new Runnable() {
            @Override
            public void run() {
                shimmer_container.showShimmer(true);
            }
        });
        new Thread(() -> {
            MyHttp myHttp = new MyHttp(MyHttp.RequestMethod.GET, new MyHttp.Response() {
                @Override
                public void onResponse(String response) {
                    postExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            shimmer_container.hideShimmer();
                            processJson(response);
                        }
                    });

                }

                @Override
                public void onError(String msg) {

                    postExecutor.execute(new Runnable() {
                        @Override
                        public void run() {

                            shimmer_container.hideShimmer();
                        }
                    });
                }
            }).url(Route.LIVE_THAI_3D);

            myHttp.runTask();
        }).start();
    }

    /**
     * "number" and "history" are required. If either is missing, a JSONException is logged and the
     * rest is skipped. A missing "history" still leaves the new number already shown. If "first"
     * is absent, "coming soon" is shown only on the 1st; on other days the previous text stays. If
     * "second" is absent, "coming soon" is always shown.
     */
    private void processJson(String response) {
        try {
            JSONObject joMain = new JSONObject(response);
            String number = joMain.getString("number");

            tv_lottery_number.setText(number);
            JSONObject joHistory = joMain.getJSONObject("history");
            if (joHistory.has("first")) {
                JSONObject jo = joHistory.getJSONObject("first");
                String num = jo.getString("number");
                tv_lottery_number_p1.setText(num);
            } else {
                if (today == 1)
                    tv_lottery_number_p1.setText(R.string.coming_soon);
            }

            if (joHistory.has("second")) {
                JSONObject jo = joHistory.getJSONObject("second");
                String num = jo.getString("number");
                tv_lottery_number_p2.setText(num);
            } else {
                tv_lottery_number_p2.setText(R.string.coming_soon);
            }


        } catch (JSONException e) {
            Log.e("3d err", e.toString());
        }
    }

    /**
     * Loads the draw clock for lottery type 3 once per onCreate. Only the first element of the
     * array is used. Any parse error, including an empty array, is swallowed, and so are request
     * errors. In those cases clock3D keeps its previous value, which is null on the first run.
     */
    private void fetchClocks() {
        new Thread(() -> {
            MyHttp myHttp = new MyHttp(MyHttp.RequestMethod.GET, new MyHttp.Response() {
                @Override
                public void onResponse(String response) {
                    Log.e("res", response);
                    postExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONArray ja = new JSONArray(response);
                                JSONObject jo = ja.getJSONObject(0);
                                int id = jo.getInt("id");
                                int second = jo.getInt("second");
                                int minute = jo.getInt("minute");
                                int hour = jo.getInt("hour");
                                int close_before = jo.getInt("close_before");
                                // The server sends morning as an int, and 1 maps to true.
                                boolean morning = jo.getInt("morning") == 1;
                                clock3D = new Clock(id, second, minute, hour, close_before, morning);
                            } catch (Exception e) {

                            }
                        }
                    });

                }

                @Override
                public void onError(String msg) {
                    postExecutor.execute(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
                }
            }).url(Route.LOTTERY_TYPES + "/3/clocks").header("accept", "application/json");

            myHttp.runTask();
        }).start();
    }

    ///App bar
    private void setUpAppBar() {
        tv_app_bar_title = findViewById(R.id.tv_title_ab);
        tv_app_bar_subtitle = findViewById(R.id.tv_subtitle_ab);
        tv_login = findViewById(R.id.tv_login);
        point_container = findViewById(R.id.point_container);
        tv_point = findViewById(R.id.tv_point);

        iv_profile = findViewById(R.id.iv_profileAppbar);
        iv_back = findViewById(R.id.iv_back);
        tv_app_bar_title.setText("MM 3D");
        tv_app_bar_subtitle.setText("ကံစမ်းမည်");

        iv_back.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Thai3DActivity.this.finish();
            }
        });

        if (auth) {
            tv_login.setVisibility(View.GONE);
            point_container.setVisibility(View.VISIBLE);
            AppUtils.setPhotoFromRealUrl(iv_profile, Route.Root_DIR + "/" + avatar_url);
        } else {
            tv_login.setVisibility(View.VISIBLE);
            point_container.setVisibility(View.GONE);
        }

        iv_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (auth)
                    startActivity(new Intent(getApplicationContext(), EditProfileActivity.class));
                else
                    startActivity(new Intent(getApplicationContext(), LoginActivity.class));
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
                else
                    startActivity(new Intent(getApplicationContext(), LoginActivity.class));
            }
        });

    }
}
