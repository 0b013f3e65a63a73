/*
 * Does the work behind AnalysisAgent. init loads local config, records the start time, obtains the
 * crash handler and optional auto event collection, then registers activity lifecycle callbacks
 * and broadcast receivers. Each send method checks for a usable context and an open report switch,
 * then posts the real work to the single AnalysisThread, so that ReportHelper, APMReportHandler
 * and BasicLogReportHelper run off the caller's thread. The lifecycle callbacks track foreground
 * and background across activities, start a new session id after more than 30 seconds in the
 * background, and flush every helper's logs when the app leaves the foreground. The session id,
 * the first-start flag and configuration mode are static state shared by all of these paths.
 */
package com.fenvolin.lib.analysis;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.fenvolin.lib.analysis.log.Logger;
import com.fenvolin.lib.analysis.log.LoggerConfig;
import com.fenvolin.lib.analysis.log.LoggerFactory;
import com.fenvolin.lib.analysis.util.CommonUtil;
import com.fenvolin.lib.statistics.KDEntityHelper;
import com.fenvolin.lib.statistics.AppContextHolder;
import com.fenvolin.lib.statistics.SessionPrefs;
import com.qualator.framework.annotation.Export;

import java.util.ArrayList;
import java.util.Map;

/**
 * 业务方使用SDK的入口类
 * 首先业务方调用init方法，即初始化各管理类，之后业务方调用其他方案则将方法分发给各管理类进行处理
 */
@Export
public class AnalysisAgentInternal {
    private static CrashHandler mCrashHandler;
    /**
     * Created once, for the first activity created while configuration mode is on.
     */
    private static ConfigModeManager configurationModeManager;
    private static final Logger logger = CommonUtil.getDefaultLogger();

    /**
     * Cleared by the first scheduleStartTask, so the KDEntity flush and the start notification run
     * once per process.
     */
    private static boolean isFirstStart = true;
    /**
     * Null until the app first comes to the foreground. The page and event tasks read it when they
     * run on the analysis thread.
     */
    private static String mSessionID = null;
    /**
     * Set to the time the app last went to the background; 0 means it has not gone to the
     * background yet.
     */
    private static long lastForegroundTime = 0L;
    /**
     * 30 s: coming back to the foreground within this gap keeps the current session.
     */
    private static final long SESSION_GAP_TIME = 1000 * 30;
    /**
     * Latched: once an activity intent carries isConfiguration=true, the flag stays on for the
     * rest of the process.
     */
    private static boolean isConfigurationMode = false;
    private static EventAutoReportManager mEventAutoReportManager;
    /**
     * Running total of APM records submitted. Only the increments in this class read it, and each
     * new value is logged.
     */
    private static int apmCount = 0;

    private synchronized static void setApmCount(int count) {
        AnalysisAgentInternal.apmCount = count;
        logger.d("APM  apm log count : " + apmCount);
    }

    private synchronized static int getApmCount() {
        return apmCount;
    }

    public static void init(Application app, boolean isAutoCollectEvent) {
        if (LoggerConfig.isEnable()) {
            logger.d("analysis init " + CommonUtil.getCurProcessName(app));
        }
        // The shared context must be set first, because registerConnectBroadcastReceiver at the
        // end returns early when it is null.
        AppContextHolder.init(app);
        //先解析本地配置文件
        StatisticsConfigManager.getConfigFromLocal(app);
        //记录程序启动时间
        CommonUtil.applicationStartTime = System.currentTimeMillis();
        // The crash handler is obtained once and kept; later calls skip because the field is
        // already set.
        constructCrashHandler();
        // Without auto collection this manager stays null, and onActivityResumed skips passing it
        // the foreground activity.
        if (isAutoCollectEvent) {
            mEventAutoReportManager = EventAutoReportManager.getInstance();
        }
        registerActivityLifecycleCallbacks(app);
        LogReportHandler.registerBroadcastReceiver();
        registerConnectBroadcastReceiver();
    }

    private static void initConditionIfNeed(final Context context) {
        // The posted task calls postOnResume with the application context of whatever context
        // onResume received.
        if (context != null) {
            AnalysisThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    postOnResume(context.getApplicationContext());
                }
            });

        }
    }

    /**
     * 记录进入页面
     */
    public static void onResume(final Context context, final String page) {
        // Records the page entry directly on the caller's thread, without the report-switch check
        // that onPause makes, using the session id current at this moment.
        if (AppContextHolder.context == null) {
            AppContextHolder.init(context);
        }
        ReportHelper.getInstance().postOnResume(context, mSessionID);

        // Every resume issues a config request. Its callback then schedules postOnResume, so the
        // KDEntity check and the one-time start report wait until the request calls back.
        StatisticsConfigManager.requestConfig(context, new StatisticsConfigManager.ConfigRequestCallBack() {
            @Override
            public void callback() {
                initConditionIfNeed(context);
            }
        });
    }

    /**
     * 记录离开页面
     */
    public static void onPause(final Context context, final String page, final Map<String, String> more) {
        // Bails out when no context can be found or reporting is off. mSessionID is read inside
        // the task, so the record carries the session current when the analysis thread runs it.
        if (checkContextIsNull(context) || !StatisticsConfigManager.isReportSwitchOpen()) return;

        AnalysisThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                ReportHelper.getInstance().postOnPause(context, mSessionID, page, more);
            }
        });
    }


    public static void sendEvent(final Context context, final String eventID, final int reportPolicy, final String appKey, final Map<String, String> params) {
        if (checkContextIsNull(context)) {
            if (LoggerConfig.isEnable()) {
                logger.d("return: context == null " + (context == null));
            }
            return;
        }
        // The report switch is checked on the caller's thread at submit time. An event sent while
        // it is closed is discarded, not queued.
        if (!StatisticsConfigManager.isReportSwitchOpen()) {
            if (LoggerConfig.isEnable()) {
                logger.d("return: StatisticsConfigManager.isReportSwitchOpen() = " + StatisticsConfigManager.isReportSwitchOpen());
            }
            return;
        }
        AnalysisThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                ReportHelper.getInstance().postEvent(mSessionID, eventID, reportPolicy, appKey, params);
            }
        });
    }

    /**
     * 发送APM数据
     *
     * @param eventID
     * @param reportPolicy
     * @param params
     */
    public static void sendApm(Context context, final String eventID, final int reportPolicy, final Map<String, String> params) {
        if (checkContextIsNull(context) || !StatisticsConfigManager.isReportSwitchOpen()) {
            return;
        }

        // A single record adds one. sendApmBatch adds the list size, while the list overload of
        // sendApm adds one for the whole list; for example, a batch of 5 adds 5 but a list of 5
        // maps adds 1.
        setApmCount(getApmCount() + 1);

        AnalysisThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                APMReportHandler.getInstance().postApm(eventID, reportPolicy, params);
            }
        });
    }

    /**
     * 批量发送APM数据
     *
     * @param context
     * @param reportPolicy
     * @param paramsList
     */
    public static void sendApmBatch(Context context, final int reportPolicy, final ArrayList<UserLog> paramsList) {
        // Rejects a null context outright, even when the shared application context is already
        // set, which differs from the checkContextIsNull path. A null or empty list is dropped
        // before anything is counted or posted.
        if (context == null || !StatisticsConfigManager.isReportSwitchOpen()) {
            return;
        }
        if (paramsList == null || paramsList.size() == 0) {
            return;
        }
        if (AppContextHolder.context == null) {
            AppContextHolder.init(context);
        }

        setApmCount(getApmCount() + paramsList.size());

        AnalysisThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                APMReportHandler.getInstance().postApmBatch(paramsList);
            }
        });
    }

    public static void sendApm(Context context, final String eventID, final int reportPolicy, final ArrayList<Map<String, String>> paramsList) {
        if (checkContextIsNull(context) || !StatisticsConfigManager.isReportSwitchOpen()) {
            return;
        }
        // A null or empty list is dropped before anything is counted or posted.
        if (paramsList == null || paramsList.size() == 0) {
            return;
        }

        setApmCount(getApmCount() + 1);

        AnalysisThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                APMReportHandler.getInstance().postApm(eventID, reportPolicy, paramsList);
            }
        });
    }

    public static void sendBasicErrorEvent(Context context, int reportPolicy, Map<String, String> params) {

    }

    public static void sendBasicEvent(Context context, int reportPolicy, int errorCode, Map<String, String> params) {

    }

    /**
     * 发布基础事件
     *
     * @param context
     * @param eventID      eventID 上报事件
     * @param reportPolicy 上报策略
     * @param params       事件附加信息
     */
    public static void sendBasicEvent(Context context, final String eventID, final int reportPolicy, final Map<String, String> params) {
        if (checkContextIsNull(context) || !StatisticsConfigManager.isReportSwitchOpen()) {
            return;
        }

        // Basic events go to BasicLogReportHelper, while ordinary events go to ReportHelper.
        AnalysisThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                BasicLogReportHelper.getInstance().postBasicEvent(eventID, reportPolicy, params);
            }
        });
    }

    /**
     * 发布自定义事件
     *
     * @param context      上下文
     * @param reportPolicy 上报策略
     */
    public static void sendCustomEvent(Context context, final String appkey,
                                       final String appVersion, final String logData,
                                       final Map<String, String> param, final String action,
                                       final String scene, final int reportPolicy, final int errlevel) {
        if (checkContextIsNull(context) || !StatisticsConfigManager.isReportSwitchOpen()) {
            return;
        }

        // Custom events share BasicLogReportHelper with basic events and pass through every field,
        // including action, scene and error level.
        AnalysisThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                BasicLogReportHelper.getInstance().postCustomEvent(appkey, appVersion, logData,
                        param, action, scene, reportPolicy, errlevel);
            }
        });
    }

    public static void sendLoggerEvent(String tag, String message) {
        // Requires the application context to be set already. Unlike the send methods, this one
        // cannot set it, because no Context is passed in.
        if (AppContextHolder.context == null) {
            CommonUtil.getDefaultLogger().d("logFile error:sendLoggerEvent() CmpUtils.mContext == null ");
            return;
        }
        // An empty tag or message is replaced with fixed text rather than rejected, so the entry
        // is still written.
        if (TextUtils.isEmpty(tag)) {
            CommonUtil.getDefaultLogger().d("logFile error:sendLoggerEvent() tag is null ");
            tag = "tag is null";
        }
        if (TextUtils.isEmpty(message)) {
            CommonUtil.getDefaultLogger().d("logFile error:sendLoggerEvent() message is null");
            message = "message is null";
        }

        // Runs on the caller's thread, not the analysis thread, and skips the report-switch check.
        LogReportHandler.getInstance(true).addLogEvent(tag, message);
    }

    /**
     * 记录本次进入应用的时间
     */
    private static void postOnResume(Context context) {
        // Runs on the analysis thread. The session save time is written after the KDEntity check
        // and the start task.
        CommonUtil.checkAndInitKDEntity(context);
        scheduleStartTask(context);
        SessionPrefs.putValue(context, "session_save_time", System.currentTimeMillis());
    }

    private static void scheduleStartTask(Context context) {
        // The flag is cleared after the branch as well, so repeated resumes never send another
        // start notification.
        if (isFirstStart) {
            KDEntityHelper.flushLocalKDEntityInfo(context);
            //向服务器发送start通知
            ReportHelper.getInstance().postOnStart();
        }
        isFirstStart = false;
    }

    private static void constructCrashHandler() {
        if (mCrashHandler == null) {
            mCrashHandler = CrashHandler.getInstance();
        }
    }

    /**
     * 发送广播
     */
    private static void sendBroadCast(Context context) {
        if (CommonUtil.isCurrentMainProcess(context)) {
            Intent intent = new Intent();
            intent.setAction("com.fenvolin.app.staticalConfigurationTool");
            intent.putExtra("packageName", context.getPackageName());
            context.sendBroadcast(intent);
        }
    }

    public static void onDestroy(Context context) {
        APMReportHandler.getInstance().onDestroy(context);
    }

    private static void registerActivityLifecycleCallbacks(Application app) {
        // ActivityLifecycleCallbacks exists from API level 14. On older versions no foreground
        // tracking, session ids or background flush happen, and mSessionID stays null.
        if (CommonUtil.getOsVersion() >= 14) {
            Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
                // These two per-callback flags together tell a switch between activities apart
                // from leaving the app; see onActivityStopped.
                private boolean mIsForeground = false;
                private boolean hasNewActivityStart = false;

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    LoggerFactory.getDefaultLogger().d("AnalysisAgent:onActivityCreated()");
                    // The intent is read only until configuration mode turns on. After that, the
                    // credentials from the first configuring intent stay in ConfigModeManager.
                    if (!isConfigurationMode) {
                        Intent intent = activity.getIntent();
                        if (intent != null) {
                            isConfigurationMode = intent.getBooleanExtra("isConfiguration", false);
                            if (isConfigurationMode) {
                                ConfigModeManager.mConfigUserName = intent.getStringExtra("userName");
                                ConfigModeManager.mConfigPassword = intent.getStringExtra("password");
                            }
                        }
                    }
                    if (isConfigurationMode && configurationModeManager == null) {
                        configurationModeManager = new ConfigModeManager(activity);
                    }
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    LoggerFactory.getDefaultLogger().d("AnalysisAgent:onActivityStarted()");
                    // Only the first start after a background period runs the foreground work: the
                    // status change, the FPS start, the session check and, when meta-data
                    // IS_AUTO_TEST is 1 and tests are not forbidden, stopping background CPU
                    // collection.
                    if (!mIsForeground) {
                        mIsForeground = true;
                        AppStatus.getInstance().setAppStatus(true);
                        //记录fps信息,第一个start的activity进行操作
                        APMReportHandler.handleReadFpsInfo(activity, true);
                        onAppForeground(activity);
                        if (!StatisticsConfigManager.isTestForbidden && CommonUtil.getMetaIntData(activity, "IS_AUTO_TEST") == 1) {
                            APMReportHandler.getInstance().stopCollectBackgroundCpuInfo(activity);
                        }
                    }
                    // Marks that an activity started since the last pause, which onActivityStopped
                    // uses to tell whether another activity took over.
                    hasNewActivityStart = true;
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    LoggerFactory.getDefaultLogger().d("AnalysisAgent:onActivityResumed()");
                    if (mEventAutoReportManager != null) {
                        mEventAutoReportManager.setForegroundActivity(activity);
                    }
                    if (isConfigurationMode && configurationModeManager != null) {
                        configurationModeManager.setForegroundActivity(activity);
                    }
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    LoggerFactory.getDefaultLogger().d("AnalysisAgent:onActivityPaused()");
                    if (isConfigurationMode && configurationModeManager != null) {
                        configurationModeManager.removeForegroundActivity(activity);
                    }
                    hasNewActivityStart = false;
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    LoggerFactory.getDefaultLogger().d("AnalysisAgent:onActivityStopped()");
                    // When activity A opens B, A.onPause clears the flag, B.onStart sets it, and
                    // A.onStop then sees true, so the app stays in the foreground. Pressing home
                    // runs A.onPause and then A.onStop with the flag still false, so the app
                    // counts as backgrounded, the session gap starts and the logs flush.
                    if (!hasNewActivityStart) {
                        mIsForeground = false;
                        AppStatus.getInstance().setAppStatus(false);
                        //记录fps结束信息,最后一个stop的activity进行操作
                        APMReportHandler.handleReadFpsInfo(activity, false);
                        onAppBackground(activity);
                        if (!StatisticsConfigManager.isTestForbidden && CommonUtil.getMetaIntData(activity, "IS_AUTO_TEST") == 1) {
                            //记录cpu信息,做自动化的activity执行
                            APMReportHandler.getInstance().startCollectBackgroundCpuInfo(activity.getApplicationContext());
                        }

                        // Logs flush only on this background transition, and inside flushLog only
                        // while the report switch is open.
                        flushLog();
                    }
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {

                }
            };
            app.registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
        }
    }

    private static void onAppForeground(Context c) {
        logger.d("onAppForeground: " + CommonUtil.getCurProcessName(AppContextHolder.context));
        // A new session starts when none exists, when the app has not yet gone to the background,
        // or when the last background time is more than 30 s away in either direction. For
        // example, going to the background at 100000 ms and returning at 120000 ms keeps the id,
        // while returning at 140000 ms creates one.
        if (mSessionID == null || lastForegroundTime == 0
                || Math.abs(lastForegroundTime - System.currentTimeMillis()) > SESSION_GAP_TIME) {
            mSessionID = AppContextHolder.generateSessionId(c);
            logger.d("create new session, session id:" + mSessionID);
            SessionPrefs.putValue(c, "session_id", mSessionID);
        }
    }

    private static void onAppBackground(Context activity) {
        // This time is compared against on the next foreground transition.
        lastForegroundTime = System.currentTimeMillis();
    }

    static void flushLog() {
        // When reporting is off, none of the four helpers is flushed.
        if (StatisticsConfigManager.isReportSwitchOpen()) {
            ReportHelper.getInstance().flushLog();
            APMReportHandler.getInstance().flushLog();
            BasicLogReportHelper.getInstance().flushLog();
            CrashHandler.getInstance().flushLog();
        }
    }

    /**
     * 注册网络监听广播。
     */
    public static void registerConnectBroadcastReceiver() {
        if (LoggerConfig.isEnable()) {
            CommonUtil.getDefaultLogger().d("logFile logging: registerBroadcastReceiver " + CommonUtil.getCurProcessName(AppContextHolder.context));
        }

        // Registration happens only when the shared context is set and only in the main process.
        // init sets the context just before calling this.
        if (AppContextHolder.context == null) {
            return;
        }

        if (!CommonUtil.isCurrentMainProcess(AppContextHolder.context)) {
            return;
        }

        // Each call registers a new receiver instance on the application context for connectivity
        // changes.
        ConnectBroadcastReceiver mReceiver = new ConnectBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        AppContextHolder.context.registerReceiver(mReceiver, intentFilter);
    }

    /**
     * Returns true only when both the shared context and the argument are null. As a side effect,
     * a non-null argument fills in a missing shared context; when the shared context is already
     * set, even a null argument returns false.
     */
    private static boolean checkContextIsNull(Context context) {
        if (AppContextHolder.context == null) {
            if (context == null) {
                return true;
            } else {
                AppContextHolder.init(context);
            }
        }
        return false;
    }

}
