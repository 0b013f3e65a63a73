/*
 * Runs the app's staged startup through four WDInitialize hooks (base, business, tech and
 * external), and each one recomputes whether this is the main process and does its work only there
 * or when forceInit is true. The base stage sets up safe mode, environment, logging, network,
 * Thor, config listeners, UT, login, images and crash reporting in a fixed order. The later stages
 * add routing, lifecycle and foreground/background listeners, Flutter, IM, push and crash extras.
 * Much of the configuration is read once from ConfigCenter and then kept current by change
 * listeners. A lifecycle listener calls onFirstPageShow once, and the fields lastSyncTime and
 * liveFloatPending carry state between callbacks.
 */
package com.fenvolin.qualator.buyer.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.security.NetworkSecurityPolicy;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.jalnelix.lib.dync.DyncDeployUtil;
import com.facebook.common.util.UriUtil;
import com.fenvolin.Globals;
import com.fenvolin.compat.KDApplication;
import com.fenvolin.env.EnvController;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerConfig;
import com.fenvolin.lib.log.LoggerFactory;
import com.fenvolin.lib.push.KDPushManager;
import com.fenvolin.lib.utils.AppUtils;
import com.fenvolin.nav.Nav;
import com.fenvolin.qualator.buyer.BuyerSdkHelper;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.activity.SplashActivity;
import com.fenvolin.qualator.buyer.crash.WDBCrash;
import com.fenvolin.qualator.buyer.jump.WXEnvJumpManager;
import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.fenvolin.qualator.buyer.push.PushInitializer;
import com.fenvolin.qualator.buyer.qiyu.QiYuManager;
import com.fenvolin.qualator.buyer.restart.RestartManager;
import com.fenvolin.qualator.buyer.share.AppAuthManager;
import com.fenvolin.qualator.buyer.util.AppInstallUtil;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.BPluginDebugUtil;
import com.fenvolin.qualator.buyer.util.Counter;
import com.fenvolin.qualator.buyer.util.HWMarketChannelHelper;
import com.fenvolin.qualator.buyer.util.HbWtUtil;
import com.fenvolin.qualator.buyer.util.VdClipboardManager;
import com.fenvolin.qualator.buyer.util.WDBScreenshotDetector;
import com.fenvolin.qualator.buyer.view.BirthdaySplashView;
import com.fenvolin.qualator.buyer.view.PopMenuHandler;
import com.fenvolin.qualator.buyer.view.VDHeaderLoadingView;
import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tinker.lib.tinker.Tinker;
import com.tencent.tinker.lib.tinker.TinkerLoadResult;
import com.jalnelix.android.lib.adaptee.AdapteeManager;
import com.jalnelix.android.lib.adaptee.CrashReporter;
import com.jalnelix.android.lib.executor.IoOverflowCallback;
import com.jalnelix.android.lib.executor.VExecutorManager;
import com.jalnelix.android.lib.exposure.ExposureInit;
import com.jalnelix.android.lib.fontmanager.FontConfig;
import com.jalnelix.android.lib.imagecompress.VDImageCompress;
import com.jalnelix.android.lib.imagecompress.base.format.ImageFormat;
import com.jalnelix.android.lib.imagecompress.jpeg.JpegCompressOptions;
import com.jalnelix.android.lib.imagecompress.ut.CompressUTUploadHelper;
import com.jalnelix.android.lib.lifecycle.app.AppLifecycleHelper;
import com.jalnelix.android.lib.lifecycle.app.LifecycleState;
import com.jalnelix.android.lib.lifecycle.app.Parameter;
import com.jalnelix.android.lib.lifecycle.core.LifecycleListener;
import com.jalnelix.android.lib.popmenu.MenuAgent;
import com.jalnelix.android.lib.protocol.thor.ThorConfigItem;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.safemode.WDSafeMode;
import com.jalnelix.android.lib.splash.SplashManager;
import com.jalnelix.android.lib.startup.api.util.StartUpLogger;
import com.jalnelix.android.lib.startup.api.util.StartUpModel;
import com.jalnelix.android.lib.startup.api.util.StartUpConfig;
import com.jalnelix.android.lib.sugar.api.MethodInfo;
import com.jalnelix.android.lib.sugar.api.MethodStackManager;
import com.jalnelix.android.lib.ut.AccessCUIDCallback;
import com.jalnelix.android.lib.ut.UTConfiguration;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.api.UTEventInfo;
import com.jalnelix.android.lib.ut.bean.TraceInfo;
import com.jalnelix.android.lib.ut.bean.UTInfo;
import com.jalnelix.android.lib.ut.bean.config.UTConfig;
import com.jalnelix.android.lib.ut.core.MemoryType;
import com.jalnelix.android.lib.sybeza.SybeZa;
import com.jalnelix.android.lib.vdynamic.VDynamic;
import com.jalnelix.android.lib.vdynamic.card.DynamicCardManager;
import com.jalnelix.android.lib.vdynamic.route.DynamicRouteConfig;
import com.jalnelix.android.lib.vdynamic.route.config.FlutterRouteConfig;
import com.jalnelix.android.lib.vdynamic.route.config.WeexRouteConfig;
import com.jalnelix.android.lib.wdaccount.ACConfig;
import com.jalnelix.android.lib.wdaccount.collision.CollisionBean;
import com.jalnelix.android.lib.wdaccount.core.model.ACException;
import com.jalnelix.android.lib.wdaccount.core.response.ACUserInfoResponse;
import com.jalnelix.android.lib.wdaccount.core.storage.ACDataManager;
import com.jalnelix.android.lib.wdaccount.export.hybrid.ACWebJumpProcessor;
import com.jalnelix.android.lib.wdaccount.ui.activity.ACBaseActivity;
import com.jalnelix.android.lib.wdaccount.utils.ACUriUtils;
import com.jalnelix.android.wdb.business.common.emergencytip.EmergencyTipCore;
import com.jalnelix.android.wdb.business.common.transformers.TransformerADHelper;
import com.jalnelix.android.wdb.business.common.util.Rom;
import com.jalnelix.android.wdb.business.tool.SoundPoolHelper;
import com.jalnelix.android.wdb.business.tool.WDBStatusBarUtils;
import com.jalnelix.android.wdb.flutter.WDBFlutter;
import com.jalnelix.android.wdb.homepage.util.HomeCardManager;
import com.jalnelix.android.wdb.im.IMAdapter4Jalnelix;
import com.jalnelix.android.wdb.main.ui.activity.MainTabsActivity;
import com.jalnelix.android.wdb.route.RouteUtils;
import com.jalnelix.android.wdb.rxkotlin.RxKotlinInitializer;
import com.jalnelix.android.wdb.search.util.SearchCacheManager;
import com.jalnelix.android.wdb.share.ShareInitializer;
import com.jalnelix.android.wdb.talk.TalkInitializer;
import com.jalnelix.android.wdb.talk.util.TalkUtils;
import com.jalnelix.android.wdb.melrelor.LiveApp;
import com.jalnelix.android.wdb.melrelor.floatwindow.LiveFloatUtil;
import com.jalnelix.android.wdb.wdbupdate.WdUpdateFacade;
import com.jalnelix.android.wdb.webview.WebViewInitializer;
import com.jalnelix.android.wdb.webview.processor.FeedbackH5Processor;
import com.jalnelix.channel.VDAppChannel;
import com.jalnelix.constraint.ConstraintConfig;
import com.jalnelix.constraint.ConstraintManager;
import com.jalnelix.dur.DynamicUrlRouter;
import com.jalnelix.flutter.buyer_base.page.WDBBriroZoActivity;
import com.jalnelix.flutter.buyer_base.page.WDBBriroZoTranslucentActivity;
import com.jalnelix.lib.emojimanager.WdbEmoticonManager;
import com.jalnelix.lib.emojimanager.util.EmojiLog;
import com.jalnelix.lib.pulltorefresh.WdRefresh;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.LoadHeadViewCustomer;
import com.jalnelix.lib.pulltorefresh.base.listener.PullDownEventListener;
import com.jalnelix.lib.pulltorefresh.base.loadview.BaseHeadLoadingView;
import com.jalnelix.login.WdLogin;
import com.jalnelix.login.model.response.LoginResponse;
import com.jalnelix.login.processor.LogoutProcessor;
import com.jalnelix.login.processor.PostProcessor;
import com.jalnelix.login.processor.SwitchLoginProcessor;
import com.jalnelix.optimize.launch.WDInitialize;
import com.jalnelix.sdkmanager.api.SDKLogger;
import com.jalnelix.sdkmanager.api.SDKManager;
import com.jalnelix.sdkmanager.api.SDKTaskManager;
import com.jalnelix.transaction.WdTransaction;
import com.vidan.android.navtomain.NavToMain;
import com.dalririo.android.lib.sentry.SentryBuilder;
import com.dalririo.android.lib.sentry.SentryManager;
import com.qualator.android.lib.navcpt.LoginChecker;
import com.qualator.android.lib.navcpt.NavCompat;
import com.qualator.configcenter.ConfigCenter;
import com.qualator.configcenter.OnValueLoadedListener;
import com.qualator.framework.bundle.Bundle;
import com.qualator.framework.bundle.BundleFileUtil;
import com.qualator.framework.bundle.BundleInstaller;
import com.qualator.framework.bundle.BundleManager;
import com.qualator.framework.init.AppStatusMonitor;
import com.qualator.framework.install.Installer;
import com.qualator.lib.webview.WDInterceptManager;
import com.qualator.lib.webview.external.interceptor.UrlLoadingInterceptor;
import com.qualator.wdimage.imagelib.WdImage;
import com.qualator.wdimage.imagelib.WdImageConfig;
import com.qualator.wdimage.imagelib.widget.WdImageUrl;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.jbox2d.common.Vec2;

import framework.flutter.FlutterRepairHelper;
import framework.image.FormatConverter;
import framework.mediacreate.MediaConfigurator;
import framework.tracker.TrackerSetup;
import framework.tracker.TrackerSync;

/**
 * 应用启动时各阶段SDK的初始化
 */

public class AppLauncher implements WDInitialize
{

    /**
     * Lazily created singleton. It is volatile so the double-checked locking in getInstance cannot
     * hand another thread a partly built object.
     */
    private static volatile AppLauncher instance;
    /**
     * Private monitor used only by getInstance, so no outside code can take or hold this lock.
     */
    private static final Object lock = new Object();

    /**
     * Static flag that each of the four init hooks overwrites from AppUtil.isMainProcess. It stays
     * true until the first hook runs.
     */
    private static boolean isMainProcess = true;

    /**
     * Wall-clock milliseconds of the last syncWeexPageConfig dispatch. It starts at 0, so the
     * first call always passes the 10-second throttle.
     */
    private long lastSyncTime = 0;

    // 进入后台时直播悬浮窗是否正在显示
    private boolean liveFloatPending = false;

    /**
     * ConfigCenter key shared by the synchronous read and the change listener in startUpSync. The
     * listener compares incoming keys against it before parsing.
     */
    final String startUpModelKey = "StartUpModel";

    private AppLauncher()
    {

    }


    /**
     * Double-checked locking: the unsynchronized null test keeps later calls lock-free, and the
     * second test inside the lock stops two racing first callers from each building an instance.
     */
    public static AppLauncher getInstance()
    {
        if (instance == null)
        {
            synchronized (lock)
            {
                if (instance == null)
                {
                    instance = new AppLauncher();
                }
            }
        }

        return instance;
    }


    /**
     * 初始化配置中心相关配置
     *
     * @param application
     */
    public static void initAppConfig(final Application application)
    {
        // Runs before any of the listeners below are attached to ConfigCenter.
        BuyerSdkHelper.initConfigCenter(application);
        // On each imageConfig change the raw string is parsed twice, once for the WebP flag and
        // once for the URL-format flag. Both results go into the WdImage singleton that
        // initImageCore first configured from AppUtil with null input.
        ConfigCenter.getInstance().addConfigChangedListener(application, "imageConfig", new ConfigCenter.OnConfigChangedListener()
        {
            @Override
            public void configChanged(String key, Object value)
            {
                Log.i("imageConfig", value.toString());
                WdImage.getInstance().setImgFormat(AppUtil.getImageCenterIsWebP(value.toString()));
                WdImage.getInstance().setIsUrlFormat(AppUtil.getImageCenterUrlFormat(value.toString()));
            }
        });
        // Initial thor_config load. The value arrives already typed and is cast to ThorConfigItem.
        // A failure inside updateConfig is only printed, so startup continues.
        ConfigCenter.getInstance().getConfig(application, "thor_config", ThorConfigItem.class, new OnValueLoadedListener()
        {
            @Override
            public void onValueLoaded(Object o)
            {
                updateThorConfig((ThorConfigItem) o);
            }

            public void updateThorConfig(ThorConfigItem item)
            {
                try
                {
                    Log.e("TAG", "thorConfigItem onValueLoaded:" + item);
                    ThorConfigItem.updateConfig(item);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
        // Later thor_config changes arrive as raw values. Null clears the config through
        // updateConfig(null); any other value is converted from its string form to ThorConfigItem
        // before it is applied.
        ConfigCenter.getInstance().addConfigChangedListener(application, "thor_config", new ConfigCenter.OnConfigChangedListener()
        {
            @Override
            public void configChanged(String key, Object value)
            {
                try
                {
                    Log.e("TAG", "thorConfigItem configChanged:" + value);
                    if (value == null)
                    {
                        ThorConfigItem.updateConfig(null);
                        return;
                    }
                    ThorConfigItem.updateConfig(ConfigCenter.getInstance().convertToObject(value.toString(), ThorConfigItem.class));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
        // AppInitHelper.initConfig runs only after all three listeners above are attached.
        AppInitHelper.initConfig(application);
    }

    /**
     * 初始化UT埋点
     *
     * @param application
     */
    public static void initUT(Application application)
    {
        // The environment defaults to Online. Only EnvController's Daily and Pre map to their WDUT
        // counterparts, so any other environment reports as Online.
        WDUT.Env env = WDUT.Env.Online;
        if (EnvController.getInstance().getCurrentEnv() == EnvController.Env.Daily)
        {
            env = WDUT.Env.Daily;
        }
        else if (EnvController.getInstance().getCurrentEnv() == EnvController.Env.Pre)
        {
            env = WDUT.Env.Pre;
        }
        // Events are stored in a database. The permission cache key and the granted/denied strings
        // are the same literals that initBasePluginThor passes to BuyerSdkHelper.initThor.
        WDUT.init(application, UTConfiguration.newBuilder()
                .setAppKey("YOUR_UT_APP_KEY")
                .setDebug(false)
                .setEnabled(true)
                .setMemoryType(MemoryType.DATABASE)
                .setEnv(env)
                .setPermissionCacheKey("read_phone_state_cache")
                .setGrantedValue("granted")
                .setDeniedValue("denied")
                .build());
        // WDUT's channel is taken from VDAppChannel for this application.
        WDUT.setChannel(VDAppChannel.getChannel(application));
        WDUT.setPreAppKey("YOUR_UT_PRE_APP_KEY");
        VdClipboardManager.init();
        // A loaded UTConfigV2 is applied only when it is non-null, so a missing config leaves
        // whatever config WDUT already holds.
        ConfigCenter.getInstance().getConfig(application, "UTConfigV2", UTConfig.class, new OnValueLoadedListener()
        {
            @Override
            public void onValueLoaded(Object o)
            {
                applyUTConfig((UTConfig) o);
            }

            public void applyUTConfig(UTConfig config)
            {
                if (config != null)
                {
                    WDUT.setConfig(config);
                }
            }
        });
        // A change is applied only when the key matches and the value is already a UTConfig
        // instance. A raw string or null value is ignored rather than parsed, unlike the
        // thor_config listener.
        ConfigCenter.getInstance().addConfigChangedListener(application, "UTConfigV2", new ConfigCenter.OnConfigChangedListener()
        {
            @Override
            public void configChanged(String key, Object value)
            {
                if ("UTConfigV2".equals(key) && value != null && value instanceof UTConfig)
                {
                    WDUT.setConfig((UTConfig) value);
                }
            }
        });
        // When a session already exists at startup, the current user's ids are handed to WDUT. Any
        // value that cannot be read stays an empty string.
        if (WdLogin.getInstance().isLogin())
        {
            LoginResponse userInfo = WdLogin.getInstance().getUserInfo();
            String duid = "";
            String userId = "";
            String phone = "";
            String sellerId = "";
            if (userInfo != null)
            {
                // The fields are read in order inside one try. If userInfo.user is null, duid is
                // already set, but the exception at phone leaves userId and sellerId empty, and
                // setUserInfo still runs with that partial data.
                try
                {
                    duid = userInfo.duid;
                    phone = userInfo.user.phone;
                    userId = userInfo.userId;
                    sellerId = userInfo.sellerId;
                }
                catch (Exception e)
                {
                }
            }
            WDUT.setUserInfo(duid, userId, phone, sellerId);
        }
        // TrackerSetup.init runs last, after WDUT has its config listeners and user info.
        TrackerSetup.init();
    }


    /**
     * 初始化BaseSDK服务
     *
     * @param application
     * @param forceInit
     */
    @Override
    public void onBaseSDKInit(Application application, boolean forceInit)
    {
        // Each hook recomputes the process check rather than relying on the static default.
        // forceInit lets a non-main process run the same setup.
        isMainProcess = AppUtil.isMainProcess(application);
        if (isMainProcess || forceInit)
        {
            // AppSession init and AppInitHelper's init, start and complete run back to back only
            // when shouldInit approves. doBaseSdkInit below runs whether or not that gate passes.
            if (AppInitHelper.getInstance(application).shouldInit())
            {
                AppSession.getInstance().init();
                AppInitHelper.getInstance(application).init(application);
                AppInitHelper.getInstance(application).start(application);
                AppInitHelper.getInstance(application).complete();
            }
            doBaseSdkInit(application);
        }
    }

    /**
     * base层初始化
     *
     * @param application
     */
    private void doBaseSdkInit(Application application)
    {
        // Safe mode is registered before every other step in this stage, with MainTabsActivity as
        // the main page. The two repair levels are given as class-name and method-name strings,
        // which the compiler does not check against BundleResetHelper.
        WDSafeMode.getInstance()
                .debug(true)
                .mainPageClass(MainTabsActivity.class)
                .registerFirstLevelRepairAction("com.qualator.framework.bundle.BundleResetHelper", "resetAllDynamicBundles")
                .registerSecondLevelRepairAction("com.qualator.framework.bundle.BundleResetHelper", "resetAllBundles")
                .register(application);
        // 初始化服务器环境
        BuyerSdkHelper.initEnv(application, "OnLine");
        // 初始化Log
        initLog();
        // Order in this method: environment, log switch, network, Thor, config listeners, base
        // helper, HTTPS policy, UT, HbWtUtil report, login, images, crash upload, font, then
        // SDKManager. Moving a step changes what is already set up when the next one runs.
        BuyerSdkHelper.initNetwork(application);
        // 初始化Thor
        initThor(application);
        // 初始化配置监听
        initAppConfig(application);
        // BuyerSdkHelper.initBase runs only after initAppConfig has attached its ConfigCenter
        // listeners.
        BuyerSdkHelper.initBase();
        // 初始化https
        initHttpsPolicy(application);
        // 初始化UT
        initUT(application);
        // HbWtUtil.report sits directly after initUT. Its counterpart HbWtUtil.syncHotStart runs
        // on every move to the background in registerAppStatus.
        HbWtUtil.report();
        // 初始化登录服务
        initAppLogin(application);
        //初始化图片服务
        initImageCore(application);
        //初始化bugly上报
        WDBCrash.upload(application);
        // 初始化默认字体
        changeDefaultFont(application);
        // SDK 管理器初始化
        SDKManager.getInstance().init((Application) application.getApplicationContext());
        // SDKManager debug and error messages are forwarded to a Logger named SDKManager, which is
        // created once for this adapter instance.
        SDKManager.getInstance().setLogger(new SDKLogger()
        {

            private final Logger logger = LoggerFactory.getLogger("SDKManager");

            @Override
            public void debug(String s)
            {
                logger.d(s);
            }

            @Override
            public void error(String s)
            {
                logger.e(s);
            }
        });
        // When the IO pool overflows, the threadInfo dump is sent under the key info as a WDUT
        // event with id 3128. Exceptions raised while reporting are printed and not thrown back
        // into the executor.
        VExecutorManager.INSTANCE.setIoOverflowCallback(new IoOverflowCallback()
        {
            @Override
            public void onOverflow(Runnable runnable, ThreadPoolExecutor threadPoolExecutor, String threadInfo)
            {
                try
                {
                    HashMap<String, String> args = new HashMap<>();
                    args.put("info", threadInfo);
                    WDUT.commitEvent(new TraceInfo.TraceBuilder()
                            .setArg1("thread pool dump")
                            .setArgs(args)
                            .setEventId(3128));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onBusinessSDKInit(Application application, boolean forceInit)
    {
        isMainProcess = AppUtil.isMainProcess(application);
        if (isMainProcess || forceInit)
        {
            ///  注册生命周期
            registerLifecycleListener(application);

            // 应用内更新初始化
            WdUpdateFacade.initialize(application);

            RouteUtils.init();

            // Every Nav jump passes through this preprocessor. An intent with no data or an empty
            // URI string returns false. Any other URI returns true, after a login-page URI on the
            // daily or pre host has been moved to the matching h5 host.
            Nav.registerPreprocessor(new Nav.NavPreprocessor()
            {
                @Override
                public boolean beforeNavTo(Intent intent)
                {
                    Uri uri = intent.getData();
                    if (uri == null || TextUtils.isEmpty(uri.toString()))
                    {
                        return false;
                    }
                    else
                    {
                        String urlPath = uri.toString();
                        // A URI is rewritten only when it starts with the full daily or pre
                        // login-page address. replaceFirst swaps just the leading host, so the
                        // path and query string are kept as they were.
                        if (urlPath.startsWith("https://wd.daily.example/login/index.php"))
                        {
                            intent.setData(Uri.parse(uri.toString().replaceFirst("https://wd.daily.example", "https://h5.daily.example")));
                        }
                        else if (uri.toString().startsWith("https://wd.pre.example/login/index.php"))
                        {
                            intent.setData(Uri.parse(uri.toString().replaceFirst("https://wd.pre.example", "https://h5.pre.example")));
                        }
                        return true;
                    }
                }
            });

            // The trade SDK is given the application context rather than the Application object
            // passed in.
            initTradeSdk(application.getApplicationContext());
            initMediaCreateSDK(application);

            // LiveApp registration is wrapped so that a failure there does not stop the share,
            // app-status and emoji setup below.
            try
            {
                LiveApp.getInstance().registerActivityLifecycleCallbacks();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            ShareInitializer.init((Application) application.getApplicationContext());
            // Ties the screenshot detector to foreground state, and on warm returns also refreshes
            // TransformerADHelper data. Cold starts are left to the lifecycle listener, which
            // starts the detector on OnCreate while its started count is 0.
            Installer.getInstance().registerAppStatusListener(new AppStatusMonitor.AppStatusListener()
            {
                @Override
                public void onBackgroundToForeground(Activity activity, boolean isColdStart)
                {
                    if (!isColdStart)
                    {
                        Log.e("WDInit", "TransformerWeexHelper onBackgroundToForeground");
                        TransformerADHelper.getInstance().initData();

                        WDBScreenshotDetector.newInstance(application).startListen();
                    }
                }

                @Override
                public void onForegroundToBackground(Activity activity)
                {
                    WDBScreenshotDetector.newInstance(application).stopListen();
                }
            });

            try
            {
                WdbEmoticonManager.Manager.setDebug(BPluginDebugUtil.isDebug());
                // The emoji config is read synchronously as a JSON string with version and url
                // keys. If it is empty or parsing fails, both stay empty strings and init still
                // runs with them. A failure after version was read keeps that version with an
                // empty url.
                String sync = ConfigCenter.getInstance().getConfigSync(application, "emojiConfig", String.class);
                String version = "";
                String url = "";
                if (!TextUtils.isEmpty(sync))
                {
                    EmojiLog.INSTANCE.log("sync " + sync);
                    try
                    {
                        JSONObject jsonObject = JSONObject.parseObject(sync);
                        version = jsonObject.get("version").toString();
                        url = jsonObject.get("url").toString();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                WdbEmoticonManager.Manager.init(application, false, version, url);
                // Later emojiConfig changes skip a null value, then parse the string and pass its
                // version and url to update.
                ConfigCenter.getInstance().addConfigChangedListener(application, "emojiConfig", (key, value) ->
                {
                    if (value == null)
                    {
                        return;
                    }
                    EmojiLog.INSTANCE.log("async " + value.toString());
                    JSONObject jsonObject = JSONObject.parseObject(value.toString());
                    WdbEmoticonManager.Manager.update(application, jsonObject.get("version").toString(), jsonObject.get("url").toString());
                });
                // The update listener only writes a log line.
                WdbEmoticonManager.Manager.addEmojiUpdateListener(() ->
                {
                    Log.i("emojiConfig", "onEmojiUpdate");
                });
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onTechSDKInit(Application application, boolean forceInit)
    {
        isMainProcess = AppUtil.isMainProcess(application);
        if (isMainProcess || forceInit)
        {
            addBuglyExtraInfo(application);


            DynamicUrlRouter.getInstance().init(application);


            initVDynamic(application);

            WebViewInitializer.init(application);
            RxKotlinInitializer.init(application);
            initNavCompact(application);

            // Constraint pages are registered by fully qualified class name, each with an integer
            // of 1, 2 or 3. The names are plain strings that the compiler does not check. The two
            // flutter container activities also get page-key providers.
            ConstraintConfig config = ConstraintConfig.newBuilder().setEnabled(true)
                    .addPage("com.jalnelix.android.wdb.goods.activity.GoodsDetailActivity", 2)
                    .addPage("com.jalnelix.android.wdb.talk.ui.activity.TalkChatActivity", 1)
                    .addPage("com.jalnelix.android.wdb.homepage.ui.VideoScrollerActivity", 2)
                    .addPage("com.jalnelix.android.wdb.shop.activity.WeiShopDetailTemplateContainerActivity", 2)
                    .addPage("com.jalnelix.android.wdb.homepage.ui.PersonalVideoActivity", 2)
                    .addPage("com.jalnelix.android.wdb.shop.activity.WeexShopDetailActivity", 2)
                    .addPage("com.jalnelix.android.wdb.search.activity.SearchNewActivity", 1)
                    .addPage("com.jalnelix.android.wdb.search.activity.SearchResultActivity", 1)
                    .addPage("com.jalnelix.android.wdb.shop.activity.WeiShopCategoryFilterSearchResultActivity", 2)
                    .addPage("com.jalnelix.android.wdb.shop.activity.WeiShopCategoryListActivity", 2)
                    .addPage("com.jalnelix.android.wdb.my.ui.activity.ShopListNewActivity", 1)
                    .addPage("com.jalnelix.android.wdb.goods.activity.CommodityCommentListActivity", 2)
                    .addPage("com.jalnelix.android.wdb.weex.extension.ui.WDBDefaultWeexActivity", 1)
                    .addPage("com.jalnelix.flutter.buyer_base.page.WDBBriroZoActivity", 2)
                    .addPage("com.jalnelix.flutter.buyer_base.page.WDBBriroZoTranslucentActivity", 3)
                    .addPageKeyProvider("com.jalnelix.flutter.buyer_base.page.WDBBriroZoActivity", new ConstraintConfig.PageKeyProvider()
                    {
                        // The key for the opaque flutter container is its page path. A null
                        // activity or one of another type yields an empty string. A getPagePath
                        // failure is rethrown in debug builds and only printed in release, which
                        // then returns the empty path.
                        @Override
                        public String getPageKey(Activity activity)
                        {
                            if (activity == null)
                            {
                                return "";
                            }
                            if (!(activity instanceof WDBBriroZoActivity))
                            {
                                return "";
                            }
                            String pagePath = "";
                            try
                            {
                                WDBBriroZoActivity briroZoActivity = (WDBBriroZoActivity) activity;
                                pagePath = briroZoActivity.getPagePath();
                            }
                            catch (Exception e)
                            {
                                if (BPluginDebugUtil.isDebug())
                                {
                                    throw e;
                                }
                                else
                                {
                                    e.printStackTrace();
                                }
                            }
                            return pagePath;
                        }
                    })
                    .addPageKeyProvider("com.jalnelix.flutter.buyer_base.page.WDBBriroZoTranslucentActivity", new ConstraintConfig.PageKeyProvider()
                    {
                        // Same rule as the provider above, but keyed to the translucent container
                        // class, so each provider checks only its own activity type.
                        @Override
                        public String getPageKey(Activity activity)
                        {
                            if (activity == null)
                            {
                                return "";
                            }

                            if (!(activity instanceof WDBBriroZoTranslucentActivity))
                            {
                                return "";
                            }

                            String pagePath = "";
                            try
                            {
                                WDBBriroZoTranslucentActivity briroZoTranslucentActivity = (WDBBriroZoTranslucentActivity) activity;
                                pagePath = briroZoTranslucentActivity.getPagePath();
                            }
                            catch (Exception e)
                            {
                                if (BPluginDebugUtil.isDebug())
                                {
                                    throw e;
                                }
                                else
                                {
                                    e.printStackTrace();
                                }
                            }
                            return pagePath;
                        }
                    })
                    .build();
            ConstraintManager.getInstance().init(application, config);
            // NavToMain is told that MainTabsActivity is the main page. Its listener only logs
            // which context triggered the route.
            NavToMain.getInstance().setMainActivity(MainTabsActivity.class)
                    .init(application, new NavToMain.OnNavToMainListener()
                    {
                        @Override
                        public void onNavToMain(Context context, Intent intent)
                        {
                            Log.e("WDNavMain", "route to mainactivity from " + context.toString());
                        }
                    });
            initImgCompress(application);
            PushInitializer.init(application);
            MenuAgent.getInstance().init(Counter.getInstance(), new PopMenuHandler());
            initFlutter(application);

            try
            {
                // Market-channel reporting is wrapped so that a failure does not skip initTrick,
                // which also reads from HWMarketChannelHelper.
                HWMarketChannelHelper.commitHWMarketInfo(application);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            initTrick(application);

            // initTransformerWeex only calls TransformerADHelper.init. initData is called
            // separately on each warm return to the foreground in onBusinessSDKInit's listener.
            initTransformerWeex(application);
            TalkInitializer.INSTANCE.initConfig();
        }
    }

    /**
     * TransformerWeex 初始化
     *
     * @param application
     */
    private void initTransformerWeex(Application application)
    {
        TransformerADHelper.getInstance().init(application);
    }

    /**
     * 初始化VDynamic
     * @param context
     */
    private void initVDynamic(Context context){
        // Weex pages route through the default_weex protocol, and the three listed class names are
        // added as jump-ignore entries for that config.
        WeexRouteConfig weexRouteConfig =new WeexRouteConfig();
        weexRouteConfig.setWeexPageProtocol("shopbuyer://wdb/default_weex")
                .addJumpIgnoreClzName("com.jalnelix.android.wdb.webview.WebViewActivity")
                .addJumpIgnoreClzName("com.jalnelix.android.wdb.weex.extension.ui.WDBDefaultWeexActivity")
                .addJumpIgnoreClzName("com.fenvolin.qualator.buyer.activity.WebJumpActivity");

        //普通的flutter解析，和透明解析
        FlutterRouteConfig flutterRouteConfig = new FlutterRouteConfig();
        // The map pairs the string transparent=1 with the flutterTrans protocol, and the plain
        // flutter protocol is given as the second argument.
        HashMap<String, String> transparentConfig = new HashMap<>();
        transparentConfig.put("transparent=1","shopbuyer://wdb/flutterTrans");
        flutterRouteConfig.setFlutterPageProtocol(transparentConfig,
                "shopbuyer://wdb/flutter");

        DynamicRouteConfig dynamicRouteConfig=new DynamicRouteConfig();
        dynamicRouteConfig.setWeexRouteConfig(weexRouteConfig);
        dynamicRouteConfig.setFlutterRouteConfig(flutterRouteConfig);
        // Both route configs are bundled into one DynamicRouteConfig before VDynamic.init.
        // HomeCardManager is then registered as the front-type fetcher, and the card manager is
        // initialized with null.
        VDynamic.INSTANCE.init(context,dynamicRouteConfig);
        DynamicCardManager.INSTANCE.registerFrontTypeFetcher(HomeCardManager.getInstance());
        VDynamic.INSTANCE.initCardManager(null);
    }

    /**
     * Called from onTechSDKInit and again from onFirstPageShow when SybeZa.hasInit is false. Each
     * time, the extra map is built fresh by HWMarketChannelHelper.
     */
    private void initTrick(Application application)
    {
        //初始化VDTrick
        SybeZa.INSTANCE.init(application, HWMarketChannelHelper.buildExtraMaps());
    }

    //初始化https
    private void initHttpsPolicy(Application application)
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            return;
        }
        Boolean forceAllowHttp = ConfigCenter.getInstance().getConfigSync(application, "forceAllowHttp", Boolean.class);
        if (BPluginDebugUtil.isDebug() && forceAllowHttp == null)
        {
            forceAllowHttp = true;
        }
        if (forceAllowHttp != null && forceAllowHttp)
        {
            NetworkSecurityPolicy policy = NetworkSecurityPolicy.getInstance();
            Method setCleartextTrafficPermittedMethod = null;
            try
            {
                setCleartextTrafficPermittedMethod = policy.getClass().getDeclaredMethod("setCleartextTrafficPermitted", boolean.class);
                setCleartextTrafficPermittedMethod.setAccessible(true);
                setCleartextTrafficPermittedMethod.invoke(policy, true);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * 需要外部调用的初始化SDK
     *
     * @param application
     * @param forceInit
     */
    @Override
    public void onExternalSDKInit(Application application, boolean forceInit)
    {
        isMainProcess = AppUtil.isMainProcess(application);
        if (isMainProcess || forceInit)
        {
            // WXAPIFactory creates the API with the third argument false, and the same app id is
            // then registered. syncWeexPageConfig passes that id string again.
            WXAPIFactory.createWXAPI(application, "YOUR_WECHAT_APP_ID", false).registerApp("YOUR_WECHAT_APP_ID");
            try
            {
                // patch is the UT patch version, or an empty string when UTInfo is null or has
                // none. Bugly gets a patch entry only when it is non-empty; syncStartUpModel
                // repeats this rule.
                final String patch;
                UTInfo utInfo = WDUT.getUTInfo();
                if (utInfo != null)
                {
                    if (!TextUtils.isEmpty(utInfo.patchVersion))
                    {
                        patch = utInfo.patchVersion;
                    }
                    else
                    {
                        patch = "";
                    }
                }
                else
                {
                    patch = "";
                }
                if (!TextUtils.isEmpty(patch))
                {
                    CrashReport.putUserData(application, "patch", patch);
                }
                // Bugly's bundle entry lists only dynamic installed bundles, in key-set order. For
                // example, dynamic a (1.2) and b (3.0) plus a static c give a=1.2,b=3.0 once the
                // trailing comma is dropped. A non-empty map with no dynamic bundle writes an
                // empty string.
                Map<String, Bundle> installedBundle = BundleManager.getInstance(application).getInstalledBundle();
                if (installedBundle != null && !installedBundle.isEmpty())
                {
                    StringBuilder sb = new StringBuilder();
                    for (String bundleName : installedBundle.keySet())
                    {
                        if (installedBundle.get(bundleName) != null &&
                                installedBundle.get(bundleName).mPluginInfo != null &&
                                installedBundle.get(bundleName).mPluginInfo.isDynamic)
                        {
                            sb.append(bundleName);
                            sb.append("=");
                            sb.append(installedBundle.get(bundleName).mPluginInfo.verName);
                            sb.append(",");
                        }
                    }
                    if (sb.length() > 0)
                    {
                        sb.deleteCharAt(sb.length() - 1);
                    }
                    CrashReport.putUserData(application, "bundle", sb.toString());
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            try
            {
                // The lambda asks getTopicActivity for the activity each time it runs, not once at
                // registration.
                ExposureInit.registerGetTopicActivity(() ->
                {
                    return getTopicActivity(application);
                });
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            // Debug builds only: two WDBDebug static methods are called by reflection, each in its
            // own try, so a missing class or method in one does not skip the other.
            if (BPluginDebugUtil.isDebug())
            {
                try
                {
                    Class<?> bDebugCls = Class.forName("com.jalnelix.android.wdb.debug.WDBDebug");
                    Method initThorMethod = bDebugCls.getMethod("syncBuildNumber", String.class);
                    initThorMethod.setAccessible(true);
                    initThorMethod.invoke(null, "");
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                try
                {
                    Class<?> bDebugCls = Class.forName("com.jalnelix.android.wdb.debug.WDBDebug");
                    Method initThorMethod = bDebugCls.getMethod("syncShowFlutterTools", String.class);
                    initThorMethod.setAccessible(true);
                    initThorMethod.invoke(null, "false");
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            // 初始化IM
            initIM(application);

            // 初始化Talk
            initTalk(application);

            // QiYuManager setup is wrapped so its failure does not block app-status registration,
            // install-time tracking or RestartManager.
            try
            {
                // 初始化七鱼
                QiYuManager.initQiYuSdk(application);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            // 应用前后台状态监听
            registerAppStatus(application);

            // 记录应用安装时间
            AppInstallUtil.trackAppInstallTime(application);

            RestartManager.Companion.getInstance().init(application);
        }
    }

    /**
     * Returns the top activity only when the Application is a KDApplication. Otherwise it returns
     * null, which the exposure lambda passes on as it is.
     */
    private static Activity getTopicActivity(Application application)
    {
        if (application instanceof KDApplication)
        {
            KDApplication kdApplication =
                    (KDApplication) application;
            return kdApplication.getTopicActivity();
        }
        return null;
    }



    /**
     * 设置默认字体
     *
     * @param application
     */
    @SuppressWarnings("ConstantConditions")
    private void changeDefaultFont(Application application)
    {
        // R.attr.fontPath is the attribute id handed to FontConfig with four paths: normal and
        // bold text fonts under flutter_assets/fonts, and regular and medium number fonts as bare
        // file names.
        FontConfig.init(new FontConfig.Builder().setAttrId(R.attr.fontPath)
                .setFontPath("flutter_assets/fonts/WDZHchinese_Normal.otf")
                .setBoldFontPath("flutter_assets/fonts/WDZHchinese_Medium.otf")
                .setNumFontPath("wdb_wdzht_regular.otf")
                .setNumBoldFontPath("wdb_wdzht_medium.otf")
                .build());
    }


    /**
     * 延迟安装插件
     *
     * @param bundleName
     */
    private void installBundle(String bundleName)
    {
        BundleInstaller.getInstance().installBundleDelay(bundleName, null);
    }

    /**
     * 初始化Thor
     *
     * @param application
     */
    private void initThor(final Application application)
    {
        // Thor is set up first. The crash reporter is attached only when ThorManager returns an
        // adaptee manager; otherwise this method attaches no Thor crash reporting.
        initBasePluginThor(application);

        AdapteeManager adapteeManager = ThorManager.getInstance().getAdapteeManager();
        if (adapteeManager != null)
        {
            adapteeManager.setCrashReporter(new CrashReporter()
            {
                @Override
                public void report(Throwable throwable)
                {
                    // Every reported throwable sets Bugly scene tag 79635 and
                    // x-origin=thor-report. Only a ThorException with code -1022 posts an
                    // exception; any other throwable just writes the start and end markers.
                    BuglyLog.e("Thor-Throwable", "=============主动上报crash start=============");
                    CrashReport.setUserSceneTag(application, 79635);
                    CrashReport.putUserData(application, "x-origin", "thor-report");
                    if (throwable instanceof ThorException && ((ThorException) throwable).getCode() == -1022)
                    {
                        CrashReport.postCatchedException(new SecurityException("该用户可能被风控策略屏蔽，请联系运维确认ip是否全网被封!"));
                    }
                    BuglyLog.e("Thor-Throwable", "=============主动上报crash end=============");
                }
            });
        }
    }

    /**
     * 初始化基础插件的Thor
     *
     * @param application
     */
    private void initBasePluginThor(Application application)
    {
        // Debug builds set up Thor through WDBDebug.initThor by reflection. If the class or method
        // cannot be found, or the call throws, the catch falls back to the same
        // BuyerSdkHelper.initThor call that release builds use.
        if (BPluginDebugUtil.isDebug())
        {
            try
            {
                Class<?> bDebugCls = Class.forName("com.jalnelix.android.wdb.debug.WDBDebug");
                if (bDebugCls != null)
                {
                    Method initThorMethod = bDebugCls.getMethod("initThor", Application.class);
                    initThorMethod.setAccessible(true);
                    initThorMethod.invoke(null, application);
                }
                else
                {
                    BuyerSdkHelper.initThor(application, "read_phone_state_cache", "denied", "granted");
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                BuyerSdkHelper.initThor(application, "read_phone_state_cache", "denied", "granted");
            }
        }
        else
        {
            BuyerSdkHelper.initThor(application, "read_phone_state_cache", "denied", "granted");
        }
    }

    /**
     * 注册生命周期监听
     */
    private void registerLifecycleListener(final Application application)
    {
        // One listener follows activity state across the app. OnCreate themes the status bar,
        // blocks autofill, pins font scale and may start the screenshot detector. The first
        // non-init OnResume fires onFirstPageShow, and OnStart and OnStop keep a count of started
        // activities.
        AppLifecycleHelper.getInstance(application).registerLifecycleListener(new LifecycleListener()
        {

            // Number of started activities other than WDInitActivity. Reaching 0 on OnStop means
            // no counted activity is started, and that triggers syncWeexPageConfig.
            private int startedCount = 0;
            // Cleared after the first non-init OnResume, so onFirstPageShow runs only once per
            // listener.
            private volatile boolean firstResume = true;

            @Override
            public void lifecycleCallback(LifecycleState lifecycleState, Activity activity, Parameter parameter)
            {
                // The OnCreate branch runs for every activity, WDInitActivity included, unlike the
                // branches below.
                if (lifecycleState == LifecycleState.OnCreate)
                {
                    String className = activity.getClass().getName();
                    // Status bar theming applies only to the app's own activities, recognised by a
                    // com.jalnelix or com.fenvolin class name prefix. Other activities are left
                    // untouched.
                    boolean isWDB = className.startsWith("com.jalnelix") || className.startsWith("com.fenvolin");
                    // ACBaseActivity and SplashActivity instances skip status-bar theming even
                    // when their class name matches.
                    boolean skipStatusBar = shouldSkipStatusBar(activity);
                    if (isWDB && !skipStatusBar)
                    {
                        // Reads the theme's windowIsTranslucent flag. A light status bar is set
                        // only when the flag is false or the array is null, and any array obtained
                        // is recycled afterwards.
                        int[] attrs = new int[]{
                                android.R.attr.windowIsTranslucent
                        };
                        TypedArray typedArray = activity.obtainStyledAttributes(attrs);
                        try
                        {
                            if (typedArray == null || !typedArray.getBoolean(0, false))
                            {
                                WDBStatusBarUtils.setLightTheme(activity);
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        if (typedArray != null)
                        {
                            typedArray.recycle();
                        }
                    }

                    // From API 26 onward the whole window tree is excluded from autofill.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    {
                        activity.getWindow().getDecorView().setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
                    }
                    // Pins fontScale to 1.0 on this activity's resources. With a system scale of
                    // 1.3, the configuration is set to 1.0 and pushed back with
                    // updateConfiguration, so text ignores the user's size setting. A scale
                    // already at 1.0 is left alone.
                    Resources resources = activity.getResources();
                    if (resources != null)
                    {
                        Configuration configuration = resources.getConfiguration();
                        if (configuration != null && configuration.fontScale != 1.0f)
                        {
                            configuration.fontScale = 1.0f;
                            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
                        }
                    }
                    // Starts the detector on a create while the started count is 0, for example at
                    // launch before any counted activity has reached OnStart.
                    if (startedCount == 0)
                    {
                        WDBScreenshotDetector.newInstance(application).startListen();
                    }
                }
                else if (lifecycleState == LifecycleState.OnResume)
                {
                    // WDInitActivity is skipped, so the first other page to resume triggers
                    // onFirstPageShow with its own Application.
                    if (firstResume && !isInitActivity(activity))
                    {
                        onFirstPageShow(activity.getApplication());
                        firstResume = false;
                    }
                }
                else if (lifecycleState == LifecycleState.OnStart && !isInitActivity(activity))
                {
                    // Counting example: A starts (1), B starts (2), A stops (1), B stops (0), and
                    // that last stop runs the throttled Weex config sync. WDInitActivity's start
                    // and stop are not counted.
                    startedCount++;
                }
                else if (lifecycleState == LifecycleState.OnStop && !isInitActivity(activity))
                {
                    startedCount--;

                    if (startedCount == 0)
                    {
                        syncWeexPageConfig();
                    }
                }
                else if (lifecycleState == LifecycleState.OnDestroy && !isInitActivity(activity))
                {
                    // Destroy stops the detector only when no counted activity is started, so
                    // finishing a page behind a visible one leaves the detector running.
                    if (startedCount == 0)
                    {
                        WDBScreenshotDetector.newInstance(application).stopListen();
                    }
                }
            }

            // Fragment lifecycle events are ignored.
            @Override
            public void lifecycleCallback(LifecycleState lifecycleState, Fragment fragment, Parameter parameter)
            {

            }

            // Matches the init activity by its exact class-name string, so a subclass is not
            // treated as the init activity.
            private boolean isInitActivity(Activity activity)
            {
                return "com.fenvolin.qualator.buyer.activity.WDInitActivity".equals(activity.getClass().getName());
            }

            /**
             * 列表中的activity会跳过StatusBar的设置
             * @param activity
             * @return
             */
            private boolean shouldSkipStatusBar(Activity activity)
            {
                return (activity instanceof ACBaseActivity) || (activity instanceof SplashActivity);

            }

        });
    }

    /**
     * 应用启动后第一个页面展示时执行此方法
     * Do not put too much logic
     */
    public void onFirstPageShow(final Application application)
    {
        // Reached from the lifecycle listener on the first resume of a page other than
        // WDInitActivity.
        StartUpLogger.INSTANCE.debug("onFirstPageShow");

        // 未初始化时初始化VDTrick
        if (!SybeZa.INSTANCE.hasInit()){
            // Runs only if SybeZa has not been initialized, so onAdded on the next line is called
            // on an instance whose init has run.
            initTrick(application);
        }
        SybeZa.INSTANCE.getDelegate().onAdded(SybeZa.INSTANCE);

        SplashManager.init(application, "WDBuyer");
        BirthdaySplashView.preloadBirthdayVideo();

        // Syncs the Weex page config right away. The same throttled method runs again whenever the
        // started count drops to 0.
        syncWeexPageConfig();

        // WdRefresh builds every pull-to-refresh header as a VDHeaderLoadingView for the given
        // context.
        WdRefresh.getInstance().setLoadHeadViewCustomer(new LoadHeadViewCustomer()
        {
            @Override
            public BaseHeadLoadingView getBaseHeadLoadingView(Context context)
            {
                return new VDHeaderLoadingView(context);
            }
        });

        // Only the DownBegin state is handled: it sends a wdb_refresh click event with isNative=1
        // and plays the pull-down sound. Every other state is ignored.
        WdRefresh.getInstance().setDebug(BPluginDebugUtil.isDebug()).setPullDownEventListener(new PullDownEventListener()
        {
            @Override
            public void pullDownEventChange(WdPullToRefreshBase.RefreshState state)
            {
                if (state == WdPullToRefreshBase.RefreshState.DownBegin)
                {
                    //刷新监听
                    HashMap<String, Object> properties = new HashMap<>();
                    properties.put("isNative", "1");
                    WDUT.trackClickEvent("wdb_refresh", properties);
                    SoundPoolHelper.getInstance().play(AppUtil.getAppContext(), SoundPoolHelper.VDSoundEnum.PULL_DOWN_REFRESH, false);
                }
            }
        });

        // One task goes to VExecutorManager's single executor and runs three steps in order: the
        // DyncDeployUtil temp check, a push-token report only while logged out, then TrackerSync.
        VExecutorManager.INSTANCE.single().execute(new Runnable()
        {
            @Override
            public void run()
            {
                DyncDeployUtil.checkTemp(application);
                //未登录时上报推送token
                if (!AuthorityManager.isLogin(application))
                {
                    KDPushManager.getInstance(Globals.getApplication()).reportToken();
                }
                TrackerSync.sync(application);
            }
        });

        EmergencyTipCore.getInstance().init(application);

        // AppInitHelper.start is called again here with the same application. onBaseSDKInit also
        // calls it when shouldInit passes.
        AppInitHelper.getInstance(application).start(application);

        // SentryManager is prepared at once but initialized only when SentryConfig loads.
        SentryManager.INSTANCE.prepare();
        ConfigCenter.getInstance().getConfig(application, "SentryConfig", String.class, new OnValueLoadedListener()
        {
            @Override
            public void onValueLoaded(Object o)
            {
                applySentryConfig((String) o);
            }

            // In release builds an enabled region-space flag is kept only on SDK 30 and above, or
            // on SDK 29 when Rom.isMiui is true. SDK 29 on another ROM turns it off, and SDK 28
            // always does. Debug builds keep the config value.
            public void applySentryConfig(String config)
            {
                SentryBuilder builder = new SentryBuilder(config);
                if (!BPluginDebugUtil.isDebug() && builder.getBEnableRegionSpace())
                {
                    builder.setBEnableRegionSpace(Build.VERSION.SDK_INT >= 30 || Build.VERSION.SDK_INT == 29 && Rom.isMiui());
                }
                SentryManager.INSTANCE.init(application, builder);
            }
        });

        try
        {
            SearchCacheManager.getInstance().syncData();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * At most one dispatch per 10 seconds. With lastSyncTime at 100000, a call at 105000 returns
     * early (gap 5000), while one at 111000 runs and moves lastSyncTime. The work calls
     * Payment4Jalnelix.syncWeexPageConfig by reflection on the single executor.
     */
    void syncWeexPageConfig()
    {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastSyncTime < (10 * 1000))
        {
            return; // 10秒内不重复执行
        }
        lastSyncTime = currentTime;
        VExecutorManager.INSTANCE.single().execute(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // Reached by reflection, so this class has no compile-time link to
                    // Payment4Jalnelix. A missing class or method is only logged as a warning.
                    Class<?> payment4JalnelixClass = Class.forName("com.jalnelix.android.wdb.payment.Payment4Jalnelix");
                    Method syncWeexPageConfigMethod = payment4JalnelixClass.getMethod("syncWeexPageConfig", Application.class, String.class);
                    syncWeexPageConfigMethod.setAccessible(true);
                    syncWeexPageConfigMethod.invoke(null, Globals.getApplication(), "YOUR_WECHAT_APP_ID");
                }
                catch (Exception e)
                {
                    Log.w("syncWeexPageConfig", e.getMessage(),e);
                }
            }
        });
    }


    /**
     * 初始化登录
     */
    private void initAppLogin(final Context context)
    {
        // Login is initialized before the post, logout and switch processors are registered on
        // WdLogin.
        BuyerSdkHelper.initLogin(context);

        WdLogin.getInstance()
                .registerPostProcessor(new PostProcessor()
                {
                    // After a successful login, AppAuthManager is notified and the user info is
                    // fetched again through updateUserInfo.
                    @Override
                    public void postSuccessProcess(LoginResponse loginResponse)
                    {
                        AppAuthManager.onLogin(context);
                        updateUserInfo();
                    }
                })
                .registerLogoutProcessor(new LogoutProcessor()
                {
                    @Override
                    public void logoutSuccessProcess()
                    {
                        // Logout errors are rethrown in debug builds and only printed in release.
                        try
                        {
                            AppAuthManager.onLogout(context);
                        }
                        catch (Exception e)
                        {
                            if (BPluginDebugUtil.isDebug())
                            {
                                throw e;
                            }
                            else
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                })
                .registerSwitchLoginProcessor(new SwitchLoginProcessor()
                {
                    // Switching accounts logs out of IM and QiYu; this processor does not log them
                    // back in.
                    @Override
                    public void switchLoginSuccessProcess()
                    {
                        Log.e("switchLogin", "switch success");
                        //切换后，先退出im
                        IMAdapter4Jalnelix.imLogout();
                        //退出七鱼
                        QiYuManager.logout();
                    }
                });

        //登录拦截器
        WDInterceptManager.getInstance().registerUrlInterceptorInFirst(new UrlLoadingInterceptor()
        {
            @Override
            public boolean shouldOverrideUrlLoading(String url)
            {
                // Only login URLs whose redPacket parameter is exactly 1 are taken over: the URL
                // is saved in ACDataManager, the native login page opens, and true is returned. A
                // missing, empty or other redPacket value, or a parse error, returns false.
                if (!ACUriUtils.isLoginUrl(url))
                {
                    return false;
                }

                try
                {
                    Uri uri = Uri.parse(url);

                    if (TextUtils.isEmpty(uri.getQueryParameter("redPacket")))
                    {
                        return false;
                    }
                    else
                    {
                        if ("1".equals(uri.getQueryParameter("redPacket")))
                        {
                            ACDataManager.INSTANCE.setInterceptLoginUrl(url);
                            WdLogin.getInstance().jumpToLoginPage(Globals.getApplication(), false, true);
                            return true;
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                return false;
            }
        });
        // An existing session also refreshes user info at startup, not only a fresh login.
        if (WdLogin.getInstance().isLogin())
        {
            updateUserInfo();
        }

        // Builds eight collision beans, each from an eight-vertex polygon paired with a
        // wdb_gravity_icon drawable, and hands the list to ACConfig. The polygon list numbers
        // match the drawable numbers.
        List<CollisionBean> collisionBeans = new ArrayList<>();

        List<Vec2> polygon1  = new ArrayList<>();
        polygon1 .add(new Vec2(-0.77f,-0.67f));
        polygon1 .add(new Vec2(-0.87f,0.27f));
        polygon1 .add(new Vec2(-0.41f,0.65f));
        polygon1 .add(new Vec2(-0.01f,0.09f));
        polygon1 .add(new Vec2(0.37f,0.65f));
        polygon1 .add(new Vec2(0.87f,0.19f));
        polygon1 .add(new Vec2(0.67f,-0.72f));
        polygon1 .add(new Vec2(-0.02f,-0.32f));
        List<Vec2> polygon2  = new ArrayList<>();
        polygon2 .add(new Vec2(0.61f,0.71f));
        polygon2 .add(new Vec2(0.92f,-0.72f));
        polygon2 .add(new Vec2(0.2f,-0.81f));
        polygon2 .add(new Vec2(-0.42f,-0.54f));
        polygon2 .add(new Vec2(-0.86f,0.03f));
        polygon2 .add(new Vec2(-0.96f,0.55f));
        polygon2 .add(new Vec2(-0.96f,0.71f));
        polygon2 .add(new Vec2(-0.79f,0.83f));
        List<Vec2> polygon3  = new ArrayList<>();
        polygon3 .add(new Vec2(-0.74f,0.85f));
        polygon3 .add(new Vec2(0.35f,1.01f));
        polygon3 .add(new Vec2(0.91f,0.69f));
        polygon3 .add(new Vec2(1.03f,0.2f));
        polygon3 .add(new Vec2(1.01f,-0.6f));
        polygon3 .add(new Vec2(-0.06f,-1.03f));
        polygon3 .add(new Vec2(-0.7f,-0.85f));
        polygon3 .add(new Vec2(-1.08f,-0.26f));
        List<Vec2> polygon4  = new ArrayList<>();
        polygon4 .add(new Vec2(1.29f,0.25f));
        polygon4 .add(new Vec2(1.06f,-0.33f));
        polygon4 .add(new Vec2(0.32f,-0.68f));
        polygon4 .add(new Vec2(-0.1f,-0.09f));
        polygon4 .add(new Vec2(-0.71f,0.11f));
        polygon4 .add(new Vec2(-1.26f,0.22f));
        polygon4 .add(new Vec2(-1.22f,0.24f));
        polygon4 .add(new Vec2(0.17f,0.33f));
        List<Vec2> polygon5  = new ArrayList<>();
        polygon5 .add(new Vec2(0.89f,-0.43f));
        polygon5 .add(new Vec2(0.56f,-0.47f));
        polygon5 .add(new Vec2(-0.66f,-0.46f));
        polygon5.add(new Vec2(-0.91f,-0.37f));
        polygon5.add(new Vec2(-0.91f,0.42f));
        polygon5 .add(new Vec2(-0.7f,0.42f));
        polygon5 .add(new Vec2(0.69f,0.42f));
        polygon5 .add(new Vec2(0.87f,0.42f));
        List<Vec2> polygon7  = new ArrayList<>();
        polygon7 .add(new Vec2(-0.99f,0.26f));
        polygon7.add(new Vec2(0.15f,0.43f));
        polygon7 .add(new Vec2(1.04f,1.17f));
        polygon7 .add(new Vec2(0.45f,0.14f));
        polygon7.add(new Vec2(0.46f,-0.7f));
        polygon7.add(new Vec2(-0.02f,-1.13f));
        polygon7.add(new Vec2(-0.59f,-1.16f));
        polygon7 .add(new Vec2(-1.06f,-0.76f));
        List<Vec2> polygon8  = new ArrayList<>();
        polygon8 .add(new Vec2(-0.3f,-1.14f));
        polygon8.add(new Vec2(-1.05f,-0.35f));
        polygon8 .add(new Vec2(-0.92f,0.21f));
        polygon8 .add(new Vec2(-0.9f,0.75f));
        polygon8 .add(new Vec2(0.35f,1.12f));
        polygon8.add(new Vec2(1.06f,0.36f));
        polygon8 .add(new Vec2(0.89f,-0.41f));
        polygon8.add(new Vec2(0.85f,-0.78f));
        List<Vec2> polygon9  = new ArrayList<>();
        polygon9 .add(new Vec2(-0.71f,1.54f));
        polygon9 .add(new Vec2(-1.16f,0.56f));
        polygon9 .add(new Vec2(-1.27f,-0.6f));
        polygon9 .add(new Vec2(-0.7f,-1.48f));
        polygon9.add(new Vec2(0.38f,-1.5f));
        polygon9 .add(new Vec2(1.04f,-0.86f));
        polygon9 .add(new Vec2(0.96f,0.585f));
        polygon9.add(new Vec2(0.37f,1.55f));

        collisionBeans.add(new CollisionBean(CollisionBean.BodyType.POLYGON, polygon1.toArray(new Vec2[0]), R.drawable.wdb_gravity_icon_1));
        collisionBeans.add(new CollisionBean(CollisionBean.BodyType.POLYGON, polygon2.toArray(new Vec2[0]), R.drawable.wdb_gravity_icon_2));
        // Beans 3, 8 and 9 use longer constructors with extra numeric arguments (1 and 0, 0.5f,
        // and 0.5f and 0). Their meaning is defined by CollisionBean.
        collisionBeans.add(new CollisionBean(CollisionBean.BodyType.POLYGON, polygon3.toArray(new Vec2[0]), R.drawable.wdb_gravity_icon_3,1,0));
        collisionBeans.add(new CollisionBean(CollisionBean.BodyType.POLYGON, polygon4.toArray(new Vec2[0]), R.drawable.wdb_gravity_icon_4));
        collisionBeans.add(new CollisionBean(CollisionBean.BodyType.POLYGON, polygon5.toArray(new Vec2[0]), R.drawable.wdb_gravity_icon_5));
        collisionBeans.add(new CollisionBean(CollisionBean.BodyType.POLYGON, polygon7.toArray(new Vec2[0]), R.drawable.wdb_gravity_icon_7));
        collisionBeans.add(new CollisionBean(CollisionBean.BodyType.POLYGON, polygon8.toArray(new Vec2[0]), R.drawable.wdb_gravity_icon_8,0.5f));
        collisionBeans.add(new CollisionBean(CollisionBean.BodyType.POLYGON, polygon9.toArray(new Vec2[0]), R.drawable.wdb_gravity_icon_9,0.5f,0));

        ACConfig.getInstance().setCollisionBeanList(collisionBeans);

        // Web jumps first try Nav with loopback disallowed. Nav runs for every URL, and a feedback
        // H5 URL returns true even if Nav declined it; any other URL returns Nav's own result.
        ACConfig.getInstance().setWebJumpProcessor(new ACWebJumpProcessor()
        {
            @Override
            public boolean shouldOverrideUrlLoading(Context context, String url)
            {
                Nav nav = Nav.from(context).disallowLoopback();
                boolean isNav = nav.toUri(url);
                return FeedbackH5Processor.isFeedbackH5(url) ? true : isNav;
            }
        });
    }

    /**
     * 更新用户信息
     */
    private void updateUserInfo()
    {
        // On success the response is serialized back to JSON with fastjson and passed to its own
        // postResolve, and then the full user info is fetched. The error callback does nothing.
        WdLogin.getInstance().getUserBasicInfo(new WdLogin.UserBasicInfoCallback()
        {
            @Override
            public void onUserInfoLoaded(ACUserInfoResponse basicUserInfoResponse)
            {
                basicUserInfoResponse.postResolve(JSON.toJSONString(basicUserInfoResponse));
                WdLogin.getInstance().fetchUserInfo();
            }

            @Override
            public void onUserInfoError(ACException exception)
            {

            }
        });
    }

    /**
     * 初始化日志
     */
    private void initLog()
    {
        // Logging is enabled exactly when BPluginDebugUtil reports a debug build.
        if (BPluginDebugUtil.isDebug())
        {
            LoggerConfig.setEnable(true);
        }
        else
        {
            LoggerConfig.setEnable(false);
        }
    }

    /**
     * bugly跟踪用户
     *
     * @param context
     */
    private void addBuglyExtraInfo(final Context context)
    {
        // The CUID arrives through a callback and becomes Bugly's user id, device id and cuid
        // entry.
        WDUT.getCUID(new AccessCUIDCallback()
        {
            @Override
            public void onReceive(String cuid)
            {
                CrashReport.setUserId(context, cuid);
                CrashReport.setDeviceId(context, cuid);
                CrashReport.putUserData(context, "cuid", cuid);
            }
        });

        // Tinker data is attached only when Tinker is installed and a patch is loaded.
        // patch_version is added only when a load result is present.
        if (Tinker.isTinkerInstalled())
        {
            Tinker tinker = Tinker.with(context);
            boolean isTinkerLoaded = tinker.isTinkerLoaded();
            if (isTinkerLoaded)
            {
                CrashReport.putUserData(context, "patch_load", isTinkerLoaded + "");
                TinkerLoadResult tinkerLoadResult = tinker.getTinkerLoadResultIfPresent();
                if (tinkerLoadResult != null)
                {
                    CrashReport.putUserData(context, "patch_version", tinkerLoadResult.currentVersion);
                }
            }
        }

        // flutter引擎版本
        try
        {
            // Catches Throwable, so even an Error while reading the engine revision leaves startup
            // running without this entry.
            CrashReport.putUserData(context, "flutter_revision", WDBFlutter.getFlutterEngineRevision());
        }
        catch (Throwable t)
        {
        }
    }

    private void initIM(Application application)
    {
        IMAdapter4Jalnelix.initIM(application);
        // IM login is triggered at startup only for a user who is already logged in.
        if (AuthorityManager.isLogin(application))
        {
            AppAuthManager.imLogin(true);
        }
    }

    private void initTalk(Application application)
    {
        TalkInitializer.INSTANCE.init(application);
    }

    private void initImageCore(Application application)
    {
        // The image client starts with formats that AppUtil derives from null input. The
        // imageConfig listener in initAppConfig later replaces both flags from config values.
        WdImageConfig configuration = WdImageConfig.newBuilder()
                .setBizName("wdbuyer")
                .setDebug(BPluginDebugUtil.isDebug())
                .setImgFormat(AppUtil.getImageCenterIsWebP(null))
                .setUrlFormat(AppUtil.getImageCenterUrlFormat(null))
                .setFormatConverter(new FormatConverter()
                {
                    // Acts only on network URIs from one fixed CDN host. A GIF source is mapped to
                    // WEBP; every other case, including non-GIF formats on that host, returns
                    // null.
                    @Override
                    public WdImageUrl.Format convert(Uri uri)
                    {
                        if (!UriUtil.isNetworkUri(uri))
                        {
                            return null;
                        }
                        if (!uri.getHost().equals("v.cdn.example"))
                        {
                            return null;
                        }
                        WdImageUrl.Format format = WdImageUrl.from(uri).getSourceFormat();
                        if (format != null && format.equals(WdImageUrl.Format.GIF))
                        {
                            return WdImageUrl.Format.WEBP;
                        }
                        return null;
                    }
                })
                .build();
        WdImage.getInstance().initialize(application, configuration);
        Log.w("package", application.getPackageName());

    }

    /**
     * init 交易
     *
     * @param context
     */
    private void initTradeSdk(Context context)
    {
        // The transaction SDK is initialized under the name wdb.
        WdTransaction.getInstance()
               .initialize(context, "wdb");

    }

    private void initNavCompact(Application application)
    {
        // NavCompat checks login through AuthorityManager and sends the user to login through
        // AppUtil.goLogin on the target activity.
        NavCompat.init(application, new LoginChecker()
        {
            @Override
            public boolean isLogin(Activity activity)
            {
                return AuthorityManager.isLogin(activity);
            }

            @Override
            public void goLogin(Activity targetActivity)
            {
                AppUtil.goLogin(targetActivity);
            }
        });
    }

    public void initMediaCreateSDK(Context context)
    {
        MediaConfigurator.init(context);
    }


    // 注册前后生命周期监听
    private void registerAppStatus(Application application)
    {
        // A second app-status listener, registered in the external stage. Warm returns rerun the
        // WX callback handling and the push-status trace. The live floating window is hidden when
        // the app goes to the background and restored when it returns.
        Installer.getInstance().registerAppStatusListener(new AppStatusMonitor.AppStatusListener()
        {
            @Override
            public void onBackgroundToForeground(Activity activity, boolean isColdStart)
            {
                if (!isColdStart)
                {
                    Log.e("WDInit", "handleWXCallBack onBackgroundToForeground");
                    WXEnvJumpManager.setIsBackToFrontColdStart(false);
                    WXEnvJumpManager.handleWXCallBack(activity, false);
                    AppUtil.tracePushStatus();
                }
                // 回到前台时恢复直播悬浮窗
                if (!LiveFloatUtil.getInstance().isShowing() && liveFloatPending)
                {
                    // Restores the window only when it was showing at the last background and is
                    // not showing now, then clears the flag. Example: showing, background sets
                    // pending and dismisses, foreground shows it again and clears pending.
                    LiveFloatUtil.getInstance().showFloatingWindow(application.getApplicationContext());
                    liveFloatPending = false;
                }
            }

            @Override
            public void onForegroundToBackground(Activity activity)
            {
                // 前后台切换时，控制直播悬浮窗显示隐藏
                if (LiveFloatUtil.getInstance().isShowing())
                {
                    // Records that the window was showing so the next foreground can restore it. A
                    // hidden window resets the flag to false.
                    liveFloatPending = true;
                    LiveFloatUtil.getInstance().dismiss();
                }
                else
                {
                    liveFloatPending = false;
                }
                try
                {
                    // Going to the background also notifies SDKTaskManager and syncs the search
                    // cache. A failure in either is printed and does not stop the method-stack
                    // upload below.
                    SDKTaskManager.getInstance().onAppBackground();

                    //同步搜索缓存
                    SearchCacheManager.getInstance().syncData();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                // Method timings are uploaded only when MethodStackManager has entries.
                // getMethodInfos(10) is traced one event per method in a task posted through
                // TalkUtils, then the stack is cleared so each batch is sent once.
                if (!MethodStackManager.INSTANCE.isEmpty())
                {
                    TalkUtils.postTaskSafely(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                StartUpLogger.INSTANCE.debug("------------MethodStackManager trackEvent start-------------");
                                List<MethodInfo> methodInfos = MethodStackManager.INSTANCE.getMethodInfos(10);
                                for (MethodInfo methodInfo : methodInfos)
                                {
                                    trackMethod(methodInfo);
                                }
                                StartUpLogger.INSTANCE.debug("------------MethodStackManager trackEvent end-------------" + methodInfos.size());
                                MethodStackManager.INSTANCE.clear();
                            }
                            catch (Exception e)
                            {

                            }
                        }
                    });
                }
                // HbWtUtil.syncHotStart runs on every move to the background, after the upload
                // task is posted.
                HbWtUtil.syncHotStart();
            }
        });
    }

    /**
     * Builds one event with id 3126 on page Launch: arg1 is class.method, arg2 the cost time and
     * arg3 the start time. The extra JSON carries desc, plus parentMethod when a parent exists.
     */
    private void trackMethod(MethodInfo methodInfo)
    {
        try
        {
            org.json.JSONObject extra = new org.json.JSONObject();
            extra.put("desc", methodInfo.getDesc());
            if (methodInfo.getParent() != null)
            {
                extra.put("parentMethod", methodInfo.getParent().getClassName() + "." + methodInfo.getParent().getMethodName());
            }
            WDUT.trackEvent(UTEventInfo.newBuilder()
                    .setEventId(3126)
                    .setPage("Launch")
                    .setArgs(extra)
                    .setArg1(methodInfo.getClassName() + "." + methodInfo.getMethodName())
                    .setArg2(methodInfo.getCostTime() + "")
                    .setArg3(methodInfo.getStartTime() + "")
                    .build());
        }
        catch (Exception e)
        {

        }
    }

    /**
     * JPEG and PNG share one option set: images are bounded to 1200 by 1200 at quality 75.
     */
    private void initImgCompress(Application application)
    {
        CompressUTUploadHelper.setup(application);
        JpegCompressOptions options = new JpegCompressOptions.Builder()
                .maxImageSize(1200, 1200)
                .quality(75)
                .build();
        VDImageCompress.get(application)
                .setDefaultCompressOptions(ImageFormat.PNG, options)
                .setDefaultCompressOptions(ImageFormat.JPEG, options);
    }

    /**
     * The crash callback is registered before WDBFlutter.init runs.
     */
    private void initFlutter(Application application)
    {
        WDBCrash.setFlutterCrashCallback(new WDBCrash.IFlutterCrashCallback()
        {
            @Override
            public void onFlutterCrashed(boolean isNativeEx, String reason, String stackTrace, String flutterBuild, String flutterVersion)
            {

                // Nothing happens when isNativeEx is false.
                if (isNativeEx)
                {
                    // Every native crash is reported to WDBFlutter and starts the repair service
                    // with the stack trace before the .so checks.
                    WDBFlutter.onNativeCrash(stackTrace, flutterBuild, flutterVersion);

                    FlutterRepairHelper.startRepairService(stackTrace);
                    try
                    {
                        // libflutter.so in the stack with FlutterLoader in the reason marks
                        // libflutter.so for forced re-unzip. Otherwise, libapp.so in the stack
                        // while the current page is splash marks libapp.so. Each case first
                        // commits event 9004, and a libapp.so crash on another page marks nothing.
                        if (stackTrace.contains("libflutter.so") && reason.contains("FlutterLoader"))
                        {
                            WDUT.commitEvent(new TraceInfo.TraceBuilder()
                                    .setArg1("libflutter.so loader native error")
                                    .setEventId(9004));
                            // 标记重新解压 libflutter.so
                            BundleFileUtil.markForceUnzipSo("libflutter.so", "com.jalnelix.android.wdb.brirozo", true);
                        }
                        else if (stackTrace.contains("libapp.so") && "splash".equals(WDUT.getCurrentPage()))
                        {
                            WDUT.commitEvent(new TraceInfo.TraceBuilder()
                                    .setArg1("libapp.so loader native error")
                                    .setEventId(9004));
                            // 标记重新解压 libapp.so
                            BundleFileUtil.markForceUnzipSo("libapp.so", "com.jalnelix.android.wdb.brirozo", true);
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        });
        WDBFlutter.init(application);
    }

    /**
     * Reads StartUpModel synchronously and registers the change listener before the null check, so
     * a later push still applies when no model is stored yet. The CUID is read once here and
     * reused by every later sync. Any exception is posted to Bugly as a caught exception.
     */
    public void startUpSync(Context context)
    {
        try
        {
            StartUpModel model = ConfigCenter.getInstance().getConfigSync(context, startUpModelKey, StartUpModel.class);

            final String cuid = WDUT.getCUIDSync();

            ConfigCenter.getInstance().addConfigChangedListener(context, startUpModelKey, new ConfigCenter.OnConfigChangedListener()
            {
                @Override
                public void configChanged(String key, Object value)
                {
                    StartUpLogger.INSTANCE.debug("configChanged==>key：" + key + "  value：" + value);
                    // Only string values are parsed. The parsed model and the CUID from startup go
                    // through the same syncStartUpModel path.
                    if (startUpModelKey.equals(key) && (value instanceof String))
                    {
                        StartUpModel model = JSON.parseObject((String) value, StartUpModel.class);
                        syncStartUpModel(context, model, cuid);
                        StartUpLogger.INSTANCE.debug("configChanged==>" + model.toString());
                    }
                }
            });

            if (model == null)
            {
                return;
            }
            StartUpLogger.INSTANCE.debug("syncModel==>" + model.toString());
            syncStartUpModel(context, model, cuid);
        }
        catch (Exception e)
        {
            CrashReport.postCatchedException(e);
        }
    }

    /**
     * appVersion is the app version with the UT patch version appended directly, with no
     * separator. For example, 5.8.0 with patch p1 gives 5.8.0p1, and an absent patch gives 5.8.0.
     */
    private void syncStartUpModel(Context context, StartUpModel model, String cuid)
    {
        //1.1 获取AppVersion信息
        final String patchVersion;
        UTInfo utInfo = WDUT.getUTInfo();
        if (utInfo != null)
        {
            if (!TextUtils.isEmpty(utInfo.patchVersion))
            {
                patchVersion = utInfo.patchVersion;
            }
            else
            {
                patchVersion = "";
            }
        }
        else
        {
            patchVersion = "";
        }
        String baseAppVersion = AppUtils.getAppVersion(context);
        String appVersion = TextUtils.isEmpty(patchVersion) ? baseAppVersion : baseAppVersion + patchVersion;
        Log.d("start-up", "syncModel:" + model + "  patchVersion:" + patchVersion + "  appVersion:" + baseAppVersion);
        StartUpConfig.INSTANCE.syncModel(context, model, cuid, appVersion);
    }
}
