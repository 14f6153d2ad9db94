/*
 * Shows a map that follows the device, displays live GPS altitude and speed, and looks up terrain
 * elevation for any point the user taps. Two location streams feed it. The map SDK's my-location
 * callback drives the camera, the address text, the coordinate text and the rotating direction
 * marker, while a LocationWatcher supplies raw fixes whose altitude and speed fill the large
 * readout. Permission prompts, the elevation lookup and closing the screen go through one
 * main-thread Handler by message code, so the dialogs and results run after the current callback
 * returns. Flags such as autoTrack, defaultZoom, fllowRolate and requestCode are shared by the
 * touch, button, result and location callbacks, and several helpers are created lazily by their
 * getters.
 */
package com.fenbenia.gps.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.location.GnssStatus;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.fenbenia.gps.R;
import com.fenbenia.gps.activity.test.BaseActivity;
import com.fenbenia.gps.bean.LocalSettings;
import com.fenbenia.gps.db.SPHelper;
import com.fenbenia.gps.inter.MyLocationListener;
import com.fenbenia.gps.service.FloatingImageDisplayService;
import com.fenbenia.gps.util.AMapUtils;
import com.fenbenia.gps.util.CommonUtils;
import com.fenbenia.gps.util.CoordinateConverter;
import com.fenbenia.gps.util.DialogXUtil;
import com.fenbenia.gps.util.GPSelevation;
import com.fenbenia.gps.util.GsonUtil;
import com.fenbenia.gps.util.LocationWatcher;
import com.fenbenia.gps.util.PermissionUtils;
import com.fenbenia.gps.util.SensorEventHelper;
import com.fenbenia.pub.logger.LogPrinter;

import java.util.Arrays;

public class MapActivity extends BaseActivity {

    /**
     * Set as the title of the direction marker built by createDirectMarker; elevation markers from
     * addMarker get no title.
     */
    public static final String LOCATION_MARKER_FLAG = "mylocation";
    /**
     * Altitude text sizes in sp: the larger one when altitude is shown alone (display mode 0), the
     * smaller one when it shares the row with speed (mode 1).
     */
    final int FONT_SIZE_SINGL = 80;
    final int FONT_SIZE_DOUBLE = 60;

    /**
     * Stored in requestCode just before a launch through mResultLauncher, so the single result
     * callback can tell which screen returned; REQUEST_LOCATION_PERMISSION is also the code of the
     * runtime permission request.
     */
    final int REQUEST_LOCATION_PERMISSION = 11;
    final int REQUEST_FLOAT_PERMISSION = 12;
    final int REQUEST_SETTINGS = 13;
    /**
     * Zoom used when the camera recenters on the device. defaultZoom starts here, drops to 0 on a
     * map touch and is restored by the my-location button.
     */
    final int DEAFAULT_MAP_ZOOM = 16;
    /**
     * Message codes for handler; each case in handleMessage matches one of these four values.
     */
    final int MSG_FINISH_ACTIVITY = 0x1000;
    final int MSG_QUERY_ALT = 0x1001;
    final int MSG_REQUEST_GPS_PERMISSIONS = 3;
    final int MSG_REQUEST_FLOAT_PERMISSIONS = 4;
    TextView tvAltitude, tvAltDiscri, tvAddress;
    TextView tvLatlng, tvDebugInfo;
    TextView tvSpeed, tvGPSInfo;
    TextView tvMustKnowInfo, tvTushenInfo;
    View nasaView;

    View pnlLatlng, vSplitLine;
    View pnlSpeed, pnlGPSInfo;
    View pnlAltitude;
    /**
     * Cached results of checkPermission. They are refreshed in onCreate and after each permission
     * or result round trip, not on resume.
     */
    boolean permissionGPS, permissionFloat;
    /**
     * Records which launch through mResultLauncher is pending; it is set just before each launch
     * and read in the result callback.
     */
    int requestCode;
    private ActivityResultLauncher<Intent> mResultLauncher;

    MapView mapView;
    AMap myMap;
    View customMarker;
    TextView tvInfo;
    /**
     * webPageInited becomes true once initWebPage has finished loading the elevation data.
     * addMarkerLocked limits each addMarker call to one marker. geoSearchLocked keeps at most one
     * reverse-geocode request in flight.
     */
    boolean webPageInited, addMarkerLocked, geoSearchLocked;
    /**
     * Last tapped map point; MSG_QUERY_ALT queries its elevation and addMarker places the marker
     * there.
     */
    LatLng latLng;
    LocationWatcher locationWatcher;
    GPSelevation myGPSelevation;
    /**
     * Last fix from the map SDK's my-location callback, used for recentering and for the
     * coordinate copy.
     */
    Location lastAMapLocation;
    /**
     * While true, each my-location fix recenters the camera; touching the map clears it.
     */
    boolean autoTrack = true;
    /**
     * When true, the map rotates with the device and a custom direction marker is drawn; the
     * compass button toggles it.
     */
    boolean fllowRolate;
    LocalSettings localSettings;
    /**
     * Zoom applied by moveCamera; 0 means recenter without changing the current zoom.
     */
    float defaultZoom = DEAFAULT_MAP_ZOOM;
    /**
     * Last fix from LocationWatcher, whose altitude is added to the copied coordinate text.
     */
    Location lastGPSLocation;
    private SensorEventHelper sensorHelper;// 传感器辅助类
    private boolean mFirstFix = false;// 判断是不是第一次定位
    private Marker mLocMarker;// 自定义定位图标
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case MSG_REQUEST_GPS_PERMISSIONS:
                    // Once a request has been denied at least once (the count is read through
                    // SPHelper) and the system no longer offers a rationale, a new request would
                    // not show the system prompt. In that case the user is sent to this app's
                    // details page in system settings instead.
                    if (getGPSPermissionRequestCount() > 0 && !ActivityCompat.shouldShowRequestPermissionRationale((Activity) getContext(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                        DialogXUtil.showDialog("温馨提示", "位置权限申请受限，请在程序信息中手动赋予位置权限。", "继续", "取消", (dialog, which) -> {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.fromParts("package", getPackageName(), null));
                                // Set before launching so that, on return, the result callback
                                // rechecks the permission and starts location if it was granted
                                // there.
                                setRequestCode(REQUEST_LOCATION_PERMISSION);
                                mResultLauncher.launch(intent);
                            }
                            dialog.dismiss();
                        });
                    } else {
                        DialogXUtil.showDialog("位置权限", "本应用需要位置信息权限，用于显示海拔信息。", "同意", "拒绝", (dialog, which) -> {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                // The answer arrives in onRequestPermissionsResult, which updates
                                // the denial count and starts location on a grant.
                                ActivityCompat.requestPermissions((Activity) getContext(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_PERMISSION);
                            }

                            dialog.dismiss();
                        });
                    }
                    break;
                case MSG_REQUEST_FLOAT_PERMISSIONS:
                    DialogXUtil.showDialog("悬浮窗权限", "本应用需要悬浮窗权限，用于在系统最前端显示海拔信息。点击同意，在弹出的软件列表内找到『GPS海拔助手』开启悬浮窗权限", "同意", "拒绝", (dialog, which) -> {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            // Opens the system overlay-permission page for this package. On return
                            // the result callback only refreshes the permission flags, so the
                            // floating button has to be tapped again.
                            Intent i = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                            setRequestCode(REQUEST_FLOAT_PERMISSION);
                            mResultLauncher.launch(i);
                        }
                        dialog.dismiss();
                    });
                    break;
                case MSG_FINISH_ACTIVITY:
                    // Sent with a 200 ms delay by the back handler of the initialization dialog,
                    // after that dialog is dismissed.
                    finish();
                    break;
                case MSG_QUERY_ALT:
                    // Converts the tapped map point with CoordinateConverter before the elevation
                    // query; the log line prints both coordinates.
                    LatLng wgsLatLng = CoordinateConverter.transformGCJ2WGS(getLatLng().latitude, getLatLng().longitude);
                    LogPrinter.v(String.format("高德坐标：%s , WGS84坐标：%s", GsonUtil.toJson(getLatLng()), GsonUtil.toJson(wgsLatLng)));
                    // code 1：开始查询；code 2：查询结束
                    queryElevation_v2(wgsLatLng, (code, data) -> {
                        if (code == 1) {
                            // A back press while waiting cancels the running query on the shared
                            // GPSelevation instance.
                            DialogXUtil.showWaittingDialog((Activity) getContext(), "正在查询海拔").setOnBackPressedListener(baseDialog -> {
                                getMyGPSelevation().cancel();
                                return true;
                            });
                        } else if (code == 2) {
                            DialogXUtil.dismissWaittingDialog();
                            // A null or empty result adds no marker, so a failed or cancelled
                            // query only closes the waiting dialog.
                            if (null != data) {
                                String altitude = (String) data;
                                if (!TextUtils.isEmpty(altitude)) {
                                    addMarker(String.format("%s米", altitude));
                                }
                            }
                        }
                    });
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are bound and placeholder texts set first. The MapView then gets onCreate with the
        // saved state before getMap and initMap use it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        tvAltitude = findViewById(R.id.tv_altitude);
        nasaView = findViewById(R.id.pnl_nasa);
        // The data-source notice stays hidden once the user has collapsed it with btn_shouqi,
        // which stores that flag.
        nasaView.setVisibility(getApp().isNasaReaded(getContext()) ? View.GONE : View.VISIBLE);
        tvAltDiscri = findViewById(R.id.tv_altitude_discri);
        tvAddress = findViewById(R.id.tv_address);
        tvLatlng = findViewById(R.id.tv_latlng);
        pnlLatlng = findViewById(R.id.pnl_latlng);
        // The coordinate panel starts hidden; btn_latlng toggles it.
        pnlLatlng.setVisibility(View.GONE);
        tvDebugInfo = findViewById(R.id.tv_debug);
        vSplitLine = findViewById(R.id.v_splitline);
        pnlSpeed = findViewById(R.id.pnl_speed);
        tvSpeed = findViewById(R.id.tv_speed);
        pnlGPSInfo = findViewById(R.id.pnl_gps_info);
        tvGPSInfo = findViewById(R.id.tv_gps_info);
        pnlGPSInfo.setVisibility(View.VISIBLE);
        pnlAltitude = findViewById(R.id.pnl_altitude);
        tvTushenInfo = findViewById(R.id.tv_tushen);
        tvMustKnowInfo = findViewById(R.id.tv_mustknow_info);
        tvAltitude.setText("???");
        tvSpeed.setText("???");
        tvLatlng.setText("暂无经纬度信息");
        tvGPSInfo.setText("正在搜索卫星");
        setLocalSettings(getApp().getLocalSettings());
        // The permission flags must be filled before initMap, which chooses between starting
        // location and asking for permission.
        checkPermission();
        setMapView(findViewById(R.id.map));
        getMapView().onCreate(savedInstanceState);
        setMyMap(getMapView().getMap());
        initMap();
        // Registered during onCreate, because activity-result launchers must be registered before
        // the activity starts. Every launch shares this callback, which re-reads both permissions
        // and then branches on requestCode.
        mResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                checkPermission();
                if (getRequestCode() == REQUEST_LOCATION_PERMISSION) {
                    if (isPermissionGPS()) {
                        enableMyLocation(isFllowRolate());
                    }
                } else if (getRequestCode() == REQUEST_SETTINGS) {
                    // Returning from SettingsActivity reloads the settings, so a changed display
                    // mode applies on the next GPS fix.
                    setLocalSettings(getApp().getLocalSettings());
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogPrinter.v("onDestroy....");
        getMapView().onDestroy();
        // The fields are tested directly instead of through the lazy getters, so nothing is
        // created only to be torn down.
        if (null != locationWatcher) {
            getLocationWatcher().removeUpdates();
        }
        if (null != sensorHelper) {
            getSensorHelper().unRegisterSensorListener();
        }
        if (null != mLocMarker) {
            mLocMarker.destroy();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogPrinter.v("onResume....");
        // The screen stays on while this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getMapView().onResume();
        // The sensor listener removed in onPause is restored only when location is permitted, the
        // helper already exists and rotation mode is on.
        if (isPermissionGPS() && null != sensorHelper && isFllowRolate()) {
            LogPrinter.v("重新注册传感器监听器");
            getSensorHelper().registerSensorListener();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogPrinter.v("onPause....");
        getMapView().onPause();
        // Stops orientation updates while the screen is not in the foreground.
        if (null != sensorHelper) {
            getSensorHelper().unRegisterSensorListener();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The map view keeps its own state in the same bundle.
        if (null != mapView) {
            getMapView().onSaveInstanceState(outState);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogPrinter.v("执行到了这里：onRequestPermissionsResult" + Arrays.toString(grantResults));
        checkPermission();
        // An interrupted request returns no results, which count as neither a grant nor a denial.
        if (requestCode == REQUEST_LOCATION_PERMISSION && grantResults.length > 0) {
            // A grant resets the stored denial count and a denial raises it by one; the count
            // decides which dialog MSG_REQUEST_GPS_PERMISSIONS shows next. Example: a first denial
            // stores 1, so the next request first checks whether the system still allows a
            // rationale.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setGPSPermissionRequestCount(0);
            } else {
                setGPSPermissionRequestCount(getGPSPermissionRequestCount() + 1);
            }
            // Location starts only if checkPermission above found the permission held.
            if (isPermissionGPS()) {
                enableMyLocation(isFllowRolate());
            }
        }
    }

    /**
     * Loads the elevation data once and shows the progress in a waiting dialog. At 100 percent it
     * marks the data ready and, when a point was given, queues MSG_QUERY_ALT, which reads the
     * point stored by the map click. Backing out of the dialog closes the whole screen. If the
     * data are already loaded it does nothing.
     */
    private void initWebPage(LatLng xy) {
        if (!getMyGPSelevation().isIninted()) {
            getMyGPSelevation().init(percent -> {
                // Each progress callback shows the dialog again with the new percent, for example
                // 42 gives a 42% label, and attaches the back handler again.
                DialogXUtil.showWaittingDialog(MapActivity.this, String.format("初始化海拔数据 %s%s", percent, "%")).setOnBackPressedListener(baseDialog -> {
                    DialogXUtil.dismissWaittingDialog();
                    handler.sendEmptyMessageDelayed(MSG_FINISH_ACTIVITY, 200);
                    return true;
                });
                if (percent >= 100) {
                    setWebPageInited(true);
                    if (null != xy) {
                        handler.sendEmptyMessage(MSG_QUERY_ALT);
                    }
                    DialogXUtil.dismissWaittingDialog();
                }
            });
        }
    }

    /**
     * Configures the map controls and the tap-to-query listener, then either starts location or
     * queues the permission request.
     */
    private void initMap() {
        tvMustKnowInfo.setText("点击地图任意位置即可查询海拔高度，海拔数据来源自NASA DEM开源数据，分辨率约为30米，信息仅供参考！");
        tvTushenInfo.setText(String.format("图审号：GS(2023)551号 %s", "高德软件有限公司"));
        //禁止地图旋转
        getMyMap().getUiSettings().setRotateGesturesEnabled(false);
        // The built-in zoom and compass controls are hidden; btn_zoomin, btn_zoomout and
        // btn_compass are handled in onViewsClick instead.
        getMyMap().getUiSettings().setZoomControlsEnabled(false);
        getMyMap().getUiSettings().setCompassEnabled(false);
        getMyMap().showBuildings(false);
        getMyMap().setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // The point is stored first, because both MSG_QUERY_ALT and the query after
                // initialization read it from the field.
                setLatLng(latLng);
                if (isWebPageInited()) {
                    handler.sendEmptyMessage(MSG_QUERY_ALT);
                } else {
                    // Before the data are ready, a tap starts initialization only when the
                    // click-query setting is on. That setting is read fresh from the app, not from
                    // the cached localSettings.
                    if (getApp().getLocalSettings().isClickQueryAltitude()) {
                        initWebPage(latLng);
                    }
                }
            }
        });

        if (isPermissionGPS()) {
            enableMyLocation(isFllowRolate());
        } else {
            // Posting the request instead of showing the dialog here lets onCreate finish first,
            // so mResultLauncher is registered by the time the dialog's button can launch the
            // settings screen.
            handler.sendEmptyMessageDelayed(MSG_REQUEST_GPS_PERMISSIONS, 0);
        }
    }

    /**
     * Turns on the SDK's location layer with an interval of 2000 ms and registers or removes the
     * orientation sensor according to fllowRolate. It then installs the location-change and touch
     * listeners, and starts the LocationWatcher if none exists. The compass button calls it again
     * on every mode change, which replaces both listeners.
     */
    private void enableMyLocation(boolean fllowRolate) {
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.interval(2000);
        // 连续定位且不移动到地图中心：跟随旋转时地图随设备方向旋转，否则定位点随设备方向旋转
        myLocationStyle.myLocationType(fllowRolate ? MyLocationStyle.LOCATION_TYPE_MAP_ROTATE_NO_CENTER : MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER);
        myLocationStyle.showMyLocation(true);
        getMyMap().setMyLocationStyle(myLocationStyle);
        getMyMap().setMyLocationEnabled(true);

        if (fllowRolate) {
            // With rotation on, the sensor helper turns the direction marker that is handed to it
            // on the first fix.
            getSensorHelper().registerSensorListener();
        } else {
            getSensorHelper().unRegisterSensorListener();
        }

        getMyMap().setOnMyLocationChangeListener(new AMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location location) {
                // A latitude of exactly 0 is treated as no fix and skipped, the same test
                // moveCamera applies.
                if (null != location && 0 != location.getLatitude()) {
                    if (isAutoTrack()) {
                        // Uses defaultZoom, so after the user has touched the map (zoom 0)
                        // tracking recenters without changing the zoom.
                        moveCamera(getMyMap(), location, getDefaultZoom());
                    }
                    setLastAMapLocation(location);

                    // Only one reverse-geocode request runs at a time. Fixes that arrive meanwhile
                    // skip the address update, and the callback clears the lock on both success
                    // and failure.
                    if (!isGeoSearchLocked()) {
                        setGeoSearchLocked(true);
                        AMapUtils.GeocodeSearch(getContext(), new LatLonPoint(location.getLatitude(), location.getLongitude()), (res, success) -> {
                            if (success) {
                                // The address is shown as district, city, province.
                                tvAddress.setText(String.format("%s，%s，%s",
                                        res.getRegeocodeAddress().getDistrict(),
                                        res.getRegeocodeAddress().getCity(),
                                        res.getRegeocodeAddress().getProvince()));
                            } else {
                                tvAddress.setText("");
                            }
                            setGeoSearchLocked(false);
                        });
                    }
                    tvLatlng.setText(String.format("经度:%.6f 纬度:%.6f", getLastAMapLocation().getLongitude(), getLastAMapLocation().getLatitude()));
                    if (isFllowRolate()) {
                        LatLng mapXy = new LatLng(location.getLatitude(), location.getLongitude());
                        // The first fix in rotation mode creates the marker and hands it to the
                        // sensor helper. Later fixes only move it, and show it again if
                        // non-rotation mode had hidden it. mFirstFix is never reset, so the marker
                        // is created once.
                        if (!mFirstFix) {
                            mFirstFix = true;
                            mLocMarker = createDirectMarker(mapXy);
                            getSensorHelper().setCurrentMarker(mLocMarker);
                        } else {
                            if (!mLocMarker.isVisible()) {
                                mLocMarker.setVisible(true);
                            }
                            mLocMarker.setPosition(mapXy);
                        }
                    } else {
                        // Outside rotation mode the marker is hidden, not removed, so switching
                        // rotation back on reuses it.
                        if (null != mLocMarker) {
                            mLocMarker.setVisible(false);
                        }
                    }
                }
            }
        });

        getMyMap().setOnMapTouchListener(new AMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent motionEvent) {
                // A finger down stops tracking and sets zoom 0, so later recentering keeps the
                // user's zoom. Only a cancelled gesture resumes tracking; a normal lift does not,
                // which leaves the my-location button to resume it.
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        setAutoTrack(false);
                        setDefaultZoom(0);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        setAutoTrack(true);
                        break;
                }
            }
        });

        // The raw GPS watcher starts only when none exists. The compass handler removes it and
        // nulls the field first, so each mode switch starts a fresh one.
        if (null == locationWatcher) {
            getLocationWatcher().watchLocation(new MyLocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    if (null != location) {
                        setLastGPSLocation(location);
                        double alt = location.getAltitude();
                        float speed = location.getSpeed();//米/秒
                        // Converts m/s to km/h: 10 m/s gives 10 × 3600 / 1000 = 36.
                        speed = speed * 60 * 60 / 1000;
                        // Mode 0 shows altitude alone with a unit suffix and hides the speed
                        // panel. Mode 1 shows altitude and speed side by side, with no unit in the
                        // values. Any other mode leaves the panels as they are.
                        if (getLocalSettings().getDisplayMode() == 0) {
                            tvAltDiscri.setText("实时海拔");
                            tvAltitude.setText(String.format("%.1f米", alt));
                            tvAltitude.setTextSize(TypedValue.COMPLEX_UNIT_SP, FONT_SIZE_SINGL);
                            pnlAltitude.setLayoutParams(updateWeight((LinearLayout.LayoutParams) pnlAltitude.getLayoutParams(), 1));
                            vSplitLine.setVisibility(View.GONE);
                            pnlSpeed.setVisibility(View.GONE);
                        } else if (getLocalSettings().getDisplayMode() == 1) {
                            tvAltDiscri.setText("海拔（米）");
                            tvAltitude.setText(String.format("%.1f", alt));
                            tvAltitude.setTextSize(TypedValue.COMPLEX_UNIT_SP, FONT_SIZE_DOUBLE);
                            tvSpeed.setText(String.format("%.1f", speed));
                            // Below 1000 m both panels get equal weight. From 1000 m the split is
                            // 0.4 for altitude and 0.6 for speed, and a speed of 100 km/h or more
                            // drops its decimal, so 123.46 shows as 123.
                            if (alt < 1000) {
                                pnlAltitude.setLayoutParams(updateWeight((LinearLayout.LayoutParams) pnlAltitude.getLayoutParams(), 1));
                                pnlSpeed.setLayoutParams(updateWeight((LinearLayout.LayoutParams) pnlSpeed.getLayoutParams(), 1));
                            } else {
                                pnlAltitude.setLayoutParams(updateWeight((LinearLayout.LayoutParams) pnlAltitude.getLayoutParams(), 0.4f));
                                pnlSpeed.setLayoutParams(updateWeight((LinearLayout.LayoutParams) pnlSpeed.getLayoutParams(), 0.6f));
                                if (speed >= 100) {
                                    tvSpeed.setText(String.format("%d", Math.round(speed)));
                                }
                            }
                            vSplitLine.setVisibility(View.VISIBLE);
                            pnlSpeed.setVisibility(View.VISIBLE);
                        }

                        // Any non-null fix hides the searching and weak-signal banner;
                        // onWeakSignal shows it again.
                        pnlGPSInfo.setVisibility(View.GONE);
                    }
                }


                @Override
                public void onSatelliteStatusChanged(GnssStatus status) {
                    LogPrinter.v2("onSatelliteStatusChanged=>", GsonUtil.toJson(status));
                }


                @Override
                public void onWeakSignal() {
                    tvGPSInfo.setText("GPS信号弱");
                    pnlGPSInfo.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Changes and returns the same params object; callers still pass it to setLayoutParams so the
     * view lays itself out again.
     */
    private LinearLayout.LayoutParams updateWeight(LinearLayout.LayoutParams param, float weight) {
        param.weight = weight;
        return param;
    }

    /**
     * Reads both permissions at call time into the cached flags, which the rest of the class reads
     * instead of asking the system.
     */
    private void checkPermission() {
        setPermissionGPS(PermissionUtils.hasGPSPermission(getContext()));
        setPermissionFloat(PermissionUtils.hasCanDrawOverlaysPermission(getContext()));
    }

    /**
     * Handles the screen's buttons, dispatched by view id.
     */
    public void onViewsClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_mylocation) {
            if (isPermissionGPS()) {
                // Restores the tracking zoom, recenters on the last map fix if there is one, and
                // resumes auto tracking.
                setDefaultZoom(DEAFAULT_MAP_ZOOM);
                if (null != getLastAMapLocation()) {
                    moveCamera(getMyMap(), getLastAMapLocation(), getDefaultZoom());
                }
                setAutoTrack(true);
            } else {
                handler.sendEmptyMessage(MSG_REQUEST_GPS_PERMISSIONS);
            }
        } else if (id == R.id.btn_zoomin) {
            getMyMap().moveCamera(CameraUpdateFactory.zoomIn());
        } else if (id == R.id.btn_zoomout) {
            getMyMap().moveCamera(CameraUpdateFactory.zoomOut());
        } else if (id == R.id.btn_floating) {
            if (isPermissionFloat()) {
                // Does nothing if the floating service is already running. Otherwise it starts the
                // service and sends this task to the background after 500 ms.
                if (FloatingImageDisplayService.isStarted) {
                    return;
                }
                startForegroundService(new Intent(getApplicationContext(), FloatingImageDisplayService.class));
                new Handler().postDelayed(() -> moveTaskToBack(true), 500);

            } else {
                handler.sendEmptyMessage(MSG_REQUEST_FLOAT_PERMISSIONS);
            }
        } else if (id == R.id.btn_settings) {
            setRequestCode(REQUEST_SETTINGS);
            mResultLauncher.launch(new Intent(this, SettingsActivity.class));
        } else if (id == R.id.btn_shouqi) {
            nasaView.setVisibility(View.GONE);
            // Stored so that the notice stays hidden on the next launch; onCreate reads the flag.
            getApp().setNasaReaded(getContext(), true);
        } else if (id == R.id.pnl_latlng) {
            // Builds the copy text from whichever fixes exist, the map fix first and then the GPS
            // fix with altitude. trim removes the trailing space left when only the map part is
            // present.
            String latlngs = "";
            if (null != getLastAMapLocation()) {
                latlngs = String.format("[高德坐标系] 经度:%.8f 纬度:%.8f ", getLastAMapLocation().getLongitude(), getLastAMapLocation().getLatitude());
            }

            if (null != getLastGPSLocation()) {
                latlngs += String.format("[GPS-WGS84坐标系] 经度:%.8f 纬度:%.8f 海拔:%.1f", getLastGPSLocation().getLongitude(), getLastGPSLocation().getLatitude(), getLastGPSLocation().getAltitude());
            }
            if (latlngs.length() > 0) {
                CommonUtils.copyStr(getContext(), latlngs.trim());
                Toast.makeText(getContext(), "经纬度信息复制成功", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getContext(), "暂无经纬度信息", Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.btn_latlng) {
            pnlLatlng.setVisibility(pnlLatlng.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
        } else if (id == R.id.btn_compass) {
            // The mode flag changes even without permission. Location is restarted only when the
            // permission is held; otherwise the new mode takes effect when location starts later.
            setFllowRolate(!isFllowRolate());
            if (isPermissionGPS()) {
                if (null != locationWatcher) {
                    locationWatcher.removeUpdates();
                    locationWatcher = null;
                }

                if (!isFllowRolate()) {
                    // Leaving rotation mode resets bearing and tilt to 0, so the map faces north
                    // and flat again.
                    getMyMap().moveCamera(CameraUpdateFactory.changeBearing(0));
                    getMyMap().moveCamera(CameraUpdateFactory.changeTilt(0));
                }

                enableMyLocation(isFllowRolate());
            }
        }
    }

    /**
     * Recenters on a fix. A positive zoom moves and zooms in one update, while zero or below only
     * changes the center; null fixes and latitude 0 are ignored. Example: zoom 16 uses
     * newLatLngZoom, and zoom 0 after a touch uses changeLatLng.
     */
    private void moveCamera(AMap aMap, Location location, float zoom) {
        if (null != location && 0 != location.getLatitude()) {
            LatLng mapLatlng = new LatLng(location.getLatitude(), location.getLongitude());
            if (zoom > 0) {
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mapLatlng, zoom));
            } else {
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(mapLatlng));
            }
        }
    }

    /**
     * Renders the marker layout with the given text into a bitmap and adds it as a marker at
     * latLng. The layout listener is registered before setText so that it runs on the layout pass
     * triggered by the new text, when the view has its new size. It removes itself, and the lock
     * stops a second marker if the pass repeats.
     */
    private void addMarker(String msg) {
        addMarkerLocked = false;
        getTvInfo().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getTvInfo().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (!addMarkerLocked) {
                    addMarkerLocked = true;
                    Bitmap output = getBitmapFromView(getCustomMarker());
                    BitmapDescriptor myBmp = BitmapDescriptorFactory.fromBitmap(output);
                    MarkerOptions options = new MarkerOptions();
                    options.position(latLng);
                    options.icon(myBmp);
                    getMyMap().addMarker(options);
                }
            }
        });
        getTvInfo().setText(String.format("%s", msg));
    }

    /**
     * Draws a laid-out view into a new ARGB_8888 bitmap of its current size; a view with zero
     * width or height makes Bitmap.createBitmap throw.
     */
    public static Bitmap getBitmapFromView(View view) {
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        view.draw(canvas);
        return returnedBitmap;
    }

    /**
     * Passes the coordinates as decimal strings. If the data are not ready it initializes them
     * first and queries once progress reaches 100; otherwise it queries at once. In both paths the
     * caller's callback receives the result.
     */
    public void queryElevation_v2(LatLng latLng, GPSelevation.ElevationCallback callback) {
        String lat = String.valueOf(latLng.latitude);
        String lon = String.valueOf(latLng.longitude);
        if (!getMyGPSelevation().isIninted()) {
            getMyGPSelevation().init(percent -> {
                DialogXUtil.showWaittingDialog(MapActivity.this, String.format("正在初始化 %s%s", percent, "%"));
                if (percent >= 100) {
                    DialogXUtil.dismissWaittingDialog();
                    // The field is used directly here because getMyGPSelevation above has already
                    // created it.
                    myGPSelevation.query(lat, lon, callback);
                }
            });
        } else {
            myGPSelevation.query(lat, lon, callback);
        }
    }

    /**
     * Created on first use and kept for the activity's life, so the initialization state carries
     * over between taps.
     */
    public GPSelevation getMyGPSelevation() {
        if (null == myGPSelevation) {
            myGPSelevation = new GPSelevation(getContext());
        }
        return myGPSelevation;
    }

    public void setMyGPSelevation(GPSelevation myGPSelevation) {
        this.myGPSelevation = myGPSelevation;
    }

    public AMap getMyMap() {
        return myMap;
    }

    public void setMyMap(AMap myMap) {
        this.myMap = myMap;
    }

    public View getCustomMarker() {
        // The marker layout and its text view are looked up once and cached; addMarker redraws the
        // same view for every marker.
        if (null == customMarker) {
            customMarker = findViewById(R.id.pnl_marker);
        }
        return customMarker;
    }

    public TextView getTvInfo() {
        if (null == tvInfo) {
            tvInfo = getCustomMarker().findViewById(R.id.tv_info);
        }
        return tvInfo;
    }

    public int getGPSPermissionRequestCount() {
        // Read through SPHelper under a fixed key, with a default of 0 when nothing has been
        // stored.
        return SPHelper.dbGetInt(getContext(), "gps_permission_request_count", 0);
    }

    public void setGPSPermissionRequestCount(int gpsPermissionRequestCount) {
        SPHelper.dbSetValue(getContext(), "gps_permission_request_count", gpsPermissionRequestCount);
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }

    public boolean isWebPageInited() {
        return webPageInited;
    }

    public void setWebPageInited(boolean webPageInited) {
        this.webPageInited = webPageInited;
    }

    public LocationWatcher getLocationWatcher() {
        // Created on demand. The compass handler sets the field to null, so the next call builds a
        // new watcher.
        if (null == locationWatcher) {
            locationWatcher = new LocationWatcher(getContext());
        }
        return locationWatcher;
    }

    public void setLocationWatcher(LocationWatcher locationWatcher) {
        this.locationWatcher = locationWatcher;
    }

    public Location getLastAMapLocation() {
        return lastAMapLocation;
    }

    public void setLastAMapLocation(Location lastAMapLocation) {
        this.lastAMapLocation = lastAMapLocation;
    }

    public boolean isAutoTrack() {
        return autoTrack;
    }

    public void setAutoTrack(boolean autoTrack) {
        this.autoTrack = autoTrack;
    }

    public float getDefaultZoom() {
        return defaultZoom;
    }

    public void setDefaultZoom(float defaultZoom) {
        this.defaultZoom = defaultZoom;
    }

    public boolean isGeoSearchLocked() {
        return geoSearchLocked;
    }

    public void setGeoSearchLocked(boolean geoSearchLocked) {
        this.geoSearchLocked = geoSearchLocked;
    }

    public Location getLastGPSLocation() {
        return lastGPSLocation;
    }

    public void setLastGPSLocation(Location lastGPSLocation) {
        this.lastGPSLocation = lastGPSLocation;
    }

    public boolean isPermissionGPS() {
        return permissionGPS;
    }

    public void setPermissionGPS(boolean permissionGPS) {
        this.permissionGPS = permissionGPS;
    }

    public boolean isPermissionFloat() {
        return permissionFloat;
    }

    public void setPermissionFloat(boolean permissionFloat) {
        this.permissionFloat = permissionFloat;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public SensorEventHelper getSensorHelper() {
        // Created on demand for this activity. onPause, onResume and onDestroy test the field
        // instead, so they never create it.
        if (null == sensorHelper) {
            sensorHelper = new SensorEventHelper(this);
        }
        return sensorHelper;
    }

    public void setSensorHelper(SensorEventHelper sensorHelper) {
        this.sensorHelper = sensorHelper;
    }

    public MapView getMapView() {
        return mapView;
    }

    public void setMapView(MapView mapView) {
        this.mapView = mapView;
    }

    private Marker createDirectMarker(LatLng xy) {
        // Adds a marker centred on the point, using a drawable decoded at half width and half
        // height (inSampleSize 2) and tagged with LOCATION_MARKER_FLAG.
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 2;
        MarkerOptions option = new MarkerOptions();
        option.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_round_9, options)));
        option.anchor(0.5f, 0.5f);
        option.position(xy);
        Marker locMarker = getMyMap().addMarker(option);
        locMarker.setTitle(LOCATION_MARKER_FLAG);
        return locMarker;
    }

    public boolean isFllowRolate() {
        return fllowRolate;
    }

    public void setFllowRolate(boolean fllowRolate) {
        this.fllowRolate = fllowRolate;
    }

    public LocalSettings getLocalSettings() {
        // Never returns null: if no settings were set it falls back to a new LocalSettings.
        if (null == localSettings) {
            localSettings = new LocalSettings();
        }
        return localSettings;
    }

    public void setLocalSettings(LocalSettings localSettings) {
        this.localSettings = localSettings;
    }
}
