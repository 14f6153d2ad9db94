/*
 * Wraps the map SDK's reverse geocoding in one static call with a two-argument callback. The SDK
 * runs the search asynchronously and answers through its listener, and the wrapper reduces the
 * result code and the address to one success flag. An exception raised while building or sending
 * the search is caught and reported through the same callback with a null result, so the caller
 * hears back on both paths.
 */
package com.fenbenia.gps.util;

import android.content.Context;
import android.text.TextUtils;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.fenbenia.pub.logger.LogPrinter;

public class AMapUtils {

    /**
     * When success is false, result may be null.
     */
    public interface OnRegeocodeListener {
        void onRegeocode(RegeocodeResult result, boolean success);
    }

    /**
     * Reverse geocodes point (map coordinates) and reports the result on the main thread; success
     * is false when the service fails or finds no address there.
     */
    public static void GeocodeSearch(Context context, LatLonPoint point, OnRegeocodeListener listener) {
        try {
            // An exception from here through the query call skips any listener answer and goes to
            // the catch block.
            GeocodeSearch geocodeSearch = new GeocodeSearch(context);
            geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                @Override
                public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                    LogPrinter.v("onRegeocodeSearched " + rCode);
                    // Success requires all four: the SDK's success code, a non-null result, a
                    // non-null address and a non-empty formatted address. A success code with an
                    // empty address still reports false.
                    listener.onRegeocode(result, rCode == AMapException.CODE_AMAP_SUCCESS && null != result && null != result.getRegeocodeAddress()
                            && !TextUtils.isEmpty(result.getRegeocodeAddress().getFormatAddress()));
                }

                // Forward geocoding is never requested here, so this callback is left empty.
                @Override
                public void onGeocodeSearched(GeocodeResult result, int rCode) {
                }
            });
            // The radius is 200, and GeocodeSearch.AMAP marks the point as being in the map SDK's
            // own coordinates rather than raw GPS.
            geocodeSearch.getFromLocationAsyn(new RegeocodeQuery(point, 200, GeocodeSearch.AMAP));
        } catch (Exception e) {
            LogPrinter.v("GeocodeSearch " + e);
            // The result is null because no search result exists on this path.
            listener.onRegeocode(null, false);
        }
    }
}
