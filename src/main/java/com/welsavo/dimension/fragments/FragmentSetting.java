/*
 * Builds the settings screen from values saved in the "GeneralData" preferences. When "auth" is
 * true it shows the stored name and avatar; otherwise it hides them and shows a login button. Edit
 * profile, reset password and delete account open their screens for a signed-in user and send
 * others to login, while share, check update and sign-out respond to anyone. Sign-out empties the
 * preference file and restarts the main activity so later screens read the signed-out state.
 */
package com.welsavo.dimension.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.welsavo.dimension.CheckUpdateActivity;
import com.welsavo.dimension.DeleteAccountActivity;
import com.welsavo.dimension.EditProfileActivity;
import com.welsavo.dimension.LoginActivity;
import com.welsavo.dimension.MainActivity;
import com.welsavo.dimension.R;
import com.welsavo.dimension.ResetPasswordActivity;
import com.welsavo.dimension.app.AppUtils;
import com.welsavo.dimension.route.Route;

public class FragmentSetting extends Fragment {
    View v;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    TextView tv_name;
    ImageView iv_profileSetting;
    Button bt_login;
    boolean auth;
    String avatar_url, name;

    public FragmentSetting() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_setting, container, false);
        sharedPreferences = requireActivity().getSharedPreferences("GeneralData", Context.MODE_PRIVATE);
        auth = sharedPreferences.getBoolean("auth", false);
        // Name and avatar path come from preferences and are null when absent; they are used only
        // when auth is true.
        avatar_url = sharedPreferences.getString("avatar_url", null);
        name = sharedPreferences.getString("name", null);
        // The editor is kept in a field because signOut uses it after the view is built.
        editor = sharedPreferences.edit();
        setupView();
        return v;
    }

    private void setupView() {
        //  find views
        iv_profileSetting = v.findViewById(R.id.iv_profileSetting);
        tv_name = v.findViewById(R.id.tv_name);
        bt_login = v.findViewById(R.id.bt_login);
        //  init views
        if (auth) {
            tv_name.setText(name);
            // The avatar address joins Route.Root_DIR, a slash and the stored path, the same form
            // the wallet screen uses.
            AppUtils.setPhotoFromRealUrl(iv_profileSetting, Route.Root_DIR + "/" + avatar_url);
        } else {
            tv_name.setVisibility(View.GONE);
            iv_profileSetting.setVisibility(View.GONE);
            // The login button is made visible only in this branch; when signed in it keeps the
            // visibility set in the layout.
            bt_login.setVisibility(View.VISIBLE);
        }
        //  register click listeners
        bt_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(requireActivity(), LoginActivity.class));
            }
        });

        v.findViewById(R.id.setting_sign_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signOut();
            }
        });

        v.findViewById(R.id.setting_edit_profile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (auth) {
                    startActivity(new Intent(requireActivity(), EditProfileActivity.class));
                } else {
                    startActivity(new Intent(requireActivity(), LoginActivity.class));
                }
            }
        });

        v.findViewById(R.id.setting_reset_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (auth) {
                    startActivity(new Intent(requireActivity(), ResetPasswordActivity.class));
                } else {
                    startActivity(new Intent(requireActivity(), LoginActivity.class));
                }
            }
        });

        v.findViewById(R.id.setting_delete_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (auth) {
                    startActivity(new Intent(requireActivity(), DeleteAccountActivity.class));
                } else {
                    startActivity(new Intent(requireActivity(), LoginActivity.class));
                }
            }
        });

        v.findViewById(R.id.setting_share_app).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens a plain-text share sheet with a fixed subject and Route.SHARE_APP as the
                // body. It is wrapped in a chooser titled "Share via", so the user picks the
                // target app each time.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String subject = "Try out this best Language App.";
                String body = Route.SHARE_APP;
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                sharingIntent.putExtra(Intent.EXTRA_TEXT, body);
                startActivity(Intent.createChooser(sharingIntent, "Share via"));
            }
        });

        v.findViewById(R.id.setting_check_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(requireActivity(), CheckUpdateActivity.class));
            }
        });
    }

    private void signOut() {
        // clear removes every key in GeneralData, not just auth, so the saved name and avatar go
        // as well. apply writes to disk in the background, but the in-memory preferences already
        // hold the cleared state for the next reader.
        editor.clear();
        editor.apply();
        // A new MainActivity is started and the current activity finished, so the fragments are
        // created again and read auth as false.
        Intent intent = new Intent(requireActivity(), MainActivity.class);
        startActivity(intent);
        requireActivity().finish();
    }
}
