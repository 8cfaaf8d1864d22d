/*
 * Exposes two calls to the page. postMessage hands the text to the native game on the engine's GL
 * thread. close finishes the program view on the UI thread, because calls from the page arrive on
 * the WebView's own background thread.
 */
package com.callenia.controller;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The page's "JSBridge" object.
 */
public class JsBridge {

    private Activity viewActivity;
    private Cocos2dxActivity gameActivity;

    public JsBridge(Activity viewActivity, Cocos2dxActivity gameActivity) {
        this.viewActivity = viewActivity;
        this.gameActivity = gameActivity;
    }

    @JavascriptInterface
    public void postMessage(final String message) {
        gameActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                ProgramViewHelper.onPostMessage(message);
            }
        });
    }

    @JavascriptInterface
    public void close() {
        // finish() belongs on the UI thread, so callers see the view finishing only after the main
        // looper has run this.
        viewActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProgramViewHelper.close();
            }
        });
    }
}
