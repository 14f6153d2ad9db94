/*
 * Stand-in for the AMap 3D map SDK's MarkerOptions.
 */
package com.amap.api.maps.model;

public class MarkerOptions {
    LatLng position;
    BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    /** Nothing is drawn here, so where the icon hangs does not matter. */
    public MarkerOptions anchor(float u, float v) {
        return this;
    }
}
