/*
 * Single-method callback with no arguments, fired when an action happens.
 */
package com.callenia.photo.listener;

public interface ActionListener {

    void onAction();
}
