package com.fenbenia.gps.bean;

/**
 * Map screen settings: display mode 0 (altitude) or 1 (altitude and speed), and tap to query altitude.
 */
public class LocalSettings {
    int displayMode;
    boolean clickQueryAltitude = true;

    public int getDisplayMode() {
        return displayMode;
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    public boolean isClickQueryAltitude() {
        return clickQueryAltitude;
    }

    public void setClickQueryAltitude(boolean clickQueryAltitude) {
        this.clickQueryAltitude = clickQueryAltitude;
    }
}
