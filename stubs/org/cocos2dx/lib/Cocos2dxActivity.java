package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Cocos2d-x engine's activity (the engine is not rebuilt here): runOnGLThread runs
 * each runnable in order on the main looper, which stands for the GL thread.
 */
public class Cocos2dxActivity extends Activity {

    private final Handler glThread = new Handler(Looper.getMainLooper());

    public void runOnGLThread(Runnable runnable) {
        // Cocos2d-x instead queues this on its GL render thread.
        glThread.post(runnable);
    }
}
