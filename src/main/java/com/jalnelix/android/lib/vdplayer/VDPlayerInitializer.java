/*
 * Bootstraps the video player SDK: it sets the default view config and installs a preload service
 * on a background thread. It also hooks every navigation so the intent is recorded for statistics
 * and used to start a preload, subscribes to two config-center keys, and tracks the foreground
 * activity through lifecycle callbacks. Static fields carry state between these paths:
 * sNeedPreload is written by updateConfig and read by the navigation hook, and
 * activityWeakReference is written by the lifecycle callbacks and read by staticsPreIntentInfo.
 * init has to run before navigation for preloading to happen, and unInit removes the navigation
 * hook and both config listeners.
 */
package com.jalnelix.android.lib.vdplayer;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.fenvolin.Globals;
import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.executor.VExecutorManager;
import com.jalnelix.android.lib.vdplayer.utils.CloudConfig;
import com.jalnelix.android.lib.vdplayer.utils.CommonUtils;
import com.jalnelix.android.lib.vdplayer.utils.DebugConfig;
import com.jalnelix.android.lib.vdplayer.view.VDVideoView;
import com.qualator.configcenter.ConfigCenter;
import com.qualator.configcenter.OnValueLoadedListener;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频播放器sdk初始化
 */
public class VDPlayerInitializer {
    /**
     * Most recent activity that was created or resumed, held weakly so the activity itself is not
     * kept alive. When a navigation starts, staticsPreIntentInfo reads its intent as the page
     * being left.
     */
    public static WeakReference<Activity> activityWeakReference;
    private static final String TAG = "VDPlayerInitializer";
    /**
     * Kept so unInit can unregister the same instance that was passed to Nav.
     */
    private static Nav.NavPreprocessor sNavPreprocessor;
    /**
     * 是否打开预加载
     * 配置中心的
     */
    static boolean sNeedPreload = true;
    /**
     * Listener for CONFIG_PLAYER_SDK changes, kept so unInit can remove it.
     */
    private static ConfigCenter.OnConfigChangedListener sConfigListener;
    /**
     * Holds the listener registered for the CONFIG_PLAYER_QUIC key, kept so unInit can remove it.
     */
    private static ConfigCenter.OnConfigChangedListener sPreLoadSizeConfig;
    /**
     * 云配，关闭预加载总开关
     */
    private static final String CONFIG_CLOSE_PRELOAD = "player_close_preload";
    /**
     * 云端配置的预加载缓存大小
     */
    private static final String CONFIG_CACHE_SIZE = "player_preload_cache_size";
    /**
     * 云端配置的空闲预加载缓存大小
     */
    private static final String CONFIG_IDLE_CACHE_SIZE = "player_preload_idle_cache_size";

    /**
     * Keys read inside the CONFIG_PLAYER_QUIC JSON by updateQuicConfig; each defaults to true when
     * it is absent.
     */
    private static final String CONFIG_HTTP_CRONET_ENABLE = "quicEnable";
    private static final String CONFIG_REPLACE_QUIC_URL = "replaceHostEnable";
    /**
     * Config-center keys subscribed in listenConfig. The SDK key's JSON string goes to
     * updateConfig and the QUIC key's goes to updateQuicConfig.
     */
    private static final String CONFIG_PLAYER_SDK = "playerSDKConfig";
    private static final String CONFIG_PLAYER_QUIC = "PlayerQuicConfig";

    /**
     * 异步释放播放器
     */
    private static final String CONFIG_RELEASE_ASYNC = "player_release_async";

    /**
     * 需要进行预引擎加载的页面，json 数组格式保存
     */
    private static final String CONFIG_PRELOAD_MEDIA_PAGE = "preload_media_player_pages";

    /**
     * 业务 boolean 配置
     */
    private static final String CONFIG_FOR_BUSINESS_BOOLEAN = "player_config_business_boolean";
    /**
     * 业务 int 型配置
     */
    private static final String CONFIG_FOR_BUSINESS_INT = "player_config_business_int";
    //用户当前所在的页面
    public static String curPage;
    public static void init(VDVideoView.Config config) {
        Log.i(TAG, " init start ");
        VDVideoView.Config.setDefault(config);
        // The preload implementation is loaded by class name, so it works only when that class is
        // on the classpath. If it is missing or cannot be instantiated, the exception is just
        // printed and no service is set here. Because this runs on another thread, the navigation
        // hook registered below can fire before it finishes.
        VExecutorManager.INSTANCE.newThread().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    Class playerClass = Class.forName("com.jalnelix.android.lib.vdplayer.exo.ExoPreload");
                    PreloadService iPreload = (PreloadService)playerClass.newInstance();
                    PreloadManager.getInstance().setPreloadService(iPreload);
                    // Must come after setPreloadService, since the media preload object is taken
                    // from the manager that was just given its service.
                    MediaPlayerPreloadImpl.getInstance().setMediaPreload(PreloadManager.getInstance().getMediaPreload());
                    Log.i(TAG, " new IPrelaod instance: " + iPreload);
                } catch (ClassNotFoundException e1) {
                    e1.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                }
            }
        });
        // The assignment inside the call keeps the registered instance for unInit.
        Nav.registerPreprocessor(sNavPreprocessor = new Nav.NavPreprocessor() {
            @Override
            public boolean beforeNavTo(Intent intent) {
                if (DebugConfig.isDebug()) {
                    Log.i(TAG, " nav to intent: " + intent);
                }
                if (DebugConfig.needOpenStack()) {
                    new Exception().printStackTrace();
                }
                // Statistics are cleared before the new intent is recorded, so each navigation
                // starts from empty data. Preloading needs both the cloud switch and the debug
                // switch to allow it, and the previously preloaded media player is released first.
                // Any exception is swallowed so navigation is never blocked.
                try {
                    Statistic.clear();
                    statistic(intent);
                    if (sNeedPreload && !DebugConfig.debugClosePreloadData()) {
                        PreloadManager.getInstance().clearPreloadMediaPlayer();
                        PreloadManager.getInstance()
                                .preloadWithIntent(intent, Globals.getApplication().getApplicationContext());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returning true lets the navigation go ahead whatever happened above.
                return true;
            }
        });
        listenConfig();
        listenLifeCycle();
    }

    /**
     * 适配当前网络环境选择对应的视频 url
     * @param intent 原始intent 其中f20Url为预加载使用的url，videoUrl为正常使用的url
     */
    private static boolean videoUrlAdapter(Intent intent) {
        // Replaces the videoUrl query parameter of the intent's data URI with f20Url. It returns
        // true only when the URI was actually rewritten.
        if (intent == null) {
            return false;
        }
        String f20Url;
        //先从intent的extra中拿f20Url的值，没有再从intent的 data 中查找
        f20Url = intent.getStringExtra("f20Url");
        // The isOpaque check is needed because Uri.getQueryParameter throws
        // UnsupportedOperationException on opaque URIs such as mailto:x.
        if ((TextUtils.isEmpty(f20Url)) && (intent.getData() != null) && !intent.getData().isOpaque()) {
            f20Url = intent.getData().getQueryParameter("f20Url");
        }
        //如果不是移动网络且上一个页面的 bufferCount <= 2，则使用原始的视频链接
        boolean isSpace = CommonUtils.isMobileNetwork() || Statistic.getLastBufferCount() > 2;
        //没有获取到f20Url，也不进行替换
        if (!isSpace || (TextUtils.isEmpty(f20Url))) {
            return false;
        }
        // Only the data URI is rewritten, so an f20Url found in the extras with no data URI still
        // returns false.
        if (!TextUtils.isEmpty(f20Url) && intent.getData() != null) {
            Uri.Builder builder;
            Set<String> queryparams = intent.getData().getQueryParameterNames();
            builder = intent.getData().buildUpon();
            //清空之前的参数，否则参数会重复
            builder.clearQuery();

            // Parameters are re-added in getQueryParameterNames order. A repeated key keeps only
            // its first value, since getQueryParameter returns the first match. For example,
            // ?videoUrl=a&id=1 with f20Url=b becomes ?videoUrl=b&id=1.
            for (String queryKey : queryparams) {
                //videoUrl 替换为 f20Url，其余参数原样保留
                if ("videoUrl".equals(queryKey)) {
                    builder.appendQueryParameter(queryKey, f20Url);
                } else {
                    builder.appendQueryParameter(queryKey, intent.getData().getQueryParameter(queryKey));
                }
            }
            intent.setData(builder.build());
            DebugConfig.LogI(TAG, " current new uri: " + builder);
            return true;
        }
        return false;
    }

    private static void listenLifeCycle() {
        // Callbacks can only be registered on an Application. If the context is something else,
        // nothing is tracked, activityWeakReference stays null, and staticsPreIntentInfo does
        // nothing.
        if (Globals.getApplication().getApplicationContext() instanceof Application) {
            ((Application)Globals.getApplication().getApplicationContext()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override public void onActivityCreated(Activity activity, Bundle bundle) {
                    //页面启动之后 设置 currentPage
                    if (activity != null) {
                        // Simple class name without the package, e.g. MainActivity.
                        curPage = activity.getClass().getSimpleName();
                        Log.i(TAG," current page: " + curPage);
                        activityWeakReference = new WeakReference<Activity>(activity);
                    }
                }

                @Override public void onActivityStarted(Activity activity) {
                }

                @Override public void onActivityResumed(Activity activity) {
                    // Refreshing on resume makes a back-navigated activity current again, even
                    // though it was not re-created.
                    activityWeakReference = new WeakReference<Activity>(activity);
                }

                @Override public void onActivityPaused(Activity activity) {
                }

                @Override public void onActivityStopped(Activity activity) {
                }

                @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override public void onActivityDestroyed(Activity activity) {
                }
            });
        }
    }

    /**
     * 监听配置中心配置更新
     */
    private static void listenConfig() {
        // Fetches the current value once at startup. Empty values are ignored, so the existing
        // settings stay.
        ConfigCenter.getInstance()
                .getConfig(Globals.getApplication().getApplicationContext(), CONFIG_PLAYER_SDK, String.class,
                        new OnValueLoadedListener<String>() {
                            @Override
                            public void onValueLoaded(String value) {
                                if (DebugConfig.isDebug()) {
                                    Log.i(TAG, " get config value: " + value);
                                }
                                if (!TextUtils.isEmpty(value)) {
                                    updateConfig(value);
                                }
                            }
                        });
        // Later changes arrive here. Only String values for the SDK key are applied.
        ConfigCenter.getInstance()
                .addConfigChangedListener(Globals.getApplication().getApplicationContext(), CONFIG_PLAYER_SDK,
                        sConfigListener = new ConfigCenter.OnConfigChangedListener() {
                            @Override
                            public void configChanged(String key, Object value) {
                                if (DebugConfig.isDebug()) {
                                    Log.i(TAG, " cloud config update key: " + key + " value: " + value);
                                }
                                if (CONFIG_PLAYER_SDK.equals(key) && (value instanceof String)) {
                                    updateConfig((String)value);
                                }
                            }
                        });

        // Same fetch-then-listen pattern for the QUIC key.
        ConfigCenter.getInstance()
                .getConfig(Globals.getApplication().getApplicationContext(), CONFIG_PLAYER_QUIC, String.class,
                        new OnValueLoadedListener<String>() {
                            @Override
                            public void onValueLoaded(String value) {
                                if (!TextUtils.isEmpty(value)) {
                                    updateQuicConfig(value);
                                }
                            }
                        });
        ConfigCenter.getInstance()
                .addConfigChangedListener(Globals.getApplication().getApplicationContext(), CONFIG_PLAYER_QUIC,
                        sPreLoadSizeConfig = new ConfigCenter.OnConfigChangedListener() {
                            @Override
                            public void configChanged(String key, Object value) {
                                if (CONFIG_PLAYER_QUIC.equals(key) && (value instanceof String)) {
                                    updateQuicConfig((String)value);
                                }
                            }
                        });
    }

    /**
     * Each call re-reads every field, so a key missing from a new value falls back to its default.
     * Preload turns back on, async release turns off, the page list is emptied and
     * player_play_buffed_ms returns to 1500. Cache sizes change only when the new value is
     * positive.
     */
    private static void updateConfig(String value) {
        try {
            JSONObject jsonObject = new JSONObject(value);
            //是否关闭预请求页面
            boolean closePreload = jsonObject.optBoolean(CONFIG_CLOSE_PRELOAD);
            // A missing key reads as false, so preload is on unless the config explicitly closes
            // it.
            if (closePreload) {
                sNeedPreload = false;
            } else {
                sNeedPreload = true;
            }
            int cacheSize = jsonObject.optInt(CONFIG_CACHE_SIZE);
            Log.i(TAG, " cloud config cache: " + cacheSize);
            if (cacheSize > 0) {
                // The configured value is multiplied by 1024, e.g. 512 becomes 524288. A value of
                // zero or a missing key keeps the current size.
                PreloadManager.getInstance().setPreloadSize(cacheSize * 1024);
            }
            int idleCacheSize = jsonObject.optInt(CONFIG_IDLE_CACHE_SIZE);
            Log.i(TAG, " cloud config idle cache: " + idleCacheSize);
            if (idleCacheSize > 0) {
                PreloadManager.getInstance().setIdlePreloadSize(idleCacheSize * 1024);
            }

            //视频是否使用defaultControl
            boolean isUseDefaultControl = jsonObject.optBoolean("player_use_default_control",false);
            CloudConfig.getInstance().putConfig("player_use_default_control",isUseDefaultControl);

            //MediaPLayer 复用时播放前的 buffer 参数
            int playBuffedMs = jsonObject.optInt("player_play_buffed_ms",1500);
            // The default of 1500 is stored when the key is absent.
            CloudConfig.getInstance().putConfig(" player_play_buffed_ms",playBuffedMs);

            //异步释放
            boolean releaseAsync = jsonObject.optBoolean(CONFIG_RELEASE_ASYNC);
            CloudConfig.getInstance().setReleaseAsync(releaseAsync);

            JSONArray preloadMediaPlayerArray = jsonObject.optJSONArray(CONFIG_PRELOAD_MEDIA_PAGE);
            Log.i(TAG, " json array: " + preloadMediaPlayerArray);
            // Clearing before refilling drops pages that were removed from the config. Empty or
            // missing entries are skipped.
            CloudConfig.getInstance().getPreloadPlayerPages().clear();
            if (preloadMediaPlayerArray != null) {
                int size = preloadMediaPlayerArray.length();
                String pageName;
                for (int i = 0; i < size; i++) {
                    pageName = preloadMediaPlayerArray.optString(i);
                    if (!TextUtils.isEmpty(pageName)) {
                        CloudConfig.getInstance().getPreloadPlayerPages().add(pageName);
                    }
                }
            }

            //为不同业务配置配置中心的开关
            JSONObject boolObj = jsonObject.optJSONObject(CONFIG_FOR_BUSINESS_BOOLEAN);
            Log.i(TAG, " config for business json boolean: " + boolObj);
            if (boolObj != null) {
                Iterator<String> it = boolObj.keys();
                Log.i(TAG, " iterator: " + it + " next: " + it.hasNext());
                while (it.hasNext()) {
                    String xKey = it.next();
                    Boolean xValue = boolObj.optBoolean(xKey);
                    Log.i(TAG, "key: " + xKey + " opt boolean: " + xValue);
                    if (xValue != null) {
                        CloudConfig.getInstance().putConfig(xKey, xValue);
                    }
                }
            }
            // Every key is copied as an int. optInt turns numeric strings and doubles into ints
            // (3.7 becomes 3) and anything else into 0.
            JSONObject intObj = jsonObject.optJSONObject(CONFIG_FOR_BUSINESS_INT);
            Log.i(TAG, " config for business json int: " + intObj);
            if (intObj != null) {
                Iterator<String> it = intObj.keys();
                while (it.hasNext()) {
                    String xKey = it.next();
                    Integer xValue = intObj.optInt(xKey);
                    Log.i(TAG, " opt key: " + xKey + " opt int: " + xValue);
                    if (xValue != null) {
                        CloudConfig.getInstance().putConfig(xKey, xValue);
                    }
                }
            }
        } catch (JSONException e) {
            // Only the JSONObject constructor here throws JSONException, because the opt getters
            // return defaults instead. Malformed JSON therefore changes no setting at all.
            e.printStackTrace();
        }
    }

    /**
     * A missing key enables both host replacement and Cronet, while JSON that cannot be parsed
     * leaves both settings unchanged.
     */
    private static void updateQuicConfig(String value) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(value);
            //是否替换 quic 域名
            boolean enableReplaceHost = jsonObject.optBoolean(CONFIG_REPLACE_QUIC_URL, true);
            CloudConfig.getInstance().setReplaceQuicUrlEnable(enableReplaceHost);
            boolean enableCronet = jsonObject.optBoolean(CONFIG_HTTP_CRONET_ENABLE, true);
            CloudConfig.getInstance().setHttpCronetEnable(enableCronet);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The null checks let this run safely before init, when nothing has been registered yet.
     */
    public static void unInit() {
        if (sNavPreprocessor != null) {
            Nav.unregisterPreprocessor(sNavPreprocessor);
        }
        if (sConfigListener != null) {
            ConfigCenter.getInstance().removeConfigChangedListener(Globals.getApplication().getApplicationContext(),
                    sConfigListener);
        }
        if (sPreLoadSizeConfig != null) {
            ConfigCenter.getInstance().removeConfigChangedListener(Globals.getApplication().getApplicationContext(),
                    sPreLoadSizeConfig);
        }
    }

    /**
     * Tags the target video, or "default_url" when no videoUrl is present, with the click time.
     * Each value is looked up in the extras first and then in the data URI's query.
     */
    private static void statistic(Intent intent) {
        if (intent != null) {
            String clickTimeStr;
            clickTimeStr = intent.getStringExtra("clickTime");
            if (TextUtils.isEmpty(clickTimeStr) && intent.getData() != null && !intent.getData().isOpaque()) {
                clickTimeStr = intent.getData().getQueryParameter("clickTime");
            }
            String videoUrlStr;
            videoUrlStr = intent.getStringExtra("videoUrl");
            // Runs while activityWeakReference still points at the page being left, since the
            // target activity has not been created yet.
            staticsPreIntentInfo();
            if (TextUtils.isEmpty(videoUrlStr) && intent.getData() != null && !intent.getData().isOpaque()) {
                videoUrlStr = intent.getData().getQueryParameter("videoUrl");
            }
            if (!TextUtils.isEmpty(clickTimeStr)) {
                try {
                    // The click time is compared with SystemClock.elapsedRealtime, so it must be
                    // in that clock's milliseconds. A non-numeric value throws
                    // NumberFormatException, which is caught, and nothing is recorded.
                    long clickTime = Long.parseLong(clickTimeStr);
                    if (!TextUtils.isEmpty(videoUrlStr)) {
                        //给 videoUrl 打上 clickTime 标签，表示点击到预加载开始的时间
                        Statistic.put(videoUrlStr, "clickTime", clickTime);
                    } else {
                        Statistic.put("default_url", "clickTime", clickTime);
                    }
                    if (DebugConfig.isDebug()) {
                        Log.i(TAG, " preloadWithIntent click to preload consume time: " + ((SystemClock.elapsedRealtime() - clickTime)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                //没有传递点击时间默认打点
                Log.i(TAG, " put default click time");
                // Without a passed click time, the current time is used, so the measured delay
                // starts at this hook instead of at the tap.
                if (TextUtils.isEmpty(videoUrlStr)) {
                    Statistic.put("default_url", "clickTime", SystemClock.elapsedRealtime());
                } else {
                    //给 videoUrl 打上 clickTime 标签，表示点击到预加载开始的时间
                    Statistic.put(videoUrlStr, "clickTime", SystemClock.elapsedRealtime());
                }
            }
        }
    }

    /**
     * Serializes the current activity's intent parameters into Statistic.prePageIntentInfo as a
     * JSON string.
     */
    private static void staticsPreIntentInfo() {
        //收集前一个页面的 intent 信息
        if (VDPlayerInitializer.activityWeakReference != null && VDPlayerInitializer.activityWeakReference.get() != null) {
            if (DebugConfig.isDebug()) {
                Log.i(TAG, " current activity: " + VDPlayerInitializer.activityWeakReference.get());
            }
            Intent preIntent = VDPlayerInitializer.activityWeakReference.get().getIntent();
            // Non-empty extras take precedence; the data URI's query is used only when there are
            // no extras.
            boolean fromExtra = (preIntent.getExtras() != null) && (preIntent.getExtras().keySet()!=null) && (preIntent.getExtras().keySet().size() > 0);
            JSONObject jsonObject = new JSONObject();
            Set<String> kSet = null;
            if (fromExtra) {
                kSet = preIntent.getExtras().keySet();
            } else if (preIntent.getData() != null && !preIntent.getData().isOpaque()) {
                kSet = preIntent.getData().getQueryParameterNames();
            }
            if (kSet != null && kSet.size() > 0) {
                for (String key : kSet) {
                    // Extras keep their value types, while query values are strings. A null extra
                    // value leaves its key out, because JSONObject.put removes a key when given
                    // null.
                    Object value = fromExtra ? preIntent.getExtras().get(key) : preIntent.getData().getQueryParameter(key);
                    try {
                        jsonObject.put(key,value);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Stores "{}" when neither the extras nor the query yielded any keys.
            Statistic.prePageIntentInfo = jsonObject.toString();
            if (DebugConfig.isDebug()) {
                Log.i(TAG, " preload intent info: " + Statistic.prePageIntentInfo + " from extra: " + fromExtra);
            }
        }
    }
}
