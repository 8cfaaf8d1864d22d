package com.sportlottery.sdk.replugin;

import android.app.Activity;
import android.content.Intent;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Stand-in for the sub-game plugin SDK, a host of other games (not rebuilt here): startGame starts
 * the sub-game for result (request code 900) with its parameters as extras, and update copies a
 * url's content into a file.
 */
public class SDKPluginHelper {

    public static final String ACTION_START_GAME = "com.sportlottery.sdk.replugin.START_GAME";
    public static final int REQUEST_GAME = 900;
    public static final String VERSION = "stub-1.0";

    private final Activity activity;
    private final SDKListener listener;

    public SDKPluginHelper(Activity activity, SDKListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void startGame(long musicSwitch, String packetHost, String phone, int deviceType, int serverId,
                          String packetPort, String loginScene, String parameter, int sex, int userId,
                          float soundSwitch) {
        Intent intent = new Intent(ACTION_START_GAME)
                .putExtra("musicSwitch", musicSwitch)
                .putExtra("packetHost", packetHost)
                .putExtra("phone", phone)
                .putExtra("deviceType", deviceType)
                .putExtra("serverId", serverId)
                .putExtra("packetPort", packetPort)
                .putExtra("loginScene", loginScene)
                .putExtra("parameter", parameter)
                .putExtra("sex", sex)
                .putExtra("userId", userId)
                .putExtra("soundSwitch", soundSwitch);
        activity.startActivityForResult(intent, REQUEST_GAME);
    }

    public void removeGame() {
        listener.onComplete(0, "removeGame", false);
    }

    public String getVersionString() {
        return VERSION;
    }

    public void update(String url, String filename, boolean force) {
        try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(filename)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            listener.onError(1, e.toString());
            return;
        }
        listener.onComplete(0, filename, force);
    }

    public void killProcess(Activity activity) {
        activity.finishActivity(REQUEST_GAME);
    }
}
