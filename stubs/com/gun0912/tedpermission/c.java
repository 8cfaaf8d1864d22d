package com.gun0912.tedpermission;

import java.util.List;

/**
 * Stand-in for the permission library's result listener.
 */
public interface c {

    /** All requested permissions are granted. */
    void a();

    void a(List<String> deniedPermissions);
}
