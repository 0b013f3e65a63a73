/*
 * Shows the launch splash and then sends the user on to the next page. onCreate inflates the
 * layout and posts showContentOnce, which posts startSplashFlow one more frame later.
 * routeSplashFlow then either goes straight to onSplashFinished (outer-chain launch, new install,
 * brought-to-front non-root task, no splash data) or shows a birthday, image, video or SDK ad
 * splash whose callbacks call onSplashFinished later. onSplashFinished moves to the main thread
 * and runs continueAfterInit, which handles a WeChat callback or reaches jumpAfterNewUserCheck;
 * that either requests the new-user config or calls jumpToTargetUrl, ending in finishWithJumpUrl.
 * The splash callbacks share pageUrl, pendingReturnJump and sdkAdLoader with the lifecycle
 * methods.
 */
package com.fenvolin.qualator.buyer.activity;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.core.util.Pair;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.fenvolin.Globals;
import com.fenvolin.compat.KDApplication;
import com.fenvolin.compat.permission.WDPermissionActivity;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.nav.Nav;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.appconfig.ConfigUtil;
import com.fenvolin.qualator.buyer.jump.WXEnvJumpManager;
import com.fenvolin.qualator.buyer.model.UserGroupRequest;
import com.fenvolin.qualator.buyer.proxy.BuyerProxy;
import com.fenvolin.qualator.buyer.proxy.BuyerReflectProxy;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.FileUtil;
import com.fenvolin.qualator.buyer.util.HWMarketChannelHelper;
import com.fenvolin.qualator.buyer.util.LogUtil;
import com.fenvolin.qualator.buyer.view.BirthdaySplashView;
import com.fenvolin.qualator.buyer.view.SplashContentView;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.splash.SplashManager;
import com.jalnelix.android.lib.splash.SplashResult;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.usergroup.UserGroupManager;
import com.jalnelix.android.wdb.business.common.usergroup.bean.NewUserGroupConfig;
import com.jalnelix.android.wdb.business.common.util.FastJsonConverUtil;
import com.jalnelix.android.wdb.business.tool.MXSmartBarUtils;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.business.tool.examine.AppExamineUtil;
import com.jalnelix.android.wdb.route.RouteUtils;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.windmill.sdk.WindMillError;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import melrelor.advertise.ToBidAdManager;
import melrelor.startup.SplashStatusTask;
import melrelor.privacy.PrivacyCleaner;
import melrelor.protocol.ServerApi;

/**
 * 闪屏页（接收微信回调页面）
 * 用SplashManager控制拉取和展示.
 */
public class SplashActivity extends WDPermissionActivity {

    /**
     * Renders the image, video and birthday splashes; assigned in onCreate, which always runs
     * before the posted routeSplashFlow reads it.
     */
    private com.fenvolin.qualator.buyer.view.SplashContentView splashContentView;
    /**
     * Kept hidden until showSdkSplashAd makes it visible and hands it to the ad SDK.
     */
    private ViewGroup adContainer;
    /**
     * Last URL reported by a splash view's onUrlChanged; onResume pushes it into the page
     * properties.
     */
    private String pageUrl;

    //SDKAd 相关
    private ToBidAdManager sdkAdLoader;

    private Boolean splashFlag;

    /**
     * Set when a splash ends with type 2; onResume then runs the deferred onSplashFinished once
     * and clears it, so routing continues only after the user comes back to this screen.
     */
    private boolean pendingReturnJump = false;
    /**
     * Guards showContentOnce so the splash flow is started at most once per instance.
     */
    private boolean contentShown = false;

    /**
     * Posting to the decor view defers the flow to a later frame, after the first layout pass that
     * showContentOnce was itself posted behind.
     */
    private void postSplashCheck() {
        getWindow().getDecorView().post(this::startSplashFlow);
    }

    private void startSplashFlow() {
        routeSplashFlow();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only a splash that reported a URL through onUrlChanged adds the "url" page property.
        if (!TextUtils.isEmpty(pageUrl)) {
            HashMap<String, String> pageProperties = new HashMap<>(1);
            pageProperties.put("url", pageUrl);
            WDUT.updatePageProperties(pageProperties);
        }
        // onSplashFinished runs synchronously here because onResume is on the main thread, so the
        // flag is cleared after the jump has been handled.
        if (pendingReturnJump) {
            onSplashFinished();
            pendingReturnJump = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy, on every destroy of this activity.
        fixSamsungEmergencyMode();
    }

    private void onSplashFinished() {
        // Ad SDK and network callbacks can arrive off the main thread, while continueAfterInit
        // starts activities and calls finish, so it is always run on the UI thread; main-thread
        // callers run it immediately.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            continueAfterInit();
        } else {
            runOnUiThread(this::continueAfterInit);
        }
    }

    private boolean shouldShowSplash() {
        if (getIntent() != null) {
            // Brought to front while not the task root means the app's task already exists, so no
            // splash is shown and continueAfterInit later finishes this activity.
            if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0 && !isTaskRoot()) {
                return false;
            }
            if (getIntent().getData() != null) {
                String targetUrl = getIntent().getData().toString();
                if (!TextUtils.isEmpty(targetUrl)) {
                }
            }
        }
        return true;
    }

    /**
     * 路由闪屏模块
     */
    private void routeSplashFlow() {
        //0：是否来自外链
        if (WXEnvJumpManager.checkFromOuterChain(getIntent())) {
            // The checks run in priority order and each returns at once, so an outer-chain launch
            // skips the splash even for a new install.
            onSplashFinished();
            return;
        }
        //1: 是否为新用户
        if (UserGroupManager.Manager.INSTANCE.isNewInstall()) {
            onSplashFinished();
            return;
        }
        //2: 是否被Intent的 flags配置
        if (!shouldShowSplash()) {
            onSplashFinished();
            return;
        }
        //3: 是否显示生日配置页面
        if (BirthdaySplashView.shouldShowBirthdaySplash()) {
            showBirthdaySplash();
            return;
        }
        //4: 是否显示营销闪屏(具体逻辑细节，参考SplashManager.getNextSplash)
        Pair<String, SplashResult.RenderData> imgInfo =
                SplashManager.getNextSplash(this.getApplicationContext(),
                        AppExamineUtil.Companion.getInstance().isAppExamine());
        // Copied onto the view before any show method runs so the chosen splash renders with it.
        splashContentView.flashSplash = SplashManager.isFlashSplash();

        if (imgInfo != null && imgInfo.second != null) {
            //4.1: 显示广告配置 json里面 isSDKAd 字段为 true SDKAd配置
            if (imgInfo.second.isSDKAd()) {

                Logger.getLogger("SPLASH-Y").d("[splash] isSDKAd ");
                // The SDK ad branch returns here, so the extra-config handling further down never
                // runs for it.
                SplashStatusTask.cancelWxCallback();
                showSdkSplashAd();
                return;
            }
            //4.2：显示广告配置 isVideo 是否是视频广告
            if (imgInfo.second.isVideo()) {
                Logger.getLogger("SPLASH-Y").d("[splash] isVideo");
                // testMode false means the video is played rather than the redirect-URL path.
                showSplashAd(imgInfo, false);
            } else {
                Uri uri = null;
                try {
                    // imgInfo.first holds a local file path; if building the Uri throws, uri stays
                    // null and the flow continues without a splash.
                    uri = Uri.fromFile(new File(imgInfo.first));
                } catch (Exception e) {
                    LogUtil.getLogger().w(e.getMessage(), e);
                }
                // Without an initialised Fresco the image cannot be drawn, so this falls through
                // to onSplashFinished as well.
                if (uri != null && Fresco.hasBeenInitialized()){
                    Logger.getLogger("SPLASH-Y").d("[splash] showSplashImg ");
                    showSplashImage(uri,imgInfo);
                }else{
                    Logger.getLogger("SPLASH-Y").d("[splash] onFinishCallBack ");
                    onSplashFinished();
                }
            }
            //额外配置的逻辑 问答 活动流等等的
            if (imgInfo.second.isExtraConfigType()) {
                Logger.getLogger("SPLASH-Y").d("[splash] showQuestion");
                splashContentView.showAdSplash(imgInfo.second);
                if (imgInfo.second.showQuestion()) {
                    Map<String, String> map = new HashMap<>(1);
                    map.put("showType", "5");
                    WDUT.appendPageProperty(this, map);
                } else if (imgInfo.second.showFlow()) {
                    Map<String, String> map = new HashMap<>(1);
                    map.put("showType", "6");
                    WDUT.appendPageProperty(this, map);
                }
            }
            Logger.getLogger("SPLASH-Y").d(" [splash] ---------  " + Thread.currentThread().getName());
        } else {
            onSplashFinished();
            Logger.getLogger("SPLASH-Y").d("[splash] Null");
        }
    }

    private void showSplashImage(Uri uri,Pair<String, SplashResult.RenderData> imgInfo ) {
        // onSplashShown continues routing as soon as the view reports the splash visible;
        // onSplashEnd then decides by type: 1 continues, 0 finishes, 2 defers until onResume, and
        // any other value does nothing.
        splashContentView.setOnSplashCallBackListener(new com.fenvolin.qualator.buyer.view.SplashContentView.SplashCallback() {
            @Override
            public void onSplashShown() {
                onSplashFinished();
            }

            @Override
            public void onSplashEnd(int type) {
                // If another activity is on top, for example one opened from the splash, ending
                // the splash only finishes this activity.
                if (!isTopActivitySplash()) {
                    finish();
                    return;
                }
                if (type == 1) {
                    onSplashFinished();
                } else if (type == 0) {
                    finish();
                } else if (type == 2) {
                    pendingReturnJump = true;
                }
            }

            @Override
            public void onUrlChanged(String url) {
                pageUrl = url;
            }

            @Override
            public void onAdReady() {

            }
        });
        // The listener is set before showImageSplash so no callback from the view is missed.
        splashContentView.showImageSplash(uri,imgInfo);
    }

    /**
     * Same callback handling as the image splash; with testMode true the view gets the package
     * name through onRedirectUrlReady instead of playing the video, and routeSplashFlow always
     * passes false.
     */
    private void showSplashAd(Pair<String, SplashResult.RenderData> imgInfo, boolean testMode) {
        splashContentView.setOnSplashCallBackListener(new com.fenvolin.qualator.buyer.view.SplashContentView.SplashCallback() {
            @Override
            public void onSplashShown() {
                onSplashFinished();
            }

            @Override
            public void onSplashEnd(int type) {
                if (!isTopActivitySplash()) {
                    finish();
                    return;
                }
                if (type == 1) {
                    onSplashFinished();
                } else if (type == 0) {
                    finish();
                } else if (type == 2) {
                    pendingReturnJump = true;
                }
            }

            @Override
            public void onUrlChanged(String url) {
                pageUrl = url;
            }

            @Override
            public void onAdReady() {

            }
        });
        if (testMode) {
            splashContentView.onRedirectUrlReady(getPackageName());
        } else {
            splashContentView.showVideoSplash(imgInfo);
        }
    }

    /**
     * Destroys the SDK splash on the main thread, posting there when called from another thread; a
     * null loader is skipped.
     */
    private void cancelSplashAd() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (sdkAdLoader != null) {
                sdkAdLoader.destroySplashAd();
            }
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (sdkAdLoader != null) {
                        sdkAdLoader.destroySplashAd();
                    }
                }
            });
        }
    }

    /**
     * Closed, failed and timed-out ads each destroy the ad and continue the flow; presented and
     * clicked events leave the ad on screen and change nothing.
     */
    private void showSdkSplashAd() {
        adContainer.setVisibility(View.VISIBLE);
        sdkAdLoader = new ToBidAdManager();
        sdkAdLoader.initAndLoadSplashAd(this, adContainer, 1, new ToBidAdManager.SplashAdCallback() {
            @Override
            public void onAdClosed(String reason) {
                cancelSplashAd();
                onSplashFinished();
            }

            @Override
            public void onAdPresented() {
                //sdk 广告展示，不做处理
            }

            @Override
            public void onAdClicked(String exsposeUrl) {
                //不做处理
            }

            @Override
            public void onAdFailed(WindMillError windMillError, String msg) {
                cancelSplashAd();
                onSplashFinished();
            }

            @Override
            public void onTimeout() {
                cancelSplashAd();
                onSplashFinished();
            }
        });
    }

    /**
     * Uses the same end-type handling as the image and video splashes before asking the view to
     * show the birthday page.
     */
    private void showBirthdaySplash() {
        splashContentView.setOnSplashCallBackListener(new com.fenvolin.qualator.buyer.view.SplashContentView.SplashCallback() {
            @Override
            public void onSplashShown() {
                onSplashFinished();
            }

            @Override
            public void onSplashEnd(int type) {
                if (!isTopActivitySplash()) {
                    finish();
                    return;
                }
                if (type == 1) {
                    onSplashFinished();
                } else if (type == 0) {
                    finish();
                } else if (type == 2) {
                    pendingReturnJump = true;
                }
            }

            @Override
            public void onUrlChanged(String url) {
                pageUrl = url;
            }

            @Override
            public void onAdReady() {
                // 不处理
            }
        });
        splashContentView.showBirthdaySplash();
    }

    /**
     * Reads the top activity from the application; for an application that is not a KDApplication
     * it answers true, so the callbacks go on routing as usual.
     */
    private boolean isTopActivitySplash() {
        Application application = Globals.getApplication();
        if (application instanceof KDApplication) {
            return ((KDApplication) application).getTopicActivity() instanceof SplashActivity;
        }
        return true;
    }

    // 禁用侧滑返回
    public boolean supportSlideBack() {
        // Returning false keeps the slide-back gesture from closing the splash.
        return false;
    }

    // 覆盖返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key, back included, is consumed, so the user cannot leave the splash with hardware
        // keys.
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window and transition settings are applied before super.onCreate and setContentView so
        // the first frame is already full screen with no entry animation.
        overridePendingTransition(0, 0);
        MXSmartBarUtils.hideSystemUi(this);
        // On API 28 and above the layout extends into the display cutout along the short edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_layout);
        Logger.getLogger("SPLASH-Y").d("Splash !!!!!!! ");
        if (getIntent() != null && getIntent().getData() != null) {
            getIntent().getData().toString();
        }
        // Records the brought-to-front launch as a page property; shouldShowSplash and
        // continueAfterInit test the same flag.
        if (getIntent() != null && (getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            Map<String, String> pageParams = new HashMap<>(1);
            pageParams.put("brought_to_front", "1");
            WDUT.appendPageProperty(this, pageParams);
        }
        splashContentView = (com.fenvolin.qualator.buyer.view.SplashContentView) findViewById(R.id.splash_layout);
        adContainer = findViewById(R.id.splash_ad_container);
        // 延迟一帧再触发加载
        getWindow().getDecorView().post(this::showContentOnce);
        try {
            // Any exception from push-status tracing is printed and swallowed so it cannot abort
            // onCreate.
            AppUtil.tracePushStatus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showContentOnce() {
        if (contentShown) {
            return;
        }
        contentShown = true;
        Log.d("BRAND_SPLASH", "SplashActivity trigger showContent");
        postSplashCheck();
    }

    /**
     * 闪屏结束后调用，进行后续处理
     */
    private void continueAfterInit() {
        // An instance brought to the front of an existing task that is not an outer-chain launch
        // simply finishes, leaving the task's current page visible.
        if (getIntent() != null && (getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0
                && !isTaskRoot()) {
            if (!WXEnvJumpManager.checkFromOuterChain(getIntent())) {
                finish();
                return;
            }
        }
        // 处理微信回调
        boolean isNewInstall = UserGroupManager.Manager.INSTANCE.isNewInstall();
        Logger.getLogger("SPLASH-Y").d("handleWXCallBack  ??? doSplashFinish");
        // A true result means the WeChat callback has already been routed, so only this activity
        // needs finishing.
        if (WXEnvJumpManager.handleWXCallBack(this, isNewInstall, true)) {
            finish();
            return;
        }
        jumpAfterNewUserCheck(isNewInstall);
    }

    private void jumpToTargetUrl(boolean checkNewUserSplashUrl, String routeUrl) {
        // With checkNewUserSplashUrl true the tab config is never loaded, so the else branch below
        // chooses between routeUrl and the "follow" home.
        JSONObject config = null;
        if (!checkNewUserSplashUrl) {
            config = ConfigUtil.getConfig("kWDBTabConfig");
        }
        // Target priority: a non-empty routeUrl, then the config "url", then the "follow" home
        // tab. A missing key reads as "", and any exception falls back to "follow" and reports
        // the URL read so far.
        if (config != null) {
            String url = "";
            try {
                url = config.optString(checkNewUserSplashUrl ? "coldStartTargetUrl" : "url", "");
                Logger.getLogger("SPLASH-Y").d("routeUrl " + url + " ");
                if (!TextUtils.isEmpty(routeUrl)) {
                    Nav.from(AppUtil.getAppContext()).toUri(routeUrl);
                } else if (!TextUtils.isEmpty(url)) {
                    routeUrl = url;
                    Nav.from(AppUtil.getAppContext()).toUri(routeUrl);
                } else {
                    url = "follow";
                    routeUrl = "follow";
                    WDBRoute.home(this, "follow");
                }
            } catch (Exception e) {
                e.printStackTrace();
                routeUrl = url;
                WDBRoute.home(this, "follow");
            }
        } else {
            if (!TextUtils.isEmpty(routeUrl)) {
                Nav.from(AppUtil.getAppContext()).toUri(routeUrl);
            } else {
                routeUrl = "follow";
                WDBRoute.home(this, routeUrl);
            }
        }
        // Every path sets "flag_to_attention" to true before finishing, whichever target was
        // chosen.
        FileUtil.saveBoolean(this, "flag_to_attention", true);
        finishWithJumpUrl(routeUrl);
    }

    /**
     * Any exception yields "", which lets jumpToTargetUrl fall back to the config URL or "follow".
     */
    private String getGroupJumpUrl() {
        try {
            return UserGroupManager.Manager.INSTANCE.loadGroupJumpUrl();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 新装用户请求新用户配置（三星 6.0 及以下除外），其余直接跳转
     */
    private void jumpAfterNewUserCheck(boolean isNewInstall) {
        Logger.getLogger("SPLASH-Y").d("Splash !!!!!!! splashJumpToUrl ");
        // Samsung devices on API 23 or lower skip the server request even on a new install and
        // take the direct path below.
        boolean samsungIsLowThanP = false;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M
                && Build.MANUFACTURER.equals("samsung")) {
            samsungIsLowThanP = true;
        }
        if (isNewInstall && !samsungIsLowThanP) {
            Logger.getLogger("SPLASH-Y").d("splashJumpToUrl 2");
            try {
                // requestUserGroupConfig answers asynchronously; only a synchronous throw lands in
                // the catch, which routes with the new-user flag and an empty URL, giving the
                // "follow" home.
                requestUserGroupConfig();
            } catch (Exception e) {
                e.printStackTrace();
                jumpToTargetUrl(true, "");
            }
        } else {
            jumpToTargetUrl(false, getGroupJumpUrl());
            Logger.getLogger("SPLASH-Y").d("splashJumpToUrl 1 ");
        }
    }

    /**
     * Opens the intent's data URI with its extras and then finishes with that URI; a null intent
     * or null data is caught, printed, and the activity stays open.
     */
    private void routeToIntent(Intent intent) {
        try {
            Nav.from(this).withExtras(intent.getExtras()).toUri(intent.getData());
            finishWithJumpUrl(intent.getData().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Throwable is caught around both print calls so even linkage errors cannot stop the exposure
     * report and finish that follow.
     */
    private void finishWithJumpUrl(String jumpUrl) {
        try {
            BuyerProxy.justPrint();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            BuyerReflectProxy.justPrint();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        Application application = getApplication();
        NullMap<String, String> map = new NullMap<>();
        map.put("applicationType", application.getClass().toString());
        map.put("jumpUrl", jumpUrl);
        WDUT.trackExposure(map, "splash", "applicationType");
        finish();
        // Called after finish so the exit uses the fade-out animation with no enter animation.
        overridePendingTransition(0, R.anim.wdb_anim_fade_out);
    }

    @Override
    public void finish() {
        if (this.sdkAdLoader != null) {
            sdkAdLoader.destroySplashAd();
        }
        super.finish();
    }

    /**
     * On Samsung devices at API 23 or above, replaces the mContext of SemEmergencyManager's static
     * sInstance with the application object; any failure, such as the class or field being absent
     * or the instance being null, is ignored.
     */
    private final void fixSamsungEmergencyMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && Build.MANUFACTURER.equals("samsung")){
            Application globalApp = Globals.getApplication();
            if (globalApp == null) {
                return;
            }
            try {
                Class<?> clazz = Class.forName("com.samsung.android.emergencymode.SemEmergencyManager");
                Field instanceField = clazz.getDeclaredField("sInstance");
                instanceField.setAccessible(true);
                Object instance = instanceField.get(null);
                Field contextField = clazz.getDeclaredField("mContext");
                contextField.setAccessible(true);
                contextField.set(instance, Globals.getApplication());
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every focus gain, not only the first, so both calls repeat each time the window
        // regains focus.
        if (hasFocus) {
            PrivacyCleaner.checkPending();
            PrivacyCleaner.clean();
        }
    }

    /**
     * Copies marketName and referrer from the channel extras when present, then requests the
     * new-user config; the outcome arrives in the callback, which decides the next page.
     */
    private void requestUserGroupConfig(){
        UserGroupRequest param = new UserGroupRequest();
        //加入渠道包的相关参数
        Map<String, String> inputArgs = HWMarketChannelHelper.buildExtraMaps();
        if(inputArgs != null && !inputArgs.isEmpty()){
            if(inputArgs.containsKey("marketName")){
                param.setMarketName(inputArgs.get("marketName"));
            }
            if(inputArgs.containsKey("referrer")){
                param.setReferrer(inputArgs.get("referrer"));
            }
        }
        ThorManager.getInstance().getService(ServerApi.class).getNewUserConfig(param, new ThorCallback<NewUserGroupConfig>() {
            @Override
            public void onSuccess(ThorStatus status, NewUserGroupConfig newUserGroupConfig) {
                // A null config routes by the tab config URL or the "follow" home, since the route
                // URL is empty.
                if (newUserGroupConfig == null) {
                    jumpToTargetUrl(false, "");
                } else {
                    try {
                        // The config is converted through fastjson to an org.json object only for
                        // tracking; a JSONException is printed and routing continues.
                        com.alibaba.fastjson.JSONObject jsonObject = (com.alibaba.fastjson.JSONObject) FastJsonConverUtil.ObjectToJson(newUserGroupConfig);
                        WDUT.trackExposure(new org.json.JSONObject(jsonObject.toJSONString()), "splash", "new_user");
                    } catch (org.json.JSONException e) {
                        e.printStackTrace();
                    }
                    // simpleNewUserFlow is true only when investBucket and investmentUser are both
                    // true.
                    if (newUserGroupConfig.newDevice) {
                        jumpToForceLogin(newUserGroupConfig.investBucket && newUserGroupConfig
                                        .investmentUser, newUserGroupConfig.jumpUrl,
                                newUserGroupConfig.newUserColdStartBucket, newUserGroupConfig
                                        .coldStartDirectIp);
                    } else {
                        // An empty jumpUrl gives a second chance to the WeChat callback, now as
                        // not a new install; if it does not handle the launch, jumpToTargetUrl
                        // falls back to the tab config or "follow".
                        if(!TextUtils.isEmpty(newUserGroupConfig.jumpUrl)){
                            jumpToTargetUrl(false, newUserGroupConfig.jumpUrl);
                        } else {
                            // 再次处理微信回调
                            if (WXEnvJumpManager.handleWXCallBack(SplashActivity.this, false, true)) {
                                Logger.getLogger("SPLASH-Y").d("handleWXCallBack  ??? 有可能是外链-剪贴板唤起");
                            } else{
                                jumpToTargetUrl(false, newUserGroupConfig.jumpUrl);
                            }
                        }
                    }
                    // The config is synced after routing has started, on every non-null success.
                    UserGroupManager.Manager.INSTANCE.syncUserGroupConfig(newUserGroupConfig);
                }
            }

            @Override
            public void onFailure(ThorException e) {
                // A non-null exception is tracked with its description and message; routing then
                // goes to the force-login bridge with every flag false and an empty jumpUrl.
                if (e != null) {
                    try {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("errorDesc", e.getDescription());
                        map.put("errorMessage", e.getMessage());
                        WDUT.trackExposure(map, "splash", "new_user");
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
                jumpToForceLogin(false, "", false, false);
            }

        });
    }

    /**
     * Builds a "force_login_bridge" route: for example (true, "x", false, true) gives
     * force_login=0, simpleNewUserFlow=1, newStrategy=0, directIp=1, jumpUrl=x. Passing true to
     * jumpToTargetUrl skips the tab config, so this route is opened, or the "follow" home if it is
     * empty.
     */
    private void jumpToForceLogin(boolean simpleNewUserFlow, String jumpUrl, boolean newUserColdStartBucket, boolean coldStartDirectIp) {
        HashMap<String, String> params = new HashMap<>();
        params.put("force_login", "0");
        params.put("simpleNewUserFlow", simpleNewUserFlow ? "1" : "0");
        params.put("newStrategy", (newUserColdStartBucket ? "1" : "0"));
        params.put("directIp", (coldStartDirectIp ? "1" : "0"));
        params.put("jumpUrl", jumpUrl);
        String routeUrl = RouteUtils.getRouteURL("force_login_bridge", params);
        jumpToTargetUrl(true, routeUrl);
    }
}
