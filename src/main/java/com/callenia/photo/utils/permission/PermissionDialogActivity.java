/*
 * Builds the dialog from three string extras: the title, then the content and the permission name
 * on separate lines. It reports the answer through the one static callback, so setCallback must
 * run before the activity starts, and the last caller wins.
 */
package com.callenia.photo.utils.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

/**
 * Explains a permission in a dialog over a translucent window; allow or cancel goes to the callback
 * that PermissionDialogLauncher set, then the activity finishes.
 */
public class PermissionDialogActivity extends Activity {

    private static PermissionDialogCallback callback;

    public static void setCallback(PermissionDialogCallback dialogCallback) {
        callback = dialogCallback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        new AlertDialog.Builder(this)
                .setTitle(intent.getStringExtra("dialogTitle"))
                .setMessage(intent.getStringExtra("dialogContent") + "\n" + intent.getStringExtra("permissionName"))
                .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onAllow();
                        // Finishing removes the otherwise empty activity once the answer is given.
                        finish();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling here, instead of calling onCancel, sends this button, back
                        // and a touch outside through the same cancel listener. Each path
                        // therefore reports onCancel once and finishes.
                        dialog.cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        callback.onCancel();
                        finish();
                    }
                })
                .show();
    }
}
