/*
 * Watches the device location and GNSS satellite status for one listener. watchLocation checks
 * permission, registers a satellite-status callback and requests location updates; removeUpdates
 * stops both. Each fix is stored as the last location and forwarded. Each satellite report is
 * forwarded, then reduced to one boolean: whether at least four satellites have a signal strength
 * between 20 and 63 dB-Hz. These booleans are kept in a window of at most 20 samples. When the
 * last ten samples are all false, the listener gets onWeakSignal and the window starts over.
 */
package com.fenbenia.gps.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import com.fenbenia.gps.inter.MyLocationListener;
import com.fenbenia.pub.logger.LogPrinter;

import java.util.ArrayList;

public class LocationWatcher {

    private Context context;

    private LocationManager locationManager;
    /**
     * Best provider under getProvider's criteria, cached once one is found.
     */
    private String provider;

    private Location lastLocation;
    private MyLocationListener myLocationListener;

    public LocationWatcher(Context context) {
        setContext(context);
    }

    /**
     * Replaces the listener; calling it again first drops the previous location request.
     */
    public void watchLocation(MyLocationListener myLocationListener) {

        setMyLocationListener(myLocationListener);

        try {
            // Uses the field directly, so before getLocationManager has created the manager this
            // throws and the exception is ignored.
            locationManager.removeUpdates(locationListener);
        } catch (Exception e) {
        }

        // Returns early only when neither fine nor coarse permission is granted; either one is
        // enough to continue.
        if ((ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED)
                && (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED)) {
            LogPrinter.v("LocationWatcher 缺少GPS权限");
            return;
        } else {
            LogPrinter.v("LocationWatcher GPS权限OK");
        }

        getLocationManager().registerGnssStatusCallback(mGNSSCallback);

        // 每隔 1 秒更新一次位置或者移动超过 1 米更新位置信息
        // With location services off no provider is enabled: GPS is asked for then, and its fixes
        // arrive once it is turned on.
        getLocationManager().requestLocationUpdates(null == getProvider() ? LocationManager.GPS_PROVIDER : getProvider(), 1000, 1, locationListener);

    }

    LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            LogPrinter.v("=============onLocationChanged=============");
            // A null location is ignored and leaves lastLocation unchanged.
            if (location != null) {
                setLastLocation(location);
                if (null != getMyLocationListener()) {
                    getMyLocationListener().onLocationChanged(location);
                }
            }
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

    };

    GnssStatus.Callback mGNSSCallback = new GnssStatus.Callback() {
        @Override
        public void onSatelliteStatusChanged(GnssStatus status) {
            super.onSatelliteStatusChanged(status);
            LogPrinter.v("=============onSatelliteStatusChanged=============");

            if (null != getMyLocationListener()) {
                getMyLocationListener().onSatelliteStatusChanged(status);
            }

            // At 20 samples the oldest is dropped before adding, so the window stays at 20.
            if (getSatelliteStatus().size() >= 20) {
                getSatelliteStatus().remove(0);
            }
            // Counts satellites whose C/N0 is from 20 to 63 inclusive; four or more make a good
            // sample.
            getSatelliteStatus().add(getCountInRange(status, 20, 63) >= 4);

            if (isWeakSignal(getSatelliteStatus())) {
                if (null != getMyLocationListener()) {
                    getMyLocationListener().onWeakSignal();
                }
                // Clearing the window means another warning needs at least 11 new samples.
                setSatelliteStatus(null);
            }


        }
    };

    public void removeUpdates() {
        getLocationManager().removeUpdates(locationListener);
        getLocationManager().unregisterGnssStatusCallback(mGNSSCallback);
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Location getLastLocation() {
        return lastLocation;
    }

    public void setLastLocation(Location lastLocation) {
        this.lastLocation = lastLocation;
    }

    public MyLocationListener getMyLocationListener() {
        return myLocationListener;
    }

    public void setMyLocationListener(MyLocationListener myLocationListener) {
        this.myLocationListener = myLocationListener;
    }

    /**
     * Created lazily from the context's location service and reused after that.
     */
    public LocationManager getLocationManager() {
        if (null == locationManager) {
            locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        }
        return locationManager;
    }

    public String getProvider() {
        if (null == provider) {

            Criteria locationCriteria = new Criteria();
            locationCriteria.setAccuracy(Criteria.ACCURACY_FINE);
            locationCriteria.setAltitudeRequired(true);
            locationCriteria.setVerticalAccuracy(Criteria.ACCURACY_HIGH);
            locationCriteria.setCostAllowed(true);
            locationCriteria.setPowerRequirement(Criteria.POWER_LOW);

            // enabledOnly is true, so this can return null when no matching provider is on; null
            // is not cached, so the lookup is retried on the next call.
            provider = getLocationManager().getBestProvider(locationCriteria, true);
        }
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    /**
     * Fine means more than 7 satellites, so 8 or more, report a C/N0 of at least 50 dB-Hz.
     */
    public boolean isGnssSignalFine(GnssStatus status) {
        int counter = 0;
        for (int i = 0; i < status.getSatelliteCount(); i++) {
            if (status.getCn0DbHz(i) >= 50) {
                counter++;
            }
        }
        return counter > 7;
    }

    public int getCountInRange(GnssStatus status, int min, int max) {
        int satelliteCount = status.getSatelliteCount();
        int[] cn0 = new int[satelliteCount];
        int count = 0;
        for (int i = 0; i < status.getSatelliteCount(); i++) {
            // From API level R on, the baseband C/N0 is used, otherwise the antenna C/N0; both are
            // rounded, so 19.6 counts as 20 and falls in a 20 to 63 range, while 19.4 does not.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                cn0[i] = Math.round(status.getBasebandCn0DbHz(i));
            } else {
                cn0[i] = Math.round(status.getCn0DbHz(i));
            }
        }
        for (int i = 0; i < satelliteCount; i++) {
            if (cn0[i] >= min && cn0[i] <= max) {
                count++;
            }
        }
        return count;
    }

    /**
     * Sliding window of good or bad satellite samples, created lazily and reset to null after a
     * weak-signal warning.
     */
    private ArrayList<Boolean> satelliteStatus;

    private ArrayList<Boolean> getSatelliteStatus() {
        if (null == satelliteStatus) {
            satelliteStatus = new ArrayList<>();
        }
        return satelliteStatus;
    }

    private void setSatelliteStatus(ArrayList<Boolean> satelliteStatus) {
        this.satelliteStatus = satelliteStatus;
    }

    // Weak when none of the last 10 samples had enough strong satellites
    private boolean isWeakSignal(ArrayList<Boolean> satelliteStatus) {
        // Needs more than 10 samples, so the first 10 reports can never raise a warning.
        if (null == satelliteStatus || satelliteStatus.size() <= 10) return false;
        for (int i = getSatelliteStatus().size() - 10; i < getSatelliteStatus().size(); i++) {
            if (getSatelliteStatus().get(i)) {
                return false;
            }
        }
        return true;
    }
}
