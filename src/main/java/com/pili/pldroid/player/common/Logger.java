package com.pili.pldroid.player.common;

import android.util.Log;

/**
 * The player's log, with a level below which messages are dropped: 0 verbose, 1 debug, 2 info,
 * 3 warn, 4 error; -1 lets everything through.
 */
public class Logger {

    public static final int LEVEL_NUM = 5;

    private static int sLevel = 2;

    public static void setLevel(int level) {
        sLevel = level;
    }

    public static void i(String tag, String msg) {
        if (sLevel <= 2) {
            Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (sLevel <= 4) {
            Log.e(tag, msg);
        }
    }
}
