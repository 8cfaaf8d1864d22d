/*
 * Single-method callback with no arguments, fired when something is confirmed.
 */
package com.callenia.photo.listener;

public interface ConfirmListener {

    void onConfirm();
}
