/*
 * Stand-in for the GDT splash ad SDK (com.qq.e); ad services are not rebuilt.
 */
package com.qq.e.ads.splash;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.e.comm.util.AdError;

/**
 * A slot without an id has no ad. Otherwise a placeholder view is added to the container: present at
 * once, a tap is a click, dismissed after three seconds.
 */
public class SplashAD {
    private final Context context;
    private final String slotId;
    private final SplashADListener listener;

    public SplashAD(Context context, String slotId, SplashADListener listener, int fetchDelay) {
        this.context = context;
        this.slotId = slotId;
        this.listener = listener;
    }

    public void showAd(ViewGroup container) {
        if (TextUtils.isEmpty(slotId)) {
            listener.onNoAD(new AdError(4001, "empty slot id"));
            return;
        }
        TextView view = new TextView(context);
        view.setText("GDT 广告");
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.rgb(120, 190, 255));
        view.setTextColor(Color.BLACK);
        view.setOnClickListener(v -> listener.onADClicked());
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        listener.onADLoaded(System.currentTimeMillis() + 3000);
        listener.onADPresent();
        listener.onADExposure();
        view.postDelayed(listener::onADDismissed, 3000);
    }
}
