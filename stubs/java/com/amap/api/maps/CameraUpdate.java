/*
 * Stand-in for the AMap 3D map SDK's CameraUpdate: a change that AMap.moveCamera applies to its camera.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public interface CameraUpdate {
    CameraPosition apply(CameraPosition camera);
}
