package com.fenbenia.pub.logger;

import android.util.Log;

/**
 * Writes the app's messages to android.util.Log. isDebug only decides whether debug views are shown.
 */
public class LogPrinter {

    public static final String TAG = "GPS";

    public static boolean isDebug = false;

    public static void v(String msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    public static void v2(String... msgs) {
        Log.v(TAG, String.join(" ", msgs));
    }
}
