/*
 * Robolectric tests for the floating altitude window. start() presses the map's floating button
 * with overlay permission granted and drives the service it requested; fixes and satellite status
 * are then fed through the shadow LocationManager. The overlay is found among the shadow
 * WindowManager's views, and its text views show the altitude or per-row satellite counts. The
 * tests cover the permission dialog, dragging, closing by double tap, the style-2 extended panel,
 * and the watchdog that restarts GPS after thirty silent seconds, counted in restCount.
 */
package com.fenbenia.gps.service;

import static com.fenbenia.gps.Helpers.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.fenbenia.gps.R;
import com.fenbenia.gps.activity.MapActivity;
import com.fenbenia.gps.activity.MapActivityTest;
import com.fenbenia.gps.app.MyApplication;
import com.fenbenia.gps.util.LocationWatcher;
import com.fenbenia.gps.view.FloatView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;


/** The service is instrumented so that its System.currentTimeMillis() follows the looper's clock. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.fenbenia.gps.service")
public class FloatingWindowTest {

    MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
    LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

    @After
    public void tearDown() {
        // isStarted is static, so without this reset a service left running by one test would make
        // the next test's floating button start nothing.
        FloatingImageDisplayService.isStarted = false;
    }

    /** Presses btn_floating with the overlay permission and starts the service the app asked for. */
    FloatingImageDisplayService start() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowSettings.setCanDrawOverlays(true);
        MapActivity a = Robolectric.buildActivity(MapActivity.class).setup().get();
        a.findViewById(R.id.btn_floating).performClick();
        // The map only requests the service and Robolectric does not run it; the recorded intent
        // is used to create and start it by hand.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(FloatingImageDisplayService.class.getName(), intent.getComponent().getClassName());
        ServiceController<FloatingImageDisplayService> c = Robolectric.buildService(FloatingImageDisplayService.class, intent);
        FloatingImageDisplayService service = c.create().startCommand(0, 1).get();
        // A second press while the service is running must not request another one.
        a.findViewById(R.id.btn_floating).performClick();
        assertNull(shadowOf(app).getNextStartedService());
        return service;
    }

    void fix(double altitude) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(39.9);
        l.setLongitude(116.4);
        l.setAltitude(altitude);
        // The fix goes to the listeners registered with the shadow LocationManager; the idle lets
        // posted UI updates run before any text is read.
        shadowOf(lm).simulateLocation(l);
        idle(10);
    }

    static View overlay() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        // Returns the first FloatView added to the window manager, or null once the service has
        // removed it.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (v instanceof FloatView) return v;
        }
        return null;
    }

    static String altitude() {
        // Fails with a null overlay, so call it only while the window is shown.
        return ((TextView) overlay().findViewById(R.id.tv_altitude)).getText().toString();
    }

    @Test
    public void withoutOverlayPermissionTheDialogLeadsToItsSettings() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MapActivity a = Robolectric.buildActivity(MapActivity.class).setup().get();
        a.findViewById(R.id.btn_floating).performClick();
        idle(10);
        findText(a, "同意").performClick();
        // Without overlay permission the button shows a consent dialog; agreeing opens the system
        // overlay settings for a result, and no service is requested.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(a).getNextStartedActivityForResult().intent.getAction());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void floatingWindowShowsWholeMetresUntilDoubleTapped() throws Exception {
        FloatingImageDisplayService service = start();
        Notification n = shadowOf(service).getLastForegroundNotification();
        assertEquals(R.mipmap.ic_launcher, n.getSmallIcon().getResId());
        // Before any fix the window shows its searching text, and the extended panel stays hidden
        // in the default style.
        assertEquals("正在搜索卫星...", altitude());
        assertEquals(View.GONE, overlay().findViewById(R.id.pnl_extend).getVisibility());

        fix(123.9);
        // 123.9 shows as 123: the fraction is dropped rather than rounded.
        assertEquals("123", altitude());

        View v = overlay();
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Dragging from (5,5) to (17,25) moves the window by the finger's offset, 17−5 = 12 and
        // 25−5 = 20.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 17, 25, 0));
        WindowManager.LayoutParams p = (WindowManager.LayoutParams) v.getLayoutParams();
        assertEquals(12, p.x);
        assertEquals(20, p.y);
        // An up followed by a second down at the same point counts as a double tap, which removes
        // the overlay and stops the service.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 17, 25, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 17, 25, 0));
        assertNull(overlay());
        assertFalse(FloatingImageDisplayService.isStarted);
        assertTrue(shadowOf(service).isStoppedBySelf());
        // Waiting past thirty seconds after the stop shows the restart watchdog no longer runs,
        // because restCount stays 0.
        idle(31000);
        Thread.sleep(1100);
        idle(10);
        assertEquals(0, service.restCount);
    }

    @Test
    public void styleTwoCountsSatellitesBySignal() {
        app.setStyleType(2);
        start();
        // Style 2 shows the extended panel with three satellite-count rows.
        assertEquals(View.VISIBLE, overlay().findViewById(R.id.pnl_extend).getVisibility());
        // Eight signal values are sent, and the row counts 3, 3 and 2 add up to those eight.
        shadowOf(lm).sendGnssStatus(MapActivityTest.gnss(45, 35, 31, 30, 25, 21, 20, 5));
        idle(10);
        assertEquals("3", ((TextView) overlay().findViewById(R.id.tv_r1)).getText().toString());
        assertEquals("3", ((TextView) overlay().findViewById(R.id.tv_r2)).getText().toString());
        assertEquals("2", ((TextView) overlay().findViewById(R.id.tv_r3)).getText().toString());
    }

    @Test
    public void gpsRestartsAfterThirtySilentSeconds() throws Exception {
        FloatingImageDisplayService service = start();
        LocationWatcher first = service.getLocationWatcher();
        // 29 s of looper time stays under the thirty-second limit, so there is no restart yet. The
        // sleep and idle after each advance let the service's check run before each assertion.
        idle(29000);
        Thread.sleep(1100);
        idle(10);
        assertEquals(0, service.restCount);
        // A satellite status counts as activity and starts the silent period over, so the next 29
        // s again brings no restart, even though about 58 s have passed since the start.
        shadowOf(lm).sendGnssStatus(MapActivityTest.gnss(30));
        idle(29000);
        Thread.sleep(1100);
        idle(10);
        assertEquals(0, service.restCount);
        // Two more seconds put about 31 s since the last status, past the limit, so exactly one
        // restart happens.
        idle(2000);
        Thread.sleep(1100);
        idle(10);
        assertEquals(1, service.restCount);
        // The restart replaces the LocationWatcher, and the new one still delivers fixes: 88.6
        // shows as 88.
        assertNotSame(first, service.getLocationWatcher());
        fix(88.6);
        assertEquals("88", altitude());
    }
}
