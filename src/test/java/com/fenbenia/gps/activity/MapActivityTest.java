/*
 * Robolectric tests of MapActivity, driven through shadowed system services: location fixes
 * through the shadow LocationManager, GNSS status samples, orientation sensor events, permission
 * results, toasts and the clipboard. Each test builds the activity, feeds it inputs, advances the
 * main looper with idle or waitFor, and then reads texts, visibilities, layout weights and the map
 * camera. Settings go through the same application object the activity uses, and the
 * reverse-geocoding test routes requests through StubServer.
 */
package com.fenbenia.gps.activity;

import static com.fenbenia.gps.Helpers.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Marker;
import com.fenbenia.gps.R;
import com.fenbenia.gps.app.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.SensorEventBuilder;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {

    /**
     * The application instance Robolectric created for this test, so settings stored through it
     * are the ones the activity reads.
     */
    MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
    LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

    /**
     * The permission is granted before the activity is built, so the activity sees it on create.
     * The 10 ms idle runs work posted at start-up.
     */
    MapActivity open(boolean permitted) {
        if (permitted) shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MapActivity a = Robolectric.buildActivity(MapActivity.class).setup().get();
        idle(10);
        return a;
    }

    /**
     * Sends one GPS fix through the shadow location manager, then advances the main looper 2100 ms
     * so work the activity posts in that time has run before the asserts.
     */
    void fix(double lat, double lng, double alt, float speed) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAltitude(alt);
        l.setSpeed(speed);
        // Both the wall-clock time and the elapsed-realtime stamp are set, so the fix is complete.
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(l);
        idle(2100);
    }

    /** One GNSS status sample whose satellites have these C/N0 values. */
    public static GnssStatus gnss(float... cn0) {
        GnssStatus.Builder b = new GnssStatus.Builder();
        for (int i = 0; i < cn0.length; i++) {
            b.addSatellite(GnssStatus.CONSTELLATION_GPS, i + 1, cn0[i], 45, 90, true, true, true, false, 0, true, cn0[i]);
        }
        return b.build();
    }

    static String text(MapActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The view's parent must be a LinearLayout, otherwise the cast throws.
     */
    static float weight(MapActivity a, int id) {
        return ((LinearLayout.LayoutParams) a.findViewById(id).getLayoutParams()).weight;
    }

    /**
     * Tests that the app explains the location permission, requests it and counts denials, then
     * sends the user to the app's settings page and resumes once the permission is granted there.
     */
    @Test
    public void permissionIsExplainedRequestedAndCountedThenSentToSettings() {
        MapActivity a = open(false);
        // Pressing the agree button in the explanation dialog requests only fine location.
        findText(a, "同意").performClick();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                shadowOf(a).getLastRequestedPermission().requestedPermissions);
        // An empty result, as from a cancelled request, leaves the count at 0; one denial raises
        // it to 1 and still shows no restricted-permission message.
        a.onRequestPermissionsResult(11, new String[0], new int[0]);
        assertEquals(0, a.getGPSPermissionRequestCount());
        a.onRequestPermissionsResult(11, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(1, a.getGPSPermissionRequestCount());
        assertNull(findText(a, "位置权限申请受限，请在程序信息中手动赋予位置权限。"));

        // After the denial, the my-location button opens a dialog whose continue button starts
        // this package's app-details settings page for a result.
        a.findViewById(R.id.btn_mylocation).performClick();
        idle(10);
        findText(a, "继续").performClick();
        Intent settings = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.fenbenia.gps", settings.getData().toString());

        // The result code passed back is 0; with the permission now granted, the next fix still
        // reaches the altitude text, shown with one decimal and the metres suffix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(a).receiveResult(settings, 0, null);
        fix(39.9, 116.4, 50, 0);
        assertEquals("50.0米", text(a, R.id.tv_altitude));
    }

    /**
     * Tests altitude and speed in both display modes, including how the speed text and panel
     * weights change with large values.
     */
    @Test
    public void liveAltitudeAndSpeedInBothDisplayModes() {
        MapActivity a = open(true);
        assertEquals(View.VISIBLE, a.findViewById(R.id.pnl_gps_info).getVisibility());
        // In mode 0 the altitude carries the metres suffix, the speed panel is hidden, and the
        // first fix hides the GPS info panel that was visible before any fix.
        fix(39.9, 116.4, 123.4, 5);
        assertEquals("123.4米", text(a, R.id.tv_altitude));
        assertEquals(View.GONE, a.findViewById(R.id.pnl_speed).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.pnl_gps_info).getVisibility());

        // The mode is changed on the settings object the activity holds, without saving, and the
        // next fix already shows mode 1.
        a.getLocalSettings().setDisplayMode(1);
        // 27.8 m/s × 3.6 = 100.08 km/h, shown as 100.1. Altitude 999.9 loses its unit, and the two
        // panels share the width equally at weight 1 each.
        fix(39.91, 116.4, 999.9, 27.8f);
        assertEquals("999.9", text(a, R.id.tv_altitude));
        assertEquals("100.1", text(a, R.id.tv_speed));
        assertEquals(1f, weight(a, R.id.pnl_altitude), 0);
        assertEquals(1f, weight(a, R.id.pnl_speed), 0);
        assertEquals(View.VISIBLE, a.findViewById(R.id.pnl_speed).getVisibility());

        // With altitude 1000 the same 100.08 km/h shows as 100, and the weights shift to 0.4 for
        // altitude and 0.6 for speed. At 27.7 m/s, 99.72 km/h, one decimal is kept as 99.7.
        fix(39.92, 116.4, 1000, 27.8f);
        assertEquals("100", text(a, R.id.tv_speed));
        assertEquals(0.4f, weight(a, R.id.pnl_altitude), 0);
        assertEquals(0.6f, weight(a, R.id.pnl_speed), 0);
        fix(39.93, 116.4, 1000, 27.7f);
        assertEquals("99.7", text(a, R.id.tv_speed));
    }

    /**
     * Tests that a screen created with location off still updates once location is turned on, and
     * that destroying it releases the location listener.
     */
    @Test
    public void withLocationOffTheScreenWaitsForGpsAndReleasesItWhenDestroyed() {
        shadowOf(lm).setLocationEnabled(false);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<MapActivity> c = Robolectric.buildActivity(MapActivity.class).setup();
        shadowOf(lm).setLocationEnabled(true);
        fix(39.9, 116.4, 50, 0);
        // Longitude and latitude are shown with six decimals.
        assertEquals("50.0米", text(c.get(), R.id.tv_altitude));
        assertEquals("经度:116.400000 纬度:39.900000", text(c.get(), R.id.tv_latlng));
        // After pause, stop and destroy, no location listener is left registered with the manager.
        c.pause().stop().destroy();
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
    }

    /**
     * Tests that the weak-signal warning appears only after enough samples without a strong one.
     */
    @Test
    public void weakSignalAfterMoreThanTenSamplesWithoutStrongSatellites() {
        MapActivity a = open(true);
        fix(39.9, 116.4, 10, 0);
        // The two samples differ only in the fourth satellite's C/N0, 10 in weak and 20 in strong.
        GnssStatus weak = gnss(30, 25, 22, 10, 10), strong = gnss(30, 25, 22, 20, 10);
        for (int i = 0; i < 10; i++) shadowOf(lm).sendGnssStatus(weak);
        shadowOf(lm).sendGnssStatus(strong);
        // Nine weak samples after the strong one leave the warning hidden; the tenth weak sample
        // shows it with the weak-signal text.
        for (int i = 0; i < 9; i++) shadowOf(lm).sendGnssStatus(weak);
        idle(10);
        assertEquals(View.GONE, a.findViewById(R.id.pnl_gps_info).getVisibility());
        shadowOf(lm).sendGnssStatus(weak);
        idle(10);
        assertEquals(View.VISIBLE, a.findViewById(R.id.pnl_gps_info).getVisibility());
        assertEquals("GPS信号弱", text(a, R.id.tv_gps_info));
    }

    /**
     * Tests that the camera follows the location until the map is touched, that my-location
     * resumes following, and that the reverse-geocoded address is shown and cleared.
     */
    @Test
    public void myLocationFollowsUntilTouchedAndShowsTheAddress() throws Exception {
        StubServer server = StubServer.startAsProxy();
        try {
            // Consent must be stored and init rerun before the activity opens, so the map services
            // may answer the reverse-geocoding request.
            app.setConfirmPolicies(app, true);
            app.init();
            MapActivity a = open(true);
            // A fix with latitude 0 counts as having no coordinates, and the no-information text
            // stays.
            fix(0, 116.4, 10, 0);
            assertEquals("暂无经纬度信息", text(a, R.id.tv_latlng));
            fix(39.9, 116.4, 10, 0);
            // The first usable fix centres the camera on it at zoom 16.
            CameraPosition c = a.getMyMap().getCameraPosition();
            assertEquals(39.9, c.target.latitude, 1e-9);
            assertEquals(16, c.zoom, 0);
            assertEquals("经度:116.400000 纬度:39.900000", text(a, R.id.tv_latlng));
            // Waits up to 20 s, pumping the looper, for the stub's reverse-geocoding answer to
            // fill the address.
            assertTrue(waitFor(() -> text(a, R.id.tv_address).length() > 0, 20000));
            assertEquals("东城区，北京市，北京市", text(a, R.id.tv_address));

            // Zoom-in raises the zoom by one, from 16 to 17.
            a.findViewById(R.id.btn_zoomin).performClick();
            assertEquals(17, a.getMyMap().getCameraPosition().zoom, 0);
            // A touch on the map stops following, so the fix at 39.95 leaves the camera at 39.9.
            a.findViewById(R.id.map).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
            fix(39.95, 116.42, 10, 0);
            assertEquals(39.9, a.getMyMap().getCameraPosition().target.latitude, 1e-9);
            a.findViewById(R.id.btn_zoomout).performClick();
            // After zoom-out, the my-location button recentres on the latest fix, 39.95, at zoom
            // 16.
            a.findViewById(R.id.btn_mylocation).performClick();
            c = a.getMyMap().getCameraPosition();
            assertEquals(39.95, c.target.latitude, 1e-9);
            assertEquals(16, c.zoom, 0);

            // Waits for the activity's geocode lock to clear, so the next fix starts a new search.
            // A failed lookup at lat 10, lng 10 then empties the address.
            assertTrue(waitFor(() -> !a.isGeoSearchLocked(), 20000));
            fix(10.0, 10.0, 10, 0);
            assertTrue(waitFor(() -> text(a, R.id.tv_address).isEmpty(), 20000));
        } finally {
            // Stops the stub even when an assert fails.
            server.stop();
        }
    }

    /**
     * Tests the copy action on the coordinates panel, both before and after a fix.
     */
    @Test
    public void copyCoordinates() {
        MapActivity a = open(true);
        View panel = a.findViewById(R.id.pnl_latlng);
        // The coordinates button toggles the panel: the first press shows it and the second hides
        // it.
        a.findViewById(R.id.btn_latlng).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        panel.performClick();
        // Before any fix, a tap gives the no-information toast and copies nothing.
        assertEquals("暂无经纬度信息", ShadowToast.getTextOfLatestToast());
        fix(39.9, 116.4, 88.8, 0);
        panel.performClick();
        assertEquals("经纬度信息复制成功", ShadowToast.getTextOfLatestToast());
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text gives both coordinate systems with eight decimals, against six on
        // screen, followed by the altitude.
        assertEquals("[高德坐标系] 经度:116.40000000 纬度:39.90000000 [GPS-WGS84坐标系] 经度:116.40000000 纬度:39.90000000 海拔:88.8",
                cm.getPrimaryClip().getItemAt(0).getText().toString());
        a.findViewById(R.id.btn_latlng).performClick();
        assertEquals(View.GONE, panel.getVisibility());
    }

    /**
     * Tests that follow-rotation turns the location marker with the orientation sensor, and that a
     * second press resets the camera and stops the sensor listener.
     */
    @Test
    public void followRotationTurnsTheDirectionMarker() {
        SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // The orientation sensor is added before the activity opens, so the activity can find it.
        Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        shadowOf(sm).addSensor(orientation);
        MapActivity a = open(true);
        a.findViewById(R.id.btn_compass).performClick();
        fix(39.9, 116.4, 10, 0);
        // The first screen marker is the location marker, identified by its LOCATION_MARKER_FLAG
        // title.
        Marker marker = a.getMyMap().getMapScreenMarkers().get(0);
        assertEquals(MapActivity.LOCATION_MARKER_FLAG, marker.getTitle());
        // An orientation event with azimuth 90 turns the marker to 90 degrees.
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(orientation).setValues(new float[]{90, 0, 0}).build());
        assertEquals(90, marker.getRotateAngle(), 0);

        a.getMyMap().moveCamera(CameraUpdateFactory.changeBearing(90));
        // A second compass press resets bearing and tilt to 0. After the next fix the marker is
        // hidden and the activity's sensor helper is no longer a listener.
        a.findViewById(R.id.btn_compass).performClick();
        assertEquals(0, a.getMyMap().getCameraPosition().bearing, 0);
        assertEquals(0, a.getMyMap().getCameraPosition().tilt, 0);
        fix(39.91, 116.4, 10, 0);
        assertFalse(marker.isVisible());
        assertFalse(shadowOf(sm).hasListener(a.getSensorHelper()));
    }

    /**
     * Tests that the data-source notice, once closed, stays hidden for a new activity as well.
     */
    @Test
    public void dataSourceNoticeStaysHiddenOnceClosed() {
        MapActivity a = open(true);
        assertEquals(View.VISIBLE, a.findViewById(R.id.pnl_nasa).getVisibility());
        a.findViewById(R.id.btn_shouqi).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.pnl_nasa).getVisibility());
        // The closed state outlives the activity: a second activity, built with the same
        // application in the same test, opens with the notice hidden.
        assertEquals(View.GONE, open(true).findViewById(R.id.pnl_nasa).getVisibility());
    }
}
