/*
 * Builds and shows a new AlertDialog from the stored activity, title and message on each
 * showMyDialog call; nothing is shown at construction.
 */
package com.welsavo.dimension.dialogs;

import android.app.Activity;
import android.app.AlertDialog;

import com.welsavo.dimension.R;

/**
 * A confirm dialog: the positive button runs the callback, the negative one only closes it.
 */
public class MyDialog {

    public interface Callback {
        void onConfirm();
    }

    Activity activity;
    String title;
    String message;
    Callback callback;

    public MyDialog(Activity activity, String title, String message, Callback callback) {
        this.activity = activity;
        this.title = title;
        this.message = message;
        this.callback = callback;
    }

    public void showMyDialog() {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.confirm, (dialog, which) -> {
                    // The dialog is dismissed before onConfirm runs, so the callback finds it
                    // already closed. The callback must not be null.
                    dialog.dismiss();
                    callback.onConfirm();
                })
                .setNegativeButton(R.string.ui_close, (dialog, which) -> dialog.dismiss())
                .show();
    }
}
