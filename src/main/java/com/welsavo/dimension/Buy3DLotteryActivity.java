/*
 * Lets a user pick three-digit numbers for one draw and hand the chosen set and a stake to
 * ConfirmActivity. onCreate loads cached login data, then setupView builds the number grid, the
 * quick-pick dialog and the buttons, and starts fetchNum. fetchNum's background request ends in
 * processJson, which fills the shared numbers list on the main thread. The R toggle, the
 * quick-pick dialog and the clear button all change the selected flags on that same list and
 * refresh the grid adapter. setUpAppBar fills the header with draw and close dates and login
 * state, and Auth later replaces the cached balance and avatar with server values.
 */
package com.welsavo.dimension;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welsavo.dimension.adapters.NumberAdapter;
import com.welsavo.dimension.adapters.PhaseNumberSelectAdapter;
import com.welsavo.dimension.adapters.PickUpNumberAdapter;
import com.welsavo.dimension.app.AppUtils;
import com.welsavo.dimension.app.Auth;
import com.welsavo.dimension.app.MyHttp;
import com.welsavo.dimension.models.LotteryNumber;
import com.welsavo.dimension.models.PhraseNum;
import com.welsavo.dimension.models.PickUpNum;
import com.welsavo.dimension.models.User;
import com.welsavo.dimension.route.Route;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Buy3DLotteryActivity extends AppCompatActivity {

    TextView tv_first_pick_up,tv_clear,tv_buy_lottery,tv_close_hour;
    TextView tv_app_bar_title,tv_app_bar_subtitle,tv_login,tv_point,tv_r;
    EditText et_amount;
    RecyclerView recycler;
    ProgressBar pb;
    ImageView iv_back,iv_profile;
    LinearLayout point_container;
    NumberAdapter adapter;
    PickUpNumberAdapter triAdapter;
    PhaseNumberSelectAdapter phraseAdapter;
    AlertDialog ad;
    String avatar_url,jwt;
    /**
     * Cached login flag read in onCreate; it decides whether the header shows the balance or a
     * login link, and where taps on the profile and point views lead.
     */
    boolean auth = false;
    Executor postExecutor;
    int balance, lottery_type_id, clock_id;
    /**
     * Single list shared by the grid adapter, the selection helpers and the buy handler;
     * processJson clears and refills it, so it stays empty until a fetch succeeds.
     */
    ArrayList<LotteryNumber> numbers = new ArrayList<>();
    ArrayList<PhraseNum> phraseNumbers = new ArrayList<>();
    ArrayList<PickUpNum> triNumbers = new ArrayList<>();
    /**
     * Mirrors the R button's toggle state; cleanSelector resets it to false along with the button
     * style.
     */
    boolean numR = false;
    SharedPreferences sharedPreferences;
    /**
     * Indexed by Calendar.MONTH, which runs from 0 for January to 11 for December.
     */
    String[] months = new String[]{"Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy2_dlottery);
        postExecutor = ContextCompat.getMainExecutor(this);
        // Cached values from the GeneralData preferences give the header a balance and avatar to
        // show before Auth answers.
        sharedPreferences = getSharedPreferences("GeneralData",MODE_PRIVATE);
        auth = sharedPreferences.getBoolean("auth", false);
        balance = sharedPreferences.getInt("point", 0);
        avatar_url = sharedPreferences.getString("avatar_url", null);
        jwt = sharedPreferences.getString("_token", null);
        // These two ids go into the numbers request query and are passed on to ConfirmActivity
        // with the purchase.
        lottery_type_id = 3;
        clock_id = 5;
        // setupView must run before setUpAppBar, because setUpAppBar writes to tv_close_hour,
        // which setupView looks up.
        setupView();

        new Auth(this, new Auth.Callback() {
            @Override
            public void onSuccess(User user) {
                Log.e("user",Route.Root_DIR+"/"+user.getAvatarUrl());
                // Posting to the main executor keeps view updates on the main thread, and because
                // onCreate is running there, the posted task cannot run before setUpAppBar has
                // looked up tv_point and iv_profile.
                postExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        tv_point.setText(user.getBalance() + " ");
                        // Replaces the balance read from preferences with the server value; the
                        // stored preference itself is not updated here.
                        balance = user.getBalance();
                        AppUtils.setPhotoFromRealUrl(iv_profile,Route.Root_DIR+"/"+user.getAvatarUrl());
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
        tv_first_pick_up = findViewById(R.id.tv_first_pick_up);
        tv_clear = findViewById(R.id.tv_clear);
        tv_buy_lottery = findViewById(R.id.tv_buy_lottery);
        tv_r = findViewById(R.id.tv_r);
        et_amount = findViewById(R.id.et_amount);
        recycler = findViewById(R.id.recycler);
        pb = findViewById(R.id.pb);
        tv_close_hour = findViewById(R.id.tv_close_hour);
        // Must run before the clear button can be used, because cleanSelector refreshes the two
        // adapters created there.
        createPickUpDialog();

        // Five columns for the main number grid.
        GridLayoutManager gm = new GridLayoutManager(this,5);
        recycler.setLayoutManager(gm);
        adapter = new NumberAdapter(this, numbers, new NumberAdapter.Callback() {
            @Override
            public void onSelected(LotteryNumber number) {
            }
            @Override
            public void onCancel(LotteryNumber number) {
            }
        });
        recycler.setAdapter(adapter);
        // Called after the adapter is attached, since processJson notifies that adapter once the
        // list is filled.
        fetchNum();

        tv_r.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the toggle and its styling, then applies the new state to the permutations
                // of every currently selected number.
                if(numR){
                    numR = false;
                    tv_r.setBackground(getDrawable(R.drawable.bg_white_border));
                    tv_r.setTextColor(Color.parseColor("#ffffff"));
                }else{
                    numR = true;
                    tv_r.setBackground(getDrawable(R.drawable.bg_selected_green));
                    tv_r.setTextColor(Color.parseColor("#333333"));
                }
                roundSelection(numR);
            }
        });

        tv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cleanSelector();
            }
        });

        tv_first_pick_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ad.show();
            }
        });

        tv_buy_lottery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty list means numbers have not loaded yet. The check below covers the
                // case where numbers loaded but none are selected.
                if (numbers.isEmpty()){
                    Toast.makeText(getApplicationContext(),"ထီဂဏန်းရွေးချယ်ပါ",Toast.LENGTH_SHORT).show();
                }else{
                    // An empty field leaves the stake at 0, which the minimum check below then
                    // rejects.
                    int fix_amount = 0;
                    if (!TextUtils.isEmpty(et_amount.getText().toString())){
                        fix_amount = Integer.parseInt(et_amount.getText().toString());
                    }
                    // Stakes under 100 are refused with a toast and nothing is sent.
                    if(fix_amount <100) {
                        Toast.makeText(Buy3DLotteryActivity.this, "ငွေပမာဏသည် 100 ထက်နည်း၍ မရပါ", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    JSONArray ja = new JSONArray();
                    for (LotteryNumber num : numbers){
                        if (num.isSelected()){
                            JSONObject jo = new JSONObject();
                            try {
                                jo.accumulate("id",num.getId());
                                jo.accumulate("number",num.getNumber());
                                // Remaining room for this number; for example, sell 500 and demand
                                // 120 give 380.
                                jo.accumulate("allowed_amount",num.getSell() - num.getDemand());
                                jo.accumulate("hot_number",false);
                                jo.accumulate("hot_pairing",false);

                                ja.put(jo);
                            } catch (JSONException e) {
                                throw new RuntimeException(e);
                            }
                        }
                    }
                    // Shows the same message as the empty-list case when numbers are loaded but
                    // none is selected.
                    if(ja.length() == 0){
                        Toast.makeText(getApplicationContext(),"ထီဂဏန်းရွေးချယ်ပါ",Toast.LENGTH_SHORT).show();
                        return;
                   }
                    // ConfirmActivity receives the stake, both ids, and the selected numbers
                    // serialized as one JSON array string.
                    Intent intent = new Intent(Buy3DLotteryActivity.this, ConfirmActivity.class);
                    intent.putExtra("fix_amount",fix_amount);
                    intent.putExtra("lottery_type_id",lottery_type_id);
                    intent.putExtra("clock_id",clock_id);
                    intent.putExtra("numberJSON",ja.toString());
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Clears every selection source (the main grid, the R toggle and both quick-pick lists) and
     * refreshes each adapter so the screen matches.
     */
    private void cleanSelector(){
        for (LotteryNumber num : numbers){
            num.setSelected(false);
        }
        numR = false;
        tv_r.setBackground(getDrawable(R.drawable.bg_white_border));
        tv_r.setTextColor(Color.parseColor("#ffffff"));
        adapter.notifyDataSetChanged();

        for (int i=0; i<triNumbers.size(); i++){
            triNumbers.get(i).setSelected(false);
        }
        triAdapter.notifyDataSetChanged();

        for (int i=0; i<phraseNumbers.size(); i++){
            phraseNumbers.get(i).setSelected(false);
        }
        phraseAdapter.notifyDataSetChanged();

    }

    /**
     * Fills the two quick-pick lists and builds the dialog that tv_first_pick_up shows; the dialog
     * is created once and reused on every tap.
     */
    private void createPickUpDialog(){

        for (int i=0; i<=9; i++){
            // Builds a triple of one digit, e.g. i = 4 gives "444", covering "000" through "999".
            triNumbers.add(new PickUpNum(""+i+i+i,false));
        }

        // Ten ranges of 100 numbers each; the order matters because onSelected derives the range
        // from the tapped item's position.
        phraseNumbers.add(new PhraseNum("000-099",100,false));
        phraseNumbers.add(new PhraseNum("100-199",100,false));
        phraseNumbers.add(new PhraseNum("200-299",100,false));
        phraseNumbers.add(new PhraseNum("300-399",100,false));
        phraseNumbers.add(new PhraseNum("400-499",100,false));
        phraseNumbers.add(new PhraseNum("500-599",100,false));
        phraseNumbers.add(new PhraseNum("600-699",100,false));
        phraseNumbers.add(new PhraseNum("700-799",100,false));
        phraseNumbers.add(new PhraseNum("800-899",100,false));
        phraseNumbers.add(new PhraseNum("900-999",100,false));

        View v = getLayoutInflater().inflate(R.layout.dialog_quick_pick_up_3d,null);
        RecyclerView recyclerTri = v.findViewById(R.id.recyclerTri);
        RecyclerView recyclerPhrase = v.findViewById(R.id.recyclerPhrase);
        ImageView iv_close_dialog = v.findViewById(R.id.iv_close_dialog);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(v);
        ad = builder.create();
        // A transparent window background leaves only the inflated layout's own drawing visible.
        ad.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        iv_close_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ad.dismiss();
            }
        });

        GridLayoutManager gmTri = new GridLayoutManager(this,4);
        GridLayoutManager gmPhrase = new GridLayoutManager(this,4);
        recyclerTri.setLayoutManager(gmTri);
        recyclerPhrase.setLayoutManager(gmPhrase);

        // Tapping a triple only ever selects its match in the main grid and never clears it.
        triAdapter = new PickUpNumberAdapter(this, triNumbers, new PickUpNumberAdapter.Callback() {
            @Override
            public void onSelected(PickUpNum pNum) {
                LotteryNumber lNumber = searchNumber(pNum.getNumber());
                // numbers may not be loaded yet
                if (lNumber != null && !lNumber.isDisable()) {
                    lNumber.setSelected(true);
                }
                adapter.notifyDataSetChanged();
            }
        });
        recyclerTri.setAdapter(triAdapter);

        phraseAdapter = new PhaseNumberSelectAdapter(this, phraseNumbers, new PhaseNumberSelectAdapter.Callback() {
            @Override
            public void onSelected(PhraseNum pNum,int position) {
                for (LotteryNumber num : numbers){
                    // With getPhrase() at 100 and position 3, startIndex is 300 and endIndex 400,
                    // so the strings "300" to "399" are compared against each grid number.
                    int startIndex = pNum.getPhrase() * position;
                    int endIndex = pNum.getPhrase() + startIndex;
                    for (int i= startIndex ; i<endIndex; i++){
                        String number;
                        // Zero-pads to three digits so the string can equal a three-digit number
                        // string, e.g. 7 becomes "007" and 42 becomes "042".
                        if (i <= 9) {
                            number = "00"+i;
                        }
                        else if (i <= 99) {
                            number = "0"+i;
                        } else {
                            number = ""+i;
                        }
                        if (number.equals(num.getNumber())) {
                            if (!num.isDisable()){
                                // Copies the range item's own state, so the same callback selects
                                // or clears a whole range; disabled numbers keep their state.
                                num.setSelected(pNum.isSelected());
                            }
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
        recyclerPhrase.setAdapter(phraseAdapter);
    }

    private boolean isEven(String num){
        int number = Integer.parseInt(num);
        return number % 2 ==0;
    }
    /**
     * Applies the given state to every permutation of each number that is selected when the loop
     * reaches it. Each rotation yields one ordering and its reverse, so "123" gives 123 and 321,
     * then 231 and 132, then 312 and 213: all six. With false, rotation 0 clears the number itself
     * as well.
     */
    private void roundSelection(boolean selected){
        for (LotteryNumber num : numbers){
            if (num.isSelected()) {
                String number = num.getNumber();
                String[] digits = {number.charAt(0)+"", number.charAt(1)+"", number.charAt(2)+""};

                for (int rotation = 0; rotation < 3; rotation++) {
                    int i = rotation % 3;
                    int j = (rotation + 1) % 3;
                    int k = (rotation + 2) % 3;

                    String roundNumber = digits[i] + digits[j] + digits[k];
                    LotteryNumber reverseLottery = searchNumber(roundNumber);
                    if (reverseLottery != null && !reverseLottery.isDisable()) {
                        reverseLottery.setSelected(selected);
                    }

                    roundNumber = digits[k] + digits[j] + digits[i];
                    reverseLottery = searchNumber(roundNumber);
                    if (reverseLottery != null && !reverseLottery.isDisable()) {
                        reverseLottery.setSelected(selected);
                    }
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Linear scan returning the first number with an equal string, or null when none matches,
     * which includes the case where the list has not loaded yet.
     */
    private LotteryNumber searchNumber(String number){
        LotteryNumber result = null;
        for (LotteryNumber n : numbers){
            if (n.getNumber().equals(number)){
                result = n;
                break;
            }
        }
        return result;
    }

    /**
     * Shows the progress bar, runs the request on a new thread, and posts both outcomes back to
     * the main executor, where the bar is hidden; a failure is only logged. With the ids set in
     * onCreate, the query is ?lottery_type_id=3&clock_id=5.
     */
    private void fetchNum(){
        pb.setVisibility(View.VISIBLE);
        new Thread(()->{
            MyHttp myHttp = new MyHttp(MyHttp.RequestMethod.GET, new MyHttp.Response() {
                @Override
                public void onResponse(String response) {
                    Log.e("res",response);
                    postExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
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
                            pb.setVisibility(View.GONE);
                            Log.e("Res err",msg);
                        }
                    });
                }
            }).url(Route.NUMBERS+"?lottery_type_id="+ lottery_type_id+"&clock_id="+clock_id)
                    .header("accept","application/json");
            myHttp.runTask();
        }).start();
    }

    private void processJson(String response) {
        // Clearing first makes a refetch replace the list rather than append to it. If parsing
        // fails, the list is left empty and the error is shown.
        numbers.clear();
        try {
            // Expects an object holding a "numbers" array whose entries carry integer id,
            // clock_id, sell, demand and disable plus a string number; any missing or mistyped
            // field sends the whole parse to the catch.
            JSONArray ja = new JSONObject(response).getJSONArray("numbers");
            for (int i=0; i< ja.length(); i++){
                JSONObject jo = ja.getJSONObject(i);
                int id = jo.getInt("id");
                // This local shadows the field, so each number records the clock_id from the
                // response rather than the activity's own value.
                int clock_id = jo.getInt("clock_id");
                String number = jo.getString("number");
                int sell = jo.getInt("sell");
                int demand = jo.getInt("demand");
                boolean disable = jo.getInt("disable") == 1;
                int sellProgress = 0;
                // Disabled numbers show as fully sold, and a number whose demand has reached its
                // sell value is also marked disabled. Otherwise progress is a whole percentage;
                // for example, demand 30 of sell 120 gives 3000 / 120 = 25.
                if (disable){
                    sellProgress = 100;
                }else if(demand>= sell){
                    sellProgress = 100;
                    disable = true;
                }else{
                    sellProgress = (demand * 100) / sell;
                }

                LotteryNumber num = new LotteryNumber(id,clock_id,lottery_type_id,number,sell,demand,sellProgress,disable);
                numbers.add(num);
            }
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            numbers.clear();
            adapter.notifyDataSetChanged();
            Toast.makeText(getApplicationContext(), "Error: " + e.toString(), Toast.LENGTH_SHORT).show();
        }

    }

    private void setUpAppBar() {
        tv_app_bar_title = findViewById(R.id.tv_title_ab);
        tv_app_bar_subtitle = findViewById(R.id.tv_subtitle_ab);
        tv_login = findViewById(R.id.tv_login);
        point_container = findViewById(R.id.point_container);
        tv_point = findViewById(R.id.tv_point);
        iv_profile = findViewById(R.id.iv_profileAppbar);
        iv_back = findViewById(R.id.iv_back);

        // Dates are computed in the Asia/Yangon time zone, not the device's zone.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Yangon"));
        calendar.setTimeInMillis(System.currentTimeMillis());

        int today = calendar.get(Calendar.DAY_OF_MONTH);
        int current_month = calendar.get(Calendar.MONTH);
        String second_date = months[current_month] +" 16";
        // After the 16th, the draw shown is the 1st of next month, with December (index 11)
        // wrapping to January; on or before the 16th, it is the 16th of this month. For example,
        // 20 December shows Jan 1 and 10 March shows Mar 16.
        if (today > 16) {
            int month = current_month + 1;
            if (month >= 12) {
                month = 0;
            }
            tv_app_bar_subtitle.setText("ထီထွက်ချိန် "+months[month]+ " 1 3:30 PM");
            tv_close_hour.setText("ထီပိတ်ချိန် - " + months[month] + " 1 "+ Thai3DActivity.clock3D.calculateCloseHour());
        }else {
            tv_app_bar_subtitle.setText("ထီထွက်ချိန် "+second_date+ " 3:30 PM");
            tv_close_hour.setText("ထီပိတ်ချိန် - " + second_date + " "+Thai3DActivity.clock3D.calculateCloseHour());
        }
        tv_app_bar_title.setText("MM 3D");

        iv_back.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Uses only the cached flag from onCreate; a successful Auth call updates the balance and
        // avatar but leaves this flag unchanged.
        if (auth) {
            tv_login.setVisibility(View.GONE);
            point_container.setVisibility(View.VISIBLE);
            AppUtils.setPhotoFromRealUrl(iv_profile,Route.Root_DIR + "/" + avatar_url);
        } else {
            tv_login.setVisibility(View.VISIBLE);
            point_container.setVisibility(View.GONE);
        }

        // Signed-in users go to profile editing and others to login; the point container below
        // follows the same split, with top-up for signed-in users.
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
                if (auth)
                    startActivity(new Intent(getApplicationContext(), TopUpActivity.class));
                else
                    startActivity(new Intent(getApplicationContext(), LoginActivity.class));
            }
        });
    }

}
