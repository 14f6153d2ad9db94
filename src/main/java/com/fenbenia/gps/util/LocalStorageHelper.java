/*
 * Reads and writes the app's run counter, an int kept through SPHelper under the key "runtimes".
 */
package com.fenbenia.gps.util;

import android.content.Context;

import com.fenbenia.gps.db.SPHelper;

public class LocalStorageHelper {

    public static final String KEY_RUNTIMES = "runtimes";

    public static int getRunTimes(Context context) {
        // 1 is passed to dbGetInt along with the key.
        return SPHelper.dbGetInt(context, KEY_RUNTIMES, 1);
    }

    public static void setRunTimes(Context context, int times) {
        SPHelper.dbSetValue(context, KEY_RUNTIMES, times);
    }
}
