/*
 * Lets the user change their name and choose a new avatar, then saves both to the server. onCreate
 * reads the token, avatar path, name and point balance from the "GeneralData" preferences, builds
 * the app bar and the form, and starts the avatar download. Both requests run on a new thread
 * through MyHttp, and their callbacks return to the main thread through postExecutor before
 * touching views. The chosen avatar waits in selectedAvatar until Confirm sends it with the
 * trimmed name; a successful reply is written back to the preferences and the screen closes.
 */
package com.welsavo.dimension;

import android.content.Context;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welsavo.dimension.adapters.AvatarAdapter;
import com.welsavo.dimension.app.AppUtils;
import com.welsavo.dimension.app.MyHttp;
import com.welsavo.dimension.models.Avatar;
import com.welsavo.dimension.route.Route;

import java.util.ArrayList;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits the signed-in user's name and avatar. The avatars come from Route.AVATARS; saving goes to
 * Route.UPDATE_PROFILE and then writes the new name and avatar_url into "GeneralData".
 */
public class EditProfileActivity extends AppCompatActivity {

    SharedPreferences sharedPreferences;
    /**
     * Main-thread executor: MyHttp callbacks arrive on the worker thread, and views may only be
     * changed from the main thread.
     */
    Executor postExecutor;

    TextView tv_app_bar_title, tv_app_bar_subtitle, tv_login, tv_point, tv_error;
    LinearLayout point_container;
    ImageView iv_profile, iv_back, iv_profile_avatar;
    EditText et_name;
    RecyclerView recycler;
    Button bt_confirm;
    CardView card_main;
    ProgressBar pb;

    /**
     * Created empty and handed to the adapter in setUpView; fetchAvatars clears and refills this
     * same list object rather than replacing it.
     */
    ArrayList<Avatar> avatars = new ArrayList<>();
    AvatarAdapter adapter;
    /**
     * Stays null until a grid tap; while it is null, the save sends an empty avatar_id.
     */
    Avatar selectedAvatar = null;

    String jwt, avatar_url, name;
    /**
     * Read from the "point" key, which LoginActivity writes with the same value as "balance".
     */
    int balance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);

        postExecutor = ContextCompat.getMainExecutor(this);
        sharedPreferences = getSharedPreferences("GeneralData", Context.MODE_PRIVATE);
        jwt = sharedPreferences.getString("_token", null);
        avatar_url = sharedPreferences.getString("avatar_url", null);
        name = sharedPreferences.getString("name", "");
        balance = sharedPreferences.getInt("point", 0);

        // setUpView must run before fetchAvatars, because the reply handler calls
        // adapter.notifyDataSetChanged() and adapter is only created in setUpView.
        setUpAppBar();
        setUpView();
        fetchAvatars();
    }

    private void setUpView() {
        iv_profile_avatar = findViewById(R.id.iv_profile_avatar);
        et_name = findViewById(R.id.et_name);
        recycler = findViewById(R.id.recycler);
        tv_error = findViewById(R.id.tv_error);
        bt_confirm = findViewById(R.id.bt_confirm);
        card_main = findViewById(R.id.card_main);
        pb = findViewById(R.id.pb);

        et_name.setText(name);
        AppUtils.setPhotoFromRealUrl(iv_profile_avatar, Route.Root_DIR + "/" + avatar_url);

        recycler.setLayoutManager(new GridLayoutManager(this, 4));
        adapter = new AvatarAdapter(this, avatars, new AvatarAdapter.Callback() {
            @Override
            public void onSelected(Avatar avatar) {
                selectedAvatar = avatar;
                // Previews the choice only: nothing is saved until Confirm, and leaving with back
                // keeps the old avatar.
                AppUtils.setPhotoFromRealUrl(iv_profile_avatar, Route.Root_DIR + "/" + avatar.getUrl());
            }
        });
        recycler.setAdapter(adapter);

        bt_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_error.setText("");
                // Trimmed, so a name made only of spaces counts as empty and is refused before any
                // request; the saved name is the trimmed one, e.g. " abc " is sent as "abc".
                String newName = et_name.getText().toString().trim();
                if (TextUtils.isEmpty(newName)) {
                    tv_error.setText(R.string.please_enter_your_name);
                    return;
                }
                updateProfile(newName);
            }
        });
    }

    private void fetchAvatars() {
        // MyHttp.runTask blocks the thread it runs on, and Android refuses network calls on the
        // main thread, so the request gets its own thread.
        new Thread(() -> {
            MyHttp myHttp = new MyHttp(MyHttp.RequestMethod.GET, new MyHttp.Response() {
                @Override
                public void onResponse(String response) {
                    // The list and the adapter are only changed on the main thread.
                    postExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONArray ja = new JSONArray(response);
                                // Cleared first, so a repeated load replaces the avatars instead
                                // of adding duplicates. Each element needs an int "id" and a
                                // string "url". A missing one throws JSONException, which is only
                                // logged: the items parsed before it stay in the list and the
                                // adapter is not notified.
                                avatars.clear();
                                for (int i = 0; i < ja.length(); i++) {
                                    JSONObject jo = ja.getJSONObject(i);
                                    avatars.add(new Avatar(jo.getInt("id"), jo.getString("url")));
                                }
                                adapter.notifyDataSetChanged();
                            } catch (JSONException e) {
                                Log.e("avatars json error", e.toString());
                            }
                        }
                    });
                }

                @Override
                public void onError(String msg) {
                    // A failed download is only logged; the list stays empty, and the name can
                    // still be saved without an avatar.
                    Log.e("avatars error", msg);
                }
            }).url(Route.AVATARS)
                    .header("accept", "application/json")
                    .header("Authorization", "Bearer " + jwt);
            myHttp.runTask();
        }).start();
    }

    private void updateProfile(String newName) {
        // The form is hidden while saving, so Confirm can't be pressed a second time; both reply
        // paths below show it again.
        pb.setVisibility(View.VISIBLE);
        card_main.setVisibility(View.GONE);

        new Thread(() -> {
            MyHttp myHttp = new MyHttp(MyHttp.RequestMethod.POST, new MyHttp.Response() {
                @Override
                public void onResponse(String response) {
                    postExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            pb.setVisibility(View.GONE);
                            card_main.setVisibility(View.VISIBLE);
                            try {
                                JSONObject jo = new JSONObject(response);
                                // Any status other than "success" shows the server's "error" text
                                // and keeps the screen open. If that key is missing, getString
                                // throws and the exception text is shown instead.
                                if (!jo.getString("status").equals("success")) {
                                    tv_error.setText(jo.getString("error"));
                                    return;
                                }
                                JSONObject joUser = jo.getJSONObject("user");
                                // Only name and avatar_url are stored, and they are taken from the
                                // server's user object rather than from the form, so the
                                // preferences hold what the server accepted.
                                sharedPreferences.edit()
                                        .putString("name", joUser.getString("name"))
                                        .putString("avatar_url", joUser.getString("avatar_url"))
                                        .apply();
                                finish();
                            } catch (JSONException e) {
                                tv_error.setText(e.toString());
                            }
                        }
                    });
                }

                @Override
                public void onError(String msg) {
                    postExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            pb.setVisibility(View.GONE);
                            card_main.setVisibility(View.VISIBLE);
                            tv_error.setText(msg);
                        }
                    });
                }
            }).url(Route.UPDATE_PROFILE)
                    .field("name", newName)
                    .field("avatar_id", selectedAvatar == null ? "" : String.valueOf(selectedAvatar.getId()))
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

        tv_app_bar_title.setText(R.string.profile);
        tv_app_bar_subtitle.setText(R.string.edit);
        // The balance is shown with a trailing space, e.g. 1200 as "1200 ".
        tv_point.setText(balance + " ");
        point_container.setVisibility(View.VISIBLE);
        // avatar_url is a path joined to Route.Root_DIR with a slash.
        AppUtils.setPhotoFromRealUrl(iv_profile, Route.Root_DIR + "/" + avatar_url);
        iv_back.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
