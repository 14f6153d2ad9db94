/*
 * Launch screen that ends in MapActivity by one of three routes: a policy-consent panel, a chain
 * of splash ads, or a plain countdown. With no stored consent it shows the policies panel.
 * Accepting stores consent and starts the main screen, and declining finishes the activity. With
 * consent, isAdEnable chooses between ads and the countdown. One Handler drives every step by
 * message code: MSG_AD_INIT, MSG_AD_REQUEST and MSG_AD_FAIL walk the adUtils array in order and
 * fall back to showDefaultSplash once every provider has failed.
 */
package com.fenbenia.gps.splash;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenbenia.gps.R;
import com.fenbenia.gps.activity.MapActivity;
import com.fenbenia.gps.activity.test.BaseActivity;
import com.fenbenia.gps.ad.GeneralADUtils;
import com.fenbenia.gps.app.MyApplication;
import com.fenbenia.gps.bean.SpanInfo;
import com.fenbenia.gps.util.CommonUtils;
import com.fenbenia.gps.util.DateUtil;
import com.fenbenia.gps.util.DialogXUtil;
import com.fenbenia.gps.util.GsonUtil;
import com.fenbenia.gps.util.LocalStorageHelper;
import com.fenbenia.gps.util.StringUtil;
import com.fenbenia.gps.view.SuperLinkClickSpan;
import com.fenbenia.gps.view.TickerTextView;
import com.fenbenia.pub.logger.LogPrinter;
import com.fenbenia.pub.utils.DateTimeUtils;

public class StartupActivity extends BaseActivity {

    /**
     * Message codes for the handler below; the two groups start from separate bases so every what
     * value is distinct.
     */
    final int MSG_START_MAIN_ACTIVITY = 0x1001;
    final int MSG_VERSION_EXP = MSG_START_MAIN_ACTIVITY + 1;
    final int MSG_AD_INIT = 2001;
    final int MSG_AD_REQUEST = MSG_AD_INIT + 1;
    final int MSG_AD_FAIL = MSG_AD_REQUEST + 1;

    /**
     * Consent state read from the application in init; false routes the screen to the policies
     * panel instead of any splash.
     */
    boolean confirmPoliciesOk;
    View pnlDefault;
    View pnlPolicies;

    TickerTextView tickerTextView;
    RelativeLayout mSplashContainer;
    TextView tvDebugInfo;

    TextView tvAppName;
    TextView tvInfo;
    TextView tvVersion;

    TextView tvBottomInfo;
    View pnlBottom;
    TextView tvCopyingRight;
    String copyingRightInfo;

    /**
     * Set once by startMainActivity so a second start request, whether from the ticker, an ad
     * close or the consent button, is ignored.
     */
    boolean mainActivityStarted;

    /**
     * Ad providers in the order they are tried; it stays null when ads are off, and the ad
     * messages are only sent after init fills it.
     */
    GeneralADUtils[] adUtils = null;
    GeneralADUtils currentAdUtils;
    /**
     * currentADindex selects the provider in adUtils and adFailCount counts failures across all
     * providers; both start at zero and only grow.
     */
    int currentADindex;
    int adFailCount;
    /**
     * Set to 1 when an ad closes and to -1 when it fails.
     */
    int adSplashResult;

    boolean activityPaused;

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_startup);
        // Keeps the display on while the splash or ad is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        init();
    }

    public void init(){
        setConfirmPoliciesOk(getApp().hasConfirmPolicies(this));

        pnlDefault = findViewById(R.id.pnl_default);
        tickerTextView = findViewById(R.id.tv_timeticker);
        pnlPolicies = findViewById(R.id.pnl_policies);
        tvAppName = findViewById(R.id.tv_appname);
        tvInfo = findViewById(R.id.tv_info);
        tvVersion = findViewById(R.id.tv_appversion);

        pnlPolicies.setVisibility(View.GONE);
        pnlDefault.setVisibility(View.VISIBLE);

        tvDebugInfo = findViewById(R.id.tv_debug_info);
        // The debug label, which later shows the name of the ad provider that displayed, is
        // visible only when debug logging is on.
        tvDebugInfo.setVisibility(LogPrinter.isDebug ? View.VISIBLE : View.GONE);

        mSplashContainer = findViewById(R.id.pnl_ad);
        pnlBottom = findViewById(R.id.pnl_bottom);
        // The bottom panel and ticker stay hidden until an ad shows or the default countdown
        // starts.
        pnlBottom.setVisibility(View.GONE);
        tickerTextView.setVisibility(View.GONE);
        tvBottomInfo = findViewById(R.id.bottomText);
        tvCopyingRight = findViewById(R.id.tv_version);

        // The year range ends at the current year, formatted each time the screen is created.
        copyingRightInfo = String.format("Copyright© 2024-%s Acme AllRights Reserved", DateTimeUtils.formatDateTime( "yyyy"));

        tvBottomInfo.setText(copyingRightInfo);
        tvCopyingRight.setText(copyingRightInfo);
        tvCopyingRight.setVisibility(View.GONE);

        if(!isConfirmPoliciesOk()){
            pnlDefault.setVisibility(View.GONE);
            showPolicies();
        }else {
            //广告配置
            if(isAdEnable(getContext())){
                // Array order is try order: index 0 is requested first, and index 1 is only
                // reached after index 0 fails.
                adUtils = new GeneralADUtils[]{
                        getApp().getCsjAdUtils(),
                        getApp().getGdtAdUtils()
                };

                // The handler picks the provider at currentADindex, which is still 0 here.
                handler.sendEmptyMessage(MSG_AD_INIT);
            }else {
                showDefaultSplash();
            }
        }
    }

    public void showDefaultSplash(){
        // Ticks run up to 6. On the tick where i reaches the count, the start message is sent;
        // earlier ticks refresh the label on the UI thread.
        tickerTextView.setCountDownSeconds(6);
        tickerTextView.setTickerEvent(new TickerTextView.ITickerEvent() {
            @Override
            public void onTicker(int i, TickerTextView tickerTextView) {
                if(i >= tickerTextView.getCountDownSeconds()) {
                    handler.sendEmptyMessage(MSG_START_MAIN_ACTIVITY);
                } else {
                    runOnUiThread(() -> {
                        tickerTextView.setText(String.format("正在初始化", tickerTextView.getCountDownSeconds() - i));
                    });
                }
            }

            @Override
            public void onSkipViewClicked() {
            }
        });
        tickerTextView.setVisibility(View.VISIBLE);
        tickerTextView.start();
    }

    /**
     * 判读是否使用广告
     */
    private boolean isAdEnable(Context context){
        // Counts launches in local storage and enables ads only after the first few. For example,
        // a stored 3 writes 4 and returns false, while a stored 4 writes 5 and returns true once
        // the cutoff time has passed.
        int runTimes = LocalStorageHelper.getRunTimes(context);
        // A count above 99999 is reset to 3, so the increment cannot overflow int and the
        // following launch enables ads again.
        if(runTimes> 99999) runTimes = 3;
        LocalStorageHelper.setRunTimes(context, runTimes+ 1);
        return runTimes> 3 && nowIsBigger("2024-08-23 23:59:59");
    }

    /**
     * True when the current time is at or after the given time, which is parsed with the
     * yyyy-MM-dd HH:mm:ss pattern; both sides are compared in epoch milliseconds.
     */
    public boolean nowIsBigger(String strDateTime){
        long nowLong = System.currentTimeMillis();
        long setLong = DateUtil.getDateLng(strDateTime, "yyyy-MM-dd HH:mm:ss");
        return nowLong >= setLong;
    }

    /**
     * The activity finishes after the start so that Back from the map does not return to this
     * screen.
     */
    public void startMainActivity(){
        if(!mainActivityStarted) {
            mainActivityStarted = true;
            CommonUtils.startActivity(getContext(), MapActivity.class, null); //程序主界面
            this.finish();
        }
    }

    private void showPolicies(){
        tvVersion.setText(String.format("v%s", CommonUtils.getVersionName(getContext())));
        String signStr = getResources().getString(R.string.tips);
        // These offsets are character positions in R.string.tips. They must match that text, so
        // changing the string means moving these numbers with it.
        int serviceStart = 261;
        SpanInfo[] spanInfos =  { new SpanInfo(new UnderlineSpan() , serviceStart, serviceStart+4),
                new SpanInfo(new ForegroundColorSpan(0xFFFA5151) , serviceStart, serviceStart+4),
                new SpanInfo(new SuperLinkClickSpan(this, "http://policy.example/statics/service/service.htm", "用户协议"), serviceStart, serviceStart+4),
                new SpanInfo(new UnderlineSpan() , serviceStart+7, serviceStart+11),
                new SpanInfo(new ForegroundColorSpan(0xFFFA5151) , serviceStart+7, serviceStart+11),
                new SpanInfo(new SuperLinkClickSpan(this, "http://policy.example/statics/privacy/index-cn.htm", "隐私政策"), serviceStart+7, serviceStart+11),
                new SpanInfo(new ForegroundColorSpan(0xFFFA5151) , 138, 168)};
        SpannableString spannableCommentText = StringUtil.generateSpannableText(signStr, spanInfos);
        // Without LinkMovementMethod the SuperLinkClickSpan ranges would draw but never receive
        // clicks.
        tvInfo.setMovementMethod(LinkMovementMethod.getInstance());
        tvInfo.setText(spannableCommentText);
        pnlPolicies.setVisibility(View.VISIBLE);

        return;
    }

    /**
     * Requests an ad from the given provider into container. The callback turns a close into the
     * start message and a failure into MSG_AD_FAIL, which advances to the next provider.
     */
    public void showAdSplash(Activity activity, GeneralADUtils adUtils, ViewGroup container, View bottomView){
        adUtils.requestAD(activity, container, eventType ->{
            LogPrinter.v(String.format("=================EventType:%d", eventType));
            // Only SHOW, CLOSED and FAIL are acted on. Any other event is logged and ignored.
            if(eventType == GeneralADUtils.ADReqeustListener.AD_EVENT_SHOW){
                tvDebugInfo.setText(String.format("%s", adUtils.getAdSettings().getName()));
                // The bottom panel appears only after an ad has actually shown.
                bottomView.setVisibility(View.VISIBLE);
            } else if(eventType == GeneralADUtils.ADReqeustListener.AD_EVENT_CLOSED){
                setAdSplashResult(1);
                handler.sendEmptyMessage(MSG_START_MAIN_ACTIVITY);
            } else if(eventType == GeneralADUtils.ADReqeustListener.AD_EVENT_FAIL){
                setAdSplashResult(-1);
                handler.sendEmptyMessage(MSG_AD_FAIL);
            }
        });
    }

    /**
     * Initialises a provider once and then requests its ad. Both results come back through the
     * handler instead of acting directly, which keeps all steps on one thread and in order.
     */
    public void initAdUntils(GeneralADUtils adUtils){
        // A successful earlier init skips initialisation and goes straight to the ad request.
        if(adUtils.getInitState() == GeneralADUtils.INIT_STATE_SUCCESS){
            handler.sendEmptyMessage(MSG_AD_REQUEST);
        } else {
            adUtils.initAd(getApp(), (result, strMessage)-> {
                if(result) {
                    LogPrinter.v(String.format("============广告初始化成功=>%s", adUtils.getAdSettings().getName()));
                    handler.sendEmptyMessage(MSG_AD_REQUEST);
                }
                else {
                    LogPrinter.v(String.format("============广告初始化失败=>%s", GsonUtil.toJson(adUtils.getAdSettings())));
                    handler.sendEmptyMessage(MSG_AD_FAIL);
                }
            });

        }
    }

    public void onViewsClick(View view){
        // A click on a view that is not itself visible is ignored.
        if(view.getVisibility() != View.VISIBLE) return;
        int id = view.getId();
        if (id == R.id.btn_continue) {
            // Consent is stored before app init runs. The start goes through the handler so the
            // expiry check still applies.
            getApp().setConfirmPolicies(this, true);
            getApp().init();
            handler.sendEmptyMessage(MSG_START_MAIN_ACTIVITY);
        } else if (id == R.id.btn_not_agree) {
            this.finish();
        }
    }

    /**
     * Bound to the looper of the thread constructing the activity, which is the main thread, so
     * every message and its UI work run there in arrival order.
     */
    private Handler handler = new Handler(Looper.myLooper()){
        @Override
        public void handleMessage(Message m) {
            switch (m.what){
                case MSG_START_MAIN_ACTIVITY:
                    if(isExpiry()){
                        handler.sendEmptyMessage(MSG_VERSION_EXP);
                    } else {
                        startMainActivity();
                    }
                    break;
                case MSG_VERSION_EXP:
                    DialogXUtil.showDialog("温馨提示", "您当前使用的版本过于陈旧，请在手机市场下载最新版本或联系客服(微信:support_demo01)索取最新版本。",
                            "确定", null, (dialog, which)->{
                        dialog.dismiss();
                        StartupActivity.this.finish();
                    });
                    break;
                //广告相关
                case MSG_AD_INIT:
                    // Reads the provider at the current index; MSG_AD_FAIL raises the index before
                    // it resends this message.
                    setCurrentAdUtils(adUtils[getCurrentADindex()]);
                    LogPrinter.v("=========广告初始化：" + GsonUtil.toJson(getCurrentAdUtils().getAdSettings()));
                    initAdUntils(getCurrentAdUtils());
                    break;
                case MSG_AD_REQUEST:
                    showAdSplash(StartupActivity.this, getCurrentAdUtils(), mSplashContainer, pnlBottom);
                    break;
                case MSG_AD_FAIL: //广告请求失败
                    LogPrinter.v(String.format("==========广告请求失败：%s", GsonUtil.toJson(getCurrentAdUtils().getAdSettings())));
                    setAdFailCount(getAdFailCount() + 1);
                    // With two providers, the first failure gives a count of 1, which is less than
                    // 2, so index 1 is tried. The second failure gives 2, so the default countdown
                    // is shown instead.
                    if(getAdFailCount()< adUtils.length){
                        setCurrentADindex(getCurrentADindex() + 1);
                        handler.sendEmptyMessage(MSG_AD_INIT);
                    } else {
                        showDefaultSplash();
                    }
                    break;
            }

        }
    };

    @Override
    public MyApplication getApp() {
        return (MyApplication)getApplication();
    }

    public boolean isConfirmPoliciesOk() {
        return confirmPoliciesOk;
    }

    public void setConfirmPoliciesOk(boolean confirmPoliciesOk) {
        this.confirmPoliciesOk = confirmPoliciesOk;
    }

    public GeneralADUtils getCurrentAdUtils() {
        return currentAdUtils;
    }

    public void setCurrentAdUtils(GeneralADUtils currentAdUtils) {
        this.currentAdUtils = currentAdUtils;
    }

    public int getCurrentADindex() {
        return currentADindex;
    }

    public void setCurrentADindex(int currentADindex) {
        this.currentADindex = currentADindex;
    }

    public int getAdFailCount() {
        return adFailCount;
    }

    public void setAdFailCount(int adFailCount) {
        this.adFailCount = adFailCount;
    }

    public int getAdSplashResult() {
        return adSplashResult;
    }

    public void setAdSplashResult(int adSplashResult) {
        this.adSplashResult = adSplashResult;
    }

    public boolean isActivityPaused() {
        return activityPaused;
    }

    public void setActivityPaused(boolean activityPaused) {
        this.activityPaused = activityPaused;
    }

    /**
     * Gates the version-expired dialog. Returning false sends every start request on to
     * startMainActivity.
     */
    public boolean isExpiry(){
        return false;
    }
}
