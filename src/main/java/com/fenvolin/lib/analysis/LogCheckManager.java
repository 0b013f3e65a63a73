/*
 * Tallies, per log table, how many events were requested, stored, uploaded, deleted or left in the
 * database, and sends those tallies to a server so it can check that nothing was lost. Callers
 * feed counts through the set methods, which mostly accept only calls made in the main process and
 * for the table names "analysis", "apm" and "basic", and add them into the single
 * CheckLogInformation instance. checkUploadCount is called once per upload and, on every fifteenth
 * call (every third when logging is enabled), runs reportLogIntegrityLog, which builds and sends
 * the request on the table's executor through constructHttpRequest. When the computed balance is
 * not zero, the counters are cleared and a new window period id is created, which also snapshots
 * the current row count as the new starting value.
 */
package com.fenvolin.lib.analysis;

import android.os.Looper;
import android.text.TextUtils;

import com.fenvolin.lib.analysis.log.LoggerConfig;
import com.fenvolin.lib.analysis.net.HttpExecManager;
import com.fenvolin.lib.analysis.net.handler.EncrptResponseHandler;
import com.fenvolin.lib.analysis.net.handler.ResponseError;
import com.fenvolin.lib.analysis.net.request.IRequest;
import com.fenvolin.lib.analysis.request.http.LogCheckHttpRequest;
import com.fenvolin.lib.analysis.util.AnalysisFixedInformation;
import com.fenvolin.lib.analysis.util.CommonUtil;
import com.fenvolin.lib.statistics.KDEntity;
import com.fenvolin.lib.statistics.KDEntityHelper;
import com.fenvolin.lib.statistics.AppContextHolder;
import com.fenvolin.lib.statistics.SessionPrefs;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 该类用于统计日志入库/上传/删除等数据，用户请求服务器端对客户端日志数据完整性进行校验
 */
public class LogCheckManager<T extends AnalysisLog> {

    /**
     * Reporting interval of checkUploadCount, counted in upload calls; the value 3 is used instead
     * while LoggerConfig logging is enabled.
     */
    public static final int MIN_REPORT_COUNT = 15;

    /**
     * This key and those below name the fields of the "data" object that constructHttpRequest
     * sends.
     */
    private static final String SHARE_KEY_ANALYSIS_CALL = "analysis_call";
    /**
     * Preference key for the window period id; it carries no table suffix, so managers for
     * different tables read and overwrite the same id.
     */
    private static final String SHARE_KEY_WINDOWPERIOD_ID = "windowPeriodId";

    /**
     * Besides naming a JSON field, this key stores the starting row count in SessionPrefs, again
     * in one entry shared by all tables.
     */
    private static final String SHARE_DATABASE_REMAINING_ORIGINAL = "database_remaining_original";
    private static final String SHARE_DATABASE_REMAINING = "database_remaining";
    private static final String SHARE_DELETE_FAILURE = "upload_success_delete_error";
    private static final String SHARE_UPLOAD_SUCCESS = "upload_success";
    private static final String SHARE_UPLOAD_FAILURE = "upload_failure";
    private static final String SHARE_OVERSTEP_DELETE = "overstep_delete";
    private static final String SHARE_INTANT_REPORT_IMME = "instant_report";
    private static final String SHARE_STATUS_UPDATE_ERROR = "status_update_error";
    private static final String SHARE_DATABASE_INSERT_SUCCESS = "inset_success";
    private static final String SHARE_DATABASE_INSERT_FAILURE = "insert_error";

    /**
     * Count of checkUploadCount calls, written to preferences after every increment so the
     * reporting interval carries over when the app restarts.
     */
    private int mUploadCount;

    /**
     * setUploadSuccessCount and setUploadFailureCount gate on this name, and readAllTableLogCount
     * returns a row count only for the three known names.
     */
    private String mTableName;

    /**
     * The constructor appends the table name, e.g. "uploadCallCountapm", so each table keeps its
     * own upload counter.
     */
    private String mUploadCallCountKey = "uploadCallCount";

    /**
     * Live counters for the current window; only mUploadCount is restored from preferences, so a
     * new instance starts these at zero, including dataRemainingOriginal, which is filled only
     * when a new window id is created.
     */
    private CheckLogInformation mCheckLog;

    public LogCheckManager(String tableName) {
        mTableName = tableName;
        CommonUtil.mLogger.e("#log check# Create LogIntegrityManager current process: " + AnalysisFixedInformation.mCurProcessName);
        mCheckLog = new CheckLogInformation();
        // The suffix must be appended before the read below, or every table would load the same
        // counter.
        mUploadCallCountKey = mUploadCallCountKey + mTableName;
        mUploadCount = SessionPrefs.getInt(AppContextHolder.context, mUploadCallCountKey, 0);
    }

    /**
     * 创建新窗口期时调用，保存当前数据库剩余条数作为统计完整性的初始值
     */
    private void saveDataBaseRemainingOriginal(){
        // Debug-only check: it logs when the database count is read on the main thread but lets
        // the call continue.
        if (AppContextHolder.debugEnabled) {
            checkThread("saveDataBaseRemainingOriginal");
        }

        // This snapshot is the baseline from which the whole balance in constructHttpRequest
        // starts.
        int remaining = readAllTableLogCount();
        mCheckLog.dataRemainingOriginal = remaining;
        // A false result from putInt is only logged; the in-memory baseline is already set, so the
        // next report uses it either way.
        boolean initResult = SessionPrefs.putInt(AppContextHolder.context, SHARE_DATABASE_REMAINING_ORIGINAL, remaining);

        if (LoggerConfig.isEnable()) {
            CommonUtil.mLogger.d("#log check# table = " + mTableName + ",database remaining original = " +
                    SessionPrefs.getInt(AppContextHolder.context, SHARE_DATABASE_REMAINING_ORIGINAL, 0) +
                    ",process = [" + AnalysisFixedInformation.mCurProcessName + "]");
        }

        if (!initResult) {
            CommonUtil.mLogger.e("#log check error# table = " + mTableName + ",Save database remaining");
        }
    }

    /**
     * 对应上传时成功的总条数
     * @param transfers
     */
    public void setUploadSuccessCount(List<T> transfers) {
        CommonUtil.mLogger.d("#log check# table = " + mTableName + ",set upload success count = " +
                ",process = [" + AnalysisFixedInformation.mCurProcessName + "]");
        // Gated on mTableName, whereas setDeleteFailureCount and setUploadStatusFailureCount gate
        // on their table argument.
        if(!checkLogCheckCondition(mTableName)){
            return;
        }

        try {
            // Only entries whose curProcess the helper treats as the main process are counted; a
            // null list throws inside the try and is logged instead of reaching the caller.
            int successCount = filterCountOfMainProcess(transfers);

            CommonUtil.mLogger.d("#log check# table = " + mTableName + ",upload success count = " + successCount);

            if(LoggerConfig.isEnable()) {
                CommonUtil.mLogger.e("#log check# table = " + mTableName +
                        ",upload data(Pre) ["+mCheckLog.uploadSuccessCount+"]");
            }
            // A zero count leaves the total as it is.
            if(successCount > 0){
                mCheckLog.uploadSuccessCount += successCount;
                CommonUtil.mLogger.e("#log check# table = " + mTableName +
                        ",save upload success data["+mCheckLog.uploadSuccessCount+"]");
            }

        }catch (Exception e){
            CommonUtil.mErrorLogger.e("#log check error# table = " + mTableName + ",Save upload success data" +
                    "setUploadSuccessCount(..) error:" + CommonUtil.getAllStackInformation(e));
        }
    }

    /**
     * 对应上传时失败的总条数
     * @param logUpdateTransfers
     */
    public void setUploadFailureCount(List<T> logUpdateTransfers) {
        CommonUtil.mLogger.d("#log check# table = " + mTableName + ",set upload failure process = [" +
                AnalysisFixedInformation.mCurProcessName + "]table = " + mTableName);

        // Same table gate as for successes.
        if(!checkLogCheckCondition(mTableName)){
            return;
        }
        try {
            // Failures go out as upload_failure but take no part in the whole balance.
            int count = filterCountOfMainProcess(logUpdateTransfers);
            CommonUtil.mLogger.d("#log check# table = " + mTableName + ",saveUploadResult count = " + count);
            if(LoggerConfig.isEnable()) {
                CommonUtil.mLogger.e("#log check# table = " + mTableName + ",upload failure data(Pre) [" +
                        mCheckLog.uploadFailureCount + "]");
            }

            if(count > 0){
                mCheckLog.uploadFailureCount += count;

                if(LoggerConfig.isEnable()) {
                    CommonUtil.mLogger.e("#log check# table = " + mTableName + ",save upload failure data[" +
                            mCheckLog.uploadFailureCount + "]");
                }
            }

        }catch (Exception e){
            CommonUtil.mErrorLogger.e("#log check error# table = " + mTableName + ",Save upload failure data" +
                    " setUploadSuccessCount(..) error:" + CommonUtil.getAllStackInformation(e));
        }
    }

    /**
     * 设置上传成功后删除数据失败的数据
     * @param table 数据库表名
     * @param transfers
     */
    public void setDeleteFailureCount(String table, List<T> transfers) {
        // No try/catch here: a null list or a null table name throws to the caller.
        if(!checkLogCheckCondition(table)) return;

        // These rows were uploaded and counted in uploadSuccessCount yet remain in the database,
        // so constructHttpRequest adds them back when balancing.
        mCheckLog.uploadSuccessDeleteError += filterCountOfMainProcess(transfers);
        CommonUtil.mLogger.d("#log check# table = " + mTableName + ",delete failure after upload success mDeleteFailure:" + mCheckLog.uploadSuccessDeleteError);
    }

    /**
     * 设置上传成功后更新数据失败的数据
     * @param table 数据库表名
     * @param transfers
     */

    public void setUploadStatusFailureCount(String table, List<T> transfers) {
        // Gated on the table argument; unknown names are ignored.
        if (!checkLogCheckCondition(table)) return;

        mCheckLog.statusUpdateError += filterCountOfMainProcess(transfers);
        CommonUtil.mLogger.d("#log check# table = " + mTableName + ",update status failure mStatusUpdateError = " + mCheckLog.statusUpdateError);
        // In debug builds the running total is compared with the value stored under
        // status_update_error, and any difference is logged.
        if (AppContextHolder.debugEnabled) {
            localDataCheck(mCheckLog.statusUpdateError, SHARE_STATUS_UPDATE_ERROR);
        }
    }


    /**
     * 设置Analysis接口调用次数
     * @param count
     */
    public void setAnalysisCallCount(final int count){
        // Calls made from other processes are dropped without a log.
        if(CommonUtil.isCurrentMainProcess(AppContextHolder.context)) {
            // The increment is applied later on the executor for this table name, after this
            // method has already returned.
            ThreadExecutorsCollection.execute(mTableName, new Runnable() {
                @Override
                public void run() {
                    CommonUtil.mLogger.d("#log check# table = " + mTableName + ",Analysis call count = " + count + ",process = [" +
                            AnalysisFixedInformation.mCurProcessName + "]");

                    // analysisCallCount feeds only insert_result: calls minus insert successes
                    // minus insert failures.
                    mCheckLog.analysisCallCount += count;

                    if (LoggerConfig.isEnable()) {
                        CommonUtil.mLogger.d("#log check# table = " + mTableName + ",Analysis call mAnalysisCallCount = " +
                                mCheckLog.analysisCallCount + " in process: [" + AnalysisFixedInformation.mCurProcessName +
                                "] key = 16843240");
                    }
                }
            });

        }
    }

    /**
     * 设置清理过期数据的条数
     * @param logType
     * @param count
     */
    public void setOverstepDeleteCount(String logType, int count){
        // Main-process only, then gated on the logType argument rather than mTableName.
        if(!CommonUtil.isCurrentMainProcess(AppContextHolder.context)) return;

        if(checkLogCheckCondition(logType)){
            // Rows removed this way are subtracted in the whole balance.
            mCheckLog.overstepDelete += count;
            CommonUtil.mLogger.d("#log check# table = " + mTableName + ",delete overstep data mOverstepDelete = " + mCheckLog.overstepDelete);
        }
    }

    /**
     * 设置当前入库的埋点条数
     * @param logType
     * @param count
     */
    public void setDatabaseInsertSuccess(String logType, int count){
        // Both gates end the call without an error; only the second logs.
        if(!CommonUtil.isCurrentMainProcess(AppContextHolder.context)) return;

        if(!checkLogCheckCondition(logType)){
            CommonUtil.mLogger.d("#log check# table = " + mTableName + ",data insert success checkCondition return false");
            return;
        }

        CommonUtil.mLogger.d("#log check# table = " + mTableName + ",data insert success count = " + count + ", logType = " +
                logType + ",process: [" + AnalysisFixedInformation.mCurProcessName + "]");
        // Counted on the positive side of the whole balance.
        mCheckLog.databaseInsetSuccess += count;

        if (LoggerConfig.isEnable()) {
            CommonUtil.mLogger.d("#log check# table = " + mTableName + ",data insert mDatabaseInsertSuccess = " +
                    mCheckLog.databaseInsetSuccess + " in process:[" + AnalysisFixedInformation.mCurProcessName +
                    "] key = 16843240");
        }
    }

    /**
     * 设置当前入库失败的埋点条数
     * @param logType
     * @param count
     */
    public void setDatabaseInsertFailure(String logType, int count) {
        // Main-process only; the logType gate comes after the debug log, so rejected calls are
        // still logged.
        if(!CommonUtil.isCurrentMainProcess(AppContextHolder.context)) return;

        if (LoggerConfig.isEnable()) {
            CommonUtil.mLogger.d("#log check# table = " + mTableName + ",data insert count = " + count +
                    ",logType = " + logType + " ,process: [" + AnalysisFixedInformation.mCurProcessName + "]");
        }

        if(!checkLogCheckCondition(logType)){
            return;
        }

        // Insert failures enter insert_result only, not the whole balance.
        mCheckLog.databaseInsetFailure += count;

        if (LoggerConfig.isEnable()) {
            CommonUtil.mLogger.d("#log check data insert failure# table = " + mTableName + ",mDatabaseInsertFailure:" +
                    mCheckLog.databaseInsetFailure + " process=[" + AnalysisFixedInformation.mCurProcessName);
        }
    }

    /**
     * 设置即时上报入库的数据
     * @param count
     */
    public void setInstantReportImmediately(int count){
        // Only the process is checked here, with no table-name gate.
        if(!CommonUtil.isCurrentMainProcess(AppContextHolder.context)) return;

        if (LoggerConfig.isEnable()) {
            CommonUtil.mLogger.d("#log check# table = " + mTableName + ",instant report immediately = " + count +
                    " ,process: [" + AnalysisFixedInformation.mCurProcessName + "]");
        }

        // Added to the whole balance alongside insert successes.
        mCheckLog.reportImmediatelyCount += count;

        if (LoggerConfig.isEnable()) {
            CommonUtil.mLogger.d("#log check instant report immediately# :" +mCheckLog.reportImmediatelyCount + " process=[" + AnalysisFixedInformation.mCurProcessName);
        }
    }

    /**
     * 统计列表中属于主进程的日志条数
     * @param logList
     * @return
     */
    private int filterCountOfMainProcess(List<T> logList){
        // An empty list gives 0; the helper decides for each entry from its curProcess, so entries
        // from other processes are not counted.
        int count = 0;
        for(T log : logList){
            CommonUtil.mLogger.d("#log check# table = " + mTableName + ",filterCountOfMainProcess event process = " + log.curProcess);
            if(CommonUtil.isCurrentMainProcess(AppContextHolder.context, log.curProcess)){
                count ++;
            }
        }
        return count;
    }

    /**
     * 获取最新窗口期ID，若无表示为全新的
     * @return
     */
    public String getWindowPeriodId(){
        CommonUtil.mLogger.d("#log check# table = " + mTableName + ",get window period id");
        // A stored id is reused; a new one is created only when the preference is empty or
        // missing, and creating it also replaces the baseline row count.
        String windowPeriodId = SessionPrefs.getString(AppContextHolder.context, SHARE_KEY_WINDOWPERIOD_ID);
        if (TextUtils.isEmpty(windowPeriodId)) {
            windowPeriodId = createWindowPeriodId();
        }

        CommonUtil.mLogger.d("#log check# table = " + mTableName + ",get window period id # id=" + windowPeriodId);
        return windowPeriodId;
    }


    /**
     * 创建窗口期ID(cuid + timestamp(yyyyMMddHHmmssSSS) )
     * @return
     */
    public String createWindowPeriodId() {
        CommonUtil.mLogger.d("#log check# table = " + mTableName + ",create NEW window period id");
        // The baseline is stored before the new id; it reads the database, so the debug thread
        // check may warn here.
        saveDataBaseRemainingOriginal();

        KDEntity entity = KDEntityHelper.getKDEntity(AppContextHolder.context);
        // Without an entity the id is just the timestamp that follows.
        String uuid = "";
        if (entity != null) {
            uuid = entity.cuid;
        }

        // The pattern yields 17 digits (year through milliseconds) in the default time zone; a new
        // formatter is made per call.
        uuid += new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());

        // Overwrites the shared id; the stored value and the returned one are the same string.
        SessionPrefs.putString(AppContextHolder.context, SHARE_KEY_WINDOWPERIOD_ID, uuid);

        return uuid;
    }


    /**
     * 重置所有统计数据
     */
    private void resetCheckData(){
        CommonUtil.mLogger.e("#log check# table = " + mTableName + ",reset check data# cur process = " +
                AnalysisFixedInformation.mCurProcessName);
        // Counters are cleared first so the fresh snapshot taken by createWindowPeriodId survives;
        // in the reverse order dataRemainingOriginal would end at 0.
        mCheckLog.reset();
        createWindowPeriodId();
    }

    /**
     * 上报日志完整性数据
     */
    public void reportLogIntegrityLog() {
        CommonUtil.mLogger.d("#log check# table = " + mTableName + ",report log integrity");

        // Both gates return before any work, so no report is built and no reset can happen.
        if (!CommonUtil.isCurrentMainProcess(AppContextHolder.context)) {
            CommonUtil.mLogger.d("#log check# table = " + mTableName + ",reportLogIntegrityLog isCurrentMainProcess false:return "
                    + AnalysisFixedInformation.mCurProcessName);
            return;
        }

        if (!AppContextHolder.isNetworkAvailable(AppContextHolder.context)) {
            CommonUtil.mLogger.d("#log check# table = " + mTableName + ",return: isNetworkAvalid false");
            return;
        }

        // Building the request, which reads the database and may reset the window, runs on the
        // table's executor, not the caller's thread.
        ThreadExecutorsCollection.execute(mTableName, new Runnable() {
            @Override
            public void run() {
                CommonUtil.mLogger.d("#log check# table = " + mTableName + ",report thread run");
                final LogCheckHttpRequest logIntgrtyHttpRestImpl = constructHttpRequest();
                // The request is dropped when no request object is built.
                if (logIntgrtyHttpRestImpl == null) {
                    return;
                }

                // Both callbacks only log: counters are not cleared on success, and a failure is
                // not retried, so the next report waits for the next interval in checkUploadCount.
                HttpExecManager.doRequest(logIntgrtyHttpRestImpl, new EncrptResponseHandler() {
                    @Override
                    public void onSuccess(IRequest request, Header[] headers, JSONObject responseJson) {
                        logger.d("#log check# table = " + mTableName + ",log integrity message upload success");

                    }

                    @Override
                    public void onFailure(IRequest request, Header[] headers, ResponseError error) {
                        if(LoggerConfig.isEnable()) {
                            CommonUtil.mLogger.d("#log check# table = " + mTableName + ",log integrity message report log error:[" +
                                    error.getErrorCode() + "-" + error.getErrorMessage() + "]");
                        }
                    }
                });
            }
        });
    }

    private int readAllTableLogCount() {
        int totalCount = 0;
        // Each known name maps to its helper's count of main-process logs; any other name gives 0.
        if(mTableName.equals("analysis")){
            totalCount = ReportHelper.getInstance().getMainProcessUserLogCount();
        }else if(mTableName.equals("apm")){
            totalCount = APMReportHandler.getInstance().getMainProcessUserLogCount();
        }else if(mTableName.equals("basic")){
            totalCount = BasicLogReportHelper.getInstance().getMainProcessUserLogCount();
        }

        CommonUtil.mLogger.d("#log check# table = " + mTableName + ",data remainning count = " + totalCount);
        return totalCount;
    }

    protected LogCheckHttpRequest constructHttpRequest() {
        // Keys are compared by identity; only the single key "params" is put.
        Map<String, String> paramsMap = new IdentityHashMap<String, String>();
        try {
            // Works on a copy so reading the remaining rows and a possible reset do not change the
            // values being sent; the copy constructor leaves dataRemaining at 0, and it is set on
            // the next line.
            CheckLogInformation checkLog = new CheckLogInformation(mCheckLog);
            checkLog.dataRemaining = readAllTableLogCount();

            JSONObject paramsJson = new JSONObject();
            JSONObject dataJson = new JSONObject();

            // Rows at window start plus rows added, minus rows removed, should equal rows still
            // present. Example: 10 original + 20 inserted + 5 instant − 25 uploaded − 3 overstep −
            // 7 remaining + 0 = 0. An uploaded row that could not be deleted is still counted in
            // remaining, so adding uploadSuccessDeleteError offsets it: with 2 such rows remaining
            // is 9, and 10 + 20 + 5 − 25 − 3 − 9 + 2 = 0.
            int wholeCount = checkLog.dataRemainingOriginal + checkLog.databaseInsetSuccess + checkLog.reportImmediatelyCount -
                    checkLog.uploadSuccessCount - checkLog.overstepDelete - checkLog.dataRemaining + checkLog.uploadSuccessDeleteError;

            dataJson.put(SHARE_KEY_ANALYSIS_CALL, checkLog.analysisCallCount);
            dataJson.put(SHARE_DATABASE_INSERT_SUCCESS, checkLog.databaseInsetSuccess);
            dataJson.put(SHARE_DATABASE_INSERT_FAILURE, checkLog.databaseInsetFailure);
            dataJson.put(SHARE_DELETE_FAILURE, checkLog.uploadSuccessDeleteError);
            dataJson.put(SHARE_DATABASE_REMAINING_ORIGINAL, checkLog.dataRemainingOriginal);
            dataJson.put(SHARE_OVERSTEP_DELETE, checkLog.overstepDelete);
            dataJson.put(SHARE_STATUS_UPDATE_ERROR, checkLog.statusUpdateError);
            dataJson.put(SHARE_DATABASE_REMAINING, checkLog.dataRemaining);
            dataJson.put(SHARE_INTANT_REPORT_IMME, checkLog.reportImmediatelyCount);
            dataJson.put(SHARE_UPLOAD_SUCCESS, checkLog.uploadSuccessCount);
            dataJson.put(SHARE_UPLOAD_FAILURE, checkLog.uploadFailureCount);
            // The table name travels inside data so reports from the different tables can be told
            // apart.
            dataJson.put("table", mTableName);

            paramsJson.put("data", dataJson);
            // Read before any reset below, so the report carries the id of the window whose counts
            // it holds; if none is stored, this call creates one.
            paramsJson.put("session", getWindowPeriodId());

            JSONObject resultsJson = new JSONObject();
            // For example, 30 calls with 28 inserted and 2 failed gives 0.
            int result = checkLog.analysisCallCount - checkLog.databaseInsetSuccess - checkLog.databaseInsetFailure;
            resultsJson.put("whole", wholeCount);
            resultsJson.put("insert_result", result);
            paramsJson.put("calculated_result", resultsJson);

            CommonUtil.mLogger.d("#log check# table = " + mTableName + ",paramsJsonObject " + paramsJson.toString());
            paramsMap.put("params", paramsJson.toString());

            // Only an unbalanced window restarts; when whole is 0 the counters keep growing and
            // the next report covers the longer window.
            if (wholeCount != 0) {
                CommonUtil.mLogger.d("#log check result is wrong# checkLog.dataRemainingOriginal(" + checkLog.dataRemainingOriginal
                        + ") + checkLog.databaseInsetSuccess(" + checkLog.databaseInsetSuccess + ") + checkLog.reportImmediatelyCount("
                        + checkLog.reportImmediatelyCount + ") - uploadSuccessCount(" + mCheckLog.uploadSuccessCount + ") - checkLog.overstepDelete("
                        + checkLog.overstepDelete + ") - checkLog.dataRemaining(" + checkLog.dataRemaining +")"
                        + " - checkLog.uploadSuccessDeleteError(" + checkLog.uploadSuccessDeleteError + ")");
                // Clears the live counters, not the copy already serialized into paramsMap, and
                // stores a new window id and baseline.
                resetCheckData();
            }
        } catch (Exception e) {
            // The request is still built and returned below; it carries params only when the throw
            // came after they were put.
            CommonUtil.mErrorLogger.d("#log check# table = " + mTableName + ",constructHttpRequest error "+CommonUtil.getAllStackInformation(e));
        }

        // This method always returns a request object, never null.
        LogCheckHttpRequest logIntgrtyHttpRestImpl = new LogCheckHttpRequest(AppContextHolder.context, Constants.RequestUrl.REQUEST_URL_LOG_INTEGRITY);
        logIntgrtyHttpRestImpl.addParams(paramsMap);
        return logIntgrtyHttpRestImpl;
    }

    public void checkUploadCount() {
        // The count is stored before the interval test, so it advances even when no report
        // follows.
        mUploadCount++;
        SessionPrefs.putInt(AppContextHolder.context,mUploadCallCountKey, mUploadCount);
        CommonUtil.mLogger.d("#log check# table = " + mTableName + ",uploadCount count " + mUploadCount);

        // With 15, reports go out on the 15th, 30th and later calls; since the count is persisted,
        // a restart continues the same sequence.
        int minReportCount = LoggerConfig.isEnable() ? 3 : MIN_REPORT_COUNT;
        if (mUploadCount % minReportCount == 0) {
            reportLogIntegrityLog();
        }
    }

    private void localDataCheck(int localData, String shareKey) {
        // Compares the in-memory value with the stored one and only logs when they differ.
        int shareData = SessionPrefs.getInt(AppContextHolder.context, shareKey, 0);

        if (localData != shareData) {
            CommonUtil.mLogger.d("#log check error#" + shareKey + " = " + localData + " getInt from sharePreference = " + shareData);
        }
    }

    private void localDataCheck(int localData, String shareKey, String key) {
        // Same comparison, reading a value nested under key within shareKey through getIntOfKeys.
        int shareData = SessionPrefs.getIntOfKeys(AppContextHolder.context, shareKey, key, 0);

        if (localData != shareData) {
            CommonUtil.mLogger.d("#log check error#" + key + " = " + localData + "getInt from sharePreference = " + shareData);
        }
    }

    private void localDataCheck(String localData, String shareKey) {
        // A null localData throws NullPointerException here.
        String shareData = SessionPrefs.getString(AppContextHolder.context, shareKey);

        if (!localData.equals(shareData)) {
            CommonUtil.mLogger.d("#log check error# " + shareKey + " = " + localData + "getInt from sharePreference = " + shareData);
        }
    }

    /**
     * Exact, case-sensitive match on the three table names; a null name throws
     * NullPointerException.
     */
    private boolean checkLogCheckCondition(String tableName){
        return tableName.equals("analysis")
                || tableName.equals("apm")
                || tableName.equals("basic");
    }

    private void checkThread(String method) {
        // Compares thread ids to detect the main thread; it only logs and never throws.
        if (Looper.getMainLooper().getThread().getId() == Thread.currentThread().getId()) {
            CommonUtil.mLogger.d("#log check error#, *************Looper.getMainLooper().getThread() " +
                    "== Thread.currentThread(); "+ method);
        }
    }

    class CheckLogInformation {
        public int dataRemainingOriginal = 0; // 第一次上传完整性数据时，数据库的剩余数据
        public int dataRemaining = 0; // 当前数据库中剩余的埋点数据
        public int uploadSuccessDeleteError = 0; // 发生过上传成功，但删除失败的统计
        public int overstepDelete = 0; // 过期删除数据的统计
        public int statusUpdateError = 0; // 上传之后状态更新失败的埋点条数
        /**
         * Copied, reset and printed, but not written into any JSON field sent by
         * constructHttpRequest.
         */
        public int remainingStatus1 = 0; // 更新状态失败后，仍然处于上传状态(status=1)的埋点统计
        public int uploadSuccessCount = 0; // 上传成功的数量
        public int uploadFailureCount = 0; // 上传失败的数量
        public int analysisCallCount = 0; // analysis接口调用次数
        public int databaseInsetSuccess = 0; // 入库成功的条数
        public int databaseInsetFailure = 0; // 入库失败的条数
        public int reportImmediatelyCount = 0; // 即时上报的条数


        public CheckLogInformation() {
        }

        /**
         * Copies every field except dataRemaining, which stays 0 until the caller sets it.
         */
        public CheckLogInformation(CheckLogInformation oldOne) {
            dataRemainingOriginal = oldOne.dataRemainingOriginal;
            uploadSuccessDeleteError = oldOne.uploadSuccessDeleteError;
            overstepDelete = oldOne.overstepDelete;
            statusUpdateError = oldOne.statusUpdateError;
            remainingStatus1 = oldOne.remainingStatus1;
            uploadSuccessCount = oldOne.uploadSuccessCount;
            uploadFailureCount = oldOne.uploadFailureCount;
            analysisCallCount = oldOne.analysisCallCount;
            databaseInsetSuccess = oldOne.databaseInsetSuccess;
            databaseInsetFailure = oldOne.databaseInsetFailure;
            reportImmediatelyCount = oldOne.reportImmediatelyCount;
        }

        /**
         * Clears every field, including dataRemainingOriginal, which createWindowPeriodId refills
         * when called after it.
         */
        public void reset() {
            dataRemainingOriginal = 0;
            dataRemaining = 0;
            uploadSuccessDeleteError = 0;
            overstepDelete = 0;
            statusUpdateError = 0;
            remainingStatus1 = 0;
            uploadSuccessCount = 0;
            uploadFailureCount = 0;
            analysisCallCount = 0;
            databaseInsetSuccess = 0;
            databaseInsetFailure = 0;
            reportImmediatelyCount = 0;
        }

        @Override
        public String toString() {
            // Lists only some of the counters; uploadFailureCount and reportImmediatelyCount are
            // not included.
            return "dataRemainingOriginal = " + dataRemainingOriginal + " dataRemaining = " + dataRemaining
                    + "databaseInsetSuccess = " + databaseInsetSuccess + "databaseInsetFailure = " + databaseInsetFailure
                    + "uploadSuccessDeleteError = " + uploadSuccessDeleteError + "overstepDelete = " + overstepDelete
                    + "statusUpdateError = " + statusUpdateError + "remainingStatus1 = " + remainingStatus1
                    + "analysisCallCount = " + analysisCallCount + "uploadSuccessCount = {"+uploadSuccessCount+"}";
        }


    }
}
