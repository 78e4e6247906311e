/*
 * Shows a live 2D draw screen. The view is built once, and a background loop fetches the live feed
 * about every eight seconds. Each response is parsed on the main thread into the live number, the
 * set/value text and two session results. Three cards open the calendar, buy and voucher screens;
 * the last two go to login instead when the saved "auth" flag is false. Worker threads change
 * views only through postExecutor, and onDestroyView interrupts the loop so it stops with the
 * view.
 */
package com.welsavo.dimension.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.welsavo.dimension.Buy2DLotteryActivity;
import com.welsavo.dimension.LoginActivity;
import com.welsavo.dimension.R;
import com.welsavo.dimension.Thai2DCalendarActivity;
import com.welsavo.dimension.VoucherActivity;
import com.welsavo.dimension.app.MyHttp;
import com.welsavo.dimension.route.Route;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentExploreTwo extends Fragment {
    View v;
    TextView tv_lottery_number, tv_lottery_number_p1, tv_lottery_number_p2, tv_date, tv_trx;
    CardView card_record_calendar, card_buy_lottery, card_my_record;
    Executor postExecutor;
    /**
     * Keeps the refresh loop in setupView running; while it is true the loop fetches, sleeps eight
     * seconds and fetches again.
     */
    boolean market_open = true;
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, because Calendar numbers Sunday as 1 and Saturday
     * as 7.
     */
    String[] weekdays = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
    /**
     * Indexed directly by Calendar.MONTH, which counts January as 0.
     */
    String[] months = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
    SharedPreferences sharedPreferences;
    /**
     * Read once when the view is created, so the click handlers keep using that value until the
     * view is rebuilt.
     */
    boolean auth;
    Thread refreshThread = null;
    ShimmerFrameLayout shimmer_container;

    public FragmentExploreTwo() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_explore_two, container, false);
        sharedPreferences = requireActivity().getSharedPreferences("GeneralData", Context.MODE_PRIVATE);
        auth = sharedPreferences.getBoolean("auth", false);
        // Worker threads post every view change through this main-thread executor, because Android
        // views may only be touched on the UI thread.
        postExecutor = ContextCompat.getMainExecutor(requireContext());

        setupView();
        return v;
    }

    private void setupView() {
        tv_lottery_number = v.findViewById(R.id.tv_lottery_number);
        tv_lottery_number_p1 = v.findViewById(R.id.tv_lottery_p1);
        tv_lottery_number_p2 = v.findViewById(R.id.tv_lottery_p2);
        tv_date = v.findViewById(R.id.tv_date);
        tv_trx = v.findViewById(R.id.tv_trx);
        card_record_calendar = v.findViewById(R.id.card_record_calendar);
        card_buy_lottery = v.findViewById(R.id.card_buy_lottery);
        card_my_record = v.findViewById(R.id.card_my_record);
        shimmer_container = v.findViewById(R.id.shimmer_container);

        // The date uses the Asia/Yangon zone rather than the device zone. For example, DAY_OF_WEEK
        // 4 and MONTH 2 on the 5th give "Wed, Mar 5".
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Yangon"));
        calendar.setTimeInMillis(System.currentTimeMillis());
        tv_date.setText(weekdays[calendar.get(Calendar.DAY_OF_WEEK) - 1]
                + ", " + months[calendar.get(Calendar.MONTH)]
                + " " + calendar.get(Calendar.DATE));

        //  register click listeners
        card_record_calendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(requireActivity(), Thai2DCalendarActivity.class));
            }
        });

        card_buy_lottery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (auth) {
                    Intent intent = new Intent(requireActivity(), Buy2DLotteryActivity.class);
                    // The buy screen and the voucher screen both receive lottery_type_id 2 from
                    // this fragment.
                    intent.putExtra("lottery_type_id", 2);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(requireActivity(), LoginActivity.class));
                }
            }
        });

        card_my_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (auth) {
                    Intent intent = new Intent(requireActivity(), VoucherActivity.class);
                    intent.putExtra("lottery_type_id", 2);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(requireActivity(), LoginActivity.class));
                }
            }
        });

        // The null check keeps this fragment's view to one refresh thread; onDestroyView stops
        // it.
        if (refreshThread == null) {
            refreshThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Each pass starts a new fetch thread and then sleeps 8000 ms, so requests go
                    // out about every eight seconds without waiting for the previous one to
                    // finish.
                    while (market_open) {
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
    public void onDestroyView() {
        // Stops the loop tied to this view. Resetting the field to null lets setupView start a new
        // thread when the view is created again.
        refreshThread.interrupt();
        refreshThread = null;
        super.onDestroyView();
    }

    private void fetch() {
        postExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The shimmer is switched on through the main executor because fetch runs on the
                // refresh thread.
                shimmer_container.showShimmer(true);
            }
        });
        // The request runs on its own thread, so the refresh loop's timing does not depend on
        // network latency.
        new Thread(() -> {
            MyHttp myHttp = new MyHttp(MyHttp.RequestMethod.GET, new MyHttp.Response() {
                @Override
                public void onResponse(final String response) {
                    // Parse JSON data and update UI
                    postExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // Both outcomes hide the shimmer on the main thread. A success hands
                            // the raw body to processJson; an error replaces only the live number
                            // with "Network Err" and leaves the session numbers as they were.
                            shimmer_container.hideShimmer();
                            processJson(response);
                        }
                    });
                }

                @Override
                public void onError(final String msg) {
                    Log.e("2d err", msg);
                    postExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            shimmer_container.hideShimmer();
                            tv_lottery_number.setText("Network Err");
                        }
                    });
                }

            }).url(Route.LIVE_THAI_2D);
            myHttp.runTask();
        }).start();
    }

    private void processJson(String response) {
        // A missing key throws JSONException, which is logged, and ends the update at that point.
        // Views already set keep their new text.
        try {
            String live_date = "";
            JSONObject joMain = new JSONObject(response);
            // Without a "live" object the number shows "Closed" and live_date keeps its initial
            // value, which the result matching below still compares against.
            if (joMain.has("live")) {
                JSONObject joLive = joMain.getJSONObject("live");
                String set = joLive.getString("set");
                String value = joLive.getString("value");
                tv_trx.setText("Set - " + set + "\nValue - " + value);
                String twod = joLive.getString("twod");
                live_date = joLive.getString("date");
                tv_lottery_number.setText(twod);
            } else {
                tv_lottery_number.setText("Closed");
            }
            if (joMain.has("result")) {
                JSONArray jaResult = joMain.getJSONArray("result");
                // Only entries dated the same as the live block fill the slots: open_time
                // "12:01:00" fills the first session view and "16:30:00" the second. For example,
                // an entry with open_time "16:30:00", a matching date and twod "47" sets p2 to 47.
                // Other times are ignored, and a later matching entry overwrites an earlier one.
                for (int i = 0; i < jaResult.length(); i++) {
                    JSONObject jo = jaResult.getJSONObject(i);
                    String open_time = jo.getString("open_time");
                    String twod = jo.getString("twod");
                    String date = jo.getString("date");
                    if (open_time.equals("12:01:00") && date.equals(live_date)) {
                        tv_lottery_number_p1.setText(twod);
                    }
                    if (open_time.equals("16:30:00") && date.equals(live_date)) {
                        tv_lottery_number_p2.setText(twod);
                    }
                }
            }
        } catch (JSONException ex) {
            Log.e("2d err", ex.toString());
        }


    }

}
