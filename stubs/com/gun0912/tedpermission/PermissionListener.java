package com.gun0912.tedpermission;

import java.util.List;

/**
 * Stand-in for the permission library's result listener.
 */
public interface PermissionListener {

    /** All requested permissions are granted. */
    void onPermissionGranted();

    void onPermissionDenied(List<String> deniedPermissions);
}
