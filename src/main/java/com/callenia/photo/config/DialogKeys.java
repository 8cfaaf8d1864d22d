/*
 * Holds string constants used as keys when passing dialog and permission data, plus a file suffix.
 * Each key must stay distinct from the others, since they can share one bundle.
 */
package com.callenia.photo.config;

public class DialogKeys {

    /**
     * This is a filename suffix, not a lookup key.
     */
    public static final String JPG_EXTENSION = ".jpg";
    // 需要申请的权限类型
    public static  final String KEY_PERMISSION_TYPE = "data_permission_type";
    // 需要申请的权限名称
    public static  final String KEY_PERMISSION_TITLE = "data_permission_title_name";

    public static final String KEY_TITLE = "data_title";
    public static final String KEY_MSG = "data_msg";

    public static final String KEY_COLOR_FILTER = "data_color_filter";
    public static final String KEY_STYLE_ID = "data_style_id";

    public static final String KEY_ANIM_STYLE = "data_anim_style";
    public static final String KEY_PERMISSIONS = "data_permissions";
}
