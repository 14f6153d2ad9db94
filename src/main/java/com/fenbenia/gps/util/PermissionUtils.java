/*
 * Checks location and overlay permissions.
 */
package com.fenbenia.gps.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

public class PermissionUtils {

    public static boolean hasGPSPermission(Context context) {
        // Only fine location counts; coarse alone returns false.
        return (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED);
    }

    public static boolean hasCanDrawOverlaysPermission(Context context) {
        // Settings.canDrawOverlays needs API level 23 or later.
        return Settings.canDrawOverlays(context);
    }
}
