/*
 * Records the running Application in a static field when it is created; getInstance() returns null
 * before that.
 */
package com.callenia.main;

import android.app.Application;

public class FishApplication extends Application {

    private static FishApplication instance;

    public static FishApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
