/*
 * Base type for splash-ad adapters. preInit, initAd and requestAD do nothing here and are
 * overridden by the SDK-specific subclasses, which record progress through initState. The settings
 * and listener types are nested here, so callers use one set of event codes whatever SDK backs the
 * instance.
 */
package com.fenbenia.gps.ad;

import android.app.Activity;
import android.app.Application;
import android.view.ViewGroup;

/**
 * 开屏广告
 *
 * 目前集成的广告包括
 * 1、穿山甲
 * 2、广点通
 */
public class GeneralADUtils {
	public static final int INIT_STATE_NOT_INITIALIZED = 0;
	public static final int INIT_STATE_SUCCESS = 1;
	public static final int INIT_STATE_FAIL = 2;
	AdSettings adSettings;
	int initState = INIT_STATE_NOT_INITIALIZED;
    
    public void preInit(Application app) {
    
    }
    
	/**
	 * 广告初始化
	 */
	public void initAd(Application context,ADInitListener listener) {
		// Passing null settings makes the subclasses keep their existing settings or fall back to
		// defaults.
		initAd(context,null,listener);
	}
	
	/**
	 * 广告初始化
	 */
	public void initAd(Application context,AdSettings adSettings,ADInitListener listener) {
	
	}
	
	/**
	 * 请求显示开屏广告
	 */
	public void requestAD(Activity context,ViewGroup adContainerView,ADReqeustListener listener) {
	
	}
	
	public int getInitState() {
		return initState;
	}
	
	public void setInitState(int initState) {
		this.initState = initState;
	}
	
	/**
	 * This is a non-static inner class, so each instance is created from, and holds, an enclosing
	 * adapter instance.
	 */
	public class AdSettings{
		private String id;
		private String name;
		private String appId;
		private String slotId;
	
		public AdSettings(String id,String name,String appId,String slotId) {
			this.id = id;
			this.name = name;
			this.appId = appId;
			this.slotId = slotId;
		}
	
		public String getAppId() {
			return appId;
		}
	
		public void setAppId(String appId) {
			this.appId = appId;
		}
	
		public String getSlotId() {
			return slotId;
		}
	
		public void setSlotId(String slotId) {
			this.slotId = slotId;
		}
		
		public String getId() {
			return id;
		}
		
		public void setId(String id) {
			this.id = id;
		}
		
		public String getName() {
			return name;
		}
		
		public void setName(String name) {
			this.name = name;
		}
	}
	
	public interface ADInitListener{
		/**
		 * The tag is null on success; on failure it carries either a message string or the
		 * exception, depending on the subclass and on where init failed.
		 */
		void onInitEvent(boolean success,Object tag);
	}
	
	public interface ADReqeustListener{
		int AD_EVENT_FAIL = -1;
		int AD_EVENT_SHOW = 1;
		int AD_EVENT_AD_CLICK = 2;
		int AD_EVENT_CLOSED = 3;
		
		void onAdRequestEvent(int eventId);
	}
	
	public AdSettings getAdSettings() {
		return adSettings;
	}
	
	public void setAdSettings(AdSettings adSettings) {
		this.adSettings = adSettings;
	}
}
