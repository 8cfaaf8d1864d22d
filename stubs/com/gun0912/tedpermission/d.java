package com.gun0912.tedpermission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the permission library's request builder: b() checks the permissions and reports
 * the result to the listener, remembering those that were denied.
 */
public class d {

    private static final Set<String> reportedDenied = new HashSet<String>();

    private final Context context;
    private c listener;
    private String[] permissions = new String[0];

    private d(Context context) {
        this.context = context;
    }

    public static d a(Context context) {
        return new d(context);
    }

    public d a(c listener) {
        this.listener = listener;
        return this;
    }

    public d a(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public void b() {
        List<String> denied = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            listener.a();
        } else {
            reportedDenied.addAll(denied);
            listener.a(denied);
        }
    }

    /**
     * False when a permission was reported denied before, is still denied, and the activity shows
     * no rationale for it: only Settings can grant it then.
     */
    public static boolean a(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            if (reportedDenied.contains(permission)
                    && ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED
                    && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return false;
            }
        }
        return true;
    }
}
