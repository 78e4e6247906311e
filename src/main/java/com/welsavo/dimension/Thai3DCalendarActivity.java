/*
 * Shows a year of 3D lottery results in a 4-column grid with one cell per month, and has arrow
 * buttons to step the year and fetch again. fetch clears the grid, requests the records for the
 * chosen year on a background thread, and hands the reply to processJson on the main thread.
 * processJson merges consecutive results of the same month into one cell. record2DS backs the
 * adapter and is changed only on the main thread. The app bar first shows cached login data and
 * then is updated by the Auth callback.
 */
package com.welsavo.dimension;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welsavo.dimension.adapters.BTCRecordDayAdapter;
import com.welsavo.dimension.app.AppUtils;
import com.welsavo.dimension.app.Auth;
import com.welsavo.dimension.app.MyHttp;
import com.welsavo.dimension.models.Record2D;
import com.welsavo.dimension.models.User;
import com.welsavo.dimension.route.Route;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONObject;

public class Thai3DCalendarActivity extends AppCompatActivity {
    TextView tv_app_bar_title, tv_app_bar_subtitle, tv_login, tv_point;
    LinearLayout point_container;
    ImageView iv_back, iv_profile;
    RecyclerView recyclerView;
    TextView tv_date;
    ImageButton ibt_forward, ibt_backward;
    ProgressBar pb;
    Executor postExecutor;
    String[] months = new String[]{"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
    SharedPreferences sharedPreferences;
    boolean auth;
    int balance;
    String avatar_url;
    BTCRecordDayAdapter dayAdapter;
    /**
     * The list is shared with BTCRecordDayAdapter, so every change to it has to be followed by
     * notifyDataSetChanged on the main thread.
     */
    ArrayList<Record2D> record2DS = new ArrayList<>();
    /**
     * The year shown and requested. The arrows change it without any bound.
     */
    int year;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thai3_dcalendar);
        postExecutor = ContextCompat.getMainExecutor(this);

        sharedPreferences = getSharedPreferences("GeneralData", MODE_PRIVATE);
        auth = sharedPreferences.getBoolean("auth", false);
        balance = sharedPreferences.getInt("point", 0);
        avatar_url = sharedPreferences.getString("avatar_url", null);
        new Auth(this, new Auth.Callback() {
            @Override
            public void onSuccess(User user) {
                Log.e("user", Route.Root_DIR + "/" + user.getAvatarUrl());

                postExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Unlike the live screen, only the displayed balance is updated here; the
                        // balance field keeps the cached value.
                        tv_point.setText(user.getBalance() + " ");

                        AppUtils.setPhotoFromRealUrl(iv_profile, Route.Root_DIR + "/" + user.getAvatarUrl());
                    }
                });
            }

            @Override
            public void onFail() {

            }
        });
        // setUpView already calls fetch. The app bar views are found afterwards, still inside
        // onCreate, before any posted reply can run.
        setUpView();

        setUpAppBar();
    }

    private void setUpView() {
        recyclerView = findViewById(R.id.recycler);
        tv_date = findViewById(R.id.tv_date);
        ibt_forward = findViewById(R.id.ibt_forward);
        ibt_backward = findViewById(R.id.ibt_backward);
        pb = findViewById(R.id.pb);
        // With 4 columns, twelve month cells make three rows.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        recyclerView.setLayoutManager(gridLayoutManager);
        dayAdapter = new BTCRecordDayAdapter(this, record2DS);
        recyclerView.setAdapter(dayAdapter);
        setDefaultDate();
        fetch();

        ibt_forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                year++;
                tv_date.setText(year + "");
                fetch();
            }
        });

        ibt_backward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                year--;
                tv_date.setText(year + "");
                fetch();
            }
        });


    }

    /**
     * Clears the grid and notifies the adapter before requesting, so cells from the previous year
     * disappear while the new year loads. A reply for a year that is no longer shown is dropped.
     */
    private void fetch() {
        record2DS.clear();
        dayAdapter.notifyDataSetChanged();
        pb.setVisibility(View.VISIBLE);
        // The year is captured so the URL and the reply check use the same value even if the user
        // taps an arrow again. For example, tapping back from 2024 to 2023 and then 2022: when the
        // 2023 reply arrives, year is 2022, so it is dropped and the progress bar stays until the
        // 2022 reply.
        final int requested = year;
        new Thread(() -> {
            MyHttp myHttp = new MyHttp(MyHttp.RequestMethod.GET, new MyHttp.Response() {
                @Override
                public void onResponse(String response) {

                    postExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (requested != year) return;
                            pb.setVisibility(View.GONE);
                            processJson(response);
                        }
                    });

                }

                @Override
                public void onError(String msg) {

                    postExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (requested != year) return;
                            pb.setVisibility(View.GONE);
                        }
                    });
                }
            }).url(Route.LOTTERY_RECORD_3D + "?year=" + requested);
            myHttp.runTask();
        }).start();

        Log.e("url", Route.LOTTERY_RECORD_3D + "?year=" + requested);
    }

    /**
     * Records are expected in month order. Consecutive entries with the same month join one cell,
     * with their numbers separated by newlines; a month that comes back after a different one gets
     * a new cell. At most 24 entries are read. The remaining loop passes add blank cells until
     * there are 12. For example, [1:"123", 1:"456", 2:"789"] gives "Jan" with "123\n456", "Feb"
     * with "789", and then 10 blanks.
     */
    private void processJson(String response) {
        record2DS.clear();

        try {
            JSONArray ja = new JSONArray(response);

            int arrLength = ja.length();
            for (int i = 0; i < 24; i++) {
                if (i < arrLength) {
                    JSONObject jo = ja.getJSONObject(i);


                    String number = jo.getString("number");
                    int month = jo.getInt("month");
                    if (record2DS.isEmpty()) {
                        // A month outside 1 to 12 throws ArrayIndexOutOfBoundsException. The catch
                        // below handles it, clears the grid and shows the exception in a toast.
                        record2DS.add(new Record2D(months[month - 1], month + "", number));
                    } else {
                        Record2D record = record2DS.get(record2DS.size() - 1);
                        // getD holds the month number as text, which is how cells are matched with
                        // the incoming month.
                        if (record.getD().equals(month + "")) {
                            String lotteries = record.getLotteries() + "\n" + number;
                            record.setLotteries(lotteries);

                        } else {
                            record2DS.add(new Record2D(months[month - 1], month + "", number));
                        }
                    }
                } else {
                    // Padding happens only on passes after the entries run out, so it adds at most
                    // 24 minus the entry count. With 24 or more entries, no blank cells are added.
                    if (record2DS.size() < 12)
                        record2DS.add(new Record2D("", "", ""));
                }
            }

            dayAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            record2DS.clear();
            dayAdapter.notifyDataSetChanged();
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
            Log.e("day err", e.toString());
        }
    }

    private void setDefaultDate() {
        // The starting year comes from a UTC clock, not Asia/Yangon time, so right around New Year
        // it can differ from the local year.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        year = calendar.get(Calendar.YEAR);
        tv_date.setText(year + "");
    }

    private void setUpAppBar() {
        tv_app_bar_title = findViewById(R.id.tv_title_ab);
        tv_app_bar_subtitle = findViewById(R.id.tv_subtitle_ab);
        tv_login = findViewById(R.id.tv_login);
        point_container = findViewById(R.id.point_container);
        tv_point = findViewById(R.id.tv_point);

        iv_profile = findViewById(R.id.iv_profileAppbar);
        iv_back = findViewById(R.id.iv_back);
        tv_app_bar_title.setText("Thai 3D");
        tv_app_bar_subtitle.setText(R.string.record_calender);

        iv_back.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Thai3DCalendarActivity.this.finish();
            }
        });

        if (auth) {
            tv_login.setVisibility(View.GONE);
            point_container.setVisibility(View.VISIBLE);
            // The cached balance is shown until the Auth callback replaces it.
            tv_point.setText(balance + " ");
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
