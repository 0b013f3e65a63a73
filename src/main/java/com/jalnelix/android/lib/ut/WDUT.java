/*
 * Static facade for the tracking library that forwards tracking, page, user, push, crash, exposure
 * and configuration calls to one UTApi instance, taken from UTApiFactory when the class loads.
 * init must run first. It copies the configuration, or the default one when none is given, into
 * static fields that the getters read, hands that configuration to the API, and only then sets
 * bInit, which the format methods check before they delegate. Most forwarding methods are
 * synchronized on the class, so calls from different threads reach the API one at a time. Page
 * helpers write to the UTPageManager singleton keyed by the page object's toString(). Report
 * callbacks are held in a list here, while commit callbacks go to CommitEventDispatcher.
 */
package com.jalnelix.android.lib.ut;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.jalnelix.android.lib.sugar.api.trace.MethodTracer;
import com.jalnelix.android.lib.ut.api.UTApi;
import com.jalnelix.android.lib.ut.api.UTApiFactory;
import com.jalnelix.android.lib.ut.api.UTEventInfo;
import com.jalnelix.android.lib.ut.bean.LogEntry;
import com.jalnelix.android.lib.ut.bean.Page;
import com.jalnelix.android.lib.ut.bean.TraceInfo;
import com.jalnelix.android.lib.ut.bean.UTInfo;
import com.jalnelix.android.lib.ut.bean.config.UTConfig;
import com.jalnelix.android.lib.ut.core.MemoryType;
import com.jalnelix.android.lib.ut.core.manager.UTPageManager;
import com.jalnelix.android.lib.ut.util.ApplicationHolder;
import com.jalnelix.android.lib.ut.util.PermissionChecker;

import framework.dispatch.CommitEventDispatcher;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * UT-SDK-可用接口API大全
 */
public final class WDUT {
    /** The tracking library's log. */
    public static final com.fenvolin.lib.log.Logger logger = com.fenvolin.lib.log.LoggerFactory.getLogger("WDUT");


    /**
     * 配置
     */
    private static String sAppKey;
    /**
     * Set only through setPreAppKey; init never touches it, so it stays null until a caller sets
     * it.
     */
    private static String sPreAppKey;
    /**
     * Starts as Online and is replaced either by init from the configuration or by setEnv.
     */
    private static Env sEnv = Env.Online;
    private static Application sApplication;
    private static boolean isDebug;
    /**
     * Volatile because setMemoryType writes it without the class lock, and readers on other
     * threads must see the new value; it holds DATABASE until init or setMemoryType changes it.
     */
    private static volatile MemoryType sMemoryType = MemoryType.DATABASE;
    /**
     * This field and the two state strings below are null until init copies them from the
     * configuration; no setter exists for them here.
     */
    private static String permissionsKey;
    private static String refuseState;
    private static String grantedState;

    public enum Env {
        Online, // 线上环境
        Pre, // 预发环境
        Daily, // 日常环境
    }

    public static final String ACTION_INITED = "UT_INITED";
    public static final String ACTION_CLOSED = "UT_CLOSED";

    /**
     * Read without the lock by the format methods; the only assignment in this class is the one to
     * true at the end of init, so it is never reset here.
     */
    private static volatile boolean bInit = false;
    /**
     * One shared instance is created during class loading and used by every call, including those
     * made before init.
     */
    private static final UTApi API = UTApiFactory.getInstance();

    /**
     * 初始化，使用默认配置
     */
    public synchronized static boolean init(Application application) {
        // Passing null makes the two-argument init substitute the default configuration.
        return init(application, null);
    }

    /**
     * 初始化，configuration为空时使用默认配置
     */
    public synchronized static boolean init(Application application, UTConfiguration configuration) {
        // The tracer enter and exit calls have no try/finally around them, so an exception from
        // API.init skips the exit call and also leaves bInit unchanged.
        MethodTracer.enter(5, 10, 3, "com.jalnelix.android.lib.ut.WDUT", "init",
                "(Landroid/app/Application;Lcom/jalnelix/android/lib/ut/UTConfiguration;)Z");
        sApplication = application;
        // After this step the fields below are always read from a non-null configuration object.
        if (configuration == null) {
            configuration = UTConfiguration.getDefaultConfiguration();
        }
        // The static fields are filled before API.init runs, so the static getters already return
        // the new configuration during that call.
        sAppKey = configuration.appKey;
        isDebug = configuration.debug;
        sEnv = configuration.env;
        sMemoryType = configuration.memoryType;
        permissionsKey = configuration.permissionsKey;
        grantedState = configuration.grantedState;
        refuseState = configuration.refuseState;
        API.init(application, configuration);
        // Set only after API.init returns, so formatClickEvent and formatEvent return "" until
        // initialisation has fully completed; calling init again reassigns every field and calls
        // API.init again.
        bInit = true;
        MethodTracer.exit(10, 3, "com.jalnelix.android.lib.ut.WDUT", "init",
                "(Landroid/app/Application;Lcom/jalnelix/android/lib/ut/UTConfiguration;)Z");
        // The result is always true; a failure can only surface as an exception thrown from the
        // calls above.
        return true;
    }

    /**
     * 添加保留字段
     *
     * @param property 保留字段
     */
    public synchronized static void injectValueForReserve5(Map<String, String> property) {
        // The caller's map is passed as is, with no copy, unlike the commitClickEvent overloads
        // that take a map.
        API.injectValueForReserve5(property);
    }

    public static String getPreAppKey() {
        return sPreAppKey;
    }

    public static void setPreAppKey(String preAppKey) {
        WDUT.sPreAppKey = preAppKey;
    }

    public static String getPermissionsKey() {
        return permissionsKey;
    }

    public static String getRefuseState() {
        return refuseState;
    }

    public static String getGrantedState() {
        return grantedState;
    }

    //#region 手动埋点
    /**
     * 点击事件统计
     *
     * @param actionName 事件名称
     */
    @Deprecated
    public synchronized static void commitClickEvent(String actionName) {
        API.commitClickEvent(actionName);
    }

    /**
     * 点击事件统计，附加按钮位置等额外参数,比如page,pos
     *
     * @param actionName    事件名称
     * @param prefixMapping 事件的key-value对,比如page,pos
     */
    @Deprecated
    public synchronized static void commitClickEvent(String actionName, Map<String, String> prefixMapping) {
        // A defensive copy means later edits to the caller's map do not reach the event; a null
        // map stays null instead of becoming empty.
        HashMap<String, String> copyMapping = prefixMapping == null ? null : new HashMap<>(prefixMapping);
        API.commitClickEvent(actionName, copyMapping);
    }

    /**
     * 点击事件统计，附加按钮位置等额外参数、页面
     *
     * @param actionName    事件名称
     * @param prefixMapping 事件的key-value对,比如block,pos
     * @param page          页面对象
     */
    @Deprecated
    public synchronized static void commitClickEvent(String actionName, Map<String, String> prefixMapping, Page page) {
        // Same copy rule as the two-argument overload: the event gets a snapshot of prefixMapping,
        // or null when none is given.
        HashMap<String, String> copyMapping = prefixMapping == null ? null : new HashMap<>(prefixMapping);
        API.commitClickEvent(actionName, copyMapping, page);
    }

    /**
     * 点击事件统计，附加页面
     *
     * @param actionName 事件名称
     * @param page       页面对象
     */
    @Deprecated
    public synchronized static void commitClickEvent(String actionName, Page page) {
        API.commitClickEvent(actionName, page);
    }

    /**
     * 常规自定义事件统计
     *
     * @param builder 自定义事件参数
     */
    @Deprecated
    public synchronized static void commitEvent(TraceInfo.TraceBuilder builder) {
        MethodTracer.enter(5, 10, 2, "com.jalnelix.android.lib.ut.WDUT", "commitEvent",
                "(Lcom/jalnelix/android/lib/ut/bean/TraceInfo$TraceBuilder;)V");
        API.commitEvent(builder);
        MethodTracer.exit(10, 2, "com.jalnelix.android.lib.ut.WDUT", "commitEvent",
                "(Lcom/jalnelix/android/lib/ut/bean/TraceInfo$TraceBuilder;)V");
    }

    /**
     * 快速自定义事件统计
     *
     * @param builder 自定义事件参数
     */
    @Deprecated
    public synchronized static void fastCommitEvent(TraceInfo.TraceBuilder builder) {
        API.fastCommitEvent(builder);
    }

    /**
     * @param actionName 当前事件
     */
    public synchronized static void trackClickEvent(String actionName) {
        API.trackClickEvent(actionName);
    }

    /**
     * @param actionName 当前事件
     * @param properties 事件属性
     */
    @SuppressWarnings("unchecked")
    public synchronized static void trackClickEvent(String actionName, Map<String, ?> properties) {
        // The cast only changes the static type and makes no copy, so the API receives the
        // caller's own map object with values of any type.
        API.trackClickEvent(actionName, (Map<String, Object>) properties);
    }

    /**
     * @param actionName 当前事件
     * @param args       扩展参数
     */
    public synchronized static void trackClickEvent(String actionName, JSONObject args) {
        API.trackClickEvent(actionName, args);
    }

    /**
     * @param actionName 当前事件
     * @param args       扩展参数
     * @param spm        点位编码
     */
    public synchronized static void trackClickEvent(String actionName, JSONObject args, String spm) {
        API.trackClickEvent(actionName, args, spm);
    }

    /**
     * @param actionName 当前事件
     * @param args       扩展参数
     * @param spm        点位编码
     * @param bizType    业务名称
     */
    public synchronized static void trackClickEvent(String actionName, JSONObject args, String spm, String bizType) {
        API.trackClickEvent(actionName, args, spm, bizType);
    }

    /**
     * 自定义事件埋点
     *
     * @param builder 事件信息
     */
    public synchronized static void trackEvent(UTEventInfo builder) {
        API.trackEvent(builder);
    }

    /***
     * 用户登录统计
     *
     * @param userId 用户登录的userId
     */
    @Deprecated
    public synchronized static void commitUserLogin(String userId, String pmId) {
        API.commitUserLogin(userId, pmId);
    }

    /***
     * 用户登录埋点
     *
     * @param userId 用户id
     * @param pmId nick
     * @param extraData 附加字段
     */
    @Deprecated
    public synchronized static void commitUserLogin(String userId, String pmId, String extraData) {
        // Although it keeps the old name, this overload forwards to trackUserLogin, while the
        // two-argument commitUserLogin forwards to commitUserLogin.
        API.trackUserLogin(userId, pmId, extraData);
    }

    /***
     * 用户注册埋点
     *
     * @param arg2  叶子id 等其他
     */
    @Deprecated
    public synchronized static void commitUserRegister(String arg1, String arg2) {
        API.commitUserRegister(arg1, arg2);
    }

    /***
     * 用户退出登录埋点
     */
    @Deprecated
    public synchronized static void commitUserLogout() {
        API.commitUserLogout();
    }

    @Deprecated
    public synchronized static void commitCrash(Throwable ex) {
        API.commitCrash(ex);
    }

    @Deprecated
    public synchronized static void commitCrash(Throwable ex, HashMap<String, String> filed) {
        API.commitCrash(ex, filed);
    }

    @Deprecated
    public synchronized static void commitPushArrive(String msgId, boolean isRemote, HashMap<String, String> filed) {
        API.commitPushArrive(msgId, isRemote, filed);
    }

    @Deprecated
    public synchronized static void commitPushDisplay(String msgId, HashMap<String, String> filed) {
        API.commitPushDisplay(msgId, filed);
    }

    @Deprecated
    public synchronized static void commitPushOpen(String msgId, HashMap<String, String> filed) {
        API.commitPushOpen(msgId, filed);
    }

    /**
     * 曝光埋点接口
     *
     * @param actionName 事件名称
     * @param filed      各业务线带入的属性，可以为spm，url等字段
     */
    @Deprecated
    public synchronized static void commitExposure(String actionName, HashMap<String, String> filed) {
        API.commitExposure(actionName, filed);
    }

    /**
     * 曝光埋点接口
     *
     * @param event spm + bizType, 或者直接传JSON
     * @param args  JsonObject类型的参数
     */
    public synchronized static void trackExposure(String event, JSONObject args) {
        API.trackExposure(event, args);
    }

    /**
     * 曝光埋点接口
     */
    public synchronized static void trackExposure(JSONObject args) {
        API.trackExposure(args);
    }

    /**
     * 曝光埋点接口，参数为键值表
     */
    public synchronized static void trackExposure(Map<String, String> args) {
        // The map is wrapped in a JSONObject and sent through the synchronized JSONObject
        // overload; re-entering the class monitor on the same thread does not block. For example,
        // {spm=a.b} becomes the JSON {"spm":"a.b"}.
        trackExposure(new JSONObject(args));
    }

    /**
     * 曝光埋点接口，带入spm和扩展参数args，不带bizType
     *
     * @param event spm + bizType, 或者直接传JSON
     * @param args  JsonObject类型的参数
     * @param spm   点位位置
     */
    public synchronized static void trackExposure(String event, JSONObject args, String spm) {
        API.trackExposure(event, args, spm);
    }


    public synchronized static void trackExposure(JSONObject args, String spm) {
        API.trackExposure(args, spm);
    }

    /**
     * 曝光埋点接口
     */
    public synchronized static void trackExposure(JSONObject args, String spm, String bizType) {
        API.trackExposure(args, spm, bizType);
    }

    /**
     * Overload choice depends on the declared argument type: a HashMap binds here and is passed
     * without copying, while any other Map binds to the next overload.
     */
    public synchronized static void trackExposure(HashMap<String, String> properties, String spm, String bizType) {
        API.trackExposure(properties, spm, bizType);
    }

    public synchronized static void trackExposure(Map<String, String> properties, String spm, String bizType) {
        // The map is copied into a new HashMap so the API gets its required type; because the
        // HashMap copy constructor throws NullPointerException for a null map, properties must not
        // be null.
        API.trackExposure(new HashMap<>(properties), spm, bizType);
    }

    public synchronized static void onPageShow(Activity activity) {
        API.onPageShow(activity);
    }

    public synchronized static void onPageHide(Activity activity) {
        API.onPageHide(activity);
    }

    public synchronized static void onPageShow(Fragment fragment) {
        API.onPageShow(fragment);
    }

    public synchronized static void onPageHide(Fragment fragment) {
        API.onPageHide(fragment);
    }

    /**
     * With byInstance the leave is recorded for this fragment instance, as for a tab that stands
     * more than once.
     */
    public synchronized static void onPageHide(Fragment fragment, boolean byInstance) {
        // This overload goes to onFragmentVisibilityChanged rather than onPageHide, so it takes a
        // different path in the API from the one-argument fragment version.
        API.onFragmentVisibilityChanged(fragment, byInstance);
    }

    /**
     * This HashMap overload and the ones after it hand the caller's map to the API without copying
     * it.
     */
    public synchronized static void trackExposure(String actionName, HashMap<String, String> properties) {
        API.trackExposure(actionName, properties);
    }

    public synchronized static void trackExposure(HashMap<String, String> properties) {
        API.trackExposure(properties);
    }

    public synchronized static void trackExposure(String actionName, HashMap<String, String> properties, String bizType) {
        API.trackExposure(actionName, properties, bizType);
    }

    public synchronized static void trackExposure(HashMap<String, String> properties, String bizType) {
        API.trackExposure(properties, bizType);
    }

    /**
     * 用户登录统计
     *
     * @param userID  用户登录的userID
     */
    public synchronized static void trackUserLogin(String userID, String usernick) {
        API.trackUserLogin(userID, usernick);
    }

    /**
     * 用户登录埋点
     *
     * @param userID    用户userID
     * @param usernick    usernick
     * @param extraData 附加字段
     */
    public synchronized static void trackUserLogin(String userID, String usernick, String extraData) {
        API.trackUserLogin(userID, usernick, extraData);
    }

    /**
     * 用户注册埋点
     *
     * @param usernick  leafid等的其他参数
     */
    public synchronized static void trackUserRegister(String userID, String usernick) {
        API.trackUserRegister(userID, usernick);
    }

    /**
     * 用户退出登录埋点
     */
    public synchronized static void trackUserLogout() {
        API.trackUserLogout();
    }

    public synchronized static void trackCrash(Throwable ex) {
        API.trackCrash(ex);
    }

    public synchronized static void trackCrash(Throwable ex, HashMap<String, String> filed) {
        API.trackCrash(ex, filed);
    }

    public synchronized static void trackPushArrive(String msgId, boolean isRemote, HashMap<String, String> filed) {
        API.trackPushArrive(msgId, isRemote, filed);
    }

    public synchronized static void trackPushDisplay(String msgId, HashMap<String, String> filed) {
        API.trackPushDisplay(msgId, filed);
    }

    public synchronized static void trackPushOpen(String msgId, HashMap<String, String> filed) {
        API.trackPushOpen(msgId, filed);
    }

    public synchronized static void setLocation(String latitude, String longitude) {
        API.setLocation(latitude, longitude);
    }

    //#endregion

    //#region 配置接口

    public synchronized static void setChannel(String channel) {
        // The tracer calls bracket only the forward to API.setChannel and leave the channel value
        // unchanged.
        MethodTracer.enter(5, 10, 3, "com.jalnelix.android.lib.ut.WDUT", "setChannel",
                "(Ljava/lang/String;)V");
        API.setChannel(channel);
        MethodTracer.exit(10, 3, "com.jalnelix.android.lib.ut.WDUT", "setChannel",
                "(Ljava/lang/String;)V");
    }

    /**
     * 设置用户信息
     *
     * @param userNick 用户昵称
     * @param userId   用户id
     */
    @Deprecated
    public synchronized static void setUserInfo(String userNick, String userId) {
        // Argument order differs between overloads: this deprecated one takes the nick first and
        // the id second, while the three- and four-argument versions take userId first.
        API.setUserInfo(userNick, userId);
    }

    public synchronized static void setUserInfo(String userId, String userNick, String age) {
        API.setUserInfo(userId, userNick, age);
    }

    /**
     * @param userId 用户id
     * @param gender gender
     * @param age    age
     * @param nick   用户名
     */
    public synchronized static void setUserInfo(String userId, String gender, String age, String nick) {
        MethodTracer.enter(5, 10, 3, "com.jalnelix.android.lib.ut.WDUT", "setUserInfo",
                "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V");
        API.setUserInfo(userId, gender, age, nick);
        MethodTracer.exit(10, 3, "com.jalnelix.android.lib.ut.WDUT", "setUserInfo",
                "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V");
    }

    /**
     * 设置页面名称
     */
    @Deprecated
    public synchronized static void setPageName(Activity activity, String pageName) {
        API.setPageName(activity, pageName);
    }

    @Deprecated
    public synchronized static void setPageName(Fragment fragment, String pageName) {
        API.setPageName(fragment, pageName);
    }

    @Deprecated
    public synchronized static void setPageName(String activity, String pageName) {
        API.setPageName(activity, pageName);
    }

    public synchronized static void setConfig(UTConfig config) {
        API.setConfig(config);
    }

    public synchronized static void setPatchVersion(String patchVersion) {
        // Delegates storage to the API; getPatchVersion reads it back from there, not from a field
        // in this class.
        API.setPatchVersion(patchVersion);
    }

    public synchronized static String getPatchVersion() {
        return API.getPatchVersion();
    }

    public synchronized static void addFilterPageClassName(String classNameWithPackage) {
        API.addFilterPageClassName(classNameWithPackage);
    }

    public synchronized static void addPatchVersion(String patchVersion) {
        // Replaces the patch version through setPatchVersion instead of adding a second one; the
        // nested synchronized call re-enters the same monitor.
        setPatchVersion(patchVersion);
    }

    public synchronized static void setEnable(boolean enabled) {
        // This flag is what isEnabled reports, and it gates appendPageProperty,
        // updatePageProperties and addPageSwitchListener.
        API.setEnable(enabled);
    }

    public synchronized static void setReportEnable(boolean enabled) {
        API.setReportEnable(enabled);
    }

    public synchronized static String getSession() {
        return API.getSession();
    }

    //#endregion

    //#region 获取接口

    public synchronized static void getCUID(final AccessCUIDCallback mAccessCUIDCallback) {
        MethodTracer.enter(5, 10, 2, "com.jalnelix.android.lib.ut.WDUT", "getCUID",
                "(Lcom/jalnelix/android/lib/ut/AccessCUIDCallback;)V");
        // The result is delivered through the callback by the API, while getCUIDSync returns the
        // value directly.
        API.getCUID(mAccessCUIDCallback);
        MethodTracer.exit(10, 2, "com.jalnelix.android.lib.ut.WDUT", "getCUID",
                "(Lcom/jalnelix/android/lib/ut/AccessCUIDCallback;)V");
    }

    public synchronized static UTInfo getUTInfo() {
        MethodTracer.enter(5, 10, 1, "com.jalnelix.android.lib.ut.WDUT", "getUTInfo",
                "()Lcom/jalnelix/android/lib/ut/bean/UTInfo;");
        UTInfo info = API.getUTInfo();
        MethodTracer.exit(10, 1, "com.jalnelix.android.lib.ut.WDUT", "getUTInfo",
                "()Lcom/jalnelix/android/lib/ut/bean/UTInfo;");
        return info;
    }

    public synchronized static String getCUIDSync() {
        return API.getCUIDSync();
    }

    public synchronized static void getSUID(final AccessSUIDCallback mAccessSUIDCallback) {
        API.getSUID(mAccessSUIDCallback);
    }

    public synchronized static String getSUIDSync() {
        return API.getSUIDSync();
    }

    public static Application getApplication() {
        // If init never ran, the application is taken from ApplicationHolder and cached in the
        // field so later calls skip the lookup; this method is not synchronized.
        if (sApplication == null) {
            sApplication = ApplicationHolder.getApplication();
        }
        return sApplication;
    }

    public static String getOAID() {
        // Unlike most getters here this one is not synchronized and calls the API without the
        // class lock.
        return API.getOAID();
    }

    public synchronized static String getPageName(Activity activity) {
        return API.getPageName(activity);
    }

    public synchronized static String getPageName(Fragment fragment) {
        return API.getPageName(fragment);
    }

    //#endregion

    //#region 上报接口

    public interface EventReportCallback {
        /**
         * Called with a list of log entries, which implementations receive by iterating
         * getEventReportCallbacks.
         */
        void onReport(List<LogEntry> list);
    }

    /**
     * A copy-on-write list, safe to add to and iterate from any thread. A null callback is
     * refused, but the same callback added twice is kept twice.
     */
    private static final List<EventReportCallback> sEventReportCallbacks = new CopyOnWriteArrayList<>();

    public static void addEventReportCallback(EventReportCallback callback) {
        if (callback == null) {
            return;
        }
        sEventReportCallbacks.add(callback);
    }

    public static List<EventReportCallback> getEventReportCallbacks () {
        // Returns the registry list itself, not a copy, so callers can add or remove entries;
        // iteration sees a snapshot because the list is copy-on-write.
        return sEventReportCallbacks;
    }

    public static String formatClickEvent(String actionName) {
        // Before init the API is never called and an empty string is returned; bInit is volatile,
        // so this check needs no lock.
        if (!bInit) {
            return "";
        } else {
            return API.formatClickEvent(actionName);
        }
    }

    public static String formatClickEvent(String actionName, JSONObject args) {
        if (!bInit) {
            return "";
        } else {
            return API.formatClickEvent(actionName, args);
        }
    }

    /**
     * The same guard applies: before init an empty string comes back instead of a formatted event.
     */
    public static String formatEvent(UTEventInfo builder) {
        if (!bInit) {
            return "";
        } else {
            return API.formatEvent(builder);
        }
    }

    /**
     * 获取Debug状态
     *
     * @return debug模式时返回true，正常模式时返回false
     */
    public static boolean isDebug() {
        // Holds the debug flag copied by init and is false before init.
        return isDebug;
    }

    public static String getAppKey() {
        return sAppKey;
    }

    public static Env getEnv() {
        return sEnv;
    }

    public static void setEnv(Env env) {
        // Changes only this static field; the API is not told, and it keeps the configuration it
        // received in init.
        sEnv = env;
    }

    public static boolean isEnabled() {
        return API.isEnabled();
    }

    public static boolean isReportEnabled() {
        return API.isReportEnabled();
    }

    public static MemoryType getMemoryType() {
        return sMemoryType;
    }

    public static void setMemoryType(MemoryType type) {
        // Like setEnv, this updates only the value getMemoryType returns and not the configuration
        // already passed to the API.
        sMemoryType = type;
    }

    //#endregion

    //#region 特殊页面接口

    public static void appendPageProperty(final Activity activity, Map<String, String> properties) {
        // A null activity is ignored, and while tracking is disabled the properties are silently
        // dropped rather than queued.
        if (activity == null) {
            return;
        }
        if (API.isEnabled()) {
            // The page key is activity.toString(), the same key used by updatePageName and
            // postSyncPageProperty for this activity instance.
            UTPageManager.getInstance().putExtraPageProperty(activity.toString(), properties);
        }
    }

    public static void appendPageProperty(final Fragment fragment, Map<String, String> properties) {
        if (fragment == null) {
            return;
        }
        if (API.isEnabled()) {
            UTPageManager.getInstance().putExtraPageProperty(fragment.toString(), properties);
        }

    }

    /**
     * 复用activity特殊case用来更新页面属性<br/>
     * 此方法不可滥用，建议非常清楚使用方法后再使用
     */
    @Deprecated
    public static void postSyncPageProperty(final Activity activity) {
        if (activity == null) {
            return;
        }
        // View.post runs the runnable later on the main thread, after the current work, so the
        // page manager's origin page is read at that later moment rather than now.
        activity.getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                // Copies the page manager's origin page onto this activity's key as its extra page
                // property.
                UTPageManager.getInstance().setExtraPageProperty(activity.toString(), UTPageManager.getInstance().getOriginPage());
            }
        });
    }

    /**
     * 复用fragment特殊case用来更新页面属性<br/>
     * 此方法不可滥用，建议非常清楚使用方法后再使用
     */
    @Deprecated
    public static void postSyncPageProperty(final Fragment fragment) {
        if (fragment == null) {
            return;
        }
        // A fragment not attached to an activity has no window to post to, so nothing is
        // scheduled.
        final Activity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        activity.getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                // The fragment's own toString() is the key, not its activity's, so the activity's
                // entry is left as it is.
                UTPageManager.getInstance().setExtraPageProperty(fragment.toString(), UTPageManager.getInstance().getOriginPage());
            }
        });
    }

    /**
     * 更新page name
     *
     * @param activity 此activity一般为setPageName的activity
     */
    public static void updatePageName(Activity activity, String pageName) {
        if (activity == null) {
            return;
        }
        // Unlike appendPageProperty, renaming is not gated by isEnabled.
        UTPageManager.getInstance().updatePageName(activity.toString(), pageName);
    }

    /**
     * 更新Fragment page name
     */
    public static void updatePageName(Fragment fragment, String pageName) {
        if (fragment == null) {
            return;
        }
        UTPageManager.getInstance().updatePageName(fragment.toString(), pageName);
    }

    public static void updatePageName(String activity, String pageName) {
        // A null or empty key is skipped; otherwise the string is passed as the page key directly,
        // where the object overloads pass toString().
        if (TextUtils.isEmpty(activity)) {
            return;
        }
        UTPageManager.getInstance().updatePageName(activity, pageName);
    }

    /**
     * 更新当前页面的properties
     */
    @Deprecated
    public static void updatePageProperties(Map<String, String> properties) {
        // Applies to whatever page the manager currently holds and is skipped while tracking is
        // disabled.
        if (API.isEnabled()) {
            UTPageManager.getInstance().setCurrentPageProperties(properties);
        }
    }

    /**
     * 添加页面切换监听
     */
    @Deprecated
    public static void addPageSwitchListener(IPageSwitchListener listener) {
        MethodTracer.enter(5, 10, 4, "com.jalnelix.android.lib.ut.WDUT", "addPageSwitchListener",
                "(Lcom/jalnelix/android/lib/ut/IPageSwitchListener;)V");
        // A listener added while tracking is disabled is never registered, even if tracking is
        // enabled later.
        if (API.isEnabled()) {
            UTPageManager.getInstance().addPageSwitchListener(listener);
        }
        MethodTracer.exit(10, 4, "com.jalnelix.android.lib.ut.WDUT", "addPageSwitchListener",
                "(Lcom/jalnelix/android/lib/ut/IPageSwitchListener;)V");
    }

    @Deprecated
    public static void removePageSwitchListener(IPageSwitchListener listener) {
        // Removal runs whether or not tracking is enabled.
        UTPageManager.getInstance().removePageSwitchListener(listener);
    }
    //#endregion

    //#region framework使用接口
    public static interface CommitEventCallback {
        /**
         * Receives each committed log entry from CommitEventDispatcher once it has been registered
         * there.
         */
        void onCommit(LogEntry logEntry);
    }

    public synchronized static void addCommitEventCallback(CommitEventCallback mCallback) {
        if (mCallback == null) {
            return;
        }
        // Registration is dropped when the permission check fails; getApplication may fall back to
        // ApplicationHolder if init has not run yet.
        if(!PermissionChecker.isPermitted(getApplication())){
            return;
        }
        CommitEventDispatcher.getInstance().addCommitEventCallback(mCallback);
    }

    //#endregion

    //#region 兼容老接口
    /**
     * 获取UDID
     */
    @Deprecated
    public synchronized static void getUDID(Context context, final UDIDCallback callback) {
        if (callback == null) {
            return;
        }
        // The legacy callback is adapted to AccessCUIDCallback, so the UDID it receives is the
        // CUID passed on through onReceive2.
        API.getCUID(new AccessCUIDCallback() {
            @Override
            public void onReceive(String udid) {
                callback.onReceive2(udid);
            }
        });
    }

    public interface UDIDCallback {
        void onReceive2(String s);
    }

    @Deprecated
    public synchronized static String getCurrentPage() {
        // Deprecated getCurPage and getCurPageObj forward here, so they still run under the class
        // lock.
        return API.getCurrentPage();
    }

    @Deprecated
    public synchronized static Page getCurrentPageObject() {
        return API.getCurrentPageObject();
    }

    @Deprecated
    public static String getCurPage() {
        return WDUT.getCurrentPage();
    }

    @Deprecated
    public static Page getCurPageObj() {
        return WDUT.getCurrentPageObject();
    }
    //#endregion

    public static void trackPageEvent(String arg1) {
        // Not synchronized, unlike most tracking calls; arg1 goes to the API unchanged.
        API.trackPageEvent(arg1);
    }

    public static void trackPageEvent() {
        // The no-argument form passes null as the argument.
        trackPageEvent(null);
    }
    public static void clear() {
        // Clears only the dispatcher's state; callbacks registered with addEventReportCallback
        // stay in their list.
        CommitEventDispatcher.getInstance().clear();
    }
}
