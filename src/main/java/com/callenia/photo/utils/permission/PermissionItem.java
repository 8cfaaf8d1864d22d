/*
 * One permission row: the permission string, its display sentence and its icon resource, made
 * Serializable so it can be passed between components.
 */
package com.callenia.photo.utils.permission;

import java.io.Serializable;

public class PermissionItem implements Serializable {
    /*权限名字*/
    public String Permission;
    /*整句要显示的申请什么权限*/
    public String PermissionName;
    /*对应权限显示的图片*/
    public int PermissionIconRes;

    public PermissionItem(String permission, String permissionName, int permissionIconRes) {
        Permission = permission;
        PermissionName = permissionName;
        PermissionIconRes = permissionIconRes;
    }

    /**
     * This leaves the name null and the icon 0, so PermissionAdapter shows no text and no image
     * for the item.
     */
    public PermissionItem(String permission) {
        Permission = permission;
    }
}
