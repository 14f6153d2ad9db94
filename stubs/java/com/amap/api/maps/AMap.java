/*
 * Stand-in for the AMap 3D map SDK's AMap: keeps the camera and the markers without drawing them,
 * turns a tap on its MapView into onMapClick with the point under the finger (Web Mercator, 256 px
 * tiles, from the camera), and feeds the my-location layer from Android's LocationManager.
 */
package com.amap.api.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the camera and markers in memory and draws nothing, unlike the SDK's map, which renders
 * them.
 */
public class AMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    CameraPosition camera = new CameraPosition(new LatLng(39.908823, 116.39747), 10, 0, 0);
    private MyLocationStyle myLocationStyle = new MyLocationStyle();
    private OnMapClickListener mapClickListener;
    private OnMapTouchListener mapTouchListener;
    private OnMyLocationChangeListener myLocationChangeListener;
    private final LocationListener locationListener = location -> {
        if (null != myLocationChangeListener) {
            myLocationChangeListener.onMyLocationChange(location);
        }
    };
    private float downX, downY;

    AMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * Does nothing here, unlike the SDK, where it shows or hides 3D buildings.
     */
    public void showBuildings(boolean show) {
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        mapTouchListener = listener;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationChangeListener = listener;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style;
    }

    /**
     * Needs the location permission when enabled; updates come at the style's interval.
     */
    public void setMyLocationEnabled(boolean enabled) {
        LocationManager lm = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
        lm.removeUpdates(locationListener);
        if (enabled) {
            // Listens to the GPS provider only, at the style's interval with no minimum distance,
            // whereas the SDK locates the device through its own location service.
            lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, myLocationStyle.getInterval(), 0,
                    locationListener, Looper.getMainLooper());
        }
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.apply(camera);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markers, options);
        markers.add(marker);
        return marker;
    }

    /**
     * Returns every added marker, hidden or off screen, whereas the SDK returns only the markers
     * in the visible area.
     */
    public List<Marker> getMapScreenMarkers() {
        return new ArrayList<>(markers);
    }

    void onTouch(MotionEvent event) {
        if (null != mapTouchListener) {
            mapTouchListener.onTouch(event);
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP && null != mapClickListener
                && Math.hypot(event.getX() - downX, event.getY() - downY) < ViewConfiguration.get(view.getContext()).getScaledTouchSlop()) {
            mapClickListener.onMapClick(fromScreen(event.getX(), event.getY()));
        }
    }

    /**
     * The point under a view pixel: the offset from the view's centre, turned back by the bearing,
     * added to the camera target in world pixels.
     */
    LatLng fromScreen(float x, float y) {
        // Tilt is ignored here, whereas the SDK's screen projection takes it into account.
        double world = 256 * Math.pow(2, camera.zoom);
        double dx = x - view.getWidth() / 2.0, dy = y - view.getHeight() / 2.0;
        double b = Math.toRadians(camera.bearing);
        double rx = dx * Math.cos(b) - dy * Math.sin(b), ry = dx * Math.sin(b) + dy * Math.cos(b);
        double sinLat = Math.sin(Math.toRadians(camera.target.latitude));
        double px = (camera.target.longitude + 180) / 360 * world + rx;
        double py = (0.5 - Math.log((1 + sinLat) / (1 - sinLat)) / (4 * Math.PI)) * world + ry;
        double lng = px / world * 360 - 180;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * py / world))));
        return new LatLng(lat, lng);
    }
}
