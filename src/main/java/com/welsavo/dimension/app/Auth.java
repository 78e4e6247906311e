/*
 * Checks a stored login token against the server as soon as the object is built and reports the
 * result through a callback. Without a token it fails at once. With a token it requests the
 * auth-check route on a new thread, then saves the returned user into the GeneralData preferences,
 * sends a disabled account to its own screen, or clears the stored data. Every branch shares one
 * preferences editor, and nothing here switches back to the main thread before calling the
 * callback or starting an activity.
 */
package com.welsavo.dimension.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.welsavo.dimension.DisableActivity;
import com.welsavo.dimension.models.User;
import com.welsavo.dimension.route.Route;

import org.json.JSONObject;

public class Auth {
    Activity activity;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    Callback callback;
    String jwt;


    /**
     * The constructor does all the work, so callers must be ready for the callback before it
     * returns; on the no-token path onFail runs synchronously on the calling thread.
     */
    public Auth(Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
        this.sharedPreferences = activity.getSharedPreferences("GeneralData", Context.MODE_PRIVATE);
        this.editor = sharedPreferences.edit();
        this.jwt = sharedPreferences.getString("_token", null);
        if (jwt != null) {
            check();
        } else {
            callback.onFail();
            this.editor.putBoolean("auth", false);
            this.editor.apply();
        }

    }


    private void check() {
        Thread thread = new Thread(() -> {
            MyHttp myHttp = new MyHttp(MyHttp.RequestMethod.GET, new MyHttp.Response() {
                @Override
                public void onResponse(String response) {
                    Log.e("login ", response);
                    try {
                        JSONObject jo = new JSONObject(response);

                        if (jo.getString("status").equals("success")) {
                            JSONObject joUser = jo.getJSONObject("user");
                            String user_id = joUser.getString("id");
                            String name = joUser.getString("name");
                            String phone = joUser.getString("phone");
                            String image_url = joUser.getString("avatar_url");
                            int balance = joUser.getInt("balance");
                            String passwordRecoveryHint = joUser.getString("recovery_hint");
                            // A disabled account leaves before anything is saved, and neither
                            // callback method runs.
                            boolean disable = joUser.getInt("disable") == 1;
                            if (disable) {
                                activity.startActivity(new Intent(activity, DisableActivity.class));
                                activity.finish();
                                return;
                            }
                            editor.putString("user_id", user_id);
                            editor.putString("name", name);
                            editor.putString("phone", phone);
                            editor.putString("avatar_url", image_url);
                            editor.putInt("balance", balance);
                            // point is stored with the same value as balance.
                            editor.putInt("point", balance);
                            editor.putString("_token", jwt);
                            editor.putBoolean("auth", true);
                            editor.apply();
                            User user = new User(user_id, name, "", phone, image_url, balance, jwt, passwordRecoveryHint);
                            callback.onSuccess(user);

                        } else {
                            // Clears every saved key, including the token, and neither callback
                            // method is called in this case.
                            signOut();
                        }
                    } catch (Exception e) {
                        Log.e("Auth json error", e.toString());
                        if (callback != null) {
                            callback.onFail();
                        }
                    }

                }

                @Override
                public void onError(String msg) {

                    Log.e("Auth error", msg);

                    if (callback != null) {
                        callback.onFail();
                    }

                    // The token stays saved, so the next construction checks it again.
                    editor.putBoolean("auth", false);
                    editor.apply();
                }
            }).url(Route.CHECK_AUTH).header("accept", "application/json").header("Authorization", "Bearer " + jwt);
            myHttp.runTask();
        });
        thread.start();
    }

    private void signOut() {
        this.editor.clear();
        this.editor.apply();

    }

    public interface Callback {
        void onSuccess(User user);

        void onFail();
    }


}
