/*
 * Stand-in for the AMap 3D map SDK's CameraUpdateFactory: the camera changes the app makes.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

/**
 * Zoom and tilt are never clamped here, unlike AMap, which keeps them within the map's limits.
 */
public class CameraUpdateFactory {

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return c -> new CameraPosition(target, zoom, c.tilt, c.bearing);
    }

    public static CameraUpdate changeLatLng(LatLng target) {
        return c -> new CameraPosition(target, c.zoom, c.tilt, c.bearing);
    }

    public static CameraUpdate zoomIn() {
        return c -> new CameraPosition(c.target, c.zoom + 1, c.tilt, c.bearing);
    }

    public static CameraUpdate zoomOut() {
        return c -> new CameraPosition(c.target, c.zoom - 1, c.tilt, c.bearing);
    }

    public static CameraUpdate changeBearing(float bearing) {
        return c -> new CameraPosition(c.target, c.zoom, c.tilt, bearing);
    }

    public static CameraUpdate changeTilt(float tilt) {
        return c -> new CameraPosition(c.target, c.zoom, tilt, c.bearing);
    }
}
