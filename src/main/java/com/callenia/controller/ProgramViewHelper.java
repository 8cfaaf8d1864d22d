/*
 * Holds the state shared by the native game and the program view. openProgramView stores the user
 * agent and load callback in static fields, then starts ProgramViewActivity from the running game.
 * The view reports its page events back through the native methods, and close finishes the view
 * held in pActivity. openProgramView needs MainGameActivity.instance to be set first.
 */
package com.callenia.controller;

import android.content.Intent;

import com.callenia.main.MainGameActivity;
import com.callenia.main.ProgramViewActivity;

/**
 * Joins the native game and the program view: the game opens and closes it, and receives its
 * events through the native methods.
 */
public class ProgramViewHelper {

    public static ProgramViewActivity pActivity = null;
    public static int viewDidLoadCallback = 0;
    public static String customUserAgent = null;

    public static native void viewDidLoad(int callbackId);

    public static native void onPageStarted(String url);

    public static native void onPageFinished(String url);

    public static native void onReceivedError(int errorCode, String description);

    public static native void onEvaluateJavaScript(int callbackId, String result);

    public static native void onPostMessage(String message);

    /**
     * Called by the game to open a program view on url.
     */
    public static void openProgramView(String url, String userAgent, int didLoadCallback) {
        customUserAgent = userAgent;
        viewDidLoadCallback = didLoadCallback;
        Intent intent = new Intent(MainGameActivity.instance, ProgramViewActivity.class);
        intent.putExtra(ProgramViewActivity.urlExtraKey, url);
        MainGameActivity.instance.startActivity(intent);
    }

    public static void close() {
        // This only acts while a view is held, and a second close does nothing because pActivity
        // has been cleared.
        if (pActivity != null) {
            pActivity.finish();
            pActivity = null;
        }
    }
}
