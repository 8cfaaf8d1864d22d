/*
 * Callback for a permission dialog, with one method each for allow and cancel.
 */
package com.callenia.photo.utils.permission;

public interface PermissionDialogCallback {
    
    void onAllow();
    
    void onCancel();
}
