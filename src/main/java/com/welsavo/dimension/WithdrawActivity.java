/*
 * Lets a user pick a bank and request a withdrawal of part of their balance. onCreate loads cached
 * state from "GeneralData", starts an Auth check that refreshes the balance, and then builds the
 * app bar and the form. setupView hides the main card and fetches the bank list on a background
 * thread. processJson fills the list and reveals the card; choosing a bank hides the list and
 * shows the form. The request button checks the name, the phone number and the amount against
 * balance. confirm then posts the request with the bearer token, finishing on a response or
 * showing the error. Every network callback returns to the views through postExecutor.
 */
package com.welsavo.dimension;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welsavo.dimension.adapters.BankingAdapter;
import com.welsavo.dimension.app.AppUtils;
import com.welsavo.dimension.app.Auth;
import com.welsavo.dimension.app.MyHttp;
import com.welsavo.dimension.models.Bank;
import com.welsavo.dimension.models.User;
import com.welsavo.dimension.route.Route;

import java.util.ArrayList;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONObject;

public class WithdrawActivity extends AppCompatActivity {

    RecyclerView recycler;
    BankingAdapter adapter;
    /**
     * This single list instance is handed to the adapter, so processJson clears and refills it in
     * place rather than replacing it.
     */
    ArrayList<Bank> banks = new ArrayList<>();
    EditText et_amount, et_account_name, et_account_phone;
    Button bt_request;
    CardView card_main;
    ImageView iv_bank;

    SharedPreferences sharedPreferences;
    boolean auth = false;
    /**
     * Starts from the cached "point" value and is overwritten when Auth succeeds. It is the upper
     * limit the request button allows.
     */
    int balance;
    String avatar_url;
    String jwt;
    TextView tv_app_bar_title, tv_app_bar_subtitle, tv_point, tv_login;
    ImageView iv_profile, iv_back;
    LinearLayout point_container, banking_layout;
    ProgressBar pb;
    Executor postExecutor;
    TextView tv_bank, tv_error;
    /**
     * Stays null until the user taps a bank in the list; confirm reads its id for the "banking_id"
     * field.
     */
    Bank selectedBank = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw);
        postExecutor = ContextCompat.getMainExecutor(this);

        sharedPreferences = getSharedPreferences("GeneralData", MODE_PRIVATE);
        auth = sharedPreferences.getBoolean("auth", false);
        balance = sharedPreferences.getInt("point", 0);
        avatar_url = sharedPreferences.getString("avatar_url", null);
        jwt = sharedPreferences.getString("_token", null);

        // On success the fresh server balance replaces the cached one, both in tv_point and in
        // balance, so later amount checks use it. On failure the cached balance remains the limit.
        new Auth(WithdrawActivity.this, new Auth.Callback() {
            @Override
            public void onSuccess(User user) {
                Log.e("user", Route.Root_DIR + "/" + user.getAvatarUrl());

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

        // The app bar views are bound before the form, and the form setup starts the bank fetch.
        setUpAppBar();
        setupView();

    }

    private void setupView() {
        recycler = findViewById(R.id.recycler);
        et_amount = findViewById(R.id.et_amount);
        et_account_name = findViewById(R.id.et_account_name);
        et_account_phone = findViewById(R.id.et_account_phone);
        tv_error = findViewById(R.id.tv_error);
        bt_request = findViewById(R.id.bt_request);
        pb = findViewById(R.id.pb);
        card_main = findViewById(R.id.card_main);
        iv_bank = findViewById(R.id.iv_bank);
        tv_bank = findViewById(R.id.tv_bank);
        banking_layout = findViewById(R.id.banking_layout);
        // The card stays hidden until processJson has parsed at least the whole bank list.
        card_main.setVisibility(View.GONE);

        LinearLayoutManager lm = new LinearLayoutManager(this);
        recycler.setLayoutManager(lm);

        adapter = new BankingAdapter(this, banks, new BankingAdapter.Callback() {
            @Override
            public void onSelected(Bank bank) {
                selectedBank = bank;
                recycler.setVisibility(View.GONE);
                AppUtils.setPhotoFromRealUrl(iv_bank, Route.Root_DIR + "/" + bank.getIcon_url());
                tv_bank.setText(bank.getBank());
                iv_bank.setVisibility(View.VISIBLE);
                tv_bank.setVisibility(View.VISIBLE);
                et_amount.setVisibility(View.VISIBLE);
                et_account_name.setVisibility(View.VISIBLE);
                et_account_phone.setVisibility(View.VISIBLE);
                bt_request.setVisibility(View.VISIBLE);

                banking_layout.setVisibility(View.VISIBLE);

            }
        });
        recycler.setAdapter(adapter);

        // Called after the adapter is attached, so processJson can notify it when the list
        // arrives.
        fetchBanks();

        bt_request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the message from any earlier attempt; each failed check below sets its
                // own message and stops.
                tv_error.setText("");
                String account_name = et_account_name.getText().toString();
                if (TextUtils.isEmpty(account_name)) {
                    tv_error.setText(R.string.enter_account_name);
                    return;
                }
                String account_phone = et_account_phone.getText().toString();
                if (TextUtils.isEmpty(account_phone)) {
                    tv_error.setText(R.string.enter_account_phone_number);
                    return;
                }

                int amount;
                // Empty or non-numeric text, or a number outside the int range, throws here. The
                // field is then cleared and the user is asked for an amount.
                try {
                    amount = Integer.parseInt(et_amount.getText().toString());
                } catch (NumberFormatException e) {
                    et_amount.setText("");
                    tv_error.setText(R.string.please_enter_the_amount);
                    return;
                }
                if (amount == 0) {
                    tv_error.setText(R.string.please_enter_the_amount);
                    return;
                }

                // With a balance of 500, an amount of 600 is refused and 500 is allowed.
                if (amount > balance) {
                    tv_error.setText(R.string.insufficient_balance);
                    return;
                }


                // The amount goes on as its decimal text, e.g. 250 becomes "250".
                confirm(account_name, account_phone, amount + "");


            }
        });
    }


    private void confirm(String account_name, String account_phone, String amount) {
        // The spinner shows and the card hides while the request runs, which also hides the button
        // against repeat taps.
        pb.setVisibility(View.VISIBLE);
        card_main.setVisibility(View.GONE);

        // The request runs on a new thread so the network call stays off the main thread.
        new Thread(() -> {

            // the account phone number is sent as the "method" field
            MyHttp myHttp = new MyHttp(MyHttp.RequestMethod.POST, new MyHttp.Response() {
                @Override
                public void onResponse(String response) {
                    // Any response, whatever its body, ends the screen; only onError keeps the
                    // user here.
                    Log.e("res", response);
                    postExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            pb.setVisibility(View.GONE);
                            finish();
                        }
                    });
                }

                @Override
                public void onError(String msg) {
                    postExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            pb.setVisibility(View.GONE);
                            // The card comes back with the error text so the user can change the
                            // input and try again.
                            card_main.setVisibility(View.VISIBLE);
                            tv_error.setText(msg);
                        }
                    });

                }
            }).url(Route.WITHDRAW)
                    .field("banking_id", "" + selectedBank.getId())
                    .field("amount", amount)
                    .field("method", account_phone)
                    .field("account_name", account_name)
                    .header("accept", "application/json")
                    .header("Authorization", "Bearer " + jwt);
            // runTask is called on this background thread after the URL, fields and headers are
            // set.
            myHttp.runTask();

        }).start();

    }


    /**
     * Loads the bank list with a GET carrying the bearer token. On error only the spinner is
     * hidden, so the card stays hidden and no list is shown.
     */
    private void fetchBanks() {

        new Thread(() -> {

            MyHttp myHttp = new MyHttp(MyHttp.RequestMethod.GET, new MyHttp.Response() {
                @Override
                public void onResponse(String response) {
                    Log.e("res", response);
                    postExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            pb.setVisibility(View.GONE);
                            // Parsing runs on the main thread because it updates the adapter and
                            // the card.
                            processJson(response);
                        }
                    });
                }

                @Override
                public void onError(String msg) {
                    postExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            pb.setVisibility(View.GONE);
                        }
                    });

                }
            }).url(Route.BANKINGS)
                    .header("accept", "application/json")
                    .header("Authorization", "Bearer " + jwt);
            myHttp.runTask();

        }).start();

    }

    /**
     * The response must be a top-level JSON array of objects with "id", "bank" and "icon_url". For
     * example, [{"id":3,"bank":"X","icon_url":"b.png"}] yields one Bank(3, "X", "b.png"). If any
     * entry fails to parse, a toast shows the exception. The entries read before it stay in banks,
     * but the adapter is not notified and the card stays hidden.
     */
    private void processJson(String response) {
        banks.clear();
        try {
            JSONArray ja = new JSONArray(response);
            for (int i = 0; i < ja.length(); i++) {
                JSONObject jo = ja.getJSONObject(i);
                int id = jo.getInt("id");
                String bank = jo.getString("bank");
                String icon_url = jo.getString("icon_url");
                banks.add(new Bank(id, bank, icon_url));
            }
            adapter.notifyDataSetChanged();
            card_main.setVisibility(View.VISIBLE);

        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), "Error: " + ex.toString(), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Binds the same app bar as the web view screen, with its own title and subtitle. Taps go to
     * the profile or top-up screen when the cached flag says logged in, and to the login screen
     * otherwise.
     */
    private void setUpAppBar() {
        tv_app_bar_title = findViewById(R.id.tv_title_ab);
        tv_app_bar_subtitle = findViewById(R.id.tv_subtitle_ab);
        tv_login = findViewById(R.id.tv_login);
        point_container = findViewById(R.id.point_container);
        tv_point = findViewById(R.id.tv_point);
        iv_profile = findViewById(R.id.iv_profileAppbar);
        iv_back = findViewById(R.id.iv_back);

        tv_app_bar_title.setText(R.string.withdraw);
        tv_app_bar_subtitle.setText("Request");
        iv_back.setVisibility(View.VISIBLE);

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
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
            public void onClick(View v) {
                if (auth) {
                    startActivity(new Intent(getApplicationContext(), EditProfileActivity.class));
                } else {
                    startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                }
            }
        });
        tv_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), LoginActivity.class));
            }
        });
        point_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (auth) {
                    startActivity(new Intent(getApplicationContext(), TopUpActivity.class));
                } else {
                    startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                }
            }
        });

    }
}
