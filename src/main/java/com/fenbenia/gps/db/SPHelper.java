/*
 * Static helpers that read and write int values in a single private SharedPreferences file, looked
 * up again by name on each call.
 */
package com.fenbenia.gps.db;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's key-value store in SharedPreferences.
 */
public class SPHelper {

    public static final String SP_NAME = "gps_settings";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static int dbGetInt(Context context, String key, int defaultValue) {
        // A key that holds a non-int value makes getInt throw ClassCastException.
        return sp(context).getInt(key, defaultValue);
    }

    public static void dbSetValue(Context context, String key, int value) {
        // apply() writes to disk in the background, and the next read in this process sees the new
        // value at once.
        sp(context).edit().putInt(key, value).apply();
    }
}
