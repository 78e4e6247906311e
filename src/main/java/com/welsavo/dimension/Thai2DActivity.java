/*
 * Shows the live 2D lottery number, today's saved draw results and the buy, calendar and voucher
 * entry points, and keeps them fresh while the screen is visible. onCreate reads the cached login
 * state from the "GeneralData" preferences, starts an Auth refresh, binds the views and loads the
 * draw clocks. onStart launches a loop that calls fetch every 8 seconds, and fetch runs the live
 * request and the history request on their own threads. Every view change is posted to the main
 * executor, and onStop ends the loop by clearing market_open and interrupting the thread. The
 * static clocks list is filled by fetchClocks and read by showClockSelector.
 */
package com.welsavo.dimension;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.welsavo.dimension.adapters.ClockAdapter;
import com.welsavo.dimension.app.AppUtils;
import com.welsavo.dimension.app.Auth;
import com.welsavo.dimension.app.MyHttp;
import com.welsavo.dimension.fragments.FragmentExplore;
import com.welsavo.dimension.models.Clock;
import com.welsavo.dimension.models.Thai2DHistory;
import com.welsavo.dimension.models.User;
import com.welsavo.dimension.route.Route;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Thai2DActivity extends AppCompatActivity {

    /**
     * Each fetchSavedResults call takes the next number from this counter, and its posted updates
     * apply only while that number is still the latest, so a slow older response that arrives
     * after a newer poll is dropped.
     */
    private final AtomicInteger historyRequest = new AtomicInteger();
    /**
     * Starts empty, so the first history fetch always differs from today, resets the slots to "--"
     * and rewrites the date label.
     */
    private String savedResultsDate = "";
    LinearLayout point_container;
    TextView tv_login, tv_point;
    ImageView iv_profile, iv_back;
    String avatar_url;
    TextView tv_app_bar_subtitle, tv_app_bar_title;


    TextView tv_lottery_number,tv_trx,tv_date,tv_lottery_number_p1,tv_lottery_number_p2;
    /**
     * The order must match the indices of the arrays from Thai2DHistory: slot 0 is p0930, 1 is p1,
     * 2 is p1400 and 3 is p2.
     */
    TextView[] savedResults;
    CardView card_record_calendar, card_buy_lottery, card_my_record;
    ShimmerFrameLayout shimmer_container;
    /**
     * Indexed with DAY_OF_WEEK - 1 because Calendar.SUNDAY is 1; months is indexed with MONTH
     * directly because MONTH counts from zero.
     */
    String[] weekdays = new String[]{"Sun","Mon","Tue","Wed","Thu","Fri","Sat"};
    String[] months = new String[]{"Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec"};
    String jwt;
    Thread refreshThread = null;
    String twod;
    Executor postExecutor;
    int balance;
    /**
     * Volatile because onStart and onStop write it on the main thread while the refresh thread
     * reads it in its loop condition.
     */
    volatile boolean market_open;
    boolean auth, loaded=false;
   /**
    * Static, so it is shared by every instance and outlives the activity; the empty check in
    * showClockSelector only refetches when nothing has loaded yet.
    */
   public static ArrayList<Clock> clocks = new ArrayList<>();
    SharedPreferences sharedPreferences;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thai2_dactivity);
        // These values come from an earlier sign-in and draw the first screen before the Auth
        // callback brings current data.
        sharedPreferences = getSharedPreferences("GeneralData", MODE_PRIVATE);
        auth = sharedPreferences.getBoolean("auth",false);
        postExecutor = ContextCompat.getMainExecutor(this);
        balance = sharedPreferences.getInt("point",0);
        avatar_url = sharedPreferences.getString("avatar_url",null);
        jwt = sharedPreferences.getString("_token",null);
        // The callback posts to the main executor, which queues the runnable instead of running it
        // inline, so it runs after onCreate has bound tv_point and iv_profile.
        new Auth(this, new Auth.Callback() {
            @Override
            public void onSuccess(User user) {
                Log.e("user",Route.Root_DIR+"/"+user.getAvatarUrl());
                postExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        tv_point.setText(user.getBalance()+" ");
                        // Only the field is updated here; the stored "point" preference is left
                        // unchanged.
                        balance = user.getBalance();
                        AppUtils.setPhotoFromRealUrl(iv_profile,Route.Root_DIR+"/"+user.getAvatarUrl());
                    }
                });
            }

            @Override
            public void onFail() {

            }
        });

       // Both binders must run before any posted runnable or refresh result touches the views.
       setUpAppBar();
        setupView();
    }


    private void setupView(){
        tv_lottery_number = findViewById(R.id.tv_lottery_number);
        tv_lottery_number_p1 = findViewById(R.id.tv_lottery_p1);
        tv_lottery_number_p2 = findViewById(R.id.tv_lottery_p2);
        savedResults = new TextView[]{
                findViewById(R.id.tv_lottery_p0930),
                tv_lottery_number_p1,
                findViewById(R.id.tv_lottery_p1400),
                tv_lottery_number_p2
        };
        tv_date = findViewById(R.id.tv_date);
        tv_trx = findViewById(R.id.tv_trx);
        card_record_calendar = findViewById(R.id.card_record_calendar);
        card_buy_lottery = findViewById(R.id.card_buy_lottery);
        card_my_record = findViewById(R.id.card_my_record);
        shimmer_container = findViewById(R.id.shimmer_container);
        // Uses Yangon time whatever the device zone is. For example, a device in UTC at 20:00 on a
        // Monday is at 02:30 on Tuesday in Yangon (UTC+6:30), so the label shows "Tue".
        Calendar now = Calendar.getInstance(
                TimeZone.getTimeZone("Asia/Yangon"));
        now.setTimeInMillis(System.currentTimeMillis());
        tv_date.setText(weekdays[now.get(Calendar.DAY_OF_WEEK) - 1]+", "+months[now.get(Calendar.MONTH)]+" "+
                now.get(Calendar.DAY_OF_MONTH));

        card_record_calendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Thai2DActivity.this, Thai2DCalendarActivity.class));
            }
        });
        card_buy_lottery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showClockSelector();
            }
        });
        card_my_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // auth is read from preferences once in onCreate; the Auth callback does not
                // change it.
                if (auth) {
                    Intent i = new Intent(Thai2DActivity.this, VoucherActivity.class);
                    i.putExtra("lottery_type_id", 2);
                    startActivity(i);
                }
               else {
                    startActivity(new Intent(Thai2DActivity.this, LoginActivity.class));
                }
            }
        });

        // Loaded here so the clocks are usually ready by the time the buy card is tapped.
        fetchClocks();
    }


    @Override
    protected void onStart() {
        super.onStart();
        market_open = true;
        // The loop fetches and then sleeps 8000 ms. It stops when market_open turns false or the
        // thread is interrupted, and an interrupt during the sleep returns at once.
        refreshThread = new Thread(() -> {
            while (market_open && !Thread.currentThread().isInterrupted()) {
                fetch();
                try {
                    Thread.sleep(8000);
                } catch (InterruptedException ex) {
                    return;
                }
            }
        }, "thai-2d-refresh");
        refreshThread.start();
    }

    @Override
    protected void onStop() {
        // The flag is cleared before the interrupt, so the loop condition and any posted runnable
        // already see the screen as stopped.
        market_open = false;
        if (refreshThread != null) refreshThread.interrupt();
        super.onStop();
    }

    /**
     * Each call shows the shimmer and starts two new threads, one for the saved results and one
     * for the live number, so one 8-second cycle starts two requests.
     */
    private void fetch(){
        postExecutor.execute(new Runnable() {
            @Override
            public void run() {
                shimmer_container.showShimmer(true);
            }
        });
        new Thread(this::fetchSavedResults, "thai-2d-history").start();
        new Thread(()->{

                MyHttp myHttp = new MyHttp(MyHttp.RequestMethod.GET, new MyHttp.Response() {
                    @Override
                    public void onResponse(String response) {
                        postExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                // A response can arrive after the screen stopped or finished, so
                                // the view update is skipped in that case and the shimmer is not
                                // hidden.
                                if (isFinishing() || isDestroyed() || !market_open) return;
                                shimmer_container.hideShimmer();
                                processJson(response);
                            }
                        });
                    }

                    @Override
                    public void onError(String msg) {
                        Log.e("2d err", msg);
                        postExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                // Hides the shimmer on failure and leaves the last shown number in
                                // place.
                                shimmer_container.hideShimmer();
                            }
                        });
                    }
                }).url(Route.LIVE_THAI_2D);
                myHttp.runTask();

        }).start();

    }

    /**
     * Runs on the history thread. It records its request number and today's date string, posts a
     * day-rollover reset, and then requests the month's records and fills the four slots from
     * them.
     */
    private void fetchSavedResults() {
        int request = historyRequest.incrementAndGet();
        // Characters 0 to 3 are used as the year and 5 to 6 as the month in the query, so today()
        // must return the year first and a two-digit month at offset 5.
        String date = Thai2DHistory.today();
        postExecutor.execute(() -> {
            if (!market_open || isFinishing() || isDestroyed() || request != historyRequest.get()) return;
            // When the day has changed since the last shown results, the slots are cleared to "--"
            // and the date label is redrawn, so the previous day's numbers do not stay visible
            // while the new request is pending.
            if (!date.equals(savedResultsDate)) {
                savedResultsDate = date;
                for (TextView tv : savedResults) tv.setText("--");
                Calendar now = Calendar.getInstance(TimeZone.getTimeZone("Asia/Yangon"));
                tv_date.setText(weekdays[now.get(Calendar.DAY_OF_WEEK) - 1] + ", "
                        + months[now.get(Calendar.MONTH)] + " " + now.get(Calendar.DAY_OF_MONTH));
            }
        });
        new MyHttp(MyHttp.RequestMethod.GET, new MyHttp.Response() {
            @Override
            public void onResponse(String response) {
                try {
                    // Parsing happens off the main thread. The loop below reads four entries from
                    // both arrays, one for each slot.
                    String[] numbers = Thai2DHistory.todayNumbers(response, date);
                    boolean[] visible = Thai2DHistory.visibleSlots(response);
                    postExecutor.execute(() -> {
                        // The result is dropped if the screen stopped, a newer request started, or
                        // the day changed while this request was in flight.
                        if (isFinishing() || isDestroyed() || !market_open
                                || request != historyRequest.get()
                                || !date.equals(Thai2DHistory.today())) return;
                        for (int i = 0; i < savedResults.length; i++) {
                            savedResults[i].setText(numbers[i]);
                            ((View) savedResults[i].getParent()).setVisibility(
                                    visible[i] ? View.VISIBLE : View.GONE);
                        }
                    });
                } catch (JSONException exception) {
                    // A malformed response is only logged, and the slots keep whatever they showed
                    // before.
                    Log.e("2D history", "Invalid records response", exception);
                }
            }

            @Override
            public void onError(String msg) {
                Log.e("2D history", msg);
            }
        }).url(Route.LOTTERY_RECORD + "?type=2&include_draws=1&year="
                + date.substring(0, 4) + "&month=" + date.substring(5, 7))
                .header("Accept", "application/json")
                .runTask();
    }

    /**
     * Called on the main thread. With a "live" object it shows set, value and twod; without one
     * the number reads "Closed" and tv_trx keeps its previous text. loaded is set before parsing,
     * so it is true even when parsing fails.
     */
    private void processJson(String response){
        try {
            loaded = true;
            JSONObject joMain = new JSONObject(response);
            if (joMain.has("live")){
                JSONObject joLive = joMain.getJSONObject("live");
                String set = joLive.getString("set");
                String value = joLive.getString("value");
                tv_trx.setText("Set - "+set+"\n"+"Value - "+value);
                twod = joLive.getString("twod");
                tv_lottery_number.setText(twod);
            }
            else {
                tv_lottery_number.setText("Closed");
            }
        }
        catch (JSONException e){
            Log.e("2D JSON",e.toString());
        }

    }

    /**
     * Requests the clocks of lottery type 2 and rebuilds the static list on the main thread. If an
     * item lacks a field, parsing stops there and the list keeps the items parsed before it.
     */
    private void fetchClocks(){
        new Thread(()->{

            MyHttp myHttp = new MyHttp(MyHttp.RequestMethod.GET, new MyHttp.Response() {
                @Override
                public void onResponse(String response) {
                    Log.e("res",response);
                    postExecutor.execute(new Runnable() {
                        @Override
                        public void run() {

                            // Clearing inside the posted runnable keeps every change to clocks on
                            // the main thread, where showClockSelector reads it.
                            clocks.clear();
                            try {

                                JSONArray ja = new JSONArray(response);
                                for (int i = 0; i < ja.length(); i ++){
                                    JSONObject jo = ja.getJSONObject(i);
                                    int id = jo.getInt("id");
                                    int second = jo.getInt("second");
                                    int minute = jo.getInt("minute");
                                    int hour = jo.getInt("hour");
                                    int close_before = jo.getInt("close_before");
                                    // Only the integer 1 counts as morning; any other value is
                                    // treated as afternoon.
                                    boolean morning = jo.getInt("morning") == 1;
                                    Clock c = new Clock(id,second,minute,hour,close_before,morning);
                                    clocks.add(c);
                                }


                            }
                            catch (Exception e){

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
            }).url(Route.LOTTERY_TYPES+"/2/clocks").header("accept","application/json");
            myHttp.runTask();

        }).start();
    }

    /**
     * Checks run in order: an empty clock list triggers a refetch and a toast, then a false
     * FragmentExplore.MM2D.isOpen() shows a toast, and only otherwise is the clock dialog built.
     */
    private void showClockSelector(){

        if (clocks.isEmpty()){
            fetchClocks();
            Toast.makeText(getApplicationContext(),"\u1001\u1031\u1010\u1039\u1010\u1005\u1031\u102c\u1004\u1037\u103a\u1015\u102b",Toast.LENGTH_SHORT).show();
            return;
        }
        if (!FragmentExplore.MM2D.isOpen()){
            Toast.makeText(getApplicationContext(),"\u1011\u102e\u1015\u102d\u1010\u103a\u1015\u102b\u101e\u100a\u103a",Toast.LENGTH_SHORT).show();
            return;
        }

        View v = getLayoutInflater().inflate(R.layout.dialog_clock_selector,null,false);

        RecyclerView recyclerClock = v.findViewById(R.id.recyclerClock);

        LinearLayoutManager lm = new LinearLayoutManager(this);
        recyclerClock.setLayoutManager(lm);

        ClockAdapter adapter = new ClockAdapter(Thai2DActivity.this, clocks, new ClockAdapter.Callback() {
            @Override
            public void onSelected(Clock clock) {

            // Login is checked when a clock is picked, not before the dialog, so a signed-out user
            // still sees the clocks and is sent to login on selection.
            if (auth) {

                Calendar now = Calendar.getInstance(
                        TimeZone.getTimeZone("Asia/Yangon"));
                now.setTimeInMillis(System.currentTimeMillis());
                int nowHour = now.get(Calendar.HOUR_OF_DAY);
                int nowMinutes = now.get(Calendar.MINUTE);

                int weekday = now.get(Calendar.DAY_OF_WEEK);
                // The weekday is taken in Yangon time, so Saturday and Sunday are refused there
                // whatever the device zone is.
                if (weekday == Calendar.SUNDAY || weekday == Calendar.SATURDAY) {
                    Toast.makeText(getApplicationContext(), "\u1011\u102e\u1015\u102d\u1010\u103a\u101b\u1000\u103a\u1016\u103c\u1005\u103a\u1015\u102b\u101e\u100a\u103a", Toast.LENGTH_SHORT).show();
                    return;
                }

                int nowTimeInMinutes = (nowHour * 60) + nowMinutes;

                int clockHour = clock.getHour();

                // Afternoon clocks are stored in 12-hour form
                if (clockHour < 12 && !clock.isMorning()) clockHour+=12;
                int clockMinute = clock.getMin();

                // Example: hour 4, minute 30, not morning becomes 16:30, which is 990 minutes;
                // with close_before 10 the cutoff is 980 (16:20).
                int clockTimeInMinutes = (clockHour * 60) + clockMinute;

                // The test is strict, so in that example buying is allowed at 16:19 (979) and
                // refused from 16:20 (980) on.
                if (nowTimeInMinutes < (clockTimeInMinutes - clock.getClose_before())) {
                    Intent i = new Intent(Thai2DActivity.this, Buy2DLotteryActivity.class);
                    i.putExtra("lottery_type_id", 2);
                    // The buy screen receives the chosen clock's id along with lottery type 2.
                    i.putExtra("clock_id", clock.getId());
                    startActivity(i);
                }
                else {
                    Toast.makeText(getApplicationContext(),"\u1011\u102e\u1015\u102d\u1010\u103a\u1001\u103b\u102d\u1014\u103a\u1016\u103c\u1005\u103a\u1015\u102b\u101e\u100a\u103a",Toast.LENGTH_SHORT).show();
                }

            }
            else {

                startActivity(new Intent(Thai2DActivity.this, LoginActivity.class));
            }
            }
        });

        recyclerClock.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(v);
        AlertDialog ad = builder.create();
        // The window background is made transparent so that only the inflated dialog layout is
        // drawn.
        ad.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ad.show();
    }


    /**
     * Binds the app bar views, sets the title and subtitle, and switches between the login label
     * and the points area using the cached auth flag.
     */
    private void setUpAppBar() {


        tv_app_bar_title = findViewById(R.id.tv_title_ab);
        tv_app_bar_subtitle = findViewById(R.id.tv_subtitle_ab);
        tv_login = findViewById(R.id.tv_login);
        point_container = findViewById(R.id.point_container);
        tv_point = findViewById(R.id.tv_point);
        iv_profile = findViewById(R.id.iv_profileAppbar);
        iv_back = findViewById(R.id.iv_back);


        tv_app_bar_title.setText("MM 2D");
        tv_app_bar_subtitle.setText("\u1000\u1036\u1005\u1019\u103a\u1038\u1019\u100a\u103a");

        iv_back.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        if (auth) {
            tv_login.setVisibility(View.GONE);
            point_container.setVisibility(View.VISIBLE);
            // The avatar URL comes from preferences here; the Auth callback later replaces it with
            // the user's current avatar.
            AppUtils.setPhotoFromRealUrl(iv_profile,Route.Root_DIR+"/"+avatar_url);
        }
        else {
            tv_login.setVisibility(View.VISIBLE);
            point_container.setVisibility(View.GONE);
        }
        iv_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (auth){
                    startActivity(new Intent(getApplicationContext(), EditProfileActivity.class));
                }
                else {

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

        // The points area opens top-up for a signed-in user and the login screen otherwise,
        // following the same auth flag as the profile image.
        point_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (auth)
                    startActivity(new Intent(getApplicationContext(),TopUpActivity.class));
                else
                    startActivity(new Intent(getApplicationContext(),LoginActivity.class));
            }
        });

    }
}
