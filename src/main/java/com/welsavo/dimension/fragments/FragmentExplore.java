/*
 * Builds the home screen: it shows a cached balance and greeting at once, then loads fresh data
 * from Route.NOTICE on each resume. The request runs on a background thread with the stored bearer
 * token, and its callbacks post back to the main thread through postExecutor. Each load gets a
 * number from requestGeneration, and a result is applied only if that number is still current; the
 * 20 s timeout and onDestroyView both advance it, so late results are dropped. processJson fills
 * the balance, the notice marquee, the ad carousel, the 2D/3D rates and an optional update prompt,
 * while rotateAd pages the carousel only while the fragment is resumed.
 */
package com.welsavo.dimension.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.welsavo.dimension.CheckUpdateActivity;
import com.welsavo.dimension.LoginActivity;
import com.welsavo.dimension.MainActivity;
import com.welsavo.dimension.R;
import com.welsavo.dimension.Thai2DActivity;
import com.welsavo.dimension.Thai3DActivity;
import com.welsavo.dimension.TopUpActivity;
import com.welsavo.dimension.WalletHistoryActivity;
import com.welsavo.dimension.WithdrawActivity;
import com.welsavo.dimension.adapters.AdPhotoAdapter;
import com.welsavo.dimension.app.MyHttp;
import com.welsavo.dimension.dialogs.MyDialog;
import com.welsavo.dimension.models.LotteryType;
import com.welsavo.dimension.route.Route;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentExplore extends Fragment {

    /**
     * Delay in milliseconds between ad page changes, used both for the first post in onResume and
     * for every repost inside rotateAd.
     */
    private static final int AD_SWITCH_INTERVAL_MS = 10_000;

    /**
     * Static, so the values outlive this fragment's view; processJson sets them from the lottery
     * types with id 2 and 3, and each stays null until a response containing that id has been
     * parsed.
     */
    public static LotteryType MM2D, MM3D;
    /**
     * Root view, null before onCreateView and after onDestroyView; timers and HTTP callbacks check
     * it to skip work for a view that no longer exists.
     */
    private View v;
    private TextView notice;
    private TextView rate2d;
    private TextView rate3d;

    private TextView status;

    /**
     * Backing list shared with adAdapter; processJson clears and refills this same list and then
     * notifies the adapter, so the reference itself never changes.
     */
    private final ArrayList<String> ads = new ArrayList<>();
    private AdPhotoAdapter adAdapter;
    private RecyclerView adRecycler;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Moves forward one ad and reposts itself while the view exists and the fragment is resumed.
     * Example: with 3 ads at index 2, (2 + 1) % 3 = 0 wraps back to the first ad. With zero or one
     * ad it only reposts, and once the guard fails the chain stops until onResume starts it again.
     */
    private final Runnable rotateAd = new Runnable() {
        @Override
        public void run() {
            if (v != null && isResumed()) {
                if (ads.size() > 1) {
                    adIndex = (adIndex + 1) % ads.size();
                    adRecycler.smoothScrollToPosition(adIndex);
                }
                handler.postDelayed(this, AD_SWITCH_INTERVAL_MS);
            }
        }
    };
    /**
     * Runs 20 s after fetchNotice unless a callback removes it first; bumping requestGeneration
     * makes the late response fail its generation check, so the error state shown here is not
     * overwritten.
     */
    private final Runnable loadTimeout = () -> {
        if (v != null) {
            this.requestGeneration++;
            showLoadError();
        }
    };
    private int adIndex;
    private SharedPreferences preferences;
    private ShimmerFrameLayout shimmerContainer;
    private TextView walletAmount;
    private Executor postExecutor;
    /**
     * Incremented by each fetchNotice, by loadTimeout and by onDestroyView; a callback applies its
     * result only while the generation it captured still equals this value.
     */
    private int requestGeneration;
    /**
     * Keeps the update dialog to one showing per fragment instance, even though every resume
     * reloads data.
     */
    private boolean updatePromptShown;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_explore_main, container, false);

        // Main-thread executor; the HTTP callbacks use it so that every view change happens on the
        // UI thread.
        postExecutor = ContextCompat.getMainExecutor(requireContext());
        preferences = requireActivity().getSharedPreferences("GeneralData", Context.MODE_PRIVATE);
        setUpView();
        return v;
    }

    private void setUpView() {
        shimmerContainer = v.findViewById(R.id.shimmer_container);
        notice = v.findViewById(R.id.tv_notice);
        walletAmount = v.findViewById(R.id.tv_wallet_amount);
        rate2d = v.findViewById(R.id.tv_2d_coe);
        rate3d = v.findViewById(R.id.tv_3d_coe);
        status = v.findViewById(R.id.home_status);
        adRecycler = v.findViewById(R.id.recyclerAd);

        String userName = preferences.getString("name", "");
        TextView greeting = v.findViewById(R.id.home_greeting);
        greeting.setText(TextUtils.isEmpty(userName)
                ? getString(R.string.home_welcome)
                : getString(R.string.home_welcome_name, userName));

        // Shows the balance saved in preferences before any network reply arrives; without the key
        // the wallet text keeps its layout value until processJson runs.
        if (preferences.contains("balance")) {
            showBalance(String.valueOf(preferences.getInt("balance", 0)));
        }

        v.findViewById(R.id.card_2d).setOnClickListener(view -> openActivity(Thai2DActivity.class));
        v.findViewById(R.id.card_3d).setOnClickListener(view -> openActivity(Thai3DActivity.class));
        v.findViewById(R.id.home_top_up).setOnClickListener(view -> openActivity(TopUpActivity.class));
        v.findViewById(R.id.home_withdraw).setOnClickListener(view -> openActivity(WithdrawActivity.class));
        v.findViewById(R.id.home_wallet_history).setOnClickListener(view -> openActivity(WalletHistoryActivity.class));
        v.findViewById(R.id.home_retry).setOnClickListener(view -> fetchNotice());
        // Switches the hosting activity's bottom navigation to the contact tab, so the activity
        // layout must contain bot_nav_view.
        v.findViewById(R.id.home_support).setOnClickListener(view -> {
            BottomNavigationView navigation = requireActivity().findViewById(R.id.bot_nav_view);
            navigation.setSelectedItemId(R.id.navbar_contact);
        });

        // A single-line marquee scrolls only while the TextView is selected; a repeat limit of -1
        // makes it loop without end.
        notice.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        notice.setMarqueeRepeatLimit(-1);
        notice.setSingleLine(true);
        notice.setSelected(true);

        adRecycler.setLayoutManager(new LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false));
        // Snapping one page at a time keeps smoothScrollToPosition in rotateAd landing on whole
        // ads.
        new PagerSnapHelper().attachToRecyclerView(adRecycler);
        adAdapter = new AdPhotoAdapter(requireActivity(), ads);
        adRecycler.setAdapter(adAdapter);
    }

    private void openActivity(Class<?> destination) {
        // When the auth flag is missing or false, the user is sent to LoginActivity instead of the
        // requested screen.
        Class<?> target = preferences.getBoolean("auth", false) ? destination : LoginActivity.class;
        startActivity(new Intent(requireActivity(), target));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so coming back from top-up or withdraw screens refreshes the
        // balance; the rotation posted next is removed again in onPause.
        fetchNotice();
        handler.postDelayed(rotateAd, AD_SWITCH_INTERVAL_MS);
    }

    @Override
    public void onPause() {
        handler.removeCallbacks(rotateAd);
        super.onPause();
    }

    private void fetchNotice() {
        if (v == null) {
            return;
        }
        // The generation is captured before the thread starts, so each callback compares against
        // the request that created it.
        int generation = ++requestGeneration;
        // Removing any pending timeout before reposting keeps at most one timeout pending, always
        // timed from the newest request.
        handler.removeCallbacks(loadTimeout);
        handler.postDelayed(loadTimeout, 20000L);
        v.findViewById(R.id.home_load_state).setVisibility(View.VISIBLE);
        v.findViewById(R.id.home_retry).setVisibility(View.GONE);
        status.setText(R.string.home_loading);
        shimmerContainer.showShimmer(true);
        final String jwt = preferences.getString("_token", null);
        new Thread(() -> {

            MyHttp myHttp = new MyHttp(MyHttp.RequestMethod.GET, new MyHttp.Response() {
                @Override
                public void onResponse(String response) {
                    postExecutor.execute(() -> {
                        // Ignore results of a destroyed view or a superseded request
                        if (v == null || generation != requestGeneration) {
                            return;
                        }
                        handler.removeCallbacks(loadTimeout);
                        // The shimmer is stopped before parsing so it also stops when parsing
                        // throws.
                        shimmerContainer.hideShimmer();
                        try {
                            // Parsing can fail after earlier fields were applied; for example, the
                            // balance may already be updated when a bad lottery type entry throws,
                            // and the error state is then shown on top.
                            processJson(response);
                            v.findViewById(R.id.home_load_state).setVisibility(View.GONE);
                        } catch (JSONException | NumberFormatException failure) {
                            Log.w("Home", "Could not load home data", failure);
                            showLoadError();
                        }
                    });
                }

                @Override
                public void onError(String message) {
                    postExecutor.execute(() -> {
                        if (v == null || generation != requestGeneration) {
                            return;
                        }
                        handler.removeCallbacks(loadTimeout);
                        showLoadError();
                    });
                }
            });
            myHttp.url(Route.NOTICE).header("Authorization", "Bearer " + jwt).runTask();

        }, "home-data").start();
    }

    /**
     * Shared by the timeout, the error callback and a parse failure; it leaves the load-state area
     * visible with the retry button shown.
     */
    private void showLoadError() {
        shimmerContainer.hideShimmer();
        v.findViewById(R.id.home_load_state).setVisibility(View.VISIBLE);
        status.setText(R.string.home_load_error);
        v.findViewById(R.id.home_retry).setVisibility(View.VISIBLE);
    }

    /**
     * Keeps exactly the number of fraction digits present in the input, with US grouping.
     * Examples: "1234.5" has scale 1 and gives "1,234.5"; "1000" gives "1,000". Math.max handles
     * negative scales, as in "1E+3", where the scale is -3 and the result is "1,000".
     */
    private void showBalance(String raw) {
        BigDecimal amount = new BigDecimal(raw);
        NumberFormat formatter = NumberFormat.getNumberInstance(Locale.US);
        formatter.setMaximumFractionDigits(Math.max(0, amount.scale()));
        formatter.setMinimumFractionDigits(Math.max(0, amount.scale()));
        walletAmount.setText(getString(R.string.home_balance_format, formatter.format(amount)));
    }

    /**
     * The user object, user.balance and lottery_types are required, and a missing one throws
     * JSONException; notices, ads and mobile_version are optional.
     */
    private void processJson(String response) throws JSONException {

        JSONObject joMain = new JSONObject(response);
        JSONObject joUser = joMain.getJSONObject("user");
        JSONArray jaLotteryTypes = joMain.getJSONArray("lottery_types");

        String balance = joUser.getString("balance");
        showBalance(balance);

        JSONArray notices = joMain.optJSONArray("notices");
        ArrayList<String> notices_arr = new ArrayList<>();
        if (notices != null) {
            for (int i = 0; i < notices.length(); i++) {
                // optString gives "" for a missing content field, so blank and missing notices are
                // both skipped.
                String value = notices.getJSONObject(i).optString("content").trim();
                if (!value.isEmpty()) {
                    notices_arr.add(value);
                }
            }
        }

        // Notices are joined into one marquee line; when none remain, the text is empty and the
        // container is hidden.
        notice.setText(TextUtils.join("     •     ", notices_arr));
        v.findViewById(R.id.home_notice_container).setVisibility(notices_arr.isEmpty() ? View.GONE : View.VISIBLE);

        ads.clear();
        JSONArray banners = joMain.optJSONArray("ads");
        if (banners != null) {
            for (int i = 0; i < banners.length(); i++) {
                String url = banners.getJSONObject(i).optString("url").trim();
                if (!url.isEmpty()) {
                    ads.add(url);
                }
            }
        }
        // The index is reset to the first ad because the list was just replaced, and the old index
        // could point past its end.
        adIndex = 0;
        adAdapter.notifyDataSetChanged();
        v.findViewById(R.id.home_ads_section).setVisibility(ads.isEmpty() ? View.GONE : View.VISIBLE);

        for (int i = 0; i < jaLotteryTypes.length(); i++) {

            JSONObject lotteryType = jaLotteryTypes.getJSONObject(i);
            int id = lotteryType.getInt("id");
            int coe = lotteryType.getInt("coefficient");

            // A lottery type counts as open only when its value is exactly 1.
            boolean open = lotteryType.getInt("open") == 1;
            LotteryType lt = new LotteryType(id, lotteryType.getString("type"), coe, open);

            // Only ids 2 and 3 are stored and shown; other entries are parsed, which still
            // validates their fields, and then ignored.
            if (id == 2) {
                MM2D = lt;
                rate2d.setText(getString(R.string.home_rate_format, coe));
            } else if (id == 3) {
                MM3D = lt;
                rate3d.setText(getString(R.string.home_rate_format, coe));
            }
        }
        JSONObject mobileVersionObj = joMain.optJSONObject("mobile_version");
        if (mobileVersionObj != null) {
            Route.SHARE_APP = Route.STORAGE_DIR + "/" + mobileVersionObj.getString("url");
            // The prompt appears only when the server's version_code is greater than the app's, no
            // prompt has been shown yet, and the fragment is resumed so that requireActivity can
            // host the dialog.
            if (MainActivity.VERSION_CODE < mobileVersionObj.getInt("version_code") && !updatePromptShown && isResumed()) {
                updatePromptShown = true;
                confirmUpdate();
            }
        }

    }


    public void confirmUpdate() {
        // Confirming opens CheckUpdateActivity.
        new MyDialog(requireActivity(), "Update Version!", "Do you want to update the app now?", () -> {
            startActivity(new Intent(requireActivity(), CheckUpdateActivity.class));
        }).showMyDialog();

    }

    @Override
    public void onDestroyView() {
        // Invalidates any in-flight request, and removeCallbacksAndMessages(null) drops both the
        // rotation and the timeout; v is nulled last so that callbacks already queued see a
        // destroyed view.
        requestGeneration++;
        handler.removeCallbacksAndMessages(null);
        shimmerContainer.hideShimmer();
        adRecycler.setAdapter(null);
        ads.clear();
        v = null;
        super.onDestroyView();
    }
}
