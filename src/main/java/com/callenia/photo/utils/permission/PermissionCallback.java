package com.callenia.photo.utils.permission;

import java.io.Serializable;

/* 权限回调接口 */
public interface PermissionCallback extends Serializable {

    /* 权限被允许一个 */
    void onGuarantee(String permission, int position, boolean isShowRequestPermissions);

    /* 权限被拒绝一个 */
    void onDeny(String permission, int position);

    /* 全部回调结束, allGranted：是否完全获取的结果 true:都获取到了权限 反之*/
    void onFinish(boolean allGranted);

    /* 结束，不再回调 */
    void onClose();
}
