/*
 * Stand-in for the GDT splash ad SDK (com.qq.e); ad services are not rebuilt.
 */
package com.qq.e.comm.managers;

import android.content.Context;

/**
 * Starting always succeeds.
 */
public class GDTAdSdk {

    public interface OnStartListener {
        void onStartSuccess();

        void onStartFailed(Exception e);
    }

    public static void initWithoutStart(Context context, String appId) {
    }

    public static void start(OnStartListener listener) {
        listener.onStartSuccess();
    }
}
