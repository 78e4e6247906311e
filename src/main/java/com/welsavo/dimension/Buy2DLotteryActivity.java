/*
 * Lets the user pick two-digit numbers for one lottery type and draw clock, then hands the picks
 * to ConfirmActivity. onCreate reads the stored login data and the two ids, then setupView builds
 * the quick-pick dialog, attaches the grid and starts a background fetch whose result is posted to
 * the main thread and parsed by processJson into the shared numbers list. Every selection path
 * (grid taps, R mode, digit rows, parity and range rows, group toggles and snake inputs) sets the
 * selected flag on those same LotteryNumber objects and then refreshes the grid. The buy button
 * reads those flags, pairs hot numbers with their reverses and sends the result as a JSON string.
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

import com.welsavo.dimension.adapters.CoupleNumberAdapter;
import com.welsavo.dimension.adapters.NumberAdapter;
import com.welsavo.dimension.adapters.PhaseNumberSelectAdapter;
import com.welsavo.dimension.adapters.PickUpNumberAdapter;
import com.welsavo.dimension.app.AppUtils;
import com.welsavo.dimension.app.Auth;
import com.welsavo.dimension.app.MyHttp;
import com.welsavo.dimension.models.Clock;
import com.welsavo.dimension.models.CoupleNum;
import com.welsavo.dimension.models.LotteryNumber;
import com.welsavo.dimension.models.PhraseNum;
import com.welsavo.dimension.models.PickUpNum;
import com.welsavo.dimension.models.User;
import com.welsavo.dimension.route.Route;

import java.util.ArrayList;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Buy2DLotteryActivity extends AppCompatActivity {
    RecyclerView recycler;
    NumberAdapter adapter;
    TextView tv_clear, tv_first_pick_up, tv_buy_lottery, tv_r, tv_god_num, tv_god_num_r, tv_power_num, tv_power_num_r;
    boolean auth = false;
    ProgressBar pb;
    /**
     * Every number row from the server, shared by the grid adapter and every selection path; the
     * selected flag on these objects is the only record of what the user has picked.
     */
    ArrayList<LotteryNumber> numbers = new ArrayList<>();
    /**
     * Starts from the stored points and is replaced by the balance returned by the user check.
     */
    int balance;
    SharedPreferences sharedPreferences;
    /**
     * When true, selecting a number in the grid also selects its reversed number; toggled by tv_r
     * and reset by cleanSelector.
     */
    boolean RMode = false;
    AlertDialog ad;
    TextView tv_title_home, tv_subtitle_home, tv_login, tv_point, tv_close_hour, tv_hot_top;
    LinearLayout point_container;
    ImageView iv_profile, iv_back;
    String avatar_url;
    String jwt;
    int lottery_type_id, clock_id;
    EditText et_amount, et_snake, et_snake_couple;
    /**
     * Each digit row holds ten entries built by createPickUpDialog; cleanSelector indexes 0 to 9
     * and relies on exactly that count.
     */
    ArrayList<PickUpNum> loopNumbers = new ArrayList<>();
    ArrayList<PickUpNum> rearNumbers = new ArrayList<>();
    ArrayList<PickUpNum> backNumbers = new ArrayList<>();
    ArrayList<CoupleNum> coupleNumbers = new ArrayList<>();
    ArrayList<PhraseNum> phraseNumbers = new ArrayList<>();
    /**
     * Fixed sets that the four group toggles select together; each R set is its base set plus
     * every member with its digits swapped, such as 07 and 70.
     */
    String[] godNumbers = {"07", "18", "24", "35", "69"};
    String[] rGodNumbers = {"07", "18", "24", "35", "69", "70", "81", "42", "53", "96"};
    String[] powerNumbers = {"05", "16", "27", "38", "49"};
    String[] rPowerNumbers = {"05", "16", "27", "38", "49", "50", "61", "72", "83", "94"};
    PickUpNumberAdapter loopAdapter;
    PickUpNumberAdapter rearAdapter;
    PickUpNumberAdapter backAdapter;
    CoupleNumberAdapter coupleAdapter;
    PhaseNumberSelectAdapter phraseAdapter;
    /**
     * On/off state of each group toggle, flipped on every tap and cleared by cleanSelector.
     */
    boolean godNumSelected = false;
    boolean godNumRSelected = false;
    boolean powerNumSelected = false;
    boolean powerNumRSelected = false;
    /**
     * Main-thread executor; network and auth results are posted through it before views or the
     * number list are touched.
     */
    Executor postExecutor;
    /**
     * Source for hot marking: a grid number is hot when its first digit equals the first digit of
     * any entry here.
     */
    ArrayList<String> hot_numbers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy2_dlottery);
        // Created before any background work starts, so every callback below can post to it.
        postExecutor = ContextCompat.getMainExecutor(this);

        // Login flag, cached points, avatar path and token all come from one private preferences
        // file; missing keys give false, 0 and null.
        sharedPreferences = getSharedPreferences("GeneralData", MODE_PRIVATE);
        auth = sharedPreferences.getBoolean("auth", false);
        balance = sharedPreferences.getInt("point", 0);
        avatar_url = sharedPreferences.getString("avatar_url", null);
        jwt = sharedPreferences.getString("_token", null);

        // The launching intent must carry extras; a missing key reads as 0, which then goes into
        // the fetch query and the confirm screen.
        lottery_type_id = getIntent().getExtras().getInt("lottery_type_id");
        clock_id = getIntent().getExtras().getInt("clock_id");


        // Runs after both ids are read because it starts the number fetch, which puts them in the
        // query.
        setupView();

        //check user
        new Auth(this, new Auth.Callback() {
            // On success the server balance replaces the cached one and the avatar is reloaded,
            // both through the main executor since they touch views; a failed check leaves the
            // cached values from preferences in place.
            @Override
            public void onSuccess(User user) {
                //set ui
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

        // Built last; it reads the same stored auth flag and clock_id read above.
        setUpAppBar();

    }


    /**
     * Binds the main screen and builds the quick-pick dialog first, so its lists, views and
     * adapters exist before cleanSelector can run. It then attaches the five-column grid, starts
     * the fetch and wires the R, clear, quick-pick and buy buttons.
     */
    private void setupView() {
        tv_first_pick_up = findViewById(R.id.tv_first_pick_up);
        tv_clear = findViewById(R.id.tv_clear);
        tv_buy_lottery = findViewById(R.id.tv_buy_lottery);
        tv_r = findViewById(R.id.tv_r);
        et_amount = findViewById(R.id.et_amount);
        recycler = findViewById(R.id.recycler);
        pb = findViewById(R.id.pb);
        tv_close_hour = findViewById(R.id.tv_close_hour);
        tv_hot_top = findViewById(R.id.tv_hot_top);

        createPickUpDialog();
        GridLayoutManager gm = new GridLayoutManager(this, 5);
        recycler.setLayoutManager(gm);
        adapter = new NumberAdapter(this, numbers, new NumberAdapter.Callback() {
            @Override
            public void onSelected(LotteryNumber number) {
                //R 模式
                if (RMode) {
                    // A newly selected number also selects its twin with swapped digits, so 47
                    // selects 74; a double such as 55 finds itself and stays selected.
                    String tempNum = number.getNumber();
                    String reverse = "" + tempNum.charAt(1) + tempNum.charAt(0);
                    LotteryNumber reverseLottery = searchNumber(reverse);
                    // A reverse that is sold out or not on the grid is left out, as every other
                    // selection path does.
                    if (reverseLottery != null && !reverseLottery.isDisable()) {
                        reverseLottery.setSelected(true);
                    }
                    // A full refresh is used because the twin sits elsewhere in the grid.
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onCancel(LotteryNumber number) {

            }
        });
        recycler.setAdapter(adapter);


        fetchNum();

        //R mode set
        tv_r.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips R mode and its button style, then applies the new state to the reverses of
                // everything already selected: turning R on pairs the existing picks, and turning
                // it off removes their twins.
                if (RMode) {
                    //cancel selected
                    RMode = false;
                    tv_r.setBackground(getDrawable(R.drawable.bg_white_border));
                    tv_r.setTextColor(Color.parseColor("#ffffff"));
                } else {
                    RMode = true;
                    tv_r.setBackground(getDrawable(R.drawable.bg_selected_green));
                    tv_r.setTextColor(Color.parseColor("#333333"));
                }
                reverseSelection(RMode);
            }
        });


        tv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Wipes every selection source, not just the grid.
                cleanSelector();
            }
        });

        tv_first_pick_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is built once and reused, so its option states persist between
                // openings until cleared.
                ad.show();
            }
        });

        tv_buy_lottery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty list means the numbers never loaded; an empty selection is caught later
                // by the ja.length() check.
                if (numbers.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "ထီဂဏန်းရွေးချယ်ပါ", Toast.LENGTH_SHORT).show();
                    return;
                }
                // An empty amount counts as 0 and so fails the 100 minimum below; the one amount
                // applies to every number sent.
                int fix_amount = 0;
                if (!TextUtils.isEmpty(et_amount.getText().toString())) {
                    fix_amount = Integer.parseInt(et_amount.getText().toString());
                }
                if (fix_amount < 100) {
                    Toast.makeText(Buy2DLotteryActivity.this, "ငွေပမာဏသည် 100 ထက်နည်း၍ မရပါ", Toast.LENGTH_SHORT).show();
                    return;
                }
                JSONArray ja = new JSONArray();
                // Collects selected numbers in grid order; a hot selection also brings in its twin
                // as a pairing entry.
                ArrayList<LotteryNumber> selectionNumbers = new ArrayList<>();
                for (LotteryNumber num : numbers) {
                    if (num.isSelected()) {
                        selectionNumbers.add(num);
                        String tempNum = num.getNumber();
                        String reverse = "" + tempNum.charAt(1) + tempNum.charAt(0);
                        LotteryNumber reverseLottery = searchNumber(reverse);
                        // A double such as "33" is its own reverse and has no twin to add.
                        if (num.isHot_number() && !reverse.equals(tempNum)) {
                            // The reverse is deselected so the outer loop will not add it again on
                            // its own, any copy already collected is removed, and it is re-added
                            // once, marked as a pairing. Example: with 37 hot, selecting 35 and 53
                            // sends 35 plus 53 as its pairing whether 53 came before or after 35
                            // in the grid. This also clears 53's selected flag in the grid itself.
                            reverseLottery.setSelected(false);
                            for (int i = 0; i < selectionNumbers.size(); i++) {
                                LotteryNumber l = selectionNumbers.get(i);
                                if (l.getNumber().equals(reverse)) {
                                    selectionNumbers.remove(i);
                                }
                            }
                            reverseLottery.setHot_pairing(true);
                            selectionNumbers.add(reverseLottery);
                        }
                    }
                }

                // Each entry carries the id, the number, the room left to sell (sell minus demand,
                // so 5000 and 1200 give 3800) and both hot flags.
                for (LotteryNumber num : selectionNumbers) {
                    try {
                        JSONObject jo = new JSONObject();
                        jo.accumulate("id", num.getId());
                        jo.accumulate("number", num.getNumber());
                        jo.accumulate("allowed_amount", num.getSell() - num.getDemand());
                        jo.accumulate("hot_number",num.isHot_number());
                        jo.accumulate("hot_pairing",num.isHot_pairing());
                        ja.put(jo);
                    } catch (JSONException e) {
                        // A JSON failure ends the tap with an exception instead of sending a
                        // partial list.
                        throw new RuntimeException(e);
                    }
                }
                // Reached when the grid loaded but nothing was selected.
                if (ja.length() == 0) {
                    Toast.makeText(getApplicationContext(), "ထီဂဏန်းရွေးချယ်ပါ", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The confirm screen receives the amount, both ids and the selection as a JSON
                // array string; no purchase is made here.
                Intent intent = new Intent(Buy2DLotteryActivity.this, ConfirmActivity.class);
                intent.putExtra("fix_amount", fix_amount);
                intent.putExtra("lottery_type_id", lottery_type_id);
                intent.putExtra("clock_id", clock_id);
                intent.putExtra("numberJSON", ja.toString());
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Returns every selection source to its starting state: grid flags, R mode, the three digit
     * rows, the parity and range rows, the four group toggles and both snake inputs. It depends on
     * createPickUpDialog having run, since it uses that method's lists, adapters and views.
     */
    private void cleanSelector() {
        for (LotteryNumber num : numbers) {
            num.setSelected(false);
        }
        RMode = false;
        tv_r.setBackground(getDrawable(R.drawable.bg_white_border));
        adapter.notifyDataSetChanged();

        // Each digit row holds the digits 0 to 9, so ten entries are cleared in each.
        for (int i = 0; i <= 9; i++) {
            loopNumbers.get(i).setSelected(false);
            rearNumbers.get(i).setSelected(false);
            backNumbers.get(i).setSelected(false);
        }
        loopAdapter.notifyDataSetChanged();
        rearAdapter.notifyDataSetChanged();
        backAdapter.notifyDataSetChanged();

        for (int i = 0; i < coupleNumbers.size(); i++) {
            coupleNumbers.get(i).setSelected(false);
        }

        coupleAdapter.notifyDataSetChanged();

        for (int i = 0; i < phraseNumbers.size(); i++) {
            phraseNumbers.get(i).setSelected(false);
        }
        phraseAdapter.notifyDataSetChanged();
        powerNumRSelected = false;
        powerNumSelected = false;
        godNumRSelected = false;
        godNumSelected = false;
        tv_god_num.setBackground(getDrawable(R.drawable.bg_login_input));
        tv_god_num_r.setBackground(getDrawable(R.drawable.bg_login_input));
        tv_power_num.setBackground(getDrawable(R.drawable.bg_login_input));
        tv_power_num_r.setBackground(getDrawable(R.drawable.bg_login_input));
        tv_r.setTextColor(Color.parseColor("#ffffff"));

        et_snake_couple.setText("");
        et_snake.setText("");
    }

    /**
     * Builds the quick-pick dialog once: it fills the option lists, binds the dialog's views, and
     * wires each option to set or clear matching grid numbers. Every option skips disabled numbers
     * and ends with a grid refresh. Turning an option off clears its numbers even when another
     * option also chose them.
     */
    private void createPickUpDialog() {
        //init first
        for (int i = 0; i <= 9; i++) {
            // Each entry is a single digit string, compared against one character of a grid
            // number.
            loopNumbers.add(new PickUpNum("" + i, false));
            rearNumbers.add(new PickUpNum("" + i, false));
            backNumbers.add(new PickUpNum("" + i, false));
        }
        coupleNumbers.add(new CoupleNum("စုံစုံ", true, true, false, false));
        coupleNumbers.add(new CoupleNum("စုံမ", true, false, false, false));
        coupleNumbers.add(new CoupleNum("မစုံ", false, true, false, false));
        coupleNumbers.add(new CoupleNum("မမ", false, false, false, false));
        coupleNumbers.add(new CoupleNum("အပူး", true, true, true, false));

        // Each range entry covers 20 numbers; the range callback works the range out from this
        // size and the entry's list position, not from the label.
        phraseNumbers.add(new PhraseNum("00-19", 20, false));
        phraseNumbers.add(new PhraseNum("20-39", 20, false));
        phraseNumbers.add(new PhraseNum("40-59", 20, false));
        phraseNumbers.add(new PhraseNum("60-79", 20, false));
        phraseNumbers.add(new PhraseNum("80-99", 20, false));


        View v = getLayoutInflater().inflate(R.layout.dialog_quick_pick_up, null);
        RecyclerView recyclerLoop = v.findViewById(R.id.recyclerLoop);
        RecyclerView recyclerRear = v.findViewById(R.id.recyclerRear);
        RecyclerView recyclerBack = v.findViewById(R.id.recyclerBack);
        RecyclerView recyclerCouple = v.findViewById(R.id.recyclerCouple);
        RecyclerView recyclerPhrase = v.findViewById(R.id.recyclerPhrase);

        tv_god_num = v.findViewById(R.id.tv_god_num);
        tv_god_num_r = v.findViewById(R.id.tv_god_num_r);
        tv_power_num = v.findViewById(R.id.tv_power_num);
        tv_power_num_r = v.findViewById(R.id.tv_power_num_r);

        TextView tv_snake = v.findViewById(R.id.tv_snake);
        TextView tv_snake_couple = v.findViewById(R.id.tv_snake_couple);
        et_snake = v.findViewById(R.id.et_snake);
        et_snake_couple = v.findViewById(R.id.et_snake_couple);

        ImageView iv_close_dialog = v.findViewById(R.id.iv_close_dialog);


        // Flips the flag and sets each listed number to it, skipping disabled ones; turning it on
        // selects 07, 18, 24, 35 and 69 where they are available.
        tv_god_num.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                godNumSelected = !godNumSelected;
                for (LotteryNumber num : numbers) {
                    for (String n : godNumbers) {
                        if (num.getNumber().equals(n) && !num.isDisable()) {
                            num.setSelected(godNumSelected);
                        }
                    }
                }
                adapter.notifyDataSetChanged();
                if (godNumSelected) {
                    tv_god_num.setBackground(getDrawable(R.drawable.bg_selected_green));
                } else {
                    tv_god_num.setBackground(getDrawable(R.drawable.bg_login_input));
                }
            }
        });

        // Same scheme over the longer list, so the swapped members such as 70 and 81 are set too.
        tv_god_num_r.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                godNumRSelected = !godNumRSelected;
                for (LotteryNumber num : numbers) {
                    for (String n : rGodNumbers) {
                        if (num.getNumber().equals(n) && !num.isDisable()) {
                            num.setSelected(godNumRSelected);
                        }
                    }
                }
                adapter.notifyDataSetChanged();
                if (godNumRSelected) {
                    tv_god_num_r.setBackground(getDrawable(R.drawable.bg_selected_green));
                } else {
                    tv_god_num_r.setBackground(getDrawable(R.drawable.bg_login_input));
                }
            }
        });

        // Same toggle scheme over the power set.
        tv_power_num.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                powerNumSelected = !powerNumSelected;
                for (LotteryNumber num : numbers) {
                    for (String n : powerNumbers) {
                        if (num.getNumber().equals(n) && !num.isDisable()) {
                            num.setSelected(powerNumSelected);
                        }
                    }
                }
                adapter.notifyDataSetChanged();
                if (powerNumSelected) {
                    tv_power_num.setBackground(getDrawable(R.drawable.bg_selected_green));
                } else {
                    tv_power_num.setBackground(getDrawable(R.drawable.bg_login_input));
                }

            }
        });

        // Same toggle scheme over the power set with its swapped members.
        tv_power_num_r.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                powerNumRSelected = !powerNumRSelected;
                for (LotteryNumber num : numbers) {
                    for (String n : rPowerNumbers) {
                        if (num.getNumber().equals(n) && !num.isDisable()) {
                            num.setSelected(powerNumRSelected);
                        }
                    }
                }
                adapter.notifyDataSetChanged();
                if (powerNumRSelected) {
                    tv_power_num_r.setBackground(getDrawable(R.drawable.bg_selected_green));
                } else {
                    tv_power_num_r.setBackground(getDrawable(R.drawable.bg_login_input));
                }
            }
        });

        GridLayoutManager gmLoop = new GridLayoutManager(this, 10);
        GridLayoutManager gmRear = new GridLayoutManager(this, 10);
        GridLayoutManager gmBack = new GridLayoutManager(this, 10);
        GridLayoutManager gmCouple = new GridLayoutManager(this, 5);
        GridLayoutManager gmPhrase = new GridLayoutManager(this, 5);

        // Matches a number when either digit equals the chosen digit; among 00 to 99, choosing 3
        // touches 03, 13 and so on up to 93, plus 30 to 39, which is nineteen numbers with 33
        // counted once.
        loopAdapter = new PickUpNumberAdapter(this, loopNumbers, new PickUpNumberAdapter.Callback() {
            @Override
            public void onSelected(PickUpNum pNum) {

                for (LotteryNumber num : numbers) {
                    String firstNum = "" + num.getNumber().charAt(0);
                    String secondNum = "" + num.getNumber().charAt(1);
                    if (firstNum.equals(pNum.getNumber()) || secondNum.equals(pNum.getNumber())) {
                        if (num.isDisable()) {
                            continue;
                        }
                        num.setSelected(pNum.isSelected());
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });

        // Matches on the first digit only, so choosing 3 touches 30 to 39.
        rearAdapter = new PickUpNumberAdapter(this, rearNumbers, new PickUpNumberAdapter.Callback() {
            @Override
            public void onSelected(PickUpNum pNum) {

                for (LotteryNumber num : numbers) {
                    String firstNum = "" + num.getNumber().charAt(0);
                    if (firstNum.equals(pNum.getNumber())) {
                        if (num.isDisable()) {
                            continue;
                        }
                        num.setSelected(pNum.isSelected());
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });

        // Matches on the second digit only, so choosing 3 touches 03, 13 and so on up to 93.
        backAdapter = new PickUpNumberAdapter(this, backNumbers, new PickUpNumberAdapter.Callback() {
            @Override
            public void onSelected(PickUpNum pNum) {
                for (LotteryNumber num : numbers) {
                    String secondNum = "" + num.getNumber().charAt(1);
                    if (secondNum.equals(pNum.getNumber())) {
                        if (num.isDisable()) {
                            continue;
                        }
                        num.setSelected(pNum.isSelected());
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });

        coupleAdapter = new CoupleNumberAdapter(this, coupleNumbers, new CoupleNumberAdapter.Callback() {
            @Override
            public void onSelected(CoupleNum pNum) {
                // The entry whose isCouple is true matches numbers with equal digits such as 00,
                // 11 and 22. The other entries match when each digit's parity equals the entry's,
                // so even-first and odd-second matches 21 and 47.
                for (LotteryNumber num : numbers) {
                    String firstNum = "" + num.getNumber().charAt(0);
                    String secondNum = "" + num.getNumber().charAt(1);
                    if (pNum.isCouple()) {
                        if (firstNum.equals(secondNum)) {
                            if (num.isDisable()) {
                                continue;
                            }
                            num.setSelected(pNum.isSelected());
                        }
                    } else {
                        if (isEven(firstNum) == pNum.isFirstEven() && isEven(secondNum) == pNum.isSecondEven()) {
                            if (num.isDisable()) {
                                continue;
                            }
                            num.setSelected(pNum.isSelected());
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });

        phraseAdapter = new PhaseNumberSelectAdapter(this, phraseNumbers, new PhaseNumberSelectAdapter.Callback() {
            @Override
            public void onSelected(PhraseNum pNum, int position) {
                for (LotteryNumber num : numbers) {
                    // The range runs from position times size up to the next multiple, so position
                    // 2 with size 20 gives 40 to 59; reordering the list would change what each
                    // entry selects.
                    int startIndex = pNum.getPhrase() * position;
                    int endIndex = pNum.getPhrase() + startIndex;
                    for (int i = startIndex; i < endIndex; i++) {
                        // Pads single digits so 5 becomes 05, matching the grid's two-character
                        // numbers.
                        String number = (i <= 9) ? "0" + i : i + "";
                        if (number.equals(num.getNumber())) {
                            if (num.isDisable()) {
                                continue;
                            }
                            num.setSelected(pNum.isSelected());
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });

        //set layout manager
        recyclerLoop.setLayoutManager(gmLoop);
        recyclerLoop.setAdapter(loopAdapter);

        recyclerRear.setLayoutManager(gmRear);
        recyclerRear.setAdapter(rearAdapter);

        recyclerBack.setLayoutManager(gmBack);
        recyclerBack.setAdapter(backAdapter);

        recyclerCouple.setLayoutManager(gmCouple);
        recyclerCouple.setAdapter(coupleAdapter);

        recyclerPhrase.setLayoutManager(gmPhrase);
        recyclerPhrase.setAdapter(phraseAdapter);


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(v);
        ad = builder.create();
        // A transparent window background lets the inflated layout's own background show at the
        // edges.
        ad.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        iv_close_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ad.dismiss();
            }
        });

        tv_snake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Selects every ordered pair of two different characters from the input, so 123
                // gives 12, 13, 21, 23, 31 and 32. Pairs not on the grid, or disabled, are
                // skipped, and nothing is ever deselected.
                String snake = et_snake.getText().toString();
                for (int i = 0; i < snake.length(); i++) {
                    String first = "" + snake.charAt(i);
                    for (int j = 0; j < snake.length(); j++) {
                        String second = "" + snake.charAt(j);
                        if (first.equals(second)) {
                            //不选上下呼应号
                        } else {
                            LotteryNumber lNumber = searchNumber(first + second);
                            if (lNumber != null && !lNumber.isDisable()) {
                                lNumber.setSelected(true);
                            }
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
        tv_snake_couple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Works like the snake button but keeps same-character pairs, so 12 gives 11, 12,
                // 21 and 22.
                String snake = et_snake_couple.getText().toString();
                for (int i = 0; i < snake.length(); i++) {
                    String first = "" + snake.charAt(i);
                    for (int j = 0; j < snake.length(); j++) {
                        String second = "" + snake.charAt(j);

                        //支持上下呼应号如11面 22面 33面
                        LotteryNumber lNumber = searchNumber(first + second);

                        if (lNumber != null && !lNumber.isDisable()) {
                            lNumber.setSelected(true);
                        }

                    }
                }
                adapter.notifyDataSetChanged();
            }
        });


    }

    /**
     * Expects a single digit string; 0 counts as even.
     */
    private boolean isEven(String num) {
        int number = Integer.parseInt(num);
        return (number % 2 == 0);
    }

    /**
     * Sets the reverse of every currently selected number to the given state, in list order. When
     * turning off with both 12 and 21 selected, 12 clears 21 first, and 21 is then skipped because
     * it is no longer selected, so 12 stays. A sold-out reverse is left unselected.
     */
    private void reverseSelection(boolean selected) {
        for (LotteryNumber num : numbers) {
            if (num.isSelected()) {
                String number = num.getNumber();
                String reverse = "" + number.charAt(1) + number.charAt(0);
                Log.e("reverse", reverse);
                LotteryNumber reverseLottery = searchNumber(reverse);
                if (reverseLottery != null && !reverseLottery.isDisable()) {
                    reverseLottery.setSelected(selected);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Linear scan that returns the first number with the given text, or null when the grid lacks
     * it, including before the fetch has completed.
     */
    private LotteryNumber searchNumber(String number) {
        LotteryNumber result = null;
        for (LotteryNumber n : numbers) {
            if (n.getNumber().equals(number)) {
                result = n;
                break;
            }
        }
        return result;
    }


    private void fetchNum() {
        pb.setVisibility(View.VISIBLE);
        // The request runs on a new thread, and both outcomes go through the main executor, where
        // the spinner is hidden and then the list is rebuilt or an error shown.
        new Thread(() -> {
            MyHttp myHttp = new MyHttp(MyHttp.RequestMethod.GET, new MyHttp.Response() {
                @Override
                public void onResponse(String response) {
                    Log.e("res", response);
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
                            Toast.makeText(getApplicationContext(), "Error: " + msg, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }).url(Route.NUMBERS + "?lottery_type_id=" + lottery_type_id + "&clock_id=" + clock_id).header("accept", "application/json");

            myHttp.runTask();
        }).start();
    }

    /**
     * Rebuilds numbers from the reply. It first collects the hot numbers and shows them as a comma
     * list, then turns each number row into a LotteryNumber with a sale percentage and a disabled
     * flag.
     */
    private void processJson(String response) {
        numbers.clear();
        String tvHot = "ဟော့ထိပ်: ";
        try {
            JSONObject joMain = new JSONObject(response);

            JSONArray jaHot = joMain.getJSONArray("hot_numbers");
            for (int i = 0; i < jaHot.length(); i++) {
                JSONObject jo = jaHot.getJSONObject(i);
                String number = jo.getString("number");
                tvHot += number + ", ";
                hot_numbers.add(number);
            }
            if (!hot_numbers.isEmpty()) {
                // Drops the trailing comma and space, so hot 37 and 52 display as the prefix
                // followed by 37, 52.
                tvHot = tvHot.substring(0, tvHot.length() - 2);
                tv_hot_top.setText(tvHot);
                tv_hot_top.setVisibility(View.VISIBLE);
            }

            JSONArray ja = joMain.getJSONArray("numbers");
            for (int i = 0; i < ja.length(); i++) {
                JSONObject jo = ja.getJSONObject(i);
                int id = jo.getInt("id");
                int clock_id = jo.getInt("clock_id");
                String number = jo.getString("number");
                int sell = jo.getInt("sell");
                int demand = jo.getInt("demand");
                boolean disable;
                if (jo.getInt("disable") == 1) {
                    disable = true;
                } else {
                    disable = false;
                }

                // A number is disabled when the server says so or when demand has reached sell;
                // otherwise progress is demand as a whole percent of sell, so 1200 of 5000 gives
                // 24. Sell 0 with a demand of 0 or more is disabled before the division is
                // reached.
                int sellProgress = 0;
                if (disable) {
                    sellProgress = 100;
                } else {
                    if (demand >= sell) {
                        sellProgress = 100;
                        disable = true;
                    } else {
                        sellProgress = (demand * 100) / sell;
                    }
                }

                //create new model
                LotteryNumber num = new LotteryNumber(id, clock_id, lottery_type_id, number, sell, demand, sellProgress, disable);
                // Hot marking compares first digits only, so a hot 37 marks every number from 30
                // to 39.
                if (!hot_numbers.isEmpty()) {
                    for (String hnum : hot_numbers) {
                        if (number.charAt(0) == hnum.charAt(0)) {
                            num.setHot_number(true);
                        }
                    }
                }
                numbers.add(num);
            }
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            // A reply that does not parse leaves the grid empty, so nothing half-read is bought.
            numbers.clear();
            adapter.notifyDataSetChanged();
            Toast.makeText(getApplicationContext(), "Error: " + e.toString(), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Binds the app bar, shows the draw time and close time for the matching clock, and picks the
     * login link or the points view from the stored auth flag.
     */
    private void setUpAppBar() {
        tv_title_home = findViewById(R.id.tv_title_ab);
        tv_subtitle_home = findViewById(R.id.tv_subtitle_ab);
        tv_login = findViewById(R.id.tv_login);
        point_container = findViewById(R.id.point_container);
        tv_point = findViewById(R.id.tv_point);
        iv_profile = findViewById(R.id.iv_profileAppbar);
        iv_back = findViewById(R.id.iv_back);

        tv_title_home.setText("MM 2D");
        // Reads the clock list held statically by Thai2DActivity; if no clock has this id, both
        // labels keep their layout text. Hour 4, minute 5, not morning gives 04:05 PM.
        for (Clock clock : Thai2DActivity.clocks) {
            if (clock.getId() == clock_id) {
                String hourStr = (clock.getHour() < 10) ? "0" + clock.getHour() : clock.getHour() + "";
                hourStr = hourStr + ":" + ((clock.getMin() < 10) ? "0" + clock.getMin() : clock.getMin() + "");
                hourStr = hourStr + " " + (clock.isMorning() ? "AM" : "PM");
                tv_subtitle_home.setText("ထီထွက်ချိန် " + hourStr);
                tv_close_hour.setText("ထီပိတ်ချိန် " + clock.calculateCloseHour());
            }
        }
        iv_back.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The stored flag, not the live check in onCreate, decides which of the login link and the
        // points container is shown.
        if (auth) {
            tv_login.setVisibility(View.GONE);
            point_container.setVisibility(View.VISIBLE);
            //set img
            AppUtils.setPhotoFromRealUrl(iv_profile, Route.Root_DIR + "/" + avatar_url);
        } else {
            tv_login.setVisibility(View.VISIBLE);
            point_container.setVisibility(View.GONE);
        }

        // Opens profile editing when the stored flag says logged in, otherwise login; the points
        // area below likewise opens top-up or login.
        iv_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (auth) {
                    //goto user profile
                    startActivity(new Intent(getApplicationContext(), EditProfileActivity.class));
                } else {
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
        point_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (auth) {
                    startActivity(new Intent(getApplicationContext(), TopUpActivity.class));
                } else {
                    startActivity(new Intent(getApplicationContext(), LoginActivity.class));

                }
            }
        });

    }
}
