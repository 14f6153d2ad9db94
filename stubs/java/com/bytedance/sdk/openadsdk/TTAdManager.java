/*
 * Stand-in for the CSJ splash ad SDK (com.bytedance.sdk.openadsdk); ad services are not rebuilt.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }
}
