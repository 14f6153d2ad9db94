package com.fenbenia.gps.util;

import android.content.Context;

import com.fenbenia.pub.utils.LocalStorageUtils;

public class LocalStorageHelper {

    public static final String KEY_RUNTIMES = "runtimes";

    public static int getRunTimes(Context context) {
        // This returns 1 when nothing is stored, so a first run reads 1, not 0.
        return LocalStorageUtils.dbGetInt(context, KEY_RUNTIMES, 1);
    }

    public static void setRunTimes(Context context, int times) {
        LocalStorageUtils.dbSetValue(context, KEY_RUNTIMES, times);
    }
}
