/*
 * Public static entry point for the analytics library. Almost every method forwards to
 * AnalysisAgentInternal, and the overloads only fill in defaults first: report policy 1, error
 * level 0, action "basic", a null scene and the app key from CommonParams.getAppKey(). The setters
 * write straight into shared static state in CommonParams, AppContextHolder, LoggerConfig,
 * LogSwitch, AnalysisFixedInformation and Constants, which the reporting code reads when it later
 * builds and sends records. init registers the lifecycle callbacks that create session ids. Most
 * event calls otherwise need only a non-null Context, from which the shared application context is
 * set if it is missing.
 */
package com.fenvolin.lib.analysis;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.fenvolin.lib.analysis.log.LoggerConfig;
import com.fenvolin.lib.analysis.util.AnalysisFixedInformation;
import com.fenvolin.lib.analysis.util.CommonUtil;
import com.fenvolin.lib.statistics.KDEntity;
import com.fenvolin.lib.statistics.KDEntityHelper;
import com.fenvolin.lib.statistics.CommonParams;
import com.fenvolin.lib.statistics.AppContextHolder;
import com.fenvolin.lib.statistics.util.LogSwitch;
import com.qualator.framework.annotation.Export;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@Export
public class AnalysisAgent {
    public static void init(Application app, boolean autoCollectEvent) {
        AnalysisAgentInternal.init(app, autoCollectEvent);
    }

    public static void onResume(Context context, String page) {
        AnalysisAgentInternal.onResume(context, page);
    }

    /**
     * With no extra data, this overload passes a new empty map rather than null, so the pause
     * record is built with an empty parameter set.
     */
    public static void onPause(Context context, String eventID) {
        onPause(context, eventID, new HashMap<String, String>());
    }

    public static void onPause(Context context, String eventID, Map<String, String> params) {
        AnalysisAgentInternal.onPause(context, eventID, params);
    }

    /**
     * 发送埋点事件（适合做运营活动事件的埋点）
     *
     * @param kindId     运营位标识
     * @param kindName   运营位名称
     * @param dataId     运营点标识
     * @param item       运营点名称
     * @param shopId     店铺ID
     */
    public static void sendEvent(String kindId, String kindName, String dataId, String item, String shopId,
                                 int reportPolicy) {
        // Does nothing until the shared application context has been set, either by init or by an
        // earlier call that supplied a Context, because this method has no Context parameter to
        // fall back on.
        if (AppContextHolder.context != null) {
            String eventId;
            // item must be non-null. An item containing "展示" gets event id "2201" and any other
            // item gets "2101"; for example, "banner展示" gives "2201" and "banner" gives "2101".
            if (item.contains("展示")) {
                eventId = "2201";
            } else {
                eventId = "2101";
            }
            // The shop id becomes the user id only while no user id is set. A later shop id never
            // overwrites an existing user id, and an empty shop id leaves it unset.
            if (TextUtils.isEmpty(CommonParams.userId) && !TextUtils.isEmpty(shopId)) {
                CommonParams.userId = shopId;
            }
            // The operation fields are mapped to payload keys: kindId to "do", kindName to
            // "do_type", dataId to "do_id" and item to "theme_id". shopId is not added to the map.
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("do", kindId);
            hashMap.put("do_type", kindName);
            hashMap.put("do_id", dataId);
            hashMap.put("theme_id", item);
            sendEvent(AppContextHolder.context, eventId, reportPolicy, hashMap);
        }
    }

    /**
     * Uses the default report policy 1.
     */
    public static void sendEvent(Context mContext, String eventID, String name) {
        sendEvent(mContext, eventID, 1, name);
    }

    /**
     * The name becomes the single parameter, under the key "id".
     */
    public static void sendEvent(Context context, String eventID, int reportPolicy, String name) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", name);
        sendEvent(context, eventID, reportPolicy, params);
    }

    /**
     * 发送事件，使用默认appkey
     *
     * @param context
     * @param eventID
     * @param params
     */
    public static void sendEvent(Context context, String eventID, Map<String, String> params) {
        // The default key is read from CommonParams at call time, so a key given to setAppKey
        // applies only to events sent after that call.
        sendEvent(context, eventID, 1, CommonParams.getAppKey(), params);
    }

    /**
     * 发送事件，使用默认appkey
     *
     * @param context
     * @param eventID
     * @param reportPolicy 上报策略
     * @param params
     */
    public static void sendEvent(Context context, String eventID, int reportPolicy, Map<String, String> params) {
        sendEvent(context, eventID, reportPolicy, CommonParams.getAppKey(), params);
    }

    /**
     * 发送事件，使用此接口需要传入appKey
     *
     * @param context
     * @param eventID
     * @param appKey
     * @param params
     */
    public static void sendEvent(Context context, String eventID, String appKey, Map<String, String> params) {
        sendEvent(context, eventID, 1, appKey, params);
    }

    /**
     * 发送事件，使用此接口需要传入appKey
     *
     * @param context
     * @param eventID
     * @param reportPolicy 上报策略
     * @param appKey
     * @param params
     */
    public static void sendEvent(Context context, String eventID, int reportPolicy, String appKey, Map<String, String> params) {
        // Every sendEvent overload ends here. The context check, the report-switch check and the
        // hand-off to the analysis thread all happen in AnalysisAgentInternal.sendEvent.
        AnalysisAgentInternal.sendEvent(context, eventID, reportPolicy, appKey, params);
    }

    /**
     * 发送APM数据
     *
     * @param eventID
     * @param reportPolicy
     * @param params
     */
    public static void sendApm(Context context, String eventID, int reportPolicy, Map<String, String> params) {
        AnalysisAgentInternal.sendApm(context, eventID, reportPolicy, params);
    }

    /**
     * 批量发送APM数据
     *
     * @param context
     * @param reportPolicy
     * @param paramsList
     */
    public static void sendApmBatch(Context context, int reportPolicy,
                                    ArrayList<UserLog> paramsList) {
        AnalysisAgentInternal.sendApmBatch(context, reportPolicy, paramsList);
    }

    public static void sendApm(Context context, String eventID, int reportPolicy,
                               ArrayList<Map<String, String>> paramsList) {

        // Sends one event id carrying a whole list of parameter maps, unlike sendApmBatch, which
        // takes UserLog records.
        AnalysisAgentInternal.sendApm(context, eventID, reportPolicy, paramsList);
    }

    /**
     * 发布基础事件
     *
     * @param context
     * @param eventID      eventID 上报事件
     * @param reportPolicy 上报策略
     * @param params       事件附加信息
     */
    public static void sendBasicEvent(Context context, String eventID, int reportPolicy, Map<String, String> params) {
        AnalysisAgentInternal.sendBasicEvent(context, eventID, reportPolicy, params);
    }

    public static void sendCustomEvent(Context context, String appkey,
                                       String appVersion, String logData) {
        // This chain of overloads fills in whatever the caller leaves out: param null, report
        // policy 1 and error level 0, then action "basic" and scene null, before the nine-argument
        // form forwards everything.
        sendCustomEvent(context, appkey, appVersion, logData, 1, 0);
    }

    public static void sendCustomEvent(Context context, String appkey,
                                       String appVersion, String logData,
                                       int reportPolicy, int errlevel) {
        sendCustomEvent(context, appkey, appVersion, logData,
                null, reportPolicy, errlevel);
    }

    public static void sendCustomEvent(Context context, String appkey,
                                       String appVersion, String logData,
                                       Map<String, String> param) {
        sendCustomEvent(context, appkey, appVersion, logData,
                param, 1, 0);
    }

    public static void sendCustomEvent(Context context, String appkey,
                                       String appVersion, String logData,
                                       Map<String, String> param,
                                       int reportPolicy, int errlevel) {
        sendCustomEvent(context, appkey, appVersion, logData,
                param, "basic", null, reportPolicy, errlevel);
    }

    /**
     * 发布自定义事件
     *
     * @param context      上下文
     * @param appkey
     * @param appVersion
     * @param logData
     * @param param
     * @param action
     * @param scene
     * @param reportPolicy 上报策略
     */
    public static void sendCustomEvent(Context context, String appkey,
                                       String appVersion, String logData,
                                       Map<String, String> param, String action,
                                       String scene, int reportPolicy, int errlevel) {
        AnalysisAgentInternal.sendCustomEvent(context, appkey, appVersion, logData,
                param, action, scene, reportPolicy, errlevel);
    }

    public static void sendBasicErrorEvent(Context context, int errorCode, Map<String, String> params) {

    }

    public static void sendBasicEvent(Context context, int reportPolicy, int errorCode, Map<String, String> params) {

    }

    public static void sendLoggerEvent(String tag, String message) {
        // The internal logger path does not check the report switch, and it needs the shared
        // application context to be set already.
        AnalysisAgentInternal.sendLoggerEvent(tag, message);
    }

    /**
     * 获取KDEntity
     *
     * @param context
     * @return
     */
    public static String getKDEntity(Context context) {
        KDEntity kdEntity = KDEntityHelper.getKDEntity(context);
        // Returns fixed explanatory text instead of null when no KDEntity exists yet, so callers
        // always get a printable string.
        return kdEntity == null ? "kd entity not yet assigned" : kdEntity.toJson();
    }

    public static void setDebug(boolean isDebug) {
        // Ties the debug flag and logger output together. setLogEnable, below, changes only
        // logging (LoggerConfig and LogSwitch) and leaves the debug flag alone.
        AppContextHolder.debug = isDebug;
        LoggerConfig.setEnable(isDebug);
    }

    public static void setLogEnable(boolean isEnable) {
        LoggerConfig.setEnable(isEnable);
        LogSwitch.setEnable(isEnable);
    }

    /**
     * 设置使用测试环境
     */
    public static void setUrlDebug(boolean isDebug) {
        // Unlike setDebug, turning the test environment off does not turn logging off:
        // LoggerConfig is enabled for either value.
        AppContextHolder.debug = isDebug;
        LoggerConfig.setEnable(true);
    }

    /**
     * 测试时清除KDEntity信息
     *
     * @param context
     */
    public static void cleanKDEntity(Context context) {
        KDEntityHelper.cleanKDEntity(context);
    }

    public static void setAppKey(String key) {
        CommonParams.setAppKey(key);
    }

    public static void setUserId(String userId) {
        CommonUtil.getDefaultLogger().d("setUserId mUserId: " + userId);
        // A null or empty id is stored as "" rather than null. When the application context is
        // known, a custom event whose log data is "userId = null" is also reported.
        if (!TextUtils.isEmpty(userId)) {
            CommonParams.userId = userId;
        } else {
            CommonParams.userId = "";
            if (AppContextHolder.context != null) {
                AnalysisAgent.sendCustomEvent(AppContextHolder.context,
                        "APP_KEY_PLACEHOLDER", "2017041201", "userId = null");
            }
        }
    }

    public static void setGuid(String guid) {
        CommonParams.guid = guid;
    }

    public static void setLocation(String latitude, String longitude) {
        CommonParams.latitude = latitude;
        CommonParams.longitude = longitude;
    }

    public static void setMainProcessName(String mMainProcessName) {
        AnalysisFixedInformation.mMainProcessName = mMainProcessName;
    }

    public static void setEnv(String host) {
        // A null or empty host is ignored, and Constants.HOST keeps whatever value it already
        // held.
        if (!TextUtils.isEmpty(host)) {
            Constants.HOST = host;
        }
    }

    public static void onDestroy(Context context) {
        // Only the APM handler is torn down here. The analysis thread and the other helpers are
        // left running.
        AnalysisAgentInternal.onDestroy(context);
    }
}
