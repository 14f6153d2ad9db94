/*
 * Application object that keeps the app's persistent flags and map-screen settings in SPHelper's
 * store. It also holds one instance of each ad helper, which screens reach through getApp().
 * Boolean flags are stored as int 1 or 0 and read as true only when the value is 1. At start it
 * sets up DialogX and then calls init, which passes privacy consent to the map services only if
 * the confirm flag is already stored. After setConfirmPolicies(true), init has to be called again,
 * as the map test does, before the map services get that consent.
 */
package com.fenbenia.gps.app;

import android.app.Application;
import android.content.Context;

import com.amap.api.services.core.ServiceSettings;
import com.fenbenia.gps.ad.CSJAdUtils;
import com.fenbenia.gps.ad.GDTAdUtils;
import com.fenbenia.gps.bean.LocalSettings;
import com.fenbenia.gps.db.SPHelper;
import com.kongzue.dialogx.DialogX;

public class MyApplication extends Application {

    /**
     * These are key names in the shared preferences file, so renaming one makes values already
     * stored under the old name unreadable.
     */
    static final String KEY_CONFIRM_POLICIES = "confirm_policies";
    static final String KEY_NASA_READED = "nasa_readed";
    static final String KEY_STYLE_TYPE = "style_type";
    static final String KEY_DISPLAY_MODE = "display_mode";
    static final String KEY_CLICK_QUERY_ALTITUDE = "click_query_altitude";

    CSJAdUtils csjAdUtils = new CSJAdUtils();
    GDTAdUtils gdtAdUtils = new GDTAdUtils();
    /**
     * Null until the first getLocalSettings call; after that it holds the object that
     * getLocalSettings returns to every caller.
     */
    LocalSettings localSettings;

    @Override
    public void onCreate() {
        super.onCreate();
        // DialogX receives the application before any dialog is shown, and before init.
        DialogX.init(this);
        init();
    }

    /**
     * Set-up that needs the user's consent: it does nothing until consent is stored.
     */
    public void init() {
        if (hasConfirmPolicies(this)) {
            // Both calls report to the map services SDK that the privacy notice was shown and
            // agreed to; they run only once consent is stored.
            ServiceSettings.updatePrivacyShow(this, true, true);
            ServiceSettings.updatePrivacyAgree(this, true);
        }
    }

    public boolean hasConfirmPolicies(Context context) {
        // A missing key reads as 0, so a fresh install counts as not confirmed; any stored value
        // other than 1 also reads as false.
        return SPHelper.dbGetInt(context, KEY_CONFIRM_POLICIES, 0) == 1;
    }

    public void setConfirmPolicies(Context context, boolean confirmed) {
        SPHelper.dbSetValue(context, KEY_CONFIRM_POLICIES, confirmed ? 1 : 0);
    }

    public boolean isNasaReaded(Context context) {
        return SPHelper.dbGetInt(context, KEY_NASA_READED, 0) == 1;
    }

    public void setNasaReaded(Context context, boolean readed) {
        SPHelper.dbSetValue(context, KEY_NASA_READED, readed ? 1 : 0);
    }

    public int getStyleType() {
        // Reads 0 when no style has ever been saved.
        return SPHelper.dbGetInt(this, KEY_STYLE_TYPE, 0);
    }

    public void setStyleType(int styleType) {
        SPHelper.dbSetValue(this, KEY_STYLE_TYPE, styleType);
    }

    public LocalSettings getLocalSettings() {
        // Loaded from storage once. Callers share and can change the returned object, but changes
        // are written to storage only through saveLocalSettings.
        if (null == localSettings) {
            localSettings = new LocalSettings();
            localSettings.setDisplayMode(SPHelper.dbGetInt(this, KEY_DISPLAY_MODE, 0));
            // Defaults to 1, so tap-to-query-altitude is on for a fresh install, matching
            // LocalSettings' own field default of true.
            localSettings.setClickQueryAltitude(SPHelper.dbGetInt(this, KEY_CLICK_QUERY_ALTITUDE, 1) == 1);
        }
        return localSettings;
    }

    public void saveLocalSettings(Context context, LocalSettings localSettings) {
        // The cache is replaced first, so getLocalSettings returns this object at once even though
        // apply() writes to disk later.
        this.localSettings = localSettings;
        SPHelper.dbSetValue(context, KEY_DISPLAY_MODE, localSettings.getDisplayMode());
        SPHelper.dbSetValue(context, KEY_CLICK_QUERY_ALTITUDE, localSettings.isClickQueryAltitude() ? 1 : 0);
    }

    /**
     * One instance is created with the application and shared by every caller.
     */
    public CSJAdUtils getCsjAdUtils() {
        return csjAdUtils;
    }

    public GDTAdUtils getGdtAdUtils() {
        return gdtAdUtils;
    }
}
