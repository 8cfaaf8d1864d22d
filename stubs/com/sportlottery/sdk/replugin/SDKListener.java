package com.sportlottery.sdk.replugin;

/**
 * Stand-in for the sub-game plugin SDK's result listener.
 */
public interface SDKListener {

    void onComplete(int retcode, String retMsg, boolean isNeedReStart);

    void onError(int retcode, String retMsg);
}
