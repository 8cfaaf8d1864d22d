/*
 * Returns the application Context taken from the FishApplication singleton, for code that has no
 * Context of its own.
 */
package com.callenia.photo.utils;

import android.content.Context;

import com.callenia.main.FishApplication;

public class AppContext {


    public static Context getContext() {
        return FishApplication.getInstance().getApplicationContext();
    }
}
