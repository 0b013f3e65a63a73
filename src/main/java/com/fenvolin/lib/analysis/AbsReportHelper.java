/*
 * Buffers analysis logs of type T in one SQLite table per subclass and uploads them in batches
 * over HTTP. A log is inserted by a subclass through doAddAnalysisLog, then
 * handleResultAfterInsertDatabase decides whether to upload now, later, or directly from memory.
 * Uploads run only in the main process after checkReportCondition passes, and each batch is moved
 * through report_status 0 (pending) and 1 (being sent) so that success deletes it and failure
 * returns it to pending. The database helper is static and shared by all subclasses, while the
 * table name, counters and LogCheckManager bookkeeping are per instance.
 */
package com.fenvolin.lib.analysis;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.fenvolin.lib.analysis.database.AnalysisDatabaseOpenHelper;
import com.fenvolin.lib.analysis.log.LoggerConfig;
import com.fenvolin.lib.analysis.log.LoggerFactory;
import com.fenvolin.lib.analysis.net.HttpExecManager;
import com.fenvolin.lib.analysis.net.handler.EncrptResponseHandler;
import com.fenvolin.lib.analysis.net.handler.ResponseError;
import com.fenvolin.lib.analysis.net.request.IRequest;
import com.fenvolin.lib.analysis.request.http.BaseHttpRequest;
import com.fenvolin.lib.analysis.util.AnalysisFixedInformation;
import com.fenvolin.lib.analysis.util.CommonUtil;
import com.fenvolin.lib.statistics.AppContextHolder;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public abstract class AbsReportHelper<T extends AnalysisLog> {
    /**
     * Static, so every subclass instance uses the same helper; it stays null until some instance
     * is built while AppContextHolder.context is set, and methods that catch exceptions then fall
     * back to -1, an empty list or false.
     */
    protected static SQLiteOpenHelper mDBHelper = null;
    protected static final int MAX_STORE_COUNT = 10000;
    protected static final int MAX_CHECK_COUNT = 300;

    /**
     * Pending-row threshold used by checkTriggerReport and isLogCountsOverLimit; per instance and
     * changeable through setBatchLogReportCount.
     */
    protected int BATCH_LOG_REPORT_COUNT = 20;
    protected int MAX_REPORT_COUNT = 50;
    protected String mTableName;
    /**
     * Running count of inserted logs; deletes subtract from it, and deleteUserLogs keeps it from
     * going below zero.
     */
    protected int mLogIncreaseCount;
    /**
     * Set to false when an upload finds no logs to send.
     */
    protected boolean mCheckSwitchOpen = true;
    protected LogCheckManager<T> mLogCheckManager;

    /**
     * The helper is only replaced when a context exists, so a later instance built without a
     * context keeps the helper of an earlier one.
     */
    protected AbsReportHelper(String tableName) {
        if (AppContextHolder.context != null) {
            mDBHelper = AnalysisDatabaseOpenHelper.getInstance(AppContextHolder.context);
        }
        mTableName = tableName;
        mLogCheckManager = new LogCheckManager<T>(mTableName);
    }

    public void setBatchLogReportCount(int count) {
        BATCH_LOG_REPORT_COUNT = count;
    }

    public void setMaxReportCount(int count) {
        MAX_REPORT_COUNT = count;
    }

    /**
     * Rows with report_policy 0 are the instant-policy logs.
     */
    protected int getInstantUserLogCount() {
        String sql = "select count(*) from " + mTableName + " where report_policy = 0";
        return getUserLogCount(sql);
    }

    protected int getUserLogCount() {
        String sql = "select count(*) from " + mTableName;
        return getUserLogCount(sql);
    }

    /**
     * Counts every row whatever its report_status; subclasses can override this to change what
     * checkTriggerReport compares against.
     */
    protected int getUploadUserLogCount() {
        return getUserLogCount();
    }

    /**
     * Prefers the stored main process name and falls back to the package name; if both are empty
     * it returns 0 without querying.
     */
    protected int getMainProcessUserLogCount() {
        String processName = "";
        if (TextUtils.isEmpty(AnalysisFixedInformation.mMainProcessName)) {
            String pkgName = CommonUtil.getPackageName(AppContextHolder.context);
            if (!TextUtils.isEmpty(pkgName)) {
                processName = pkgName;
            }
        } else {
            processName = AnalysisFixedInformation.mMainProcessName;
        }
        int count = 0;
        if (!TextUtils.isEmpty(processName)) {
            String sql = "select count(*) from " + mTableName + " where cur_process = '" + processName
                    + "'";
            count = getUserLogCount(sql);
        }
        return count;
    }

    /**
     * Returns the single count(*) value, or -1 if opening the database, querying or reading the
     * cursor throws; callers such as checkTriggerReport treat -1 as a reason to upload.
     */
    protected int getUserLogCount(String sql) {
        int totalCount = -1;
        Cursor cursor = null;
        try {
            SQLiteDatabase sqLiteDatabase = mDBHelper.getReadableDatabase();
            cursor = sqLiteDatabase.rawQuery(sql, null);
            cursor.moveToFirst();
            totalCount = cursor.getInt(0);
            return totalCount;
        } catch (Exception e) {
            CommonUtil.mLogger.d("check should report error" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return totalCount;
    }

    /**
     * Entity setup is checked before every insert so the subclass can rely on it inside
     * doAddAnalysisLog.
     */
    public void addAnalysisLog(T t) {
        CommonUtil.checkAndInitKDEntity(AppContextHolder.context);
        doAddAnalysisLog(t);
    }

    /**
     * Batch insert only records the outcome for ts.size() logs and never starts an upload; the
     * default list insert returns 0, so it counts as a success.
     */
    public void addAnalysisLog(ArrayList<T> ts) {
        CommonUtil.checkAndInitKDEntity(AppContextHolder.context);
        long result = doAddAnalysisLog(ts);
        if (result >= 0) {
            mLogCheckManager.setDatabaseInsertSuccess(mTableName, ts.size());
        } else {
            mLogCheckManager.setDatabaseInsertFailure(mTableName, ts.size());
        }
    }

    /**
     * A result of 0 or more means the row was stored. Instant logs then upload right away on the
     * calling thread, bypassing the interval check, while others upload only once
     * checkTriggerReport says enough rows are waiting.
     */
    protected void handleResultAfterInsertDatabase(boolean isInstantPolicy, long result, T t) {
        if (result >= 0) {
            CommonUtil.getDefaultLogger().d("AbsReporHelper: handleResultAfterInsertDatabase isInstant=" + isInstantPolicy + " result="
                + result + " t=" + t.toString());
            //如果插入成功
            mLogCheckManager.setDatabaseInsertSuccess(mTableName, 1);
            mLogIncreaseCount++;
            if (isInstantPolicy) {
                reportUserLogInternal(true);
            } else {
                if (checkTriggerReport()) {
                    reportUserLogInternal(false);
                }
            }
        } else {
            // When the insert failed, an instant log is still sent from memory through the list
            // overload, which passes false so no database status is touched for a row that was
            // never stored.
            mLogCheckManager.setDatabaseInsertFailure(mTableName, 1);
            if (isInstantPolicy) {
                ArrayList<T> listT = new ArrayList<T>();
                listT.add(t);
                mLogCheckManager.setInstantReportImmediately(1);
                reportUserLogInternal(isInstantPolicy,listT);
            }
        }
    }

    /**
     * Subclasses store one log and are expected to call handleResultAfterInsertDatabase with the
     * insert result.
     */
    protected abstract long doAddAnalysisLog(final T t);

    protected long doAddAnalysisLog(List<T> ts) {
        return 0L;
    }

    /**
     * Runs an instant upload on the executor keyed by this table, so the interval check in
     * checkReportCondition is skipped.
     */
    protected void flushLog(){
        LoggerFactory.getDefaultLogger().d("AbsReportHelper:flushLog-->" + this.getClass().toString());
        ThreadExecutorsCollection
                .execute(mTableName, new Runnable() {
                    @Override
                    public void run() {
                        reportUserLogInternal(true);
                    }
                });
    }

    /**
     * Sends the given in-memory list instead of reading the table, and tells doReportAnalysisLog
     * not to mark or delete rows.
     */
    protected boolean reportUserLogInternal(boolean isInstant,ArrayList<T> listParam) {
        if (LoggerConfig.isEnable()) {
            CommonUtil.mLogger.d(mTableName + " : start to report log ");
        }
        if (AppContextHolder.context != null) {
            if (CommonUtil.isCurrentMainProcess(AppContextHolder.context)) {//如果为主进程，则判断是否需要上传
                if (checkReportCondition(isInstant)) {
                    return doReportAnalysisLog(false, listParam);
                }
            }
        }
        return false;
    }

    /**
     * Reads all rows with report_status 0 and sends them as one batch, marking them in the
     * database; returns false without sending outside the main process, with no context, or when
     * checkReportCondition fails.
     */
    protected boolean reportUserLogInternal(boolean isInstant) {
        CommonUtil.getDefaultLogger().d("AbsReporHelper:reportUserLogInternal("+isInstant+")");
        if (LoggerConfig.isEnable()) {
            CommonUtil.mLogger.d(mTableName + " : start to report log ");
        }
        if (AppContextHolder.context != null) {
            if (CommonUtil.isCurrentMainProcess(AppContextHolder.context)) {//如果为主进程，则判断是否需要上传
                if (checkReportCondition(isInstant)) {
                    return doReportAnalysisLog(true, getUserLogList());
                }
            }
        }
        return false;
    }

    protected void reportUserLog() {
        reportUserLog(false);
    }

    /**
     * Hands the upload to the executor keyed by mTableName so the database and network work leave
     * the caller's thread.
     */
    protected void reportUserLog(final boolean isInstant) {
        if (LoggerConfig.isEnable()) {
            CommonUtil.getDefaultLogger().d("getCurProcessName:" + CommonUtil.getCurProcessName(AppContextHolder.context));
        }
        if (LoggerConfig.isEnable()) {
            CommonUtil.getDefaultLogger().d("getPackageName:" + CommonUtil.getPackageName(AppContextHolder.context));
        }
        ThreadExecutorsCollection.execute(mTableName, new Runnable() {
            @Override
            public void run() {
                reportUserLogInternal(isInstant);
            }
        });
    }

    protected boolean doReportAnalysisLog(final List<T> analysisLogList) {
        return doReportAnalysisLog(true, analysisLogList);
    }

    /**
     * When isDatabaseSaveData is true, rows go 0 -> 1 before the request. On success the rows of
     * this batch are deleted; on failure this batch is set back to 0 to be retried. The
     * return value is whatever a callback stored before doRequest returned, and stays false if no
     * callback has run by then.
     */
    protected boolean doReportAnalysisLog(final boolean isDatabaseSaveData,final List<T> analysisLogList) {
        // The guard only decides whether to log the list; the empty case is handled inside the try
        // below.
        if (analysisLogList != null&&analysisLogList.size() > 0) {
          CommonUtil.getDefaultLogger().d("AbsReporHelper: doReportAnalysisLog isDatabaseSaveData=" + isDatabaseSaveData + " analysisLogList="
                  + analysisLogList.toString());
        }
        CommonUtil.mLogger.d("doReportAnalysisLog start");

        try {
            if (analysisLogList == null || analysisLogList.size() == 0) {
                mCheckSwitchOpen = false;
                CommonUtil.mLogger.d("There is no log to report");
                return false;
            }
            // Marking the batch as 1 first keeps getUserLogList, which selects report_status=0,
            // from picking the same rows again while this request is in flight; if marking fails
            // nothing is sent.
            if (isDatabaseSaveData) {
                boolean result = updateUserLogsReporting(analysisLogList, 1);
                if (!result) {
                    CommonUtil.mLogger.d("update user log report status error");
                    return false;
                }
            }

            final int userLogListSize = analysisLogList.size();
            BaseHttpRequest userLogRequest = constructHttpRequest(analysisLogList);

            if (LoggerConfig.isEnable()) {
                CommonUtil.mLogger.d("start to report user log, size: " + userLogListSize);
            }
            // A one-element array lets the anonymous callbacks write a result that this method can
            // return after doRequest.
            final boolean[] flag = new boolean[1];
            HttpExecManager.doRequest(userLogRequest, new EncrptResponseHandler() {

                @Override
                public void onSuccess(IRequest request, Header[] headers, JSONObject response) {

                    if (LoggerConfig.isEnable()) {
                        CommonUtil.mLogger.d(mTableName + " : 11report log success, size: " + userLogListSize);
                    }
                    if (isDatabaseSaveData) {
                        // The delete is limited to the rows of this batch that are marked 1.
                        if (!deleteUserLogs(analysisLogList)) {
                            mLogCheckManager.setDeleteFailureCount(mTableName, analysisLogList);
                        }
                    }
                    deliverySuccess(analysisLogList);
                    // ReportPolicy is told of each success or failure for this URL;
                    // checkReportCondition later asks it whether a non-instant upload is allowed
                    // yet.
                    ReportPolicy.onReportSuccess(getHttpUrl());
                    flag[0] = true;

                    mLogCheckManager.setUploadSuccessCount(analysisLogList);
                    mLogCheckManager.checkUploadCount();
                }

                @Override
                public void onFailure(IRequest request, Header[] headers, ResponseError errorResponse) {
                    mLogCheckManager.setUploadFailureCount(analysisLogList);
                    deliveryFailure(errorResponse);
                    ReportPolicy.onReportFail(getHttpUrl());
                    if (isDatabaseSaveData) {
                        // Putting the rows back to 0 makes them eligible for the next
                        // getUserLogList call, so the batch is retried instead of lost.
                        updateUserLogsReporting(analysisLogList, 0);
                    }
                    if (LoggerConfig.isEnable()) {
                        CommonUtil.mLogger.d(mTableName + " : report log error:[" + errorResponse.getErrorCode()
                                + "-" + errorResponse.getErrorMessage() + "]");
                    }
                    flag[0] = false;
                }
            });
            return flag[0];

        } catch (Throwable e) {
            CommonUtil.mLogger.d("report user log error" + e);
            // Any throwable after marking, including one from constructHttpRequest, reverts the
            // batch to 0 for the same reason.
            if (isDatabaseSaveData) {
                updateUserLogsReporting(analysisLogList, 0);
            }
        }
        return false;
    }

    /**
     * Checks run in order: global report switch, network availability, the ReportPolicy interval
     * for non-instant uploads only, then the subclass hook checkOtherCondition.
     */
    protected boolean checkReportCondition(boolean isInstant) {
        if (!StatisticsConfigManager.isReportSwitchOpen()) {
            CommonUtil.mLogger.d("AbsReportHelper.java checkReportCondition(): report switch is open false");
            return false;
        }
        if (!AppContextHolder.isNetworkAvailable(AppContextHolder.context)) {
            return false;
        }
        if (!isInstant) {//实时上传可提前返回，这里不判断上传时间间隔
        	if(!ReportPolicy.checkReportPolicy(getHttpUrl())) {
        		CommonUtil.mLogger.d("AbsReportHelper.java checkReportCondition(): Two reporting interval is too short");
                return false; // 两次上传间隔时间太短
        	}
        }

        return checkOtherCondition();
    }

    protected boolean checkOtherCondition() {
        return true;
    }

    /**
     * True only when no instant-policy rows exist and the total row count is at most
     * BATCH_LOG_REPORT_COUNT; with the default of 20, zero instant rows and 20 total rows gives
     * true, 21 gives false.
     */
    protected boolean isLogCountsOverLimit() {
        int instantCounts = getInstantUserLogCount();
        return instantCounts <= 0 && getUserLogCount() <= BATCH_LOG_REPORT_COUNT;
    }

    /**
     * All rows are updated by _id inside one transaction, so either every row in the list gets the
     * new status or, after an exception, endTransaction rolls them all back. An empty or null list
     * returns false, which makes doReportAnalysisLog skip the upload.
     */
    protected boolean updateUserLogsReporting(List<T> userLogList, int logReportStatus) {
        if (userLogList == null || userLogList.size() == 0) {
            return false;
        }
        SQLiteDatabase sqLiteDatabase = null;
        boolean ret = false;
        try {
            sqLiteDatabase = mDBHelper.getWritableDatabase();
            sqLiteDatabase.beginTransaction();
            for (T userLog : userLogList) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("report_status", logReportStatus);
                sqLiteDatabase.update(mTableName, contentValues, "_id=" + userLog.id, null);
            }
            sqLiteDatabase.setTransactionSuccessful();
            ret = true;
        } catch (Exception e) {
            // Update successfully will not be in this Catch
            if (logReportStatus == 0) {
                // Only a failed revert to 0 is recorded, since those rows would otherwise stay
                // marked 1 and never be selected again.
                mLogCheckManager.setUploadStatusFailureCount(mTableName, userLogList);
            }
            CommonUtil.mLogger.d("update user logs error" + e);
        } finally {
            if(sqLiteDatabase != null){
                try {
                    // endTransaction commits only if setTransactionSuccessful ran; otherwise it
                    // rolls back.
                    sqLiteDatabase.endTransaction();
                }catch (Exception e){
                    CommonUtil.mLogger.e("updateUserLogsReporting: sqLiteDatabase SQLiteException cannot rollBack, no transaction is active");
                }
            }
        }

        return ret;
    }

    /**
     * Any failure, including a null helper, yields an empty list, which doReportAnalysisLog treats
     * as nothing to send.
     */
    protected List<T> getUserLogList() {
        List<T> userLogs = new ArrayList<T>();
        try {
            SQLiteDatabase sqLiteDatabase = mDBHelper.getReadableDatabase();
            String selection = "report_status=0";
            userLogs = optionUserLogList(sqLiteDatabase, selection);
        } catch (Exception e) {
            CommonUtil.mLogger.e("catch exception obtain user log error" + e);
        }
        return userLogs;
    }

    /**
     * With no list, every row marked 1 is removed across all batches.
     */
    protected boolean deleteUserLogs() {
        return deleteUserLogs(null);
    }

    /**
     * Same as deleteUserLogs(), but when the list is not null only its rows marked 1 are removed.
     * Returns false if the delete throws.
     */
    private boolean deleteUserLogs(List<T> userLogList) {
        SQLiteDatabase sqLiteDatabase = null;
        int count = 0;
        boolean ret = false;
        try {
            sqLiteDatabase = mDBHelper.getWritableDatabase();
            sqLiteDatabase.beginTransaction();
            String logWhereCause = "report_status=1";
            if (userLogList == null) {
                count = sqLiteDatabase.delete(mTableName, logWhereCause, null);
            } else {
                // Deleted rows are summed into a local and copied to count only after the loop, so
                // if a delete throws, count stays 0, matching the rolled-back transaction when
                // mLogIncreaseCount is adjusted in finally.
                int deleted = 0;
                for (T userLog : userLogList) {
                    deleted += sqLiteDatabase.delete(mTableName, logWhereCause + " and _id=?", new String[]{String.valueOf(userLog.id)});
                }
                count = deleted;
            }
            sqLiteDatabase.setTransactionSuccessful();
            ret = true;
        } catch (Exception e) {
            CommonUtil.mLogger.d("deleteUserLogs: sqLiteDatabase SQLiteException delete user logs error:" + e);
        } finally {
            // Done in finally so the counter is adjusted whether or not the delete threw; the
            // clamp keeps it from going negative when deletes exceed counted inserts.
            mLogIncreaseCount -= count;
            if (mLogIncreaseCount < 0) {
                mLogIncreaseCount = 0;
            }

            if(sqLiteDatabase != null){
                try{
                    sqLiteDatabase.endTransaction();
                }catch (Exception e){
                    CommonUtil.mLogger.d("deleteUserLogs: sqLiteDatabase SQLiteException cannot rollBack, no transaction is active");
                }
            }
        }

        return ret;
    }

    /**
     * When more than MAX_STORE_COUNT logs are stored, deletes the excess, starting with the
     * highest report_policy and the oldest _id.
     */
    protected void checkUserLogOverstep() {
        // Only the main process trims the table; the count and delete run on the executor keyed by
        // this table.
        if (!CommonUtil.isCurrentMainProcess(AppContextHolder.context)) {
            return;
        }

        ThreadExecutorsCollection.execute(mTableName, new Runnable() {
            @Override
            public void run() {
                int count = getUserLogCount();
                if (LoggerConfig.isEnable()) {
                    CommonUtil.mLogger.d(mTableName + " : checkUserLogOverstep count= " + count);
                }
                if (count > MAX_STORE_COUNT) {
                    // With 10050 stored rows the query is limited to 50 rows, ordered so that
                    // higher report_policy values go first and, within one policy, the smallest
                    // _id.
                    int deleteCount = count - MAX_STORE_COUNT;
                    Cursor cursor = null;
                    SQLiteDatabase sqLiteDatabase = null;
                    try {
                        sqLiteDatabase = mDBHelper.getReadableDatabase();
                        cursor = sqLiteDatabase.query(mTableName, new String[]{"_id", "cur_process"}, null, null, null, null, "report_policy DESC, _id ASC", String.valueOf(deleteCount));
                        if(LoggerConfig.isEnable()){
                            CommonUtil.mLogger.d("=========cursor size"+cursor.getCount());
                        }
                        if (cursor != null) {
                            // The transaction starts only after the query succeeds, so if the
                            // query throws, endTransaction in finally fails and is caught and
                            // logged.
                            sqLiteDatabase.beginTransaction();
                            int processMatchCount = 0;
                            while (cursor.moveToNext()) {
                                int id = cursor.getInt(0);
                                String curProcess = cursor.getString(1);
                                // Every selected row is deleted; only those written by the main
                                // process are counted for setOverstepDeleteCount.
                                if (CommonUtil.isCurrentMainProcess(AppContextHolder.context, curProcess)) {
                                    processMatchCount++;
                                }
                                sqLiteDatabase.delete(mTableName, "_id = " + id, null);
                            }
                            sqLiteDatabase.setTransactionSuccessful();
                            // Subtracts the number of rows selected, all of which were deleted
                            // inside the committed transaction.
                            mLogIncreaseCount -= cursor.getCount();
                            mLogCheckManager.setOverstepDeleteCount(mTableName, processMatchCount);
                        }
                    } catch (Exception e) {
                        CommonUtil.loggerAndReport("catch exception", "checkUserLogOverstep error" + e);
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }

                        if(sqLiteDatabase != null){
                            try{
                                sqLiteDatabase.endTransaction();
                            }catch (Exception e){
                                CommonUtil.mLogger.d("deleteUserLogs: sqLiteDatabase SQLiteException cannot rollBack, no transaction is active");
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * 待上传日志数超过 BATCH_LOG_REPORT_COUNT 或计数失败时触发上传
     */
    protected boolean checkTriggerReport() {
        int cnt = getUploadUserLogCount();
        CommonUtil.getDefaultLogger().d("AbsReporHelper: count="+cnt+ " , BATCH_LOG_REPORT_COUNT:"+BATCH_LOG_REPORT_COUNT);
        // For example with the default of 20, 21 waiting rows trigger an upload and 20 do not; a
        // count of -1 from a failed query also triggers one.
        if (cnt < 0 || cnt > BATCH_LOG_REPORT_COUNT) {
            return true;
        }

        return false;
    }

    /**
     * Hook run on the network callback after a successful upload and after the database delete;
     * empty by default.
     */
    public void deliverySuccess(List<T> userLogList) {
    }

    /**
     * Hook run on upload failure before ReportPolicy is told and before the batch is reverted;
     * empty by default.
     */
    public void deliveryFailure(ResponseError errorResponse) {
    }

    protected abstract BaseHttpRequest constructHttpRequest(List<T> userLogList);

    /**
     * Subclasses read rows matching selection into T objects; getUserLogList passes
     * report_status=0.
     */
    protected abstract List<T> optionUserLogList(SQLiteDatabase sqLiteDatabase, String selection);

    /**
     * The URL is also the key passed to ReportPolicy for the interval check and for recording each
     * success or failure.
     */
    protected abstract String getHttpUrl();

    /**
     * Closes the static helper that every instance shares, not just this table's connection.
     */
    public void closeDB() {
        mDBHelper.close();
    }

    public static final int INDEX_ID = 0;
    public static final int INDEX_FILED_DATE = 1;
}
