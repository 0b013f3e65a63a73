/*
 * Runs the splash ad: it initializes the SDK with settings from AdComplianceManager, loads an ad
 * into a container and turns SDK listener events into SplashAdCallback calls. One Timer guards
 * each stage. A 6 s budget covers init plus load, and a 7 s timer starts once the ad is presented,
 * with an expiry posting onTimeout on the main thread. Each load installs a fresh AtomicBoolean in
 * cancelled so events from a replaced load are dropped, and createLoadCallback lets through only
 * the first terminal event. Exposure, click, early skip and backgrounding during the splash are
 * sent through WDUT, and GDT install-status collection follows the app's foreground state.
 */
package melrelor.advertise;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.qualator.buyer.activity.HotSplashActivity;
import com.fenvolin.qualator.buyer.activity.SplashActivity;
import com.qq.e.comm.managers.setting.GlobalSetting;
import com.jalnelix.android.lib.instrument.thread.ShadowTimer;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.api.UTEventInfo;
import com.jalnelix.android.lib.ut.bean.Page;
import com.jalnelix.android.lib.ut.core.manager.AppStatusManager;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.windmill.sdk.WMAdConfig;
import com.windmill.sdk.WMCustomController;
import com.windmill.sdk.WMNetworkInitListener;
import com.windmill.sdk.WindMillAd;
import com.windmill.sdk.WindMillConsentStatus;
import com.windmill.sdk.WindMillError;
import com.windmill.sdk.WindMillUserAgeStatus;
import com.windmill.sdk.base.TBError;
import com.windmill.sdk.models.AdInfo;
import com.windmill.sdk.splash.WMSplashAd;
import com.windmill.sdk.splash.WMSplashAdListener;
import com.windmill.sdk.splash.WMSplashAdRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * ToBid SDK 集成管理类，负责开屏广告加载与数据上报
 */
public class ToBidAdManager {

    private static final String LOG_TAG = "Happy";
    /**
     * Total budget from the start of initAndLoadSplashAd to presentation. The load stage gets only
     * what init left over.
     */
    private static final long TIMEOUT_MS = 6000L;
    /**
     * Once the ad is presented, onTimeout fires if no click or close arrives within this time.
     */
    private static final long SPLASH_SHOW_TIMEOUT_MS = 7000L;

    private final String appId = "YOUR_TOBID_APP_ID";
    private final String placementId = "YOUR_TOBID_PLACEMENT_ID";

    /**
     * Wall-clock time at which the loaded ad was handed to the container. onSplashClosed measures
     * display duration from it.
     */
    private long splashShownTimeMillis;//记录splash展示时间
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private WindMillAd windMillAd;
    /**
     * At most one timer is live. scheduleTimeout cancels the previous pair before creating a new
     * one.
     */
    private Timer timer;
    private SafeCloseTask timeoutTask;

    /**
     * Copied into SafeCloseTask and every analytics map, so the value current at report time is
     * the one sent.
     */
    private int startType = 0; //开屏广告来源类型
    /**
     * Reset on each request and set on click. It is read when the app goes to the background.
     */
    private boolean adClicked; //广告是否被点击
    /**
     * Starts as true, so the listener in requestSplashAd drops every event until
     * initAndLoadSplashAd or showSplashAd installs a fresh false flag. That listener reads this
     * field when each event arrives, so a newer load silences the older listener.
     */
    private AtomicBoolean cancelled = new AtomicBoolean(true);
    /**
     * Last AdInfo from a presentation or click. The background report is only sent while this is
     * non-null.
     */
    private AdInfo adInfo;
    /**
     * Static, so an initSdk call on a later instance can remove the callback an earlier instance
     * registered.
     */
    private static AppStatusManager.AppStatusCallback gdtStatusCallback;
    /**
     * Built once per manager and passed to every startWithAppId call.
     */
    private WMAdConfig adConfig;
    private WMSplashAd splashAd;
    
    /**
     * onAdFailed, onAdClosed and onTimeout end a load. The other two can occur before one of them.
     */
    public interface SplashAdCallback {
        void onAdPresented();
        void onAdFailed(WindMillError error, String placementId);
        void onAdClicked(String placementId);
        void onTimeout();
        void onAdClosed(String placementId);
    }

    public ToBidAdManager() {
        // Every override returns the WMCustomController default, so the SDK gets exactly the base
        // controller's answers. A value changed here is what the SDK receives for that capability.
        adConfig = new WMAdConfig.Builder()
                // 设置自定义控制器
                .customController(new WMCustomController() {
                    @Override
                    public boolean isCanUseLocation() {
                        return super.isCanUseLocation();
                    }

                    @Override
                    public Location getLocation() {
                        return super.getLocation();
                    }

                    @Override
                    public boolean isCanUseAndroidId() {
                        return super.isCanUseAndroidId();
                    }

                    @Override
                    public String getAndroidId() {
                        return super.getAndroidId();
                    }

                    @Override
                    public String getDevOaid() {
                        return super.getDevOaid();
                    }

                    @Override
                    public boolean isCanUseWriteExternal() {
                        return super.isCanUseWriteExternal();
                    }

                    @Override
                    public boolean isCanUseAppList() {
                        return super.isCanUseAppList();
                    }

                    @Override
                    public boolean isCanUsePermissionRecordAudio() {
                        return super.isCanUsePermissionRecordAudio();
                    }
                })
                .build();
    }

    /**
     * Each message goes to logcat under "ToBidAdManager" and to the app Logger under LOG_TAG.
     */
    private static void logMessage(final String msg) {
        Log.d("ToBidAdManager", msg);
        Logger.getLogger(LOG_TAG).d(msg);
    }

    /**
     * 启动超时检测
     *
     * @param tag             日志标签
     * @param timeOutInterval 超时时间间隔
     * @param callback        回调
     */
    private void scheduleTimeout(String tag, long timeOutInterval, SplashAdCallback callback) {
        // A new Timer is created each time because a cancelled java.util.Timer rejects further
        // scheduling.
        cancelTimers();
        timer = ShadowTimer.newTimer("\u200bcom.fenvolin.qualator.buyer.advertise.ToBidAdManager");
        timeoutTask = new SafeCloseTask(tag, startType, callback);
        timer.schedule(timeoutTask, timeOutInterval);
    }

    /**
     * 安全关闭计时器，防止在弱网情况下可能同时存在两个计时器导致超时
     */
    private void cancelTimers() {
        // Both cancels are harmless to repeat. The fields are not cleared, so later calls cancel
        // the same objects again.
        if (timer != null) {
            timer.cancel();
        }
        if (timeoutTask != null) {
            timeoutTask.cancel();
        }
    }

    /**
     * Static, so it holds no reference to the manager. startType is captured when the task is
     * scheduled, not when it runs.
     */
    private static class SafeCloseTask extends TimerTask {

        String message;
        SplashAdCallback callback;
        int startType;

        public SafeCloseTask(String message, int startType, SplashAdCallback callback) {
            this.message = message;
            this.callback = callback;
            this.startType = startType;
        }

        /**
         * Runs on the Timer thread. Only the callback is moved to the main thread, and the
         * exception report is sent from the timer thread.
         */
        @Override
        public void run() {
            Logger.getLogger(LOG_TAG).d(message + ":----------SafeCloseTask timeOutTag ----------");
            reportException("onSplashTimeOut:" + message, startType);
            if (callback != null) {
                // In the initAndLoadSplashAd path this is the wrapper, which drops the timeout if
                // another terminal event already happened. In showSplashAd it is the caller's
                // callback directly.
                MAIN_HANDLER.post(callback::onTimeout);
            }
        }
    }

    /**
     * 取消应用状态检测，避免内存泄露
     */
    private void unregisterCheatCheck() {
        Logger.getLogger("Happy-check").d(":----------removeCheatCheckCallback ----------");
        AppStatusManager.getInstance().removeAppStatusCallback(appStatusCallback);
    }

    /**
     * 防作弊检测，后台校验点击数据
     */
    private void reportCheatInfo(AdInfo adInfo) {
        // AdInfo.toString() is parsed as a JSON object of string values. The load's startType and
        // click state are added as strings.
        HashMap<String, String> infoMap = new HashMap<>(2);
        infoMap.putAll(JSON.parseObject(adInfo.toString(), new TypeReference<Map<String, String>>() {}));
        infoMap.put("startType", startType + "");
        infoMap.put("isAdClick", adClicked + "");
        Page currentPage = null;
        try {
            // A clone is renamed, so the shared current page object keeps its own name. If cloning
            // fails, the event is committed with a null page.
            currentPage = (Page) WDUT.getCurrentPageObject().clone();
            currentPage.name = "splash";
        } catch (Exception e){
            e.printStackTrace();
        }
        Logger.getLogger("Happy-check").d(":----------reportAdCheatInfo ---------- isAdClick:" + adClicked + " startType: " + startType);
        Logger.getLogger("Happy-check").d(":----------reportAdCheatInfo ---------- :" + JSON.parseObject(adInfo.toString()));
        WDUT.commitClickEvent("splash_ad_check", infoMap, currentPage);
        // Unregistering after the first report means one background event is reported per load at
        // most.
        unregisterCheatCheck();
    }

    /**
     * Only leaving the application matters here. A report is sent when a splash activity is on top
     * and an ad has been presented or clicked.
     */
    private final AppStatusManager.AppStatusCallback appStatusCallback = new AppStatusManager.AppStatusCallback() {
        @Override
        public void onApplicationForeground() {

        }

        @Override
        public void onApplicationBackground() {
            Activity activity = AppUtil.getTopActivity();
            if ((activity instanceof SplashActivity || activity instanceof HotSplashActivity) && adInfo != null) {
                reportCheatInfo(adInfo);
            }
        }

        @Override
        public void onForeground() {

        }

        @Override
        public void onBackground() {

        }
    };

    /**
     * 上报异常信息
     *
     * @param msg       自定义信息
     * @param startType 开屏广告来源类型
     */
    private static void reportException(String msg, int startType) {
        // Every exception report shares this event id, arg1 and page, and differs only in msg and
        // startType. It is static so SafeCloseTask can call it.
        HashMap<String, Object> params = new HashMap<>(2);
        final UTEventInfo.Builder builder = new UTEventInfo.Builder();
        builder.setEventId(3710);
        builder.setArg1("ToBid_Exception");
        params.put("msg", msg);
        params.put("startType", startType);
        builder.setArgs(params);
        builder.setPage("splash");
        WDUT.trackEvent(builder.build());
    }

    /**
     * 初始化SDK，支持自定义开屏类型用于上报
     *
     * @param context
     * @param startType  开屏广告来源类型
     * @param delegate 回调
     */
    public void initSdkWithStartType(final Context context, int startType, final WindMillAd.WindMillAdInitListener delegate) {
        // Stored before initSdk so its logging and its failure report carry this value.
        this.startType = startType;
        initSdk(context, delegate);
    }

    /**
     * 初始化SDK
     *
     * @param context
     * @param delegate 回调
     */
    public void initSdk(final Context context, final WindMillAd.WindMillAdInitListener delegate) {
        // Each call starts the SDK again. initAndLoadSplashAd reaches this method on every load.
        logMessage("initSDK start, startType=" + startType);

        // Kept in a field because requestSplashAd checks windMillAd.isInit() before loading.
        windMillAd = WindMillAd.sharedAds();

        windMillAd.setUserAge(18); //告知用户是否已成年
        windMillAd.setAdult(true); //告知广告是否限制为成人广告

        // 媒体侧先恢复个性化推荐本地设置，确保 initSDK start 时广告请求带上正确开关。
        AdComplianceManager.restorePersonalizedAdvertising(context, windMillAd);
        // 启动时向服务端获取当前用户的推荐开关，用户未登录时延后到登录态再请求。
        AdComplianceManager.refreshRecommendationFromServer(context);

        // initSDK start 前关闭广点通的安装状态监听。
        disableGdtInstallStatusListener();
        // 关闭调试模式
        windMillAd.setDebugEnable(false);

        // 设置是否为年龄受限用户
        windMillAd.setIsAgeRestrictedUser(WindMillUserAgeStatus.WindAgeRestrictedStatusNO);
        // 设置GDPR的同意状态
        windMillAd.setUserGDPRConsentStatus(WindMillConsentStatus.ACCEPT);

        // 网络初始化回调
        windMillAd.setNetworkInitListener(new WMNetworkInitListener() {

            // This listener only logs per-network init progress and does not affect the load.
            @Override
            public void onNetworkInitBefore(int placementId, Object initInstance) {
                logMessage(
                        "----------onNetworkInitBefore----------"+placementId + " ---initInstance--- "
                                + initInstance);

            }

            @Override
            public void onNetworkInitSuccess(int placementId) {
                logMessage("----------onNetworkInitSuccess----------"+placementId);
            }

            @Override
            public void onNetworkInitFailed(int placementId, int errorCode,
                                            String errorMsg) {
                logMessage("----------onNetworkInitFailed----------"+placementId
                                + ":" + errorCode + ":" + errorMsg);
            }
        });

        // Called before startWithAppId so isSdkInitializing reports true for the whole init.
        AdComplianceManager.markSdkInitStarted();
        // 初始化SDK
        windMillAd.startWithAppId(context, appId, adConfig, new WindMillAd.WindMillAdInitListener() {
            @Override
            public void onInitSuccess() {
                logMessage("----------SDK初始化成功：WindMillAd onInitSuccess----------");
                // 初始化完成后再设置程序化推荐，SDK 初始化中调用会被忽略。
                AdComplianceManager.restoreProgrammaticRecommendation(context, windMillAd);
                AdComplianceManager.markSdkInitSucceeded();
                // delegate may be null for direct initSdk callers.
                if (delegate != null) delegate.onInitSuccess();
            }

            @Override
            public void onInitFailed(int errorCode, String errorMsg) {
                logMessage("----------SDK初始化失败：WindMillAd onInitFailed----------");
                AdComplianceManager.markSdkInitFailed();
                // Uses this.startType, which is the value set by initSdkWithStartType or left from
                // an earlier call.
                reportException("onInitFailed:" + errorCode + " - " + errorMsg, startType);
                if (delegate != null) {
                    delegate.onInitFailed(errorCode, errorMsg);
                }
            }
        });

        // The current foreground state is applied now because the callback only reports later
        // transitions. The callback added by an earlier initSdk call is removed first.
        setGdtInstallStatusCollection(AppStatusManager.getInstance().isApplicationForeground());
        if (gdtStatusCallback != null) {
            AppStatusManager.getInstance().removeAppStatusCallback(gdtStatusCallback);
        }
        gdtStatusCallback = new AppStatusManager.AppStatusCallback() {
            @Override
            public void onApplicationForeground() {
                setGdtInstallStatusCollection(true);
            }

            @Override
            public void onApplicationBackground() {
                setGdtInstallStatusCollection(false);
            }

            @Override
            public void onForeground() {
            }

            @Override
            public void onBackground() {
            }
        };
        AppStatusManager.getInstance().addAppStatusCallback(gdtStatusCallback);
    }

    /**
     * The map is passed to GlobalSetting as it stands. A failure is logged and reported so SDK
     * init still proceeds.
     */
    private void disableGdtInstallStatusListener() {
        try {
            Map<String, Boolean> map = new HashMap<>();
            map.put("hieib", false);
            GlobalSetting.setConvOptimizeInfo(map);
            logMessage("GDT app install status listener disabled, hieib=false");
        } catch (Exception e) {
            logMessage("GDT app install status listener disable failed: " + e.getMessage());
            reportException("GDT SDK disable app install status listener failed: " + e.getMessage(), startType);
        }
    }

    /**
     * 根据应用前后台状态开关广点通安装状态采集
     * @param active
     */
    private void setGdtInstallStatusCollection(boolean active) {
        // Exceptions are caught so a foreground change never throws into the AppStatusManager
        // callback.
        try {
            GlobalSetting.setEnableCollectAppInstallStatus(active);
        } catch (Exception e) {
            reportException("GDT SDK GlobalSetting "+ active +" Failed:" + e.getMessage(), startType);
        }
    }

    /**
     * 使用给定的Activity初始化并加载开屏广告，耗时即刻开始计算
     *
     * @param activity       用于访问View层级
     * @param container      广告加载的容器
     * @param startType      开屏广告来源类型
     * @param splashCallback 广告加载状态回调
     */
    public void initAndLoadSplashAd(Activity activity, ViewGroup container, int startType, SplashAdCallback splashCallback) {
        // The previous load's flag is set first, so its wrapper and listener go silent before the
        // new flag replaces the field.
        cancelled.set(true);
        AtomicBoolean currentCancelled = new AtomicBoolean(false);
        cancelled = currentCancelled;
        // Cleared so a background report during this load cannot use the previous ad's data.
        adInfo = null;
        adClicked = false;
        final SplashAdCallback loadCallback = createLoadCallback(splashCallback, currentCancelled);

        // elapsedRealtime is monotonic, so clock changes do not distort the budget.
        final long startTimeMs = SystemClock.elapsedRealtime();
        // This timer covers init. On success it is cancelled and the remainder is given to the
        // load timer.
        scheduleTimeout("ADInit", TIMEOUT_MS, loadCallback);

        initSdkWithStartType(activity, startType, new WindMillAd.WindMillAdInitListener() {
            @Override
            public void onInitSuccess() {
                if (currentCancelled.get()) return;
                // Returning here leaves the ADInit timer running, so the caller still gets
                // onTimeout when the budget ends.
                if (activity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())) {
                    return;
                }
                cancelTimers();
                long elapsed = SystemClock.elapsedRealtime() - startTimeMs;
                // If init took 2500 ms, the load gets 3500 ms. The remaining <= 0 case covers an
                // init that finished after the budget but before the timer task had run.
                long remaining = TIMEOUT_MS - elapsed;
                if (remaining <= 0) {
                    loadCallback.onTimeout();
                    return;
                }
                requestSplashAd(activity, container, loadCallback, remaining);
            }

            @Override
            public void onInitFailed(int errorCode, String errorMsg) {
                // A failure from a load that was already replaced or ended must not touch the
                // shared timer.
                if (currentCancelled.get()) return;
                cancelTimers();
                // Every init failure is reported with the same TBError.ERROR_TOBID_INIT code, not
                // the SDK's errorCode.
                loadCallback.onAdFailed(TBError.ERROR_TOBID_INIT, placementId);
            }
        });
    }

    /**
     * Terminal methods use compareAndSet, so only the first of failure, close or timeout reaches
     * splashCallback. That also sets the flag, so later presented or clicked events are dropped.
     * The flag is the one placed in the cancelled field, so a newer load or destroySplashAd
     * silences this wrapper as well.
     */
    private SplashAdCallback createLoadCallback(SplashAdCallback splashCallback, AtomicBoolean currentCancelled) {
        return new SplashAdCallback() {
            @Override
            public void onAdPresented() {
                if (currentCancelled.get()) return;
                splashCallback.onAdPresented();
            }

            @Override
            public void onAdFailed(WindMillError error, String placementId) {
                if (!currentCancelled.compareAndSet(false, true)) return;
                splashCallback.onAdFailed(error, placementId);
            }

            @Override
            public void onAdClicked(String placementId) {
                if (currentCancelled.get()) return;
                splashCallback.onAdClicked(placementId);
            }

            @Override
            public void onAdClosed(String placementId) {
                if (!currentCancelled.compareAndSet(false, true)) return;
                splashCallback.onAdClosed(placementId);
            }

            @Override
            public void onTimeout() {
                if (!currentCancelled.compareAndSet(false, true)) return;
                splashCallback.onTimeout();
            }
        };
    }

    /**
     * 加载开屏广告
     *
     * @param activity       用于访问View层级
     * @param container      广告加载的容器
     * @param splashCallback 广告加载状态回调
     */
    public void loadSplashAd(Activity activity, ViewGroup container, SplashAdCallback splashCallback) {
        // Reuses the startType from the last initSdkWithStartType call, or 0 if there was none.
        initAndLoadSplashAd(activity, container, startType, splashCallback);
    }

    /**
     * 直接请求开屏广告，不重新初始化SDK
     *
     * @param activity       用于访问View层级
     * @param container      广告加载的容器
     * @param splashCallback 广告加载状态回调
     */
    public void showSplashAd(Activity activity, ViewGroup container, SplashAdCallback splashCallback) {
        // No wrapper is created, so repeated terminal events reach the caller unless the field's
        // flag is set. This needs an earlier successful initSdk, otherwise requestSplashAd fails
        // at once.
        cancelled.set(true);
        cancelled = new AtomicBoolean(false);
        requestSplashAd(activity, container, splashCallback, TIMEOUT_MS);
    }

    private void requestSplashAd(Activity activity, ViewGroup container, SplashAdCallback splashCallback, long timeoutDelay) {
        logMessage("loadAd start, sdkInitialized=" + (windMillAd != null && windMillAd.isInit()));
        // Stops any earlier timer before the init check, so a failure here leaves no timer
        // running.
        cancelTimers();
        adInfo = null;
        adClicked = false;
        // Not initialized means onAdFailed is called synchronously with the init error and no
        // timer is scheduled.
        if (windMillAd == null || !windMillAd.isInit()) {
            if (splashCallback != null) {
                splashCallback.onAdFailed(TBError.ERROR_TOBID_INIT, placementId);
            }
            return;
        }
        // timeoutDelay is the remainder from the init path, or the full 6 s from showSplashAd.
        scheduleTimeout("ADLoad", timeoutDelay, splashCallback);

        // 初始化加载参数
        Map<String, Object> loadParams = new HashMap<>();
        WMSplashAdRequest request = new WMSplashAdRequest(placementId, null, loadParams);
        // 禁用 SDK 自动隐藏广告
        request.setDisableAutoHideAd(true);
        // 初始化开屏广告
        splashAd = new WMSplashAd(activity, request);
        // 设置广告回调
        splashAd.setSplashAdListener(new WMSplashAdListener() {
            @Override
            public void onSplashAdSuccessPresent(AdInfo adInfo) {
                // 广告展示回调，收到此回调后，可以获取广告信息
                if (cancelled.get()) return;
                ToBidAdManager.this.adInfo = adInfo;
                try {
                    HashMap<String, String> infoMap = new HashMap<>();
                    infoMap.putAll(JSON.parseObject(adInfo.toString(), new TypeReference<Map<String, String>>() {}));
                    //广告来源类型
                    infoMap.put("startType", startType + "");
                    WDUT.trackExposure(infoMap, "splash", "splash_expose");
                    logMessage("开屏广告成功展示-onSplashAdSuccessPresent: " + JSON.parseObject(adInfo.toString(), new TypeReference<Map<String, String>>() {}));
                } catch (Exception e) {
                    reportException("onSplashAdSuccessPresent:" + e.getMessage(), startType);
                }
                // The load timer is swapped for the show timer before the caller is told, so the 7
                // s count starts at presentation.
                cancelTimers();
                scheduleTimeout("ADShow", SPLASH_SHOW_TIMEOUT_MS, splashCallback);
                splashCallback.onAdPresented();
            }

            @Override
            public void onSplashAdFailToPresent(WindMillError windMillAdError, String placementId) {
                // 广告展示失败回调
                if (cancelled.get()) return;
                // The timer is not cancelled here. With the wrapper, the flag set by onAdFailed
                // turns its later onTimeout into a no-op.
                splashCallback.onAdFailed(windMillAdError, placementId);
                reportException("[" + placementId + "]onSplashAdFailToPresent:" + windMillAdError.getMessage(), startType);
                logMessage("开屏广告展示失败-onSplashAdFailToPresent: " + windMillAdError.getMessage());
            }

            @Override
            public void onSplashAdSuccessLoad(String placementId) {
                // 广告加载成功，展示到容器中
                WMSplashAd splashAds = splashAd;
                if (cancelled.get() || splashAds == null) return;
                splashAds.showAd(container);
                logMessage("开屏广告成功加载-onSplashAdSuccessLoad: " + placementId);
                // Recorded when the ad is handed to the container, so the measured duration
                // includes the time before presentation.
                splashShownTimeMillis = System.currentTimeMillis();
            }

            @Override
            public void onSplashAdFailToLoad(WindMillError error, String placementId) {
                // 广告加载失败
                if (cancelled.get()) return;
                // Unregistered because no ad will be shown for this request.
                unregisterCheatCheck();
                reportException("[" + placementId + "]onSplashAdFailToLoad:" + error.getMessage(), startType);
                logMessage("开屏广告加载失败-onSplashAdFailToLoad: " + placementId);
                splashCallback.onAdFailed(error, placementId);
            }

            @Override
            public void onSplashAdClicked(AdInfo adInfo) {
                // 广告被点击时回调
                if (cancelled.get()) return;
                ToBidAdManager.this.adInfo = adInfo;
                // Makes a later background report carry isAdClick=true.
                adClicked = true;
                try {//埋点使用
                    logMessage("onSplashAdClicked: " + JSON.parseObject(adInfo.toString(), new TypeReference<Map<String, String>>() {}));
                    HashMap<String, String> infoMap = new HashMap<>();
                    infoMap.putAll(JSON.parseObject(adInfo.toString(), new TypeReference<Map<String, String>>() {}));
                    infoMap.put("startType", startType + "");
                    Page currentPage = null;
                    try {
                        currentPage = (Page) WDUT.getCurrentPageObject().clone();
                        currentPage.name = "splash";
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    WDUT.commitClickEvent("splash_click", infoMap, currentPage);
                } catch (Exception e) {
                    reportException("onSplashAdClicked:" + e.getMessage(), startType);
                }
                // Cancelled so leaving for the ad's target is not reported as a timeout.
                cancelTimers();
                splashCallback.onAdClicked(adInfo.getPlacementId());
            }

            @Override
            public void onSplashClosed(AdInfo adInfo) {
                // 开屏被关闭时回调
                if (cancelled.get()) return;
                unregisterCheatCheck();
                // If the ad was shown at t and closed at t+3200 ms, 3200 < 4999 and a splash_skip
                // event is sent. At t+5000 ms none is sent. If no load success set the time, the
                // field is still 0, the difference is huge and no event is sent.
                long labScreenTime = System.currentTimeMillis() - splashShownTimeMillis;
                logMessage("关闭-onSplashClosed: " + labScreenTime);
                if (labScreenTime < 4999) {
                    HashMap<String, String> infoMap = new HashMap<>();
                    infoMap.putAll(JSON.parseObject(adInfo.toString(), new TypeReference<Map<String, String>>() {}));
                    infoMap.put("startType", startType + "");
                    Page currentPage = null;
                    try {
                        currentPage = (Page) WDUT.getCurrentPageObject().clone();
                        currentPage.name = "splash";
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    WDUT.commitClickEvent("splash_skip", infoMap, currentPage);
                }
                cancelTimers();
                splashCallback.onAdClosed(adInfo.getPlacementId());
            }
        });

        // The app-status callback is added before loading starts, so leaving the app after an ad
        // is presented or clicked can be reported.
        WMSplashAd splashAds = splashAd;
        if (splashAds == null) return;
        AppStatusManager.getInstance().addAppStatusCallback(appStatusCallback);
        // 开始广告请求
        splashAds.loadAdOnly();
    }

    /**
     * 资源释放
     */
    public void destroySplashAd() {
        // The flag is set before destroy, so listener and wrapper events arriving during teardown
        // are dropped. The caller receives no terminal callback from this path.
        cancelled.set(true);
        unregisterCheatCheck();
        cancelTimers();
        if (splashAd != null) {
            splashAd.destroy();
            // Clearing the field makes a late onSplashAdSuccessLoad skip showAd.
            splashAd = null;
        }
    }
}
