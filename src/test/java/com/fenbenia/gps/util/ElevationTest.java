/*
 * Robolectric tests for the elevation lookup. A map tap, or the test screen, hands a point to
 * GPSelevation, which loads an elevation web page in its WebView, runs page steps after a delay,
 * and reads the result back through evaluated JavaScript. The tests play the page's part by firing
 * progress callbacks and answering the last JavaScript callback with a JSON string. They then
 * check the progress dialog, the marker and the elevation text. A further test checks the GCJ-02
 * to WGS84 conversion against fixed pairs.
 */
package com.fenbenia.gps.util;

import static com.fenbenia.gps.Helpers.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.fenbenia.gps.R;
import com.fenbenia.gps.activity.MapActivity;
import com.fenbenia.gps.activity.test.TestActivity;
import com.fenbenia.pub.logger.LogPrinter;
import com.kongzue.dialogx.util.views.DialogXBaseRelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ElevationTest {

    static void tap(View v, float x, float y) {
        // A down and then an up 50 ms later at the same point, followed by a short idle, so the
        // map treats it as a tap and posted work runs.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(10);
    }

    /** Plays the elevation page: loads to 100% and, after the query's steps, answers the read. */
    static ShadowWebView page(GPSelevation elevation) {
        // Reports 100% progress on the lookup's own WebView, which starts the query; the returned
        // shadow is used to answer the later reads.
        ShadowWebView page = shadowOf(elevation.webView);
        page.getWebChromeClient().onProgressChanged(elevation.webView, 100);
        return page;
    }

    static void pressBack(View v) {
        // Back goes only to DialogX layouts, found depth-first through the view tree, so the
        // activity itself never receives it.
        if (v instanceof DialogXBaseRelativeLayout) {
            v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) pressBack(((ViewGroup) v).getChildAt(i));
        }
    }

    @Test
    public void tapOnTheMapAddsAnElevationMarker() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MapActivity a = Robolectric.buildActivity(MapActivity.class).setup().get();
        View map = a.findViewById(R.id.map);
        LatLng target = a.getMyMap().getCameraPosition().target;
        // A tap 256 px right of centre should move the longitude by 360/2^10 = 0.3515625 degrees
        // while the latitude stays put.
        tap(map, map.getWidth() / 2f + 256, map.getHeight() / 2f);
        assertEquals(target.longitude + 360 / Math.pow(2, 10), a.getLatLng().longitude, 1e-9);
        assertEquals(target.latitude, a.getLatLng().latitude, 1e-9);

        GPSelevation elevation = a.getMyGPSelevation();
        ShadowWebView web = shadowOf(elevation.webView);
        assertEquals("https://www.gpsvisualizer.com/elevation", web.getLastLoadedUrl());
        // At 40% the dialog shows the load progress; reaching 100% switches it to the querying
        // text.
        web.getWebChromeClient().onProgressChanged(elevation.webView, 40);
        idle(10);
        assertNotNull(findText(a, "初始化海拔数据 40%"));
        page(elevation);
        idle(10);
        assertNotNull(findText(a, "正在查询海拔"));
        // 4.1 s lets the delayed page steps run up to the read of the result element; before that,
        // the point is converted to WGS84 and logged.
        idle(4100);
        LatLng wgs = CoordinateConverter.transformGCJ2WGS(a.getLatLng().latitude, a.getLatLng().longitude);
        assertTrue(ShadowLog.getLogsForTag(LogPrinter.TAG).stream().anyMatch(l -> l.msg.endsWith("WGS84坐标：" + GsonUtil.toJson(wgs))));
        assertEquals("document.getElementById('single_point_elevation').innerHTML;", web.getLastEvaluatedJavascript());
        // The WebView returns innerHTML as a JSON string, hence the quotes. 123.4 Meters becomes
        // 123.4 followed by the metre unit in tv_info.
        web.getLastEvaluatedJavascriptCallback().onReceiveValue("\"123.4 Meters\"");
        idle(10);
        Marker marker = a.getMyMap().getMapScreenMarkers().get(0);
        // The marker keeps the exact LatLng object from the tap.
        assertSame(a.getLatLng(), marker.getPosition());
        assertEquals("123.4米", ((TextView) a.findViewById(R.id.tv_info)).getText().toString());
        assertTrue(marker.getIcon().getBitmap().getWidth() > 0);
        assertNull(findText(a, "正在查询海拔"));

        tap(map, 10, 10);
        idle(4100);
        // A null answer adds no marker, so the count stays at one.
        web.getLastEvaluatedJavascriptCallback().onReceiveValue("\"null\"");
        idle(10);
        assertEquals(1, a.getMyMap().getMapScreenMarkers().size());

        tap(map, 20, 20);
        // Dismissing the dialog with back cancels the pending query, so the read is never
        // evaluated and the activity stays open.
        pressBack(a.getWindow().getDecorView());
        idle(4100);
        assertFalse(web.getLastEvaluatedJavascript().contains("single_point_elevation"));
        assertFalse(a.isFinishing());
    }

    @Test
    public void testScreenDrivesTheElevationPage() {
        TestActivity t = Robolectric.buildActivity(TestActivity.class).setup().get();
        t.findViewById(R.id.tv_test).performClick();
        // The test screen uses its own GPSelevation; once its page reports 100%, the same delayed
        // read follows.
        ShadowWebView query = page(t.getMyGPSelevation());
        idle(4100);
        query.getLastEvaluatedJavascriptCallback().onReceiveValue("\"52.3 Meters\"");
        idle(10);
        assertNotNull(findText(t, "海报高度：52.3米"));

        ShadowWebView own = shadowOf((WebView) t.findViewById(R.id.webview));
        // A second WebView on the screen runs each page step by hand through the buttons below.
        assertEquals(GPSelevation.ELEVATION_URL, own.getLastLoadedUrl());
        assertTrue(((WebView) t.findViewById(R.id.webview)).getSettings().getJavaScriptEnabled());
        t.findViewById(R.id.tv_test_2).performClick();
        assertEquals("asdfasdf", ShadowToast.getTextOfLatestToast());
        assertEquals("document.getElementById('single_point_coords').value='37.123,114.562'", own.getLastEvaluatedJavascript());
        t.findViewById(R.id.tv_test_3).performClick();
        assertEquals("document.getElementById('single_point_button').click()", own.getLastEvaluatedJavascript());
        t.findViewById(R.id.tv_test_4).performClick();
        // Answers without a number, meters alone or null, must not produce the label with an empty
        // value; only 845.2 Meters produces the text.
        own.getLastEvaluatedJavascriptCallback().onReceiveValue("\"meters\"");
        own.getLastEvaluatedJavascriptCallback().onReceiveValue("\"null\"");
        idle(10);
        assertNull(findText(t, "海报高度：米"));
        own.getLastEvaluatedJavascriptCallback().onReceiveValue("\"845.2 Meters\"");
        idle(10);
        assertNotNull(findText(t, "海报高度：845.2米"));
    }

    @Test
    public void gcjPointsConvertBackToWgs84() {
        // Each row holds a GCJ-02 latitude and longitude followed by the expected WGS84 pair; the
        // last row expects its input back unchanged.
        double[][] pairs = {
                {39.915119, 116.403963, 39.91371471114314, 116.39771847975867},
                {31.239703, 121.499763, 31.241716884191348, 121.49533011173479},
                {23.099994, 113.324520, 23.102598487103695, 113.31909918972806},
                {48.8566, 2.3522, 48.8566, 2.3522}};
        for (double[] p : pairs) {
            LatLng wgs = CoordinateConverter.transformGCJ2WGS(p[0], p[1]);
            // 1e-9 degrees is well under a millimetre on the ground, so the conversion must match
            // the expected values almost exactly.
            assertEquals(p[2], wgs.latitude, 1e-9);
            assertEquals(p[3], wgs.longitude, 1e-9);
        }
    }
}
