/*
 * Callbacks a location watcher delivers: a new fix, GNSS satellite status, or weak signal.
 */
package com.fenbenia.gps.inter;

import android.location.GnssStatus;
import android.location.Location;

public interface MyLocationListener {

    void onLocationChanged(Location location);

    void onSatelliteStatusChanged(GnssStatus status);

    void onWeakSignal();

}
