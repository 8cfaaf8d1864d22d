/*
 * Receives WebView file requests from FileChooserChromeClient, in two forms: with a Uri-array
 * callback plus chooser parameters, or with a single-Uri callback plus an accept type.
 */
package com.callenia.photo.listener;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public interface FileChooserListener {
    void onFileChooserRequested( WebView webView, ValueCallback<Uri[]> uriCallback,  WebChromeClient.FileChooserParams fileChooserParams);

    void onFileChosen(ValueCallback<Uri> callback, String acceptType);
}
