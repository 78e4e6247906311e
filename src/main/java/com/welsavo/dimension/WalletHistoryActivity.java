/*
 * Shows the signed-in user's wallet history as one list that loads more pages on scroll, with
 * pending deposits and withdrawals placed at the top. Set-up follows the voucher screen:
 * preferences give the login state and token, and setupView() builds the list and loads the first
 * page. Auth then refreshes the points and avatar, and setUpAppBar() fills the bar. fetch() sends
 * a GET for url on a new thread. processJson(), on the main thread, appends rows and replaces url
 * with the reply's next_page_url, or null after the last page. There is no filter, so url only
 * moves forward.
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

import com.welsavo.dimension.adapters.WalletHistoryAdapter;
import com.welsavo.dimension.app.AppUtils;
import com.welsavo.dimension.app.Auth;
import com.welsavo.dimension.app.MyHttp;
import com.welsavo.dimension.models.User;
import com.welsavo.dimension.models.WalletHistory;
import com.welsavo.dimension.route.Route;

import java.util.ArrayList;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletHistoryActivity extends AppCompatActivity {

    TextView tv_app_bar_title, tv_app_bar_subtitle, tv_login, tv_point;
    LinearLayout point_container;
    ImageView iv_profile, iv_back;

    RecyclerView recyclerView;
    WalletHistoryAdapter adapter;
    int balance;
    String avatar_url, jwt;

    Executor postExecutor;
    SharedPreferences sharedPreferences;
    boolean auth = false;
    /**
     * The adapter is given this same list. History rows are appended at the end, and pending rows
     * are inserted at index 0.
     */
    ArrayList<WalletHistory> histories = new ArrayList<>();
    /**
     * True while a page is loading, so the scroll listener starts no second request. It stays true
     * once fetch() finds url null, which stops loading for the rest of this activity's life.
     */
    private boolean fetching = false;
    public static int pastVisibleItems;
    int visibleItemCount, totalItemCount;

    ProgressBar pb;
    /**
     * Next page to load. It starts at the wallet history route with no parameters.
     */
    String url = Route.WALLET_HISTORIES;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_history);

        postExecutor = ContextCompat.getMainExecutor(this);

        sharedPreferences = getSharedPreferences("GeneralData", MODE_PRIVATE);
        auth = sharedPreferences.getBoolean("auth", false);
        balance = sharedPreferences.getInt("point", 0);
        avatar_url = sharedPreferences.getString("avatar_url", null);
        jwt = sharedPreferences.getString("_token", null);

        setupView();
        // On success the points label and avatar are refreshed through the main executor. On
        // failure the bar keeps the values taken from preferences.
        new Auth(WalletHistoryActivity.this, new Auth.Callback() {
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

    private void setupView() {
        pb = findViewById(R.id.pb);
        recyclerView = findViewById(R.id.recyclerView);

        LinearLayoutManager lm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(lm);
        adapter = new WalletHistoryAdapter(WalletHistoryActivity.this, histories);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                pastVisibleItems = lm.findFirstVisibleItemPosition();

                if (dy > 0) { //check for scroll down
                    visibleItemCount = lm.getChildCount();
                    totalItemCount = lm.getItemCount();

                    if (!fetching) {
                        // Same 7-row margin as the voucher list. For example, with 8 rows on
                        // screen, first visible position 20 and 35 rows loaded, 28 meets 35 - 7 =
                        // 28 and the next page is requested.
                        if ((visibleItemCount + pastVisibleItems) >= (totalItemCount - 7)) {

                            fetch();

                        }

                    }
                }

            }
        });

        // The first page is requested as soon as the list is set up.
        fetch();

    }

    /**
     * Sends one GET for url on a new thread, with the token as a bearer header and no parameters
     * added.
     */
    private void fetch() {
        // Set before the thread starts, so a scroll in the meantime cannot ask for the same page.
        fetching = true;
        pb.setVisibility(View.VISIBLE);

        // Null means the last page was already loaded, so no request is made.
        if (url == null) {
            pb.setVisibility(View.GONE);
            return;
        }

        Log.e("url", url);

        new Thread(() -> {
            MyHttp myHttp = new MyHttp(MyHttp.RequestMethod.GET, new MyHttp.Response() {
                @Override
                public void onResponse(String response) {
                    postExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // Cleared here, once the page is in the list, so a scroll in between
                            // cannot ask for the same page again.
                            fetching = false;
                            pb.setVisibility(View.GONE);
                            try {
                                // On a parse error a toast is shown, and rows added before the
                                // failure stay in the list.
                                processJson(response);
                            } catch (JSONException e) {
                                Toast.makeText(getApplicationContext(), "Error: " + e.toString(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                }

                @Override
                public void onError(String msg) {
                    // Cleared so a later scroll can retry, since url is unchanged.
                    fetching = false;
                    postExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            pb.setVisibility(View.GONE);
                        }
                    });
                }
            })
                    .url(url)
                    .header("accept", "application/json")
                    .header("Authorization", "Bearer " + jwt);
            myHttp.runTask();

        }).start();

    }

    /**
     * Reads the history page from the wallet_histories object. The pending lists come from the top
     * level of the same reply.
     */
    private void processJson(String response) throws JSONException {
        Log.e("Res ", response);
        // Every page repeats the pending lists, so they are taken with the first page only.
        boolean firstPage = histories.isEmpty();

        JSONObject joMain = new JSONObject(response).getJSONObject("wallet_histories");
        // Used verbatim with no parameters added, unlike the voucher list. On the last page it is
        // null, and paging stops.
        url = joMain.isNull("next_page_url") ? null : joMain.getString("next_page_url");
        Log.e("url ", String.valueOf(url));
        JSONArray jaWalletHistory = joMain.getJSONArray("data");

        for (int i = 0; i < jaWalletHistory.length(); i++) {
            JSONObject jo = jaWalletHistory.getJSONObject(i);
            int id = jo.getInt("id");
            String date = jo.getString("created_at");
            String title = jo.getString("title");
            String amount = jo.getString("amount");
            // Only 1 counts as income. Any other value counts as an outgoing entry.
            boolean income = jo.getInt("income") == 1;
            // The one-argument formatTime is used here, unlike the voucher screen.
            String shownDate = AppUtils.formatTime(date);

            histories.add(new WalletHistory(id, shownDate, title, amount, income));

        }

        // getJSONArray throws when the key is missing. So every page must carry
        // unverified_transactions and unverified_withdraws, even though only the first page reads
        // their items.
        JSONArray jaTrx = new JSONObject(response).getJSONArray("unverified_transactions");

        // Each pending row is inserted at index 0, so these rows end up in reverse reply order
        // above every history row. Withdrawals are inserted after deposits and so sit above them.
        // For example, deposits A and B and withdrawal C give C, B, A, then the history rows.
        for (int i = 0; firstPage && i < jaTrx.length(); i++) {
            JSONObject jo = jaTrx.getJSONObject(i);
            int id = jo.getInt("id");
            String amount = jo.getString("amount");
            String date = jo.getString("created_at");
            AppUtils.formatTime(date);

            // A pending deposit shows "Verifying" in the date slot and counts as income.
            histories.add(0, new WalletHistory(id, "Verifying", "ငွေသွင်း", amount, true));

        }

        JSONArray jaWdr = new JSONObject(response).getJSONArray("unverified_withdraws");

        for (int i = 0; firstPage && i < jaWdr.length(); i++) {
            JSONObject jo = jaWdr.getJSONObject(i);
            int id = jo.getInt("id");
            String amount = jo.getString("amount");
            String date = jo.getString("created_at");
            AppUtils.formatTime(date);

            // A pending withdrawal shows "Requested" in the date slot and is not income.
            histories.add(0, new WalletHistory(id, "Requested", "ငွေထုတ်", amount, false));

        }

        // Unlike the voucher screen, there is no empty-list label here.
        adapter.notifyDataSetChanged();
    }

    /**
     * Finds the app bar views and sets fixed title and subtitle strings. It makes the back button
     * finish the activity and shows either the login label or the points box depending on auth.
     */
    private void setUpAppBar() {
        tv_app_bar_title = findViewById(R.id.tv_title_ab);
        tv_app_bar_subtitle = findViewById(R.id.tv_subtitle_ab);
        tv_login = findViewById(R.id.tv_login);
        point_container = findViewById(R.id.point_container);
        tv_point = findViewById(R.id.tv_point);
        iv_profile = findViewById(R.id.iv_profileAppbar);
        iv_back = findViewById(R.id.iv_back);

        tv_app_bar_title.setText(R.string.pocket);
        tv_app_bar_subtitle.setText(R.string.history);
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

        // auth is read when tapped: a signed-in user goes to profile editing, and anyone else goes
        // to login.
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

        // The points box opens top-up for a signed-in user and login otherwise.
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
