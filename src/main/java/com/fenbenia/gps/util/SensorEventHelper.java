/*
 * Rotates an AMap marker to follow the device's orientation sensor. Once registered, each
 * orientation reading that arrives at least 100 ms after the last handled one sets the marker's
 * rotation to the reading's first value, but only when a marker is set and visible.
 * getScreenRotationOnPhone separately maps the display rotation to degrees.
 */
package com.fenbenia.gps.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.amap.api.maps.model.Marker;
import com.fenbenia.pub.logger.LogPrinter;

import java.util.Arrays;

/**
 * 方向传感器帮助类
 */
public class SensorEventHelper implements SensorEventListener {

    private Context mContext;

    private SensorManager mSensorManager;
    private Sensor mSensor;

    /**
     * Minimum gap in milliseconds between handled readings; lastTime starting at 0 lets the first
     * reading through.
     */
    private final int TIME_SENSOR = 100;
    private long lastTime = 0;

    private Marker mMarker;

    public SensorEventHelper(Context context) {
        mContext = context;
        mSensorManager = (SensorManager) mContext
                .getSystemService(Context.SENSOR_SERVICE);
        // getDefaultSensor returns null on devices without an orientation sensor.
        mSensor = mSensorManager
                .getDefaultSensor(Sensor.TYPE_ORIENTATION);
    }

    /**
     * 注册方向传感器
     */
    public void registerSensorListener() {
        mSensorManager.registerListener(this, mSensor,
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * 注销方向传感器
     */
    public void unRegisterSensorListener() {
        mSensorManager.unregisterListener(this, mSensor);
    }

    /**
     * 设置位置图标
     *
     * @param marker
     */
    public void setCurrentMarker(Marker marker) {
        mMarker = marker;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Readings within 100 ms of the last handled one are dropped; lastTime only advances when
        // an orientation reading is handled.
        if (System.currentTimeMillis() - lastTime < TIME_SENSOR) {
            return;
        }
        if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {

            LogPrinter.v("Sensor.TYPE_ORIENTATION>>> " + Arrays.toString(event.values));

            // values[0] is the azimuth in degrees, 0 to 360, used directly as the marker angle.
            float x = event.values[0];

            if (mMarker != null && mMarker.isVisible()) {
                mMarker.setRotateAngle(x);
            }
            lastTime = System.currentTimeMillis();
        }
    }

    public static int getScreenRotationOnPhone(Context context) {
        final Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        switch (display.getRotation()) {
            case Surface.ROTATION_0:
                return 0;
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                // A quarter turn this way is reported as -90 rather than 270; any other value
                // falls through to 0.
                return -90;
        }
        return 0;
    }
}
