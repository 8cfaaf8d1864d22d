/*
 * Declares the native entry points through which Java reports sub-game results and abnormal exits;
 * their bodies come from the loaded native library.
 */
package org.cocos2dx.lib;

/**
 * Results of the sub-game SDK, handed to the native game (libgame.so).
 */
public class LarryBirdHelper {

    public static native void larryBirdCallBack(int retcode, String retMsg, boolean isNeedReStart);

    public static native void larryBirdAbnormalExitCallBack(int code, String ip, int port, int enterType,
                                                            int subType, int gameId);
}
