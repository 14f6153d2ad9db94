/*
 * Small static helpers for the clipboard, the app's version name and starting activities with
 * string extras. SuperLinkClickSpan combines nBundle and startActivity to pass a url and title to
 * WebBrowserActivity.
 */
package com.fenbenia.gps.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class CommonUtils {

    public static void copyStr(Context context, String str) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip label is null, and only the plain text is placed on the clipboard.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, str));
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // Any failure in the package lookup gives an empty string instead of an exception.
            return "";
        }
    }

    /**
     * Starts cls with the extras in bundle, which may be null.
     */
    public static void startActivity(Context context, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(context, cls);
        if (null != bundle) {
            intent.putExtras(bundle);
        }
        // No new-task flag is added, so context is expected to be an Activity.
        context.startActivity(intent);
    }

    /**
     * A bundle of string extras: keys[i] holds values[i].
     */
    public static Bundle nBundle(String[] keys, String[] values) {
        Bundle bundle = new Bundle();
        // Runs over keys.length. If values is shorter, it throws ArrayIndexOutOfBoundsException;
        // extra values are ignored. For example, {"url","title"} with {u, t} gives url=u and
        // title=t.
        for (int i = 0; i < keys.length; i++) {
            bundle.putString(keys[i], values[i]);
        }
        return bundle;
    }
}
