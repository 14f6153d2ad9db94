/*
 * Runs a foreground service that shows a draggable overlay with the GPS altitude and, in style 2,
 * satellite counts for three ranges. onStartCommand posts the notification and calls
 * showFloatingWindow, which adds the view once, starts a one-second ticker thread and starts
 * location updates through a lazily created LocationWatcher. The listener callbacks update the
 * text, resize the window and record when they last fired. Ticker messages are handled on the main
 * thread and restart the watcher when both callbacks have been quiet for 30 seconds. A double tap
 * stops the ticker, the updates, the window and the service.
 */
package com.fenbenia.gps.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.location.GnssStatus;
import android.location.Location;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.fenbenia.gps.R;
import com.fenbenia.gps.app.MyApplication;
import com.fenbenia.gps.inter.MyLocationListener;
import com.fenbenia.gps.util.LocationWatcher;
import com.fenbenia.gps.view.FloatView;
import com.fenbenia.pub.logger.LogPrinter;

public class FloatingImageDisplayService extends Service {

    /**
     * Used both to create the channel and to build the notification, so the two must match.
     */
    private static final String CHANNEL_ID = "channel_id";
    /**
     * Id passed to startForeground, which requires a nonzero id.
     */
    private static final int NOTIFICATION_ID = 1;

    /**
     * The only what code that timerCallback handles.
     */
    public static final int MSG_TIMER = 100;
    /**
     * Set true in onCreate and false in stopGPS. It is static, so it can be read without a service
     * instance.
     */
    public static boolean isStarted = false;

    /**
     * Read once from the application in onCreate. Style 0 shows its shaped background only while
     * pressed, styles 1 and 2 share one drawable, and style 2 also shows the extend panel.
     */
    int styleType;
    /**
     * Time of the last ACTION_DOWN that did not count as a double tap.
     */
    private long lastPressTime;
    /**
     * Two downs within 200 ms count as a double tap. For example, downs at 1000 and 1150 ms stop
     * the service.
     */
    private static final long DOUBLE_PRESS_INTERVAL = 200;
    /**
     * Incremented, and lastRestTime stamped, each time the ticker resets the watcher.
     */
    int restCount;
    long lastRestTime;
    /**
     * Both are set at creation and at every reset, so the 30 s quiet countdown restarts from then.
     */
    long lastLocationChangedTime;
    long lastGPSStatusChangedTime;
    int cIndex = 0;

    private WindowManager windowManager;
    /**
     * Shared window params: dragging changes x and y, updateFloatView sets width and height, and
     * both push them through updateViewLayout.
     */
    private WindowManager.LayoutParams layoutParams;
    private FloatView mDisplayView;
    /**
     * Bound to the main looper, so timer messages run on the thread that may touch the views.
     */
    private Handler mHandler;

    /**
     * These views are looked up once in showFloatingWindow and stay null until then.
     */
    private View mViewRoot;
    private View mViewGrid;
    private View mViewExtend;

    private TextView mTvAltitude;
    private TextView mTvR1;
    private TextView mTvR2;
    private TextView mTvR3;
    private TextView tv1;

    /**
     * Volatile because the ticker thread reads it while the main thread sets it in stopGPS.
     */
    private volatile boolean timerLocked;

    @Override
    public void onCreate() {
        super.onCreate();

        // The style stays fixed for the life of the service, taken from the app value read here.
        setStyleType(getApp().getStyleType());
        LogPrinter.v("FloatingImageDisplayService onCreate......");

        isStarted = true;

        // 获取系统的WindowManager服务
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        layoutParams = new WindowManager.LayoutParams();

        // This overlay type needs the draw-overlays permission that showFloatingWindow checks.
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        layoutParams.format = PixelFormat.RGBA_8888;
        // Top-left gravity makes x and y offsets from the top-left corner of the screen, which the
        // drag code adds to.
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        // Touches outside the window go to the windows behind it, and the overlay never takes key
        // focus.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        // Starting both timers now means the first reset can come no sooner than 30 s after
        // creation.
        lastLocationChangedTime = System.currentTimeMillis();
        lastGPSStatusChangedTime = System.currentTimeMillis();

        mHandler = new Handler(getMainLooper(), timerCallback);
    }

    /**
     * Returns null, so clients can only start this service, not bind to it.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        LogPrinter.v("FloatingImageDisplayService onBind......");
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogPrinter.v("FloatingImageDisplayService onStartCommand......");

        // Each start goes foreground again. The window is still created only once, because
        // showFloatingWindow checks mDisplayView.
        startForeground(NOTIFICATION_ID, createNotification());

        showFloatingWindow();

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Drags the window and detects a double tap. It keeps the last raw pointer position between
     * events.
     */
    private class FloatingOnTouchListener implements View.OnTouchListener {

        private int x;
        private int y;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // In style 0 the background shows only while the finger is down.
                    if (getStyleType() == 0)
                        mViewRoot.setBackgroundResource(R.drawable.shape_floatview_background);
                    // Raw screen coordinates are used, so moving the window under the finger does
                    // not skew the next delta.
                    x = (int) event.getRawX();
                    y = (int) event.getRawY();
                    long currentTime = System.currentTimeMillis();
                    // A double tap stops GPS, removes the window and stops the service.
                    if (currentTime - lastPressTime <= DOUBLE_PRESS_INTERVAL) {
                        // 双击处理
                        stopGPS();
                    } else {
                        // The time is recorded only on a single tap, so a pair is measured from
                        // its first tap.
                        lastPressTime = currentTime;
                        // 单击处理
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    int nowX = (int) event.getRawX();
                    int nowY = (int) event.getRawY();
                    // Delta since the previous event. For example, a move from x=100 to x=112
                    // shifts layoutParams.x by 12.
                    int movedX = nowX - x;
                    int movedY = nowY - y;
                    // Storing the new point makes each move add only its own delta.
                    x = nowX;
                    y = nowY;
                    layoutParams.x = layoutParams.x + movedX;
                    layoutParams.y = layoutParams.y + movedY;
                    //更新悬浮窗控件布局
                    windowManager.updateViewLayout(v, layoutParams);
                    break;
                case MotionEvent.ACTION_UP:
                    if (getStyleType() == 0)
                        mViewRoot.setBackgroundColor(Color.TRANSPARENT);
                    break;
            }
            // Returning false leaves the event unconsumed by this listener.
            return false;
        }
    }
    /**
     * 显示悬浮窗口
     */
    private void showFloatingWindow() {
        // 检查是否有权限显示悬浮窗口
        if (Settings.canDrawOverlays(this)) {
            // Without the overlay permission nothing is shown. Once the view exists, repeated
            // starts skip this block.
            if (mDisplayView == null) {

                mDisplayView = new FloatView(this);

                mViewRoot = mDisplayView.findViewById(R.id.pnl_root);
                tv1 = mViewRoot.findViewById(R.id.tv1);
                mDisplayView.setOnTouchListener(new FloatingOnTouchListener());
                mViewGrid = mViewRoot.findViewById(R.id.pnl_grid);
                mTvAltitude = mDisplayView.findViewById(R.id.tv_altitude);
                mViewExtend = mDisplayView.findViewById(R.id.pnl_extend);
                // The extend panel starts hidden, and only style 2 shows it.
                mViewExtend.setVisibility(View.GONE);
                mTvR1 = mDisplayView.findViewById(R.id.tv_r1);
                mTvR2 = mDisplayView.findViewById(R.id.tv_r2);
                mTvR3 = mDisplayView.findViewById(R.id.tv_r3);

                // Smaller 20 sp text while searching. A fix switches it to 30 sp.
                mTvAltitude.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                mTvAltitude.setText("正在搜索卫星...");
                if (getStyleType() == 0) {
                    mViewRoot.setBackgroundResource(R.drawable.shape_floatview_background);
                } else if (getStyleType() == 1) {
                    mViewRoot.setBackgroundResource(R.drawable.shape_floatview_backgroun_black);
                } else if (getStyleType() == 2) {
                    mViewRoot.setBackgroundResource(R.drawable.shape_floatview_backgroun_black);
                    mViewExtend.setVisibility(View.VISIBLE);
                }
                // 添加FloatView到WindowManager
                windowManager.addView(mDisplayView, layoutParams);

                // Sizes the window to its measured content right after the view is added.
                updateFloatView();

                // The ticker and location updates start only after the window exists, because
                // their callbacks touch its views.
                startTimeTicker();

                runGPS();

            }
        }
    }

    private void resetGPS() {

        // Drops the old watcher, so runGPS gets a fresh one from getLocationWatcher.
        getLocationWatcher().removeUpdates();

        setLocationWatcher(null);

        // Restarting both timers gives the new watcher another 30 s before the next reset.
        lastLocationChangedTime = System.currentTimeMillis();
        lastGPSStatusChangedTime = System.currentTimeMillis();
        runGPS();
    }

    private void stopGPS() {

        // The ticker and updates stop before the view is removed and before stopSelf.
        setTimerLocked(true);
        getLocationWatcher().removeUpdates();

        // Clearing the field means any later getLocationWatcher call builds a new watcher.
        setLocationWatcher(null);

        // 移除FloatView
        windowManager.removeView(mDisplayView);
        // 停止服务
        isStarted = false;
        stopSelf();

    }

    /**
     * Registers a listener on the current watcher, which is created on demand. The callbacks
     * update views, so this relies on showFloatingWindow having built them.
     */
    private void runGPS() {
        getLocationWatcher().watchLocation(new MyLocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (location != null) {
                    // Altitude is cut to a whole number. For example, 123.9 shows as "123".
                    mTvAltitude.setText(String.format("%d", (int) location.getAltitude()));
                    mTvAltitude.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
                    // The text width changed, so the window is resized to fit.
                    updateFloatView();

                    // Only a non-null fix refreshes the location quiet timer.
                    lastLocationChangedTime = System.currentTimeMillis();
                }
            }

            @Override
            public void onSatelliteStatusChanged(GnssStatus status) {
                if (status != null) {
                    LogPrinter.v("onSatelliteStatusChanged");
                    lastGPSStatusChangedTime = System.currentTimeMillis();

                    if (getStyleType() == 2) {
                        // Three counts from getCountInRange with bounds 31–100, 21–30 and 0–20
                        // fill mTvR1 to mTvR3 in that order.
                        mTvR1.setText(String.format("%d", getLocationWatcher().getCountInRange(status, 31, 100)));
                        mTvR2.setText(String.format("%d", getLocationWatcher().getCountInRange(status, 21, 30)));
                        mTvR3.setText(String.format("%d", getLocationWatcher().getCountInRange(status, 0, 20)));
                        mViewExtend.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onWeakSignal() {
                // A weak-signal report refreshes neither timestamp, so the 30 s reset can still
                // fire.
                mTvAltitude.setText("GPS信号弱");
                mTvAltitude.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                updateFloatView();
            }
        });
    }

    private Handler.Callback timerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {

            switch (msg.what) {
                case MSG_TIMER://每一秒检测一次
                    // 时间戳
                    long now = System.currentTimeMillis();
                    // Whole seconds since each callback. For example, 30999 ms gives 30, which
                    // already meets the threshold.
                    int interval_gps = (int) ((now - lastLocationChangedTime) / 1000);
                    int interval_gps_status = (int) ((now - lastGPSStatusChangedTime) / 1000);

                    // Resets only when both have been silent for 30 s or more; either callback
                    // alone keeps the current watcher. A tick left over from a stopped ticker
                    // resets nothing.
                    if (!isTimerLocked() && interval_gps >= 30 && interval_gps_status >= 30) {

                        resetGPS();

                        restCount++;
                        lastRestTime = System.currentTimeMillis();
                    }
                    break;
            }
            // Returning false lets the Handler's own handleMessage run too, which this plain
            // Handler leaves empty.
            return false;
        }
    };

    public void startTimeTicker() {
        // Posts MSG_TIMER about once a second until stopGPS locks the timer. The handling happens on
        // the main thread through mHandler.
        Thread thread = new Thread(() -> {
            while (!isTimerLocked()) {
                try {
                    // The message is sent before sleeping, so the first check runs at once.
                    mHandler.sendEmptyMessage(MSG_TIMER);
                    Thread.sleep(1000);
                } catch (Exception ex) {
                }
            }
        });
        thread.start();
    }

    /**
     * Created lazily by getLocationWatcher and cleared on reset or stop, so the next access builds
     * a new one.
     */
    private LocationWatcher mLocationWatcher;


    public LocationWatcher getLocationWatcher() {
        if (mLocationWatcher == null) {
            mLocationWatcher = new LocationWatcher(getContext());
        }
        return mLocationWatcher;
    }

    public void setLocationWatcher(LocationWatcher locationWatcher) {
        mLocationWatcher = locationWatcher;
    }

    public boolean isTimerLocked() {
        return timerLocked;
    }

    public void setTimerLocked(boolean timerLocked) {
        this.timerLocked = timerLocked;
    }

    /**
     * Called on every start. Creating a channel whose id already exists does not add a second
     * channel.
     */
    private Notification createNotification() {
        // 创建一个NotificationChannel
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "My Channel", NotificationManager.IMPORTANCE_DEFAULT);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);

        // 创建通知
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setOngoing(true)
                .build();
    }

    public void updateFloatView() {

        // Width is the rendered text width plus 40 px. For example, text measuring 60 px gives
        // 100.
        int width = (int) mTvAltitude.getPaint().measureText(mTvAltitude.getText().toString()) + 40;// 往右多留点

        mTvAltitude.setWidth(width);

        // Unspecified specs let the root report its natural height.
        int widthBase = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int highBase = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mViewRoot.measure(widthBase, highBase);
        int height = mViewRoot.getMeasuredHeight();

        // In style 2 the grid is twice the label width plus tv1's padding. For example, an 80 px
        // label with 10 px padding on each side gives 200, and the window takes the wider of that
        // and the text width.
        if (getStyleType() == 2) {

            int gridWidth = (int) ((tv1.getPaint().measureText("信号强度") + tv1.getPaddingLeft() + tv1.getPaddingRight()) * 2);
            ViewGroup.LayoutParams params = mViewGrid.getLayoutParams();
            params.width = gridWidth;
            mViewGrid.setLayoutParams(params);

            LogPrinter.v(String.format("gridWidth:%d newWidth:%d", gridWidth, width));
            width = Math.max(width, gridWidth);
        }

        layoutParams.width = width;
        layoutParams.height = height;

        // updateViewLayout throws if the view is not attached to the window manager. That
        // exception is dropped here.
        try {
            windowManager.updateViewLayout(mDisplayView, layoutParams);
        } catch (Exception ex) {
        }

    }

    public int getStyleType() {
        return styleType;
    }

    public void setStyleType(int styleType) {
        this.styleType = styleType;
    }

    /**
     * The cast requires the app's Application class to be MyApplication.
     */
    public MyApplication getApp() {
        return ((MyApplication) this.getApplication());
    }

    public Context getContext() {
        return this;
    }

}
