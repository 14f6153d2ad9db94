/*
 * Splash-ad adapter for the openadsdk SDK. initAd starts the SDK and records the outcome in the
 * inherited init state. requestAD does nothing until that state is INIT_STATE_SUCCESS, then loads
 * a splash ad sized to the container. On render success the ad is kept in csjSplashAd and its view
 * is added to the container, and the SDK callbacks are translated into ADReqeustListener event
 * codes.
 */
package com.fenbenia.gps.ad;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.fenbenia.pub.logger.LogPrinter;

public class CSJAdUtils extends GeneralADUtils{
	CSJSplashAd csjSplashAd;
	
	@Override
	public void initAd(Application app,AdSettings adSettings,ADInitListener listener) {
		super.initAd(app,adSettings,listener);
		// Only a completed successful start short-circuits; after a failure, or while a start is
		// still pending, a second call runs init again.
		if(getInitState() == INIT_STATE_SUCCESS) {
			return;
		}
		
		// Null keeps the current settings; if none were ever set, getAdSettings creates the
		// defaults used below.
		if(adSettings != null) {
			setAdSettings(adSettings);
		}
		
		try {
			// step1:初始化sdk
			TTAdConfig config = new TTAdConfig.Builder()
					.appId(getAdSettings().getAppId())
					.debug(false)
					.build();
			//step3:启动SDK
			TTAdSdk.init(app,config);
			// The outcome arrives asynchronously, and until success or fail runs the state stays
			// as it was. Failure passes a formatted code-and-message string as the tag.
			TTAdSdk.start(new TTAdSdk.Callback() {
				@Override
				public void success() {
					setInitState(INIT_STATE_SUCCESS);
					if(listener != null) {
						listener.onInitEvent(true,null);
					}
				}
				
				@Override
				public void fail(int code, String msg) {
					setInitState(INIT_STATE_FAIL);
					if(listener != null) {
						listener.onInitEvent(false,String.format("初始化失败 CODE:%d MSG:%s",code,msg));
					}
				}
			});
		}catch (Exception e) {
			// Exceptions from building the config or from init are reported with the exception
			// object itself as the tag, not a string.
			setInitState(INIT_STATE_FAIL);
			if(listener != null) {
				listener.onInitEvent(false,e);
			}
		}
	}
	
	@Override
	public void requestAD(Activity context, ViewGroup adContainerView, ADReqeustListener adReqeustListener) {
		super.requestAD(context, adContainerView, adReqeustListener);
		// Returns without any listener event, so the caller gets no callback when the SDK is not
		// ready.
		if(getInitState() != INIT_STATE_SUCCESS) {
			return;
		}
		
		LogPrinter.v(String.format("容器尺寸 w：%d h:%d",adContainerView.getWidth(),adContainerView.getHeight()));
		
		// Sizes are read at request time, so a container not yet laid out gives 0 by 0.
		int width = adContainerView.getWidth();
		int height = adContainerView.getHeight();
		String slotId = getAdSettings().getSlotId();
		
		TTAdManager ttAdManager = TTAdSdk.getAdManager();
		//step4:创建广告位配置
		AdSlot adSlot = new AdSlot.Builder()
				.setCodeId(slotId) //广告位id
				.setImageAcceptedSize(width, height) //设置广告图片的大小
				.build();
		//step5:创建毁掉开屏广告接口的对象
		TTAdNative ttAdNative = ttAdManager.createAdNative(context);
		
		TTAdNative.CSJSplashAdListener splashListener = new TTAdNative.CSJSplashAdListener() {
			@Override
			public void onSplashRenderSuccess(CSJSplashAd csjSplashAd) {
				setCsjSplashAd(csjSplashAd);
				
				// Showing is driven by render success; load success only logs.
				showSplashAd(getCsjSplashAd(),adContainerView,adReqeustListener);
			}
			
			@Override
			public void onSplashLoadSuccess(CSJSplashAd csjSplashAd) {
				//开屏广告加载成功的回调
				LogPrinter.v("onSplashLoadSuccess");
			}
			
			@Override
			public void onSplashLoadFail(CSJAdError csjAdError) {
				// Both load and render failures map to AD_EVENT_FAIL, and the error details are
				// dropped.
				if(adReqeustListener != null) {
					adReqeustListener.onAdRequestEvent(ADReqeustListener.AD_EVENT_FAIL);
				}
			}
			
			@Override
			public void onSplashRenderFail(CSJSplashAd csjSplashAd, CSJAdError csjAdError) {
				//开屏广告渲染失败的回调
				if(adReqeustListener != null) {
					adReqeustListener.onAdRequestEvent(ADReqeustListener.AD_EVENT_FAIL);
				}
			}
		};
		ttAdNative.loadSplashAd(adSlot, splashListener,3500);
	}
	
	private void showSplashAd(CSJSplashAd csjSplashAd,ViewGroup container,ADReqeustListener adReqeustListener) {
		csjSplashAd.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
			@Override
			public void onSplashAdShow(CSJSplashAd csjSplashAd) {
				if(adReqeustListener != null) {
					adReqeustListener.onAdRequestEvent(ADReqeustListener.AD_EVENT_SHOW);
				}
			}
			@Override
			public void onSplashAdClick(CSJSplashAd csjSplashAd) {
				if(adReqeustListener != null) {
					adReqeustListener.onAdRequestEvent(ADReqeustListener.AD_EVENT_AD_CLICK);
				}
			}
			// The close reason code is ignored, and every close is reported as AD_EVENT_CLOSED.
			@Override
			public void onSplashAdClose(CSJSplashAd csjSplashAd, int i) {
				if(adReqeustListener != null) {
					adReqeustListener.onAdRequestEvent(ADReqeustListener.AD_EVENT_CLOSED);
				}
			}
		});
		View view = csjSplashAd.getSplashView();
		// The splash view is added as-is, without removing views already in the container.
		container.addView(view);
	}
	
	public CSJSplashAd getCsjSplashAd() {
		return csjSplashAd;
	}
	
	public void setCsjSplashAd(CSJSplashAd csjSplashAd) {
		this.csjSplashAd = csjSplashAd;
	}
	
	@Override
	public AdSettings getAdSettings() {
		// Creates the default settings on any read that finds none, so this getter never returns
		// null.
		if(super.getAdSettings() == null) {
			super.setAdSettings(new AdSettings("csj_kp","穿山甲-开屏","YOUR_CSJ_APP_ID","YOUR_CSJ_SLOT_ID"));
		}
		
		return super.getAdSettings();
	}
}
