/*
 * Shows one month of Thai 2D draw history as a five-column grid and lets the user step between
 * months. setUpView picks the starting month, either the current month or the one saved across
 * recreation, then fetch loads that month on a background thread and posts the results to the main
 * executor. A request counter throws away responses from fetches that a newer month change has
 * replaced. A saved scroll position waits until the first successful load before it is applied.
 * The app bar first shows the login state, balance and avatar cached in SharedPreferences, and
 * Auth refreshes the balance and avatar if it succeeds.
 */
package com.welsavo.dimension;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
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

import com.welsavo.dimension.adapters.Thai2DCalendarAdapter;
import com.welsavo.dimension.app.AppUtils;
import com.welsavo.dimension.app.Auth;
import com.welsavo.dimension.app.MyHttp;
import com.welsavo.dimension.models.Thai2DHistory;
import com.welsavo.dimension.models.User;
import com.welsavo.dimension.route.Route;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.Executor;

public class Thai2DCalendarActivity extends AppCompatActivity {
    RecyclerView recyclerView;
    Executor postExecutor;
    /**
     * month is zero-based (0 to 11), as Calendar.MONTH gives it, so it can index months directly.
     */
    int year, month;
    Thai2DCalendarAdapter dayAdapter;
    ArrayList<Thai2DHistory.Day> days = new ArrayList<>();
    TextView tv_date, tv_app_bar_subtitle, tv_app_bar_title, tv_login, tv_point;
    ImageView iv_back, iv_profile;
    SharedPreferences sharedPreferences;
    boolean auth;
    int balance;
    String avatar_url;
    LinearLayout point_container;
    ImageButton ibt_forward, ibt_backward;
    ProgressBar pb;
    String[] months = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
    /**
     * Each fetch increments requestVersion, and its callbacks compare their captured value against
     * it so that only the newest request updates the screen.
     */
    int requestVersion;
    /**
     * Scroll state restored from the bundle is held here until a load succeeds, because the list
     * is empty before then and there is nothing to scroll.
     */
    Parcelable pendingScrollState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thai2_dcalendar);
        // Network and Auth callbacks post their view updates through this executor so those
        // updates run on the UI thread.
        postExecutor = ContextCompat.getMainExecutor(this);
        setUpView(savedInstanceState);

        // These cached values fill the app bar right away, before Auth answers.
        sharedPreferences = getSharedPreferences("GeneralData", MODE_PRIVATE);
        auth = sharedPreferences.getBoolean("auth", false);
        balance = sharedPreferences.getInt("point", 0);
        avatar_url = sharedPreferences.getString("avatar_url", null);
        // On success the new balance and avatar are posted to the main executor. onFail does
        // nothing, so the cached values stay on screen.
        new Auth(this, new Auth.Callback() {
            @Override
            public void onSuccess(User user) {
                Log.e("user", Route.Root_DIR + "/" + user.getAvatarUrl());
                postExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        tv_point.setText(user.getBalance() + " ");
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

    private void setUpView(Bundle savedInstanceState) {
        recyclerView = findViewById(R.id.recycler);
        tv_date = findViewById(R.id.tv_date);
        ibt_forward = findViewById(R.id.ibt_forward);
        ibt_backward = findViewById(R.id.ibt_backward);
        pb = findViewById(R.id.pb);
        // Five day cells per row.
        GridLayoutManager gm = new GridLayoutManager(this, 5);
        recyclerView.setLayoutManager(gm);
        dayAdapter = new Thai2DCalendarAdapter(days);
        recyclerView.setAdapter(dayAdapter);
        // A fresh start uses today's month. A recreated activity reuses the saved month and keeps
        // its scroll position for after the first load.
        if (savedInstanceState == null) {
            setDefaultDate();
        } else {
            year = savedInstanceState.getInt("year");
            month = savedInstanceState.getInt("month");
            pendingScrollState = savedInstanceState.getParcelable("calendar_scroll");
            tv_date.setText(months[month] + ", " + year);
        }
        fetch();
        ibt_forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Going forward from month 11 of year Y gives 12, which wraps to month 0 of year
                // Y+1.
                month = month + 1;
                if (month >= 12) {
                    month = 0;
                    year++;
                }
                tv_date.setText(months[month] + ", " + year);
                fetch();
            }
        });
        ibt_backward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Going back from month 0 of year Y gives -1, which wraps to month 11 of year Y-1.
                month = month - 1;
                if (month < 0) {
                    month = 11;
                    year--;
                }
                tv_date.setText(months[month] + ", " + year);
                fetch();
            }
        });
    }

    private void fetch() {
        // The pre-increment gives this call a new number that its callbacks keep for the staleness
        // check.
        final int request = ++requestVersion;
        // The zero-based month is sent plus one, so month 0 goes out as month=1.
        String url = Route.LOTTERY_CALENDAR + "?type=2" + "&month=" + (month + 1) + "&year=" + year;
        // The old month's cells and draw-time label are cleared at once, so they never show under
        // the new month heading while loading.
        days.clear();
        dayAdapter.notifyDataSetChanged();
        pb.setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.tv_draw_times)).setText("");
        // The request is built and run on a new thread named "thai-2d-calendar", which keeps
        // network work off the UI thread.
        new Thread(() -> new MyHttp(MyHttp.RequestMethod.GET, new MyHttp.Response() {
            @Override
            public void onResponse(String response) {
                postExecutor.execute(() -> {
                    // A stale or closing screen returns early and leaves the progress bar alone,
                    // because the newer fetch still owns it.
                    if (request != requestVersion || isFinishing() || isDestroyed()) return;
                    pb.setVisibility(View.GONE);
                    try {
                        // Parsing happens before days is touched. If the response is bad, the list
                        // stays empty and only a toast is shown.
                        ArrayList<Thai2DHistory.Day> parsed = Thai2DHistory.calendar(response);
                        ((TextView) findViewById(R.id.tv_draw_times))
                                .setText(Thai2DHistory.visibleLabels(Thai2DHistory.visibleSlots(response)));
                        days.clear();
                        days.addAll(parsed);
                        dayAdapter.notifyDataSetChanged();
                        // The saved scroll position is applied once, on the first successful load.
                        // Every later load jumps back to the first cell.
                        if (pendingScrollState != null) {
                            recyclerView.getLayoutManager().onRestoreInstanceState(pendingScrollState);
                            pendingScrollState = null;
                        } else recyclerView.scrollToPosition(0);
                    } catch (Exception e) {
                        Log.e("2D calendar", "Invalid calendar response", e);
                        Toast.makeText(Thai2DCalendarActivity.this, R.string.home_load_error, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onError(String error) {
                postExecutor.execute(() -> {
                    // This is the same guard as in onResponse: only the current request hides the
                    // spinner and reports the error.
                    if (request == requestVersion && !isFinishing() && !isDestroyed()) {
                        pb.setVisibility(View.GONE);
                        Toast.makeText(Thai2DCalendarActivity.this, R.string.home_load_error, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).url(url).header("Accept", "application/json").runTask(), "thai-2d-calendar").start();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("year", year);
        outState.putInt("month", month);
        // If the pending scroll state has not been applied yet (the load is still running or
        // failed), it is saved again instead of the empty list's position. This lets the original
        // position survive repeated rotations.
        outState.putParcelable("calendar_scroll", pendingScrollState != null ?
                pendingScrollState : recyclerView.getLayoutManager().onSaveInstanceState());
        super.onSaveInstanceState(outState);
    }

    private void setDefaultDate() {
        // The default month follows the Asia/Yangon time zone, not the device's, so the month
        // boundary is fixed to that zone.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Yangon"));
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        tv_date.setText(months[month] + ", " + year);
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
        tv_app_bar_subtitle.setText(R.string.record_calender);
        iv_back.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The cached auth flag decides whether the login link or the points box is shown.
        if (auth) {
            tv_login.setVisibility(View.GONE);
            point_container.setVisibility(View.VISIBLE);
            tv_point.setText(balance + " ");
            AppUtils.setPhotoFromRealUrl(iv_profile, Route.Root_DIR + "/" + avatar_url);

        } else {
            tv_login.setVisibility(View.VISIBLE);
            point_container.setVisibility(View.GONE);

        }

        iv_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This branches on the auth flag read in onCreate. It sends the user to profile
                // editing when logged in and to login otherwise.
                if (auth) {
                    startActivity(new Intent(getApplicationContext(), EditProfileActivity.class));
                } else {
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
                // A logged-in user goes to top-up. Otherwise the same tap leads to login.
                if (auth) startActivity(new Intent(getApplicationContext(), TopUpActivity.class));
                else
                    startActivity(new Intent(getApplicationContext(), LoginActivity.class));
            }
        });
    }
}
