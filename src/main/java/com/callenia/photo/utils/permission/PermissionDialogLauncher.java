/*
 * Starts PermissionDialogActivity with title, body and permission name as Intent extras, and hands
 * the callback over through a static setter.
 */
package com.callenia.photo.utils.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class PermissionDialogLauncher {
    
    private Context context;
    
    public PermissionDialogLauncher(Context context) {
        this.context = context;
    }
    
    public static PermissionDialogLauncher from(Activity activity) {
        return new PermissionDialogLauncher(activity);
    }
    
    public void show(String dialogTitle, String dialogContent, String permissionName,
                     PermissionDialogCallback callback) {
        // The callback cannot travel in the Intent, so it is stored statically before the start,
        // and a later show() replaces it.
        PermissionDialogActivity.setCallback(callback);
        Intent intent = new Intent(context, PermissionDialogActivity.class);
        intent.putExtra("dialogTitle", dialogTitle);
        intent.putExtra("dialogContent", dialogContent);
        intent.putExtra("permissionName", permissionName);
        // A non-Activity context would need FLAG_ACTIVITY_NEW_TASK, which is not set here.
        context.startActivity(intent);
    }
}
