/*
 * Splash-ad adapter for the GDTAdSdk. initAd starts the SDK and stores the result in the inherited
 * init state. Once that state is INIT_STATE_SUCCESS, requestAD creates a SplashAD for the
 * configured slot and shows it in the container. The dismiss, no-ad, present and click callbacks
 * map onto ADReqeustListener codes, while tick, exposure and loaded only log.
 */
package com.fenbenia.gps.ad;

import android.app.Activity;
import android.app.Application;
import android.view.ViewGroup;

import com.fenbenia.gps.util.GsonUtil;
import com.fenbenia.pub.logger.LogPrinter;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

public class GDTAdUtils extends GeneralADUtils{
	
	@Override
	public void initAd(Application app,AdSettings adSettings,ADInitListener listener) {
		super.initAd(app,adSettings,listener);
		// Only a completed successful start returns early; a failed or pending start is attempted
		// again.
		if(getInitState() == INIT_STATE_SUCCESS) {
			return;
		}
		
		if(adSettings != null) {
			setAdSettings(adSettings);
		}
		
		try {
			// 初始化SDK，建议在Application中执行
			GDTAdSdk.initWithoutStart(app,getAdSettings().getAppId());
			// 启动SDK
			GDTAdSdk.start(new GDTAdSdk.OnStartListener() {
				@Override
				public void onStartSuccess() {
					setInitState(INIT_STATE_SUCCESS);
					if(listener != null) {
						listener.onInitEvent(true,null);
					}
				}
				
				@Override
				public void onStartFailed(Exception e) {
					// A start failure and a thrown exception both pass the exception as the tag.
					setInitState(INIT_STATE_FAIL);
					if(listener != null) {
						listener.onInitEvent(false,e);
					}
				}
			});
		}catch (Exception e) {
			setInitState(INIT_STATE_FAIL);
			if(listener != null) {
				listener.onInitEvent(false,e);
			}
		}
	}
	
	@Override
	public void requestAD(Activity context,ViewGroup adContainerView, ADReqeustListener adReqeustListener) {
		super.requestAD(context,adContainerView, adReqeustListener);
		// Without a successful start, nothing is shown and the listener hears nothing.
		if(getInitState() != INIT_STATE_SUCCESS) {
			return;
		}
		
		String slotId = getAdSettings().getSlotId();
		LogPrinter.v(String.format("SlotID:%s",slotId));
		SplashAD splashAD = new SplashAD(context, slotId,new SplashADListener() {
			@Override
			public void onADDismissed() {
				if(adReqeustListener != null) {
					adReqeustListener.onAdRequestEvent(ADReqeustListener.AD_EVENT_CLOSED);
				}
			}
			
			@Override
			public void onNoAD(AdError adError) {
				// The error is serialised to JSON only for the log, and the listener just receives
				// AD_EVENT_FAIL.
				if(adError != null) {
					LogPrinter.v2("fuck","===================================",GsonUtil.toJson(adError));
				}
				if(adReqeustListener != null) {
					adReqeustListener.onAdRequestEvent(ADReqeustListener.AD_EVENT_FAIL);
				}
			}
			
			@Override
			public void onADPresent() {
				if(adReqeustListener != null) {
					adReqeustListener.onAdRequestEvent(ADReqeustListener.AD_EVENT_SHOW);
				}
			}
			
			@Override
			public void onADClicked() {
				if(adReqeustListener != null) {
					adReqeustListener.onAdRequestEvent(ADReqeustListener.AD_EVENT_AD_CLICK);
				}
			}
			
			@Override
			public void onADTick(long l) {
				LogPrinter.v("onADTick");
			}
			
			@Override
			public void onADExposure() {
				LogPrinter.v("onADExposure");
			}
			
			@Override
			public void onADLoaded(long l) {
				LogPrinter.v("onADLoaded");
			}
		},0);
		// The ad is displayed in adContainerView, and outcomes arrive through the callbacks above.
		splashAD.showAd(adContainerView);
	}
	
	@Override
	public AdSettings getAdSettings() {
		// Default settings are created on any read that finds none set.
		if(super.getAdSettings() == null) {
			super.setAdSettings(new AdSettings("gdt_kp","广点通-开屏","YOUR_GDT_APP_ID","YOUR_GDT_SLOT_ID"));
		}
		
		return super.getAdSettings();
	}
}
