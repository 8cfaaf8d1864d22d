/*
 * Hands WebView file-chooser requests to the FileChooserListener given at construction, and
 * answers JavaScript alerts without showing a dialog. onShowFileChooser passes the multi-Uri
 * callback straight on. The openFileChooser overloads go through openFileInput to the single-Uri
 * onFileChosen.
 */
package com.callenia.photo;

import android.net.Uri;
import android.util.Log;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.callenia.photo.listener.FileChooserListener;

public class FileChooserChromeClient extends WebChromeClient {

    private FileChooserListener listener;

    public FileChooserChromeClient(FileChooserListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> uriCallback, FileChooserParams fileChooserParams) {
                Log.e("photo_log","onShowFileChooser");

                listener.onFileChooserRequested(webView, uriCallback, fileChooserParams);
        // Returning true tells WebView that the listener now owns uriCallback, so it must call it
        // eventually, with null to cancel.
        return true;
    }

    public void openFileInput(final ValueCallback<Uri> uploadMsg, String acceptType) {
        listener.onFileChosen(uploadMsg, acceptType);
    }


    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        openFileInput(uploadMsg, "");
    }


    // The capture argument is ignored
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        openFileInput(uploadMsg, acceptType);
    }


    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        // confirm() lets the page's script resume, and returning true stops WebView from drawing
        // its own alert, so the message is never shown.
        result.confirm();
        return true;
    }

}
