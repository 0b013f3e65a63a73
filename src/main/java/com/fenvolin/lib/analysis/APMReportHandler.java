/*
 * Stores APM events in the local "apm" SQLite table and later uploads them as a JSON array in an
 * HTTP request built with cached device headers. Public post methods queue work on an executor
 * keyed by the table name, and that work calls the inherited addAnalysisLog, which reaches the
 * doAddAnalysisLog overrides here. Reading for upload goes through optionUserLogList,
 * constructHttpRequest and checkOtherCondition, which the base helper calls. Table size is capped
 * by checkUserLogOverstep, which runs once more than 300 inserts have piled up since the last run.
 * Static helpers also start or stop FPS and CPU sampling and track charging state on older
 * systems.
 */
package com.fenvolin.lib.analysis;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.BatteryManager;
import android.os.Build;
import android.text.TextUtils;

import com.fenvolin.lib.analysis.log.LoggerFactory;
import com.fenvolin.lib.analysis.reportbody.ApmArrayReportBody;
import com.fenvolin.lib.analysis.reportbody.ApmReportBody;
import com.fenvolin.lib.analysis.request.http.APMHttpRequest;
import com.fenvolin.lib.analysis.request.http.BaseHttpRequest;
import com.fenvolin.lib.analysis.util.CommonUtil;
import com.fenvolin.lib.statistics.AnalysisCommonHeader;
import com.fenvolin.lib.statistics.KDEntity;
import com.fenvolin.lib.statistics.KDEntityHelper;
import com.fenvolin.lib.statistics.CommonParams;
import com.fenvolin.lib.statistics.AppContextHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class APMReportHandler extends AbsReportHelper<UserLog> {

    /**
     * Upper bound on rows kept in the table; checkUserLogOverstep deletes anything above it.
     */
    protected static final int MAX_STORE_COUNT = 10000;

    private static final int INDEX_FIELD_DATACONTENT = 2;
    private static final int INDEX_FIELD_REPORT_POLICY = 4;
    private static final int INDEX_FILED_EVENTID = 3;
    private static final int INDEX_FIELD_PROCESS = 5;

    private static BatteryChangedBroadCast mBatteryReceiver;
    private static HashMap<String, String> mHeaders = null;
    /**
     * 604,800,000 ms; the product is computed in int arithmetic and still fits below the int
     * maximum.
     */
    private static final long WEEK_TIME_IN_MS = 24 * 60 * 60 * 1000 * 7;
    /**
     * Time of the last checkUserLogOverstep run, set on every run whether or not it succeeded;
     * checkTimeInterval compares against it.
     */
    private long mLastDbCheckTime = 0;

    /**
     * The battery receiver is registered only when the OS version is 18 or lower and only in the
     * main process, so at most one process holds it.
     */
    private APMReportHandler() {
        super("apm");

        if (CommonUtil.getOsVersion() <= 18) {
            if (CommonUtil.isCurrentMainProcess(AppContextHolder.context)) {
                APMReportHandler.registerBroadCast(AppContextHolder.context);
            }
        }
    }

    /**
     * 单例模式:内部类实现
     */
    private static class SingletonHolder {
        /**
         * The holder class is loaded on first use, so the handler and any receiver registration
         * are created lazily, once, under the JVM's class-initialization lock.
         */
        private static APMReportHandler mInstance = new APMReportHandler();
    }

    public static APMReportHandler getInstance() {
        return SingletonHolder.mInstance;
    }

    /**
     * Calling this loads the holder, so it either returns true or fails with the constructor's
     * exception.
     */
    public static boolean isReportHandlerNotNull() {
        return SingletonHolder.mInstance != null;
    }

    /**
     * The call count is bumped on the caller's thread before the insert is queued, so the log
     * check manager sees the call even if the task runs later.
     */
    public void postApm(final String eventId, final int reportPolicy, final Map<String, String> params) {
        super.mLogCheckManager.setAnalysisCallCount(1);
        ThreadExecutorsCollection.execute(mTableName, new Runnable() {
            @Override
            public void run() {
                ApmReportBody body = new ApmReportBody(eventId, params);
                addAnalysisLog(new UserLog(body, reportPolicy));
            }
        });
    }

    /**
     * Counts every log in the list; the list itself is read later on the executor thread, so
     * callers should not modify it after passing it in.
     */
    public void postApmBatch(final ArrayList<UserLog> userLogList) {
        super.mLogCheckManager.setAnalysisCallCount(userLogList.size());
        ThreadExecutorsCollection.execute(mTableName, new Runnable() {
            @Override
            public void run() {
                addAnalysisLog(userLogList);
            }
        });
    }
    /**
     * One call produces a single stored row whose body carries the whole list of parameter maps,
     * so the call count is 1 rather than the list size.
     */
    public void postApm(final String eventId, final int reportPolicy, final ArrayList<Map<String, String>> paramsList) {
        super.mLogCheckManager.setAnalysisCallCount(1);
        ThreadExecutorsCollection.execute(mTableName, new Runnable() {
            @Override
            public void run() {
                ApmArrayReportBody body = new ApmArrayReportBody(eventId, paramsList);
                addAnalysisLog(new UserLog(body, reportPolicy));
            }
        });
    }

    @Override
    protected long doAddAnalysisLog(UserLog log) {
        long ret = -1;
        SQLiteDatabase sqLiteDatabase;
        CommonUtil.mLogger.d("apm: start to insert one apm log");
        try {
            sqLiteDatabase = mDBHelper.getWritableDatabase();
            ContentValues values = constructContentValue(log);
            ret = sqLiteDatabase.insert("apm", null, values);
            CommonUtil.mLogger.d("has insert one apm log：[" + log.toString() + "]");
        } catch (Exception e) {
            CommonUtil.mLogger.d("insert apm log error: [" + log.toString() + "] " + e);
        } finally {
            // When a real-time log (policy 0) could not be stored, its content goes through
            // CommonUtil.revealInfo before being handed on, the same step optionUserLogList
            // applies to rows read back.
            if (ret < 0 && log.reportPolicy == 0) {
                log.content = CommonUtil.revealInfo(log.content);
            }
            handleResultAfterInsertDatabase(log.reportPolicy == 0, ret, log);
            // mLogIncreaseCount is reset to 0 by checkUserLogOverstep, so the size check runs
            // roughly once per 300 inserts, not after every one.
            if (mLogIncreaseCount > 300) {
                checkUserLogOverstep();
            }
        }
        return ret;
    }

    @Override
    protected long doAddAnalysisLog(List<UserLog> analysisLogList) {
        long ret = -1;
        SQLiteDatabase sqLiteDatabase = null;
        CommonUtil.mLogger.d("apm: start to insert apm log，size=" + analysisLogList.size());
        try {
            sqLiteDatabase = mDBHelper.getWritableDatabase();
            sqLiteDatabase.beginTransaction();
            for (UserLog log : analysisLogList) {
                ContentValues values = constructContentValue(log);
                // ret holds only the latest insert's id, so the report trigger below depends on
                // the last log of the list having been stored.
                ret = sqLiteDatabase.insert("apm", null, values);
                if (ret > 0) {
                    CommonUtil.mLogger.d("has insert one apm log：[" + log.toString() + "]");
                    mLogIncreaseCount++;
                }
            }
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            CommonUtil.mLogger.d("insert apm log error: " + e);
        } finally {
            if (sqLiteDatabase != null) {
                try {
                    // endTransaction may throw if beginTransaction was never reached, hence the
                    // separate catch.
                    sqLiteDatabase.endTransaction();
                } catch (Exception e) {
                    CommonUtil.mLogger.d("deleteUserLogs: sqLiteDatabase SQLiteException cannot rollBack, no transaction is active");
                }
            }

            if (ret > 0 && checkTriggerReport()) {
                reportUserLogInternal(false);
            }
            if (mLogIncreaseCount > 300) {
                checkUserLogOverstep();
            }
        }

        return ret;
    }

    /**
     * The priority column comes from the event's StatsConfig level and falls back to 0 when the
     * event has no config.
     */
    private ContentValues constructContentValue(UserLog log) {
        ContentValues values = new ContentValues();
        values.put("data_content", log.content);
        values.put("date", log.date);
        values.put("report_status", 0);
        values.put("report_policy", log.reportPolicy);
        values.put("enent_id", log.eventId);
        values.put("cur_process", CommonUtil.getCurProcessName(AppContextHolder.context));

        StatsConfig statsConfig = StatisticsConfigManager.getStatsConfig(log.eventId);
        int priority = statsConfig == null? 0 : statsConfig.level;
        values.put("priority", priority);
        return values;
    }

    @Override
    protected List<UserLog> optionUserLogList(SQLiteDatabase sqLiteDatabase, String where) {
        StringBuilder builder = new StringBuilder("");
        Map<String, StatsConfig> disableConfigMap = StatisticsConfigManager.getAllStatsConfig();
        if (disableConfigMap != null) {
            Set<String> keys = disableConfigMap.keySet();
            for (String key : keys) {
                StatsConfig statsConfig = disableConfigMap.get(key);
                if (!statsConfig.isOpen) {
                    builder.append(" and ").append("enent_id").append("!=").append(key);
                }
            }
        }
        // This clause is always appended, so the builder is never empty and the where string
        // always grows.
        builder.append(" and ").append("report_policy").append("!=").append(3);

        if (!TextUtils.isEmpty(builder)) {
            where = where + builder.toString();
        }
        CommonUtil.mLogger.d("APM: where " + where);
        List<UserLog> list = new ArrayList<UserLog>();
        String[] columns = new String[]{"_id", "date", "data_content",
                "enent_id", "report_policy", "cur_process"};
        Cursor cursor = sqLiteDatabase.query("apm", columns, where,
                null, null, null, "report_policy,date", "" + MAX_REPORT_COUNT);
        boolean hasRealLog = false;
        if (cursor != null) {
            int totalCount = cursor.getCount();
            CommonUtil.mLogger.d("APM: optionUserLogList() cursor " + cursor.getCount());
            while (cursor.moveToNext()) {
                // hasRealLog can only be set by the first row, and only if that row has policy 0;
                // once set it stays true for the rest of the loop.
                if (cursor.getPosition() == 0 && cursor.getInt(4) == 0) {
                    hasRealLog = true;
                }
                // Without a real-time first row the result is all or nothing: totalCount is fixed,
                // so if it is below BATCH_LOG_REPORT_COUNT the first row breaks out and an empty
                // list is returned, e.g. first row policy 1 with five rows yields nothing.
                if (hasRealLog || !hasRealLog && totalCount >= BATCH_LOG_REPORT_COUNT) {
                    UserLog log = new UserLog();
                    log.id = cursor.getLong(0);
                    log.content = CommonUtil.revealInfo(cursor.getString(2));
                    log.date = cursor.getLong(1);
                    log.eventId = cursor.getString(3);
                    log.curProcess = cursor.getString(5);
                    list.add(log);
                } else {
                    CommonUtil.mLogger.d("APM: 没有实时日志，批量日志总数低于20，不上报 return");
                    break;
                }
            }
            cursor.close();
        }

        return list;
    }

    @Override
    protected int getUploadUserLogCount() {
        StringBuilder sql = new StringBuilder("select count(*) from ").append(mTableName)
                .append(" where report_policy in (0,1)");
        return getUserLogCount(sql.toString());
    }

    @Override
    protected BaseHttpRequest constructHttpRequest(List<UserLog> list) {
        // Headers are cached in a static map and rebuilt when missing or empty;
        // constructCommonHeader returns null for a null context, which keeps the rebuild pending.
        if (mHeaders == null || mHeaders.size() == 0) {
            mHeaders = constructCommonHeader(AppContextHolder.context);
        }
        CommonUtil.mLogger.d("APM: constructHttpRequest");
        if (mHeaders == null || mHeaders.size() == 0) {
            mHeaders = constructCommonHeader(AppContextHolder.context);
        }

        IdentityHashMap<String, String> postBody = new IdentityHashMap<String, String>();
        JSONArray logArray = new JSONArray();
        // A JSONException stops the loop, so the request still goes out with only the logs
        // converted before the bad one.
        try {
            for (UserLog log: list) {
                logArray.put(new JSONObject(log.toJson()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Every log goes into one "apm" form parameter as a single JSON array string.
        postBody.put("apm", logArray.toString());

        APMHttpRequest httpRequest = new APMHttpRequest(AppContextHolder.context, mHeaders,
                Constants.RequestUrl.REQUEST_URL_APM_REPORT);
        httpRequest.addParams(postBody);

        return httpRequest;
    }

    /**
     * True once more than two hours (7,200,000 ms) have passed since the last overstep run.
     */
    public boolean checkTimeInterval() {
        return (System.currentTimeMillis() - mLastDbCheckTime > 7200000L);
    }

    @Override
    protected void checkUserLogOverstep() {
        SQLiteDatabase sqLiteDatabase = mDBHelper.getWritableDatabase();
        Cursor cursor = null;
        int totalDeleteCount = 0;
        try {
            // Because mLastDbCheckTime is updated on every run, this week-old purge needs two
            // hours since the last run of any kind, not since the last purge.
            if (checkTimeInterval()) {
                //删除一周前 report_policy 为 3 的日志
                totalDeleteCount = sqLiteDatabase.delete("apm", "date <= " + (System.currentTimeMillis() - WEEK_TIME_IN_MS) + " and report_policy==3", null);
            }
            int totalCount = getUserLogCount();
            // Returning here still runs the finally block, which resets the counter and timer and
            // ends a transaction that never began (caught below).
            if (totalCount <= MAX_STORE_COUNT) {
                return;
            }
            // Selects exactly the excess rows, highest report_policy first and oldest first within
            // it; e.g. 10,250 rows gives a limit of 250.
            cursor = sqLiteDatabase.query("apm", new String[] {"_id"}, null, null, null, null,
                    "report_policy DESC, date ASC", String.valueOf(totalCount - MAX_STORE_COUNT));
            if (cursor == null) {
                return;
            }
            sqLiteDatabase.beginTransaction();
            while (cursor.moveToNext()) {
                int rc = sqLiteDatabase.delete("apm", "_id = " + cursor.getInt(0), null);
                totalDeleteCount += rc;
            }
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            CommonUtil.mLogger.d("APM: checkUserLogOverstep " + e);
        } finally {
            // The counter and timestamp are reset even when the delete failed, so a failing
            // database is not retried on every insert.
            mLastDbCheckTime = System.currentTimeMillis();
            mLogIncreaseCount = 0;
            if (cursor != null) {
                cursor.close();
            }
            if (sqLiteDatabase != null) {
                try {
                    sqLiteDatabase.endTransaction();
                } catch (Exception e) {
                    CommonUtil.mLogger.d("deleteUserLogs: sqLiteDatabase SQLiteException cannot rollBack, no transaction is active");
                }
            }
            // Deletions from both the weekly purge and the size cap are reported as one custom
            // event.
            if (totalDeleteCount > 0) {
                saveDeleteLogToBasic(totalDeleteCount, 1);
            }
        }
    }

    @Override
    protected String getHttpUrl() {
        return Constants.RequestUrl.REQUEST_URL_APM_REPORT;
    }

    static class BatteryChangedBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only charging counts as charging; full, discharging and unknown status all set
            // false.
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                LoggerFactory.getDefaultLogger().d("APM Batter Status changing...");

                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
                if(status == BatteryManager.BATTERY_STATUS_CHARGING) {
                    BatteryInfo.getInstance().setBatteryStatus(true);
                } else {
                    BatteryInfo.getInstance().setBatteryStatus(false);
                }
            }
        }
    }

    private static void registerBroadCast(Context context) {
        mBatteryReceiver = new BatteryChangedBroadCast();
        IntentFilter mFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        context.registerReceiver(mBatteryReceiver, mFilter);
    }

    /**
     * Unregisters the receiver stored by registerBroadCast and clears the static reference.
     */
    public void onDestroy(Context context) {
        context.unregisterReceiver(mBatteryReceiver);
        mBatteryReceiver = null;
    }

    private void saveDeleteLogToBasic(int deletecount, int addcount) {
        AnalysisAgent.sendCustomEvent(AppContextHolder.context, "10011", deletecount + "", addcount + "", 1, 1);
    }

    @Override
    protected boolean checkOtherCondition() {
        boolean result = true;
        KDEntity entity = KDEntityHelper.getKDEntity(AppContextHolder.context);
        if (entity == null || !entity.isValid()) {
            result = !TextUtils.isEmpty(CommonParams.suid);
        }
        if (!result) {
            CommonUtil.mLogger.d("APM: AbsReportHelper.java checkReportCondition(): report error: suid is null");
        }
        return result;
    }

    private HashMap<String, String> constructCommonHeader(Context context) {
        if (context == null) {
            return null;
        }
        HashMap<String, String> headers = new HashMap<String, String>();

        Resources resources = context.getResources();
        if (resources != null) {
            headers.put("dpi", String.valueOf(resources.getDisplayMetrics().densityDpi));
        }
        headers.put("sdk_version", "3.3.0");
        headers.put("platform", "android");
        headers.put("app_id", context.getPackageName());
        headers.put("version", AnalysisCommonHeader.getAppVersion(context));
        headers.put("channel", AnalysisCommonHeader.getAppChannel(context));
        // Spaces are replaced by underscores, e.g. a model of "Pixel 5" is sent as "Pixel_5".
        headers.put("brand", android.os.Build.BRAND.replaceAll(" ", "_"));
        headers.put("mid", android.os.Build.MODEL.replaceAll(" ", "_"));
        headers.put("w", "" + AnalysisCommonHeader.getScreenWidth(context));
        headers.put("h", "" + AnalysisCommonHeader.getScreenHeight(context));
        headers.put("os", "" + android.os.Build.VERSION.SDK_INT);
        headers.put("imei", AnalysisCommonHeader.getIMEI(context));

        return headers;
    }

    /**
     * Sends a basic event whose only parameter is action=pv, each time the app comes to the
     * foreground.
     */
    private static void sendPageViewLog() {
        CommonUtil.mLogger.e("start send pv log");
        Map<String, String> map = new HashMap<String, String> ();
        map.put("action", "pv");
        AnalysisAgent.sendBasicEvent(AppContextHolder.context, "10010", 1, map);
    }

    /**
     * Does nothing below API 16 (JELLY_BEAN); on newer systems, foreground sends a page-view event
     * and starts FPS sampling with the "4107" config's delays if that config is open, while
     * background always stops FPS sampling.
     */
    public static void handleReadFpsInfo(Context context, boolean isForeground) {
        LoggerFactory.getDefaultLogger().d("APM app status changed : isForeground = " + isForeground);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (isForeground) {
                sendPageViewLog();
                StatsConfig statsConfig = StatisticsConfigManager.getStatsConfig(context, "4107");
                if(statsConfig != null) {
                    LoggerFactory.getDefaultLogger().d("APM_SAMPLE: fps switch : " + statsConfig.isOpen);
                }
                if (statsConfig != null && statsConfig.isOpen) {
                    LoggerFactory.getDefaultLogger().d("fpsConfig: " + statsConfig.toString());
                    APMSampleTimer.getInstance().startCollectFps(statsConfig.initialDelay, statsConfig.delay);
                }
            } else {
                APMSampleTimer.getInstance().stopCollectFps();
            }

        }
    }

    /**
     * Starts background CPU sampling only when the "4101" config exists and is open; stopping
     * below ignores the config.
     */
    public  static void startCollectBackgroundCpuInfo(Context context) {
        StatsConfig statsConfig = StatisticsConfigManager.getStatsConfig(context, "4101");
        if (statsConfig != null && statsConfig.isOpen) {
            APMSampleTimer.getInstance().startCollectCpu("background");
        }
    }

    public  static void stopCollectBackgroundCpuInfo(Context context) {
        APMSampleTimer.getInstance().stopCollectCpu("background");
    }
}
