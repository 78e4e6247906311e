/*
 * Shows the wallet screen. On creation it asks Auth for the current user and fills in name, phone,
 * balance and avatar, or turns the balance text into a login link if the request fails. The
 * top-up, withdraw and history cards open their screens when the saved "auth" flag is true and the
 * login screen otherwise. The two guide texts open a web view on a guide URL. Both Auth outcomes
 * post their view updates to the main executor and stop the wallet shimmer.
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.welsavo.dimension.LoginActivity;
import com.welsavo.dimension.R;
import com.welsavo.dimension.TopUpActivity;
import com.welsavo.dimension.WalletHistoryActivity;
import com.welsavo.dimension.WebViewActivity;
import com.welsavo.dimension.WithdrawActivity;
import com.welsavo.dimension.app.AppUtils;
import com.welsavo.dimension.app.Auth;
import com.welsavo.dimension.models.User;
import com.welsavo.dimension.route.Route;

import java.util.concurrent.Executor;

public class FragmentPocket extends Fragment {
    View v;
    TextView tv_name, tv_phone, tv_balance, tv_guide_top_up, tv_guide_withdraw, my_balance;
    ShimmerFrameLayout wallet_shimmer;
    ImageView iv_profile;
    CardView card_wallet_history, card_topup, card_withdraw;
    Executor postExecutor;
    SharedPreferences sharedPreferences;
    /**
     * Taken from preferences when the view is created and separate from the Auth result, so the
     * card gates follow the saved flag even when the Auth request fails.
     */
    boolean auth;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Created before setUpView because the Auth callbacks post through it.
        postExecutor = ContextCompat.getMainExecutor(requireActivity());
        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.fragment_pocket, container, false);
        sharedPreferences = requireActivity().getSharedPreferences("GeneralData", Context.MODE_PRIVATE);
        auth = sharedPreferences.getBoolean("auth", false);

        setUpView();
        return v;
    }

    private void setUpView() {
        //  find views
        tv_name = v.findViewById(R.id.tv_name);
        tv_phone = v.findViewById(R.id.tv_phone);
        tv_balance = v.findViewById(R.id.tv_balance);
        tv_guide_top_up = v.findViewById(R.id.tv_guide_top_up);
        tv_guide_withdraw = v.findViewById(R.id.tv_guide_withdraw);
        iv_profile = v.findViewById(R.id.iv_profileImage);
        my_balance = v.findViewById(R.id.my_balance);
        wallet_shimmer = v.findViewById(R.id.wallet_shimmer);
        card_topup = v.findViewById(R.id.card_topup);
        card_withdraw = v.findViewById(R.id.card_withdraw);
        card_wallet_history = v.findViewById(R.id.card_wallet_history);
        //  initialize views
        new Auth(requireActivity(), new Auth.Callback() {
            @Override
            public void onSuccess(User user) {
                Log.e("user", Route.Root_DIR + "/" + user.getAvatarUrl());
                postExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        tv_name.setText(user.getName());
                        tv_phone.setText(user.getPhone());
                        // The balance is shown as the user's value followed by " MMK", so 5000
                        // becomes "5000 MMK". my_balance is revealed only on success.
                        tv_balance.setText(user.getBalance() + " MMK");
                        my_balance.setVisibility(View.VISIBLE);
                        // The avatar URL joins Route.Root_DIR, a slash and the user's avatar path,
                        // the same form logged above.
                        AppUtils.setPhotoFromRealUrl(iv_profile, Route.Root_DIR + "/" + user.getAvatarUrl());
                        wallet_shimmer.hideShimmer();
                    }
                });
            }

            @Override
            public void onFail() {
                postExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        wallet_shimmer.hideShimmer();
                        // On failure the balance text itself becomes a login link that opens
                        // LoginActivity.
                        tv_balance.setText("Login");
                        tv_balance.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                startActivity(new Intent(requireActivity(), LoginActivity.class));
                            }
                        });
                    }
                });
            }
        });
        //  register listener
        card_wallet_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // These gates use the preference flag, not the Auth callback result.
                if (auth) {
                    startActivity(new Intent(requireActivity(), WalletHistoryActivity.class));
                } else {
                    startActivity(new Intent(requireActivity(), LoginActivity.class));
                }
            }
        });

        card_topup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (auth) {
                    startActivity(new Intent(requireActivity(), TopUpActivity.class));
                } else {
                    startActivity(new Intent(requireActivity(), LoginActivity.class));
                }
            }
        });

        card_withdraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (auth) {
                    startActivity(new Intent(requireActivity(), WithdrawActivity.class));
                } else {
                    startActivity(new Intent(requireActivity(), LoginActivity.class));
                }
            }
        });

        tv_guide_top_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The guide links open for every user; the web view gets its address in the "url"
                // extra.
                Intent intent = new Intent(requireActivity(), WebViewActivity.class);
                intent.putExtra("url", Route.GUIDE_TOP_UP);
                startActivity(intent);
            }
        });

        tv_guide_withdraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(requireActivity(), WebViewActivity.class);
                intent.putExtra("url", Route.GUIDE_WITHDRAW);
                startActivity(intent);
            }
        });

    }
}
