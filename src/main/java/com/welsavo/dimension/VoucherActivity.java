/*
 * Shows a paged list of the signed-in user's lottery vouchers for one lottery type, which comes
 * from an intent extra, with four buttons that switch the status filter. onCreate reads the login
 * state and token from the "GeneralData" preferences and builds the list, which starts the first
 * fetch. It then asks Auth for fresh user data and fills the app bar. fetch() sends a GET on a new
 * thread and hands the reply back to the main thread, where processJson() appends rows and stores
 * the next page address. The fields url, status and fetching tie the scroll listener, filter() and
 * fetch() together.
 */
package com.welsavo.dimension;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welsavo.dimension.adapters.VoucherAdapter;
import com.welsavo.dimension.app.AppUtils;
import com.welsavo.dimension.app.Auth;
import com.welsavo.dimension.app.MyHttp;
import com.welsavo.dimension.models.Clock;
import com.welsavo.dimension.models.User;
import com.welsavo.dimension.models.Voucher;
import com.welsavo.dimension.route.Route;

import java.util.ArrayList;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoucherActivity extends AppCompatActivity {

    TextView tv_app_bar_title, tv_app_bar_subtitle, tv_login, tv_point;
    LinearLayout point_container;
    ImageView iv_profile, iv_back;

    RecyclerView recyclerView;
    VoucherAdapter adapter;
    int balance;
    String avatar_url, jwt;

    Executor postExecutor;
    SharedPreferences sharedPreferences;
    /**
     * Read from preferences once in onCreate. It decides what the app bar shows and where taps on
     * the avatar and points box lead.
     */
    boolean auth = false;
    /**
     * The adapter is given this same list object, so rows are added and cleared here and then
     * announced with notifyDataSetChanged.
     */
    ArrayList<Voucher> vouchers = new ArrayList<>();
    /**
     * True from the start of a fetch until its reply is handled or it fails, and the scroll
     * listener asks for no page while it is set. It stays true after fetch() finds url null, so
     * scrolling sends no more requests until filter() sets a new url.
     */
    private boolean fetching = false;
    public static int pastVisibleItems;
    int visibleItemCount, totalItemCount;

    TextView tv_all, tv_soon, tv_win, tv_loose, tv_no_result;
    ProgressBar pb;
    int lottery_type_id;

    /**
     * Address of the next page to load. onCreate adds the lottery type to it, each reply replaces
     * it from next_page_url, and it becomes null after the last page.
     */
    String url = Route.VOUCHERS;
    /**
     * Sent with every request as "&status=". fetch() stores the value it is given, so the scroll
     * listener keeps paging under the last chosen filter.
     */
    int status = 2;
    /**
     * Walked by filter() to mark the chosen button and reset the other three.
     */
    int[] menuButtons = {R.id.tv_all, R.id.tv_soon, R.id.tv_win, R.id.tv_loose};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voucher);

        // fetch() and the Auth callback post their view changes through this executor so they run
        // on the UI thread.
        postExecutor = ContextCompat.getMainExecutor(this);

        sharedPreferences = getSharedPreferences("GeneralData", MODE_PRIVATE);
        auth = sharedPreferences.getBoolean("auth", false);
        balance = sharedPreferences.getInt("point", 0);
        avatar_url = sharedPreferences.getString("avatar_url", null);
        jwt = sharedPreferences.getString("_token", null);
        // getExtras() is called without a null check, so the activity must be started with extras.
        // When the key is missing, the type is 2, which also picks the "MM 2D" title.
        lottery_type_id = getIntent().getExtras().getInt("lottery_type_id", 2);
        // The first page address carries the type as its only query parameter, so fetch() can add
        // status with "&".
        url += "?lottery_type_id=" + lottery_type_id;

        // setupView() starts the first page load before the user data lookup below.
        setupView();
        // On success the points label and avatar are refreshed from the returned user. The views
        // it touches are looked up in setUpAppBar(). On failure the bar keeps the values taken
        // from preferences.
        new Auth(VoucherActivity.this, new Auth.Callback() {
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

    /**
     * Finds the list views, attaches the adapter and the scroll listener, and loads the first page
     * with status 2. The four filter buttons pass status 1 to 4 in their order.
     */
    private void setupView() {
        pb = findViewById(R.id.pb);
        tv_all = findViewById(R.id.tv_all);
        tv_soon = findViewById(R.id.tv_soon);
        tv_win = findViewById(R.id.tv_win);
        tv_loose = findViewById(R.id.tv_loose);
        recyclerView = findViewById(R.id.recyclerView);
        tv_no_result = findViewById(R.id.tv_no_result);

        LinearLayoutManager lm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(lm);
        adapter = new VoucherAdapter(VoucherActivity.this, vouchers);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                pastVisibleItems = lm.findFirstVisibleItemPosition();

                // Only downward scrolls count, so layout passes with dy of 0 and upward scrolls
                // never start a load.
                if (dy > 0) { //check for scroll down
                    visibleItemCount = lm.getChildCount();
                    totalItemCount = lm.getItemCount();

                    if (!fetching) {
                        // Loads the next page when the last visible row is within 7 rows of the
                        // end. For example, with 5 rows on screen, first visible position 13 and
                        // 25 rows loaded, 5 + 13 = 18 meets 25 - 7 = 18, so fetch(status) runs.
                        if ((visibleItemCount + pastVisibleItems) >= (totalItemCount - 7)) {

                            // Keeps the current filter, and fetch() sends the url left by the
                            // previous reply.
                            fetch(status);

                        }
                    }
                }
            }
        });
        fetch(2);

        tv_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filter(1, tv_all.getId());
            }
        });

        tv_soon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filter(2, tv_soon.getId());
            }
        });

        tv_win.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filter(3, tv_win.getId());
            }
        });

        tv_loose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filter(4, tv_loose.getId());
            }
        });

    }

    /**
     * Restarts the list under a new status. It empties the shared list, resets url to the first
     * page for this lottery type and starts a fetch. It then restyles the buttons so only the one
     * with the given id looks selected. Resetting url also restarts paging after a last page set
     * it to null.
     */
    private void filter(int status, int id) {
        vouchers.clear();
        // Announced at once so the adapter shows no rows that are gone while the new page loads.
        adapter.notifyDataSetChanged();
        url = Route.VOUCHERS + "?lottery_type_id=" + lottery_type_id;

        fetch(status);

        for (int viewId : menuButtons) {
            TextView tv = findViewById(viewId);

            if (viewId == id) {
                tv.setTextColor(getResources().getColor(R.color.white));
                tv.setBackgroundResource(R.drawable.bg_calendar_head);
            } else {
                tv.setTextColor(getResources().getColor(R.color.colorTheme));
                tv.setBackgroundResource(R.drawable.bg_menu_btn_normal);
            }
        }

    }

    /**
     * The address is built here, so a later change to url or status does not alter this request.
     */
    private void fetch(int sta) {
        this.status = sta;
        // Set before the thread starts, so the scroll listener cannot start a second request for
        // the same page.
        fetching = true;
        pb.setVisibility(View.VISIBLE);

        // Null means the last page was already loaded. The spinner is hidden again, and fetching
        // stays true.
        if (url == null) {
            pb.setVisibility(View.GONE);
            return;
        }

        Log.e("url", url);
        // A reply is used only while this filter and page are still the ones asked for.
        final String address = url + "&status=" + status;

        // runTask() runs off the main thread, and the callbacks pass results back through
        // postExecutor.
        new Thread(() -> {
            MyHttp myHttp = new MyHttp(MyHttp.RequestMethod.GET, new MyHttp.Response() {
                @Override
                public void onResponse(String response) {
                    Log.e("res", response);
                    postExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // For example, if filter(3, ...) runs while a status 2 page is
                            // loading, url and status now give "...&status=3". The late status 2
                            // reply is then dropped rather than mixed into the status 3 list.
                            if (!address.equals(url + "&status=" + status)) return;
                            // Cleared here, once the page is in the list, so a scroll in between
                            // cannot ask for the same page again.
                            fetching = false;
                            pb.setVisibility(View.GONE);
                            try {
                                // On a parse error a toast is shown. Rows added before the failing
                                // item stay in the list.
                                processJson(response);
                            } catch (JSONException e) {
                                Toast.makeText(getApplicationContext(), "Error: " + e.toString(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                }

                @Override
                public void onError(String msg) {
                    // Cleared so a later scroll can retry, since url was not changed.
                    fetching = false;
                    postExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            pb.setVisibility(View.GONE);
                        }
                    });
                }
            })
                    .url(address)
                    .header("accept", "application/json")
                    .header("Authorization", "Bearer " + jwt);
            myHttp.runTask();

        }).start();

    }

    /**
     * Turns each item of data into a Voucher appended to the shared list, then refreshes the
     * adapter. It shows the empty label only when the whole list holds no rows.
     */
    private void processJson(String response) throws JSONException {
        JSONObject joMain = new JSONObject(response);
        // next_page_url must already contain a query string, since more parameters are added with
        // "&". For example, "...?page=2" becomes "...?page=2&lottery_type_id=3", and fetch() then
        // adds "&status=2". On the last page it is null, and paging stops.
        url = joMain.isNull("next_page_url") ? null : joMain.getString("next_page_url") + "&lottery_type_id=" + lottery_type_id;
        Log.e("url ", String.valueOf(url));
        JSONArray jaVoucher = joMain.getJSONArray("data");

        for (int i = 0; i < jaVoucher.length(); i++) {
            JSONObject jo = jaVoucher.getJSONObject(i);
            int id = jo.getInt("id");
            String date = jo.getString("created_at");
            String number = jo.getString("number");
            int amount = jo.getInt("amount");
            // These flags arrive as integers. Only 1 counts as true, and any other value counts as
            // false.
            boolean win = jo.getInt("win") == 1;
            boolean bonus_win = jo.getInt("bonus_win") == 1;
            boolean verified = jo.getInt("verified") == 1;

            // Each item must carry a clock object with id, minute, hour and morning. A missing key
            // throws JSONException and ends the page early.
            JSONObject joClock = jo.getJSONObject("clock");
            Clock clock = new Clock(joClock.getInt("id"),
                    0, joClock.getInt("minute"), joClock.getInt("hour"),
                    joClock.getInt("morning") == 1);

            String shownDate;
            // Type 3 dates go through releaseTime3D. All other types go through formatTime with
            // false.
            if (lottery_type_id == 3) {
                shownDate = AppUtils.releaseTime3D(date);
            } else {
                shownDate = AppUtils.formatTime(date, false);
            }

            vouchers.add(new Voucher(id, shownDate, number, amount, clock, win, bonus_win, verified));

        }

        adapter.notifyDataSetChanged();

        // Checked against the whole list, not this page, so an empty later page does not bring the
        // label back once rows exist.
        if (vouchers.isEmpty()) {
            tv_no_result.setVisibility(View.VISIBLE);
        } else {
            tv_no_result.setVisibility(View.GONE);
        }
    }

    /**
     * Finds the app bar views and sets the title by lottery type, with any type other than 2 shown
     * as "MM 3D". It makes the back button finish the activity and sets up the tap handlers, which
     * read auth when tapped.
     */
    private void setUpAppBar() {
        tv_app_bar_title = findViewById(R.id.tv_title_ab);
        tv_app_bar_subtitle = findViewById(R.id.tv_subtitle_ab);
        tv_login = findViewById(R.id.tv_login);
        point_container = findViewById(R.id.point_container);
        tv_point = findViewById(R.id.tv_point);
        iv_profile = findViewById(R.id.iv_profileAppbar);
        iv_back = findViewById(R.id.iv_back);

        if (lottery_type_id == 2) {
            tv_app_bar_title.setText("MM 2D");
        } else {
            tv_app_bar_title.setText("MM 3D");
        }

        tv_app_bar_subtitle.setText(R.string.my_lottery_history);
        iv_back.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // With auth, the saved avatar path is shown until the Auth callback replaces it. The
        // points label is filled only by that callback.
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
                if (auth) {
                    startActivity(new Intent(getApplicationContext(), TopUpActivity.class));
                } else
                    startActivity(new Intent(getApplicationContext(), LoginActivity.class));

            }
        });
    }

}
