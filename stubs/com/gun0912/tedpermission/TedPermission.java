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
 * Stand-in for the permission library's request builder: check() checks the permissions and reports
 * the result to the listener, remembering those that were denied.
 */
public class TedPermission {

    private static final Set<String> reportedDenied = new HashSet<String>();

    private final Context context;
    private PermissionListener listener;
    private String[] permissions = new String[0];

    private TedPermission(Context context) {
        this.context = context;
    }

    public static TedPermission with(Context context) {
        return new TedPermission(context);
    }

    public TedPermission setPermissionListener(PermissionListener listener) {
        this.listener = listener;
        return this;
    }

    public TedPermission setPermissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    /**
     * Unlike TedPermission, which asks the user for missing permissions before calling back, this
     * stub never prompts: it reports the current grant state at once, synchronously.
     */
    public void check() {
        List<String> denied = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            listener.onPermissionGranted();
        } else {
            reportedDenied.addAll(denied);
            listener.onPermissionDenied(denied);
        }
    }

    /**
     * False when a permission was reported denied before, is still denied, and the activity shows
     * no rationale for it: only Settings can grant it then.
     */
    public static boolean canRequestPermission(Activity activity, String... permissions) {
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
