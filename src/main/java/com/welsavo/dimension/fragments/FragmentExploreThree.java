/*
 * Shows the 3D lottery screen: it sets draw-date labels from today's date in the Asia/Yangon zone,
 * and its buy and my-record cards go to LoginActivity unless the auth flag was set when the view
 * was created. A polling thread started in setupView calls fetch every 8 s until onDestroyView
 * interrupts it. Each fetch starts its own request thread against Route.LIVE_THAI_3D, and each
 * response is posted to the main thread, where processJson writes the current number and the first
 * and second history results.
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
import com.welsavo.dimension.Buy3DLotteryActivity;
import com.welsavo.dimension.LoginActivity;
import com.welsavo.dimension.R;
import com.welsavo.dimension.Thai3DCalendarActivity;
import com.welsavo.dimension.VoucherActivity;
import com.welsavo.dimension.app.MyHttp;
import com.welsavo.dimension.route.Route;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentExploreThree extends Fragment {

    View v;

    TextView tv_lottery_number;
    TextView tv_lottery_number_p1;
    TextView tv_lottery_number_p2;

    TextView tv_date;
    TextView tv_date1;
    TextView tv_date2;

    CardView card_record_calendar;
    CardView card_buy_lottery;
    CardView card_my_record;

    ShimmerFrameLayout shimmer_container;


    /**
     * Day of month when the view was created; processJson uses it to decide whether a missing
     * first result shows the coming-soon text.
     */
    int today;

    /**
     * Read once in onCreateView, so a login made after that is not seen by the card handlers until
     * the view is recreated.
     */
    boolean auth;
    SharedPreferences sharedPreferences;
    /**
     * Indexed by Calendar.MONTH, which counts from 0, so 0 maps to "Jan".
     */
    String[] months = {"Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec"};

    Calendar calendar;

    Thread refreshThread = null;
    Executor postExecutor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_explore_three, container, false);

        sharedPreferences = requireActivity().getSharedPreferences("GeneralData", Context.MODE_PRIVATE);
        auth = sharedPreferences.getBoolean("auth", false);
        postExecutor = ContextCompat.getMainExecutor(requireContext());

        setupView();

        return v;
    }

    private void setupView(){

        tv_lottery_number = v.findViewById(R.id.tv_lottery_number);
        tv_lottery_number_p1 = v.findViewById(R.id.tv_lottery_p1);
        tv_lottery_number_p2 = v.findViewById(R.id.tv_lottery_p2);

        tv_date = v.findViewById(R.id.tv_date);
        tv_date1 = v.findViewById(R.id.tv_date1);
        tv_date2 = v.findViewById(R.id.tv_date2);

        card_record_calendar = v.findViewById(R.id.card_record_calendar);
        card_buy_lottery = v.findViewById(R.id.card_buy_lottery);
        card_my_record = v.findViewById(R.id.card_my_record);

        shimmer_container = v.findViewById(R.id.shimmer_container);

        // The zone is fixed, so the dates follow Asia/Yangon and not the device's zone.
        calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Yangon"));
        calendar.setTimeInMillis(System.currentTimeMillis());

        today = calendar.get(Calendar.DAY_OF_MONTH);
        int current_month = calendar.get(Calendar.MONTH);
        // Labels for the 1st and 16th of the current month, for example "Mar 1" and "Mar 16"
        // during March.
        String first_date = months[current_month]+" 1";
        String second_date = months[current_month]+" 16";

        // After the 16th the next draw is on the 1st of the following month
        if (today > 16){
            // Example: on Dec 20 the month index 11 becomes 12, wraps to 0, and the label reads
            // "Jan 1". On the 16th or earlier the next-draw label is the 16th of this month.
            current_month += 1;
            if (current_month >= 12){
                current_month = 0;
            }

            tv_date.setText(months[current_month]+" 1");
        }

        else{
            tv_date.setText(second_date);
        }

        // These two labels always name the current month, whatever the day.
        tv_date1.setText(first_date);
        tv_date2.setText(second_date);

        card_record_calendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(requireActivity(), Thai3DCalendarActivity.class);
                startActivity(intent);
            }
        });

        card_buy_lottery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (auth){
                    Intent intent = new Intent(requireActivity(), Buy3DLotteryActivity.class);
                    startActivity(intent);
                }

                else{
                    startActivity(new Intent(requireActivity(), LoginActivity.class));
                }

            }
        });

        card_my_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (auth){
                    Intent intent = new Intent(requireActivity(), VoucherActivity.class);
                    // The voucher screen is opened with lottery type id 3.
                    intent.putExtra("lottery_type_id", 3);
                    startActivity(intent);
                }

                else{
                    startActivity(new Intent(requireActivity(), LoginActivity.class));
                }
            }
        });

        // Starts the polling thread only once per view; onDestroyView stops it. Each pass runs
        // fetch and then sleeps 8 s. Every fetch starts its own request thread.
        if (refreshThread == null){
            refreshThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true){
                        fetch();

                        try {
                            // An interrupt that arrives during fetch leaves the interrupt flag
                            // set, so the next sleep throws at once and the loop still ends.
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
        // Clearing the field after interrupting lets setupView on a recreated view pass its null
        // check and start a new polling thread.
        refreshThread.interrupt();
        refreshThread = null;
        super.onDestroyView();
    }

    private void fetch(){
        // fetch runs on the polling thread, so the shimmer change is posted to the main thread.
        postExecutor.execute(new Runnable() {
            @Override
            public void run() {
                shimmer_container.showShimmer(true);
            }
        });

        // The request runs on its own thread, so the polling thread goes back to sleep at once; if
        // requests take longer than 8 s, several can be in flight and their responses apply in
        // arrival order.
        new Thread(() ->{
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
            });

            myHttp.url(Route.LIVE_THAI_3D);
            myHttp.runTask();
        }).start();
    }

    /**
     * A missing number or history field throws, and the exception is logged; text views already
     * set before the failure keep their new values.
     */
    private void processJson(String response){
        try {
            JSONObject jo_main = new JSONObject(response);
            String number = jo_main.getString("number");
            tv_lottery_number.setText(number);

            JSONObject joHistory = jo_main.getJSONObject("history");
            if (joHistory.has("first")){
                JSONObject jo = joHistory.getJSONObject("first");
                String num = jo.getString("number");
                tv_lottery_number_p1.setText(num);
            }

            else{
                // With no first result, the placeholder is written only on the 1st of the month;
                // on other days the view keeps its previous text.
                if (today == 1){
                    tv_lottery_number_p1.setText(R.string.coming_soon);
                }
            }

            if(joHistory.has("second")){
                JSONObject jo = joHistory.getJSONObject("second");
                String num = jo.getString("number");
                tv_lottery_number_p2.setText(num);
            }

            else{
                // With no second result, the placeholder is always written.
                tv_lottery_number_p2.setText(R.string.coming_soon);
            }
        } catch (JSONException e) {
            Log.e("3d err", e.toString());
        }
    }
}
