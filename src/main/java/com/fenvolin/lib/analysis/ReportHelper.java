/*
 * Records analytics logs (app launch, page sessions and custom events) by building a UserLog on
 * the table's single-thread executor and inserting it into the "analysis" SQLite table, then reads
 * stored rows back in batches and wraps them into an HTTP report request. postOnResume stores the
 * page start time that a later postOnPause turns into a session log, so the two must be called in
 * that order. The base class drives reporting and calls the overridden insert, query and
 * request-building hooks. StatisticsConfigManager pushes the batch and maximum report counts into
 * the singleton.
 */
package com.fenvolin.lib.analysis;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.fenvolin.lib.analysis.log.LoggerConfig;
import com.fenvolin.lib.analysis.reportbody.EventReportBody;
import com.fenvolin.lib.analysis.reportbody.LaunchReportBody;
import com.fenvolin.lib.analysis.reportbody.SessionReportBody;
import com.fenvolin.lib.analysis.request.http.BaseHttpRequest;
import com.fenvolin.lib.analysis.request.http.EventReportHttpRequest;
import com.fenvolin.lib.analysis.util.CommonUtil;
import com.fenvolin.lib.statistics.AnalysisCommonHeader;
import com.fenvolin.lib.statistics.AppContextHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class ReportHelper extends AbsReportHelper<UserLog> {

    private static final int INDEX_FILED_DATACONTENT = 2;

    private static final int INDEX_FILED_REPORT_POLICY = 3;

    private static final int INDEX_FILED_PROCESS = 4;

    /**
     * Set by postOnResume and zero until then; while it is zero, postOnPause posts no session log.
     */
    private long pageStartTime;

    private Map<String, String> mHeader;

    private int mDBReadCount = 0;

    private ReportHelper() {
        super("analysis");
    }


    public static ReportHelper getInstance() {
        return SingletonHolder.mInstance;
    }


    public static boolean isReportHandlerNotNull() {
        return SingletonHolder.mInstance != null;
    }

    /**
     * 应用启动日志
     */
    public void postOnStart() {
        mLogCheckManager.setAnalysisCallCount(1);
        ThreadExecutorsCollection.execute(mTableName, new Runnable() {
            @Override
            public void run() {
                // Launch logs use report policy 0, the real-time policy that doAddAnalysisLog and
                // optionUserLogList treat specially.
                addAnalysisLog(new UserLog(new LaunchReportBody(), 0));
            }
        });
    }

    /**
     * 页面可见状态事件
     */
    public void postOnResume(Context context, String activity) {
        pageStartTime = System.currentTimeMillis();
    }

    /**
     * 页面不可见事件
     */
    public void postOnPause(final Context context, final String sessionID, final String activity, final Map<String, String> more) {
        mLogCheckManager.setAnalysisCallCount(1);
        if (pageStartTime > 0) {
            // The start time is copied before queuing, so a postOnResume that arrives before the
            // task runs cannot change this session's start.
            final long startTime = pageStartTime;
            ThreadExecutorsCollection.execute(mTableName, new Runnable() {
                @Override
                public void run() {
                    String activityName = activity;
                    // An empty activity name falls back to the name AppContextHolder reports for
                    // the context.
                    if (TextUtils.isEmpty(activity)) {
                        activityName = AppContextHolder.getActivityName(context);
                    }
                    SessionReportBody.SessionInfo sessionInfo = new SessionReportBody.SessionInfo();
                    sessionInfo.activity = activityName;
                    sessionInfo.sessionID = sessionID;
                    sessionInfo.startTime = startTime;
                    sessionInfo.endTime = System.currentTimeMillis();
                    // Duration is measured when the task runs, e.g. start 1000 and end 4500 give
                    // 3500 ms.
                    sessionInfo.duration = sessionInfo.endTime - sessionInfo.startTime;
                    sessionInfo.pageId = activityName;
                    sessionInfo.moreParams = more;
                    CommonUtil.prePageId = sessionInfo.activity;
                    // Session logs use policy 1, so they go through the batching rule in
                    // optionUserLogList rather than counting as real-time.
                    UserLog userLog = new UserLog(new SessionReportBody(sessionInfo), 1);
                    ReportHelper.this.addAnalysisLog(userLog);
                }
            });
        }
    }

    /**
     * 记录事件日志
     */
    public void postEvent(final String sessionID, final String eventID, final  int reportPolicy, final String
            appKey, final Map<String, String> params) {
        mLogCheckManager.setAnalysisCallCount(1);

        // The body is built on the executor thread, so the params map is read when the task runs,
        // not when postEvent is called.
        ThreadExecutorsCollection.execute(mTableName, new Runnable() {
            @Override
            public void run() {
                EventReportBody body = new EventReportBody(eventID, sessionID, appKey, params);
                UserLog userLog = new UserLog(body, reportPolicy);
                ReportHelper.this.addAnalysisLog(userLog);
            }
        });

    }

    @Override
    protected long doAddAnalysisLog(UserLog analysisLog) {
        CommonUtil.mLogger.d("####doAdd LoggerConfig.isEnable() " + LoggerConfig.isEnable());
        // Stays -1 if getting the database or inserting throws, and the finally block treats that
        // like a failed insert.
        long result = -1;
        boolean isRealPolicy = false;
        try {
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("data_content", analysisLog.content);
            values.put("date", (Long)analysisLog.date);
            values.put("report_status", (Integer)0);
            values.put("report_policy", (Integer)analysisLog.reportPolicy);
            values.put("cur_process", CommonUtil.getCurProcessName(AppContextHolder.context));
            result = db.insert("analysis", null, values);
            if (LoggerConfig.isEnable()){
                CommonUtil.mLogger.d("has insert one user log：[" + analysisLog.toString() + "]");
            }
        } catch (Exception e) {
            CommonUtil.mLogger.e("insert user log error" + e);
        } finally {
            // Runs whether or not the insert succeeded. A failed real-time log has revealInfo
            // applied to its content, the same transform rows get when read back in
            // optionUserLogList. The log is then handed to handleResultAfterInsertDatabase with
            // the row id.
            isRealPolicy = analysisLog.reportPolicy == 0;
            if(result < 0 && isRealPolicy){
                analysisLog.content = CommonUtil.revealInfo(analysisLog.content);
            }
            handleResultAfterInsertDatabase(isRealPolicy, result, analysisLog);
        }
        return result;
    }

    /**
     * Running total kept across calls; only deliverySuccess changes it.
     */
    int successCount = 0;

    @Override
    public void deliverySuccess(List<UserLog> list) {
        // Counts delivered logs whose content holds a fixed marker string, then logs the running
        // total.
        for (UserLog entity : list) {
            if (entity.content.contains("9890899888299172A")) {
                successCount++;
            }
        }
        Log.e("CPP", "上报成功 " + successCount);
    }


    public void onDestroy() {
        reportUserLog(false);
    }

    @Override
    protected List<UserLog> optionUserLogList(SQLiteDatabase db, String selection) {
        List<UserLog> logList = null;
        // Sorting by report_policy then _id puts the lowest policy first, oldest first within a
        // policy, and at most MAX_REPORT_COUNT rows are read.
        Cursor cursor = db.query("analysis", new String[]{
                        "_id", "date",
                        "data_content", "report_policy",
                        "cur_process"},
                selection, null, null, null,
                "report_policy,_id", MAX_REPORT_COUNT + "");

        if (cursor != null) {
            logList = new ArrayList<UserLog>();
            boolean hasRealPolicyLog = false;
            int cursorCount = cursor.getCount();
            CommonUtil.mLogger.d("###event: optionUserLogList() cursor " + cursorCount);
            while (cursor.moveToNext()) {
                // Only the first row is checked: with the sort above, a policy-0 row there means a
                // real-time log is waiting.
                if (cursor.getPosition() == 0 && cursor.getInt(INDEX_FILED_REPORT_POLICY) == 0) {
                    hasRealPolicyLog = true;
                }
                // With no real-time log and fewer rows than BATCH_LOG_REPORT_COUNT, the read stops
                // at the first row and returns an empty list, up to five times in a row. For
                // example, with 12 rows and a count of 20, five calls return nothing and the sixth
                // returns all 12, resetting mDBReadCount.
                if (!hasRealPolicyLog && (hasRealPolicyLog || cursorCount < BATCH_LOG_REPORT_COUNT)
                        && mDBReadCount < 5) {
                    mDBReadCount++;
                    CommonUtil.mLogger.d("EVENT:没有实时日志，批量日志总数低于20，不上报 return");
                    break;
                }
                UserLog analysisLog = new UserLog();
                analysisLog.id = cursor.getLong(0);
                // Indexes follow the column order in the query above: 0 _id, 1 date, 2
                // data_content, 3 report_policy, 4 cur_process.
                analysisLog.content = CommonUtil.revealInfo(cursor.getString(INDEX_FILED_DATACONTENT));
                analysisLog.date = cursor.getLong(1);
                analysisLog.reportPolicy = cursor.getInt(INDEX_FILED_REPORT_POLICY);
                analysisLog.curProcess = cursor.getString(INDEX_FILED_PROCESS);
                logList.add(analysisLog);
                // 如果有数据便清0
                mDBReadCount = 0;
            }
            cursor.close();
        }
        return logList;
    }


    @Override
    protected BaseHttpRequest constructHttpRequest(List<UserLog> logList) {
        // IdentityHashMap compares keys by reference, so each new String("content") is a separate
        // key and every log gets its own entry under the same name.
        Map<String, String> params = new IdentityHashMap<>();
        for (UserLog logEntity : logList) {
            params.put(new String("content"), logEntity.toJson());
        }
        // The header is built once and cached; if the context was null it stays null and is built
        // again on the next request.
        if (mHeader == null) {
            mHeader = constructCommonHeader(AppContextHolder.context);
        }
        // 构造请求对象
        EventReportHttpRequest request = new EventReportHttpRequest(AppContextHolder.context, mHeader,
                Constants.RequestUrl.REQUEST_URL_REPORT);

        request.addParams(params);
        return request;
    }

    @Override
    protected String getHttpUrl() {
        return Constants.RequestUrl.REQUEST_URL_REPORT;
    }

    private HashMap<String, String> constructCommonHeader(Context context) {
        if (context == null) {
            return null;
        }

        HashMap<String, String> header = new HashMap<String, String>();
        header.put("mac", CommonUtil.getMac(context));
        header.put("sdk_version", "3.3.0");
        header.put("w", AnalysisCommonHeader.getScreenWidth(context) + "");
        header.put("h", AnalysisCommonHeader.getScreenHeight(context) + "");
        header.put("imei", AnalysisCommonHeader.getIMEI(context));
        header.put("imsi", AnalysisCommonHeader.getIMSI(context));
        // Spaces become underscores, so a value like "A B" is sent as "A_B".
        header.put("brand", Build.BRAND.replaceAll(" ", "_"));
        header.put("mid", Build.MODEL.replaceAll(" ", "_"));
        header.put("os", Build.VERSION.SDK_INT + "");
        header.put("mac", CommonUtil.getMac(context));
        header.put("platform", "android");
        header.put("version", AnalysisCommonHeader.getAppVersion(context));
        header.put("appid", context.getPackageName());
        header.put("channel", AnalysisCommonHeader.getAppChannel(context));
        return header;
    }


    /**
     * 声明为了线程安全
     *
     */
    private static class SingletonHolder {
        /**
         * Created when the JVM first initializes this holder class, which happens on first access
         * to mInstance and runs under the class initialization lock, so getInstance returns the
         * same object everywhere.
         */
        private static ReportHelper mInstance = new ReportHelper();
    }

}
