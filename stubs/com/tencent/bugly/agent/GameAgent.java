// Stand-in for the crash-reporting service's game agent, which can't be had here: it keeps and
// logs what it is given and sends nothing.
package com.tencent.bugly.agent;

import android.util.Log;

public class GameAgent {

    private static final String TAG = "GameAgent";
    private static int gameType;

    public static void setGameType(int type) {
        gameType = type;
        Log.i(TAG, "setGameType " + type);
    }

    public static void initCrashReport(String id, boolean debug) {
        Log.i(TAG, "initCrashReport appId=" + id + " debug=" + debug + " gameType=" + gameType);
    }
}
