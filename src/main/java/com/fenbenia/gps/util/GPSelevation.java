/*
 * Drives an elevation lookup through a hidden WebView that loads the page at ELEVATION_URL. init
 * loads the page and reports load progress. query stores the coordinates and callback, then
 * schedules three handler messages that fill in the page's coordinate field, click its button and
 * read its result element. The handler reads the coordinate and callback fields only when each
 * message runs, so it uses whatever the latest query set. init must have run before a query's
 * first step fires, because every step calls into webView.
 */
package com.fenbenia.gps.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.fenbenia.pub.logger.LogPrinter;

import org.json.JSONObject;

public class GPSelevation {

    public static final String ELEVATION_URL = "https://www.gpsvisualizer.com/elevation";

    public interface InitCallback {
        void onProgress(int progress);
    }

    /**
     * Events sent to a query's callback: START with a null object as soon as query is called, and
     * FINISH with the elevation text once the page shows a value in meters.
     */
    public interface ElevationCallback {
        int EVENT_START = 1;
        int EVENT_FINISH = 2;

        void onEvent(int event, Object obj);
    }

    Context context;
    WebView webView;
    String longitude;
    String latitude;

    ElevationCallback elevationCallback;
    /**
     * Set once load progress reaches 100; from then on init's callback gets no more progress
     * reports.
     */
    boolean ininted;

    public GPSelevation(Context context) {
        setContext(context);
    }

    public void init(final InitCallback initCallback) {
        webView = new WebView(getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The flag is checked before it is set below, so the first report of 100 still
                // reaches the callback.
                if (null != initCallback && !GPSelevation.this.isIninted()) {
                    initCallback.onProgress(newProgress);
                }
                if (newProgress >= 100) {
                    GPSelevation.this.setIninted(true);
                }
            }
        };
        webView.setWebChromeClient(webChromeClient);
        webView.loadUrl(ELEVATION_URL);
    }

    /**
     * START is sent before any step runs; with a null callback nothing is scheduled, so no lookup
     * happens at all.
     */
    public void query(String latitude, String longitude, ElevationCallback elevationCallback) {
        if (null != elevationCallback) {
            elevationCallback.onEvent(ElevationCallback.EVENT_START, null);
        }
        setLatitude(latitude);
        setLongitude(longitude);
        setElevationCallback(elevationCallback);
        if (null != getElevationCallback()) {
            // Fill in the coordinates, press the button, then read the result
            handler.sendEmptyMessageDelayed(0, 1000);
            handler.sendEmptyMessageDelayed(1, 2000);
            // The read runs two seconds after the click; if the element holds no text containing
            // "meters" by then, no FINISH event is sent for this query.
            handler.sendEmptyMessageDelayed(2, 4000);
        }

    }

    /**
     * Created with the looper of the thread that constructs this object, so construction must
     * happen on a thread with a Looper; every step then runs on that thread, which is also where
     * the WebView is used.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Each step first drops any other pending message with its own code, so
                    // overlapping queries run that step only once.
                    handler.removeMessages(0);
                    // JSONObject.quote turns the pair into a JavaScript string literal, e.g.
                    // latitude 30.5 and longitude 114.3 set the field to "30.5,114.3".
                    webView.evaluateJavascript(String.format("document.getElementById('single_point_coords').value=%s", JSONObject.quote(getLatitude() + "," + getLongitude())), null);
                    break;
                case 1:
                    handler.removeMessages(1);
                    webView.evaluateJavascript("document.getElementById('single_point_button').click()", null);
                    break;
                case 2:
                    handler.removeMessages(2);
                    // evaluateJavascript passes the value back JSON-encoded, so quotes are
                    // stripped below: "\"1234 Meters\"" becomes 1234 meters, "meters" is found at
                    // index 5, and FINISH carries "1234".
                    webView.evaluateJavascript("document.getElementById('single_point_elevation').innerHTML;", s -> {
                        if (!TextUtils.isEmpty(s)) {
                            s = s.trim().toLowerCase().replace("\"", "");
                            LogPrinter.v(s);
                            int pos = s.indexOf("meters");
                            // pos > 0 skips text without "meters" and text that starts with it,
                            // since neither leaves a number in front.
                            if (pos > 0) {
                                String result = s.substring(0, pos).trim();
                                getElevationCallback().onEvent(ElevationCallback.EVENT_FINISH, result);
                            }
                        }
                    });
                    break;
            }
        }
    };

    /**
     * Drops the pending click and read steps, so no FINISH arrives; a fill step that is still
     * pending will still write the coordinates.
     */
    public void cancel() {
        handler.removeMessages(1);
        handler.removeMessages(2);
    }


    private void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public ElevationCallback getElevationCallback() {
        return elevationCallback;
    }

    public void setElevationCallback(ElevationCallback elevationCallback) {
        this.elevationCallback = elevationCallback;
    }

    public boolean isIninted() {
        return ininted;
    }

    public void setIninted(boolean ininted) {
        this.ininted = ininted;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
