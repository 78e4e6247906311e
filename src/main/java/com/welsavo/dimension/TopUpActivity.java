/*
 * Lets a signed-in user request a balance top-up in three steps: load the bank list into the
 * recycler, fetch the chosen bank's payment account, then post the amount with the last six digits
 * of the user's bank transaction. Each network call runs MyHttp on a new background thread and
 * posts its view changes through the main-thread executor. The card, progress bar and recycler are
 * swapped between states: hidden while a request runs, bank list after loading, payment details
 * after a pick. payment_method_id is written by the bank pick and read by the submit, so a bank
 * must be picked and its answer parsed before a top-up can be posted.
 */
package com.welsavo.dimension;

import android.content.ClipData;
import android.content.ClipboardManager;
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
import org.json.JSONException;
import org.json.JSONObject;

public class TopUpActivity extends AppCompatActivity {
    //app bar
    boolean auth = false;
    int balance;
    String avatar_url;
    Executor postExecutor;
    String jwt;
    /**
     * Filled from the "id" of the payment-method response; stays null until one parses, and the
     * submit handler refuses to post while it is null.
     */
    String payment_method_id = null;
    SharedPreferences sharedPreferences;
    TextView tv_point, tv_app_bar_title, tv_app_bar_subtitle;
    TextView tv_login;
    LinearLayout point_container;
    ImageView iv_profile,iv_back;

    //main content
    RecyclerView recycler;
    /**
     * Shared by reference with the adapter, so processJson clears and refills this same list
     * rather than replacing it.
     */
    ArrayList<Bank> banks = new ArrayList<>();
    EditText et_amount, et_bank_trx;
    TextView tv_error, tv_bank, tv_account_name, tv_account_phone;
    ProgressBar pb;
    CardView card_main;
    Button bt_request;
    BankingAdapter adapter;
    /**
     * Set as soon as a bank is tapped, before its payment method has come back; the submit handler
     * checks it first.
     */
    Bank selectedBank = null;
    ImageView iv_bank;
    LinearLayout payment_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_top_up);
        // Main-thread executor that every HTTP callback uses for its view changes, since views may
        // only be touched on that thread.
        postExecutor = ContextCompat.getMainExecutor(this);
        sharedPreferences = getSharedPreferences("GeneralData", MODE_PRIVATE);
        auth = sharedPreferences.getBoolean("auth", false);
        balance = sharedPreferences.getInt("point", 0);
        avatar_url = sharedPreferences.getString("avatar_url", null);
        jwt = sharedPreferences.getString("_token", null);
        // The runnable in onSuccess is queued on the main thread, so it runs only after onCreate
        // returns and setUpAppBar has assigned tv_point and iv_profile; it overwrites the cached
        // avatar with the server's user.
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
        setupView();
    }

    private void setupView() {
        recycler = findViewById(R.id.recycler);
        et_amount = findViewById(R.id.et_amount);
        et_bank_trx = findViewById(R.id.et_bank_trx);
        tv_error = findViewById(R.id.tv_error);
        bt_request = findViewById(R.id.bt_request);
        pb = findViewById(R.id.pb);
        card_main = findViewById(R.id.card_main);
        payment_layout = findViewById(R.id.payment_layout);
        iv_bank = findViewById(R.id.iv_bank);
        tv_bank = findViewById(R.id.tv_bank);
        tv_account_name = findViewById(R.id.tv_account_name);
        tv_account_phone = findViewById(R.id.tv_account_phone);
        // The card stays hidden until processJson has parsed the whole bank list.
        card_main.setVisibility(View.GONE);

        LinearLayoutManager lm = new LinearLayoutManager(this);
        recycler.setLayoutManager(lm);
        // A tap hides the card and fetches that bank's payment method; the select hint is hidden
        // at once, whatever the fetch returns.
        adapter = new BankingAdapter(this, banks, new BankingAdapter.Callback() {
            @Override
            public void onSelected(Bank bank) {
                selectedBank = bank;
                requestPaymentMethod(bank);
                findViewById(R.id.bank_select_info).setVisibility(View.GONE);
            }
        });
        recycler.setAdapter(adapter);

        // Whether it succeeds or fails, fetchBanks hides the progress bar; only success shows the
        // card.
        fetchBanks();
        bt_request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the previous message so only the first failing check below is shown.
                tv_error.setText("");
                if(selectedBank==null){
                    tv_error.setText(R.string.please_select_a_bank);
                    return;
                }
                // Checks run in order: bank, amount present, amount parses, amount at least 100,
                // transaction id present, six characters, payment method known. For example "250"
                // with "123456" passes, while "99" stops at the minimum.
                if(!TextUtils.isEmpty(et_amount.getText().toString())){
                    int amount=-1;
                    try {
                          amount=Integer.parseInt(et_amount.getText().toString());
                    }catch (NumberFormatException e){
                        et_amount.setText("");
                        tv_error.setText(R.string.please_enter_the_amount);
                        return;
                    }
                    if(amount<100) {
                        tv_error.setText(R.string.the_amount_cannot_be_less_than_100);
                        return;
                    }
                    if(!TextUtils.isEmpty(et_bank_trx.getText().toString())){
                            String trx_id = et_bank_trx.getText().toString();
                            // Only the length is checked here: "12345" is rejected and "123456"
                            // accepted.
                            if(trx_id.length()!=6){
                                tv_error.setText(R.string.the_number_must_be_6_digits);
                                return;
                            }
                            if(payment_method_id==null){
                                tv_error.setText("Error");
                                return;
                            }
                        // The amount is sent as the parsed int turned back into text, so "0250"
                        // goes out as "250".
                        confirm(""+amount,trx_id);
                    }else{
                        tv_error.setText(R.string.enter_last_6_digit_of_bank_transaction_id);
                    }
                }
                else{
                    tv_error.setText(R.string.please_enter_the_amount);
                }
            }
        });

        tv_account_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the payment account text shown for the selected bank, so it can be pasted
                // into a banking app.
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText(getString(R.string.app_name),tv_account_phone.getText().toString());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getApplicationContext(),"Copied",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Posts the top-up request. Any response body closes the activity. On error the card comes
     * back with the error, so the request can be mended and sent again.
     */
    private void confirm(String amount, String trx_id) {
        // Hiding the card removes the request button while the post is in flight, so it cannot be
        // sent twice.
        pb.setVisibility(View.VISIBLE);
        card_main.setVisibility(View.GONE);
        //payment_method_id amount  bank_transaction_id
        new Thread(()->{
            // Fields and headers are chained onto the request before runTask, which is called on
            // this background thread.
            MyHttp myHttp = new MyHttp(MyHttp.RequestMethod.POST, new MyHttp.Response() {
                @Override
                public void onResponse(String response) {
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
                    Log.e("Topup error ", msg);
                    postExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            pb.setVisibility(View.GONE);
                            card_main.setVisibility(View.VISIBLE);
                            tv_error.setText(msg);
                        }
                    });
                }
            }).url(Route.TOP_UP)
                    .field("payment_method_id",payment_method_id)
                    .field("amount",amount)
                    .field("bank_transaction_id",trx_id)
                    .header("accept", "application/json")
                    .header("Authorization", "Bearer " + jwt);
            myHttp.runTask();
        }).start();
    }

    private void fetchBanks() {
        new Thread(() -> {
            MyHttp myHttp = new MyHttp(MyHttp.RequestMethod.GET, new MyHttp.Response() {
                @Override
                public void onResponse(String response) {
                    Log.e("res", response);
                    postExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // Parsing runs here on the main thread because it updates the adapter
                            // and the card.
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
                            // On failure only the progress bar goes away; the card stays hidden
                            // and the list is not shown.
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
     * Expects a top-level JSON array of objects with id, bank and icon_url. The card is shown
     * only when the whole array parses without an exception.
     */
    private void processJson(String response) {
        // If parsing throws partway, the list keeps the items added so far, but the adapter is not
        // notified.
        banks.clear();
        try {
            // For example [{"id":1,"bank":"A","icon_url":"a.png"}] yields one Bank with id 1; a
            // missing key throws and ends the loop.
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
        } catch (Exception e) {
            // Any exception, including a body that is not an array, shows a toast and leaves the
            // card hidden.
            Toast.makeText(getApplicationContext(), "Error: " + e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    private void requestPaymentMethod(Bank bank) {
        // The card is hidden while the payment method loads, and shown again only when a response
        // arrives.
        card_main.setVisibility(View.GONE);
        pb.setVisibility(View.VISIBLE);
        new Thread(() -> {
            MyHttp myHttp = new MyHttp(MyHttp.RequestMethod.GET, new MyHttp.Response() {
                @Override
                public void onResponse(String response) {
                    Log.e("res", response);
                    postExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            pb.setVisibility(View.GONE);
                            // On any response the list is replaced by the payment section showing
                            // the bank's icon and name, before the body is parsed.
                            recycler.setVisibility(View.GONE);
                            card_main.setVisibility(View.VISIBLE);
                            findViewById(R.id.input_container).setVisibility(View.VISIBLE);
                            bt_request.setVisibility(View.VISIBLE);
                            payment_layout.setVisibility(View.VISIBLE);
                            AppUtils.setPhotoFromRealUrl(iv_bank, Route.Root_DIR + "/" + bank.getIcon_url());
                            tv_bank.setText(bank.getBank());
                            try {
                                // Expects an object with id, method and account_name; if parsing
                                // fails, payment_method_id keeps whatever it held before.
                                JSONObject jo = new JSONObject(response);
                                payment_method_id = jo.getString("id");
                                String method = jo.getString("method");
                                String account_name = jo.getString("account_name");
                                tv_account_name.setText(account_name);
                                // The method text goes into the phone field, which is the text
                                // copied to the clipboard on tap.
                                tv_account_phone.setText(method);

                            } catch (JSONException e) {
                                Log.e("JSON error", e.toString());
                            }
                        }
                    });
                }

                @Override
                public void onError(String msg) {
                    Log.e("payment Err", msg);
                    postExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // On failure the card stays hidden and selectedBank remains set; only
                            // the progress bar is cleared.
                            pb.setVisibility(View.GONE);
                        }
                    });

                }
            }).url(Route.PAYMENT_METHOD + "?banking_id=" + bank.getId())
                    .header("accept", "application/json")
                    .header("Authorization", "Bearer " + jwt);
            myHttp.runTask();
        }).start();
    }

    private void setUpAppBar() {
        tv_app_bar_title = findViewById(R.id.tv_title_ab);
        tv_app_bar_subtitle = findViewById(R.id.tv_subtitle_ab);
        tv_login = findViewById(R.id.tv_login);
        point_container = findViewById(R.id.point_container);
        tv_point = findViewById(R.id.tv_point);
        iv_profile = findViewById(R.id.iv_profileAppbar);
        iv_back = findViewById(R.id.iv_back);
        tv_app_bar_title.setText(R.string.top_up);
        tv_app_bar_subtitle.setText("Request");
        iv_back.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // auth is read once in onCreate, so signing in from LoginActivity does not change this bar
        // until the activity is created again.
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
                    // Opens the profile editor when signed in, or the login screen otherwise.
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
            public void onClick(View view) {
                // When signed in, a tap on the balance opens another TopUpActivity on top of this
                // one.
                if (auth) {
                    startActivity(new Intent(getApplicationContext(), TopUpActivity.class));
                } else {
                    startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                }
            }
        });

    }
}
