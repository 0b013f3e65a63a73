/*
 * Installs itself as the default uncaught-exception handler when first obtained, keeping the
 * previous handler, and turns a crash into a CrashLog that is sent at once or stored. On a crash
 * it queues doHandleException on a single-thread executor. That task reports over HTTP when the
 * network is up; otherwise, or if sending fails, it writes the stack to a file and inserts a
 * crash-table row, then marks the work done and calls exit. Stored rows are read back by
 * optionUserLogList and batched into one CrashHttpRequest by constructHttpRequest, and
 * deliverySuccess deletes the files of the logs it is handed.
 */
package com.fenvolin.lib.analysis;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.fenvolin.lib.analysis.log.LoggerConfig;
import com.fenvolin.lib.analysis.request.http.BaseHttpRequest;
import com.fenvolin.lib.analysis.request.http.CrashHttpRequest;
import com.fenvolin.lib.analysis.util.CommonUtil;
import com.fenvolin.lib.statistics.AppContextHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;

/**
 * 该类主要实现用户未捕获异常的处理，其中主要包括异常的获取，设计数据上传到服务器<br/>
 * <p/>
 */
public class CrashHandler extends AbsReportHelper<CrashLog> implements Thread.UncaughtExceptionHandler {
    /**
     * Cursor positions of the crash and device_info columns in the projection built by
     * optionUserLogList (_ID, date, crash, device_info); CrashLog(Cursor) reads them, so
     * reordering that projection breaks both.
     */
    public static final int INDEX_FIELD_CRASH = 2;
    public static final int INDEX_FILED_LOG_INFO = 3;
    /**
     * Row limit passed to the query, so one batch carries at most 10 crash logs.
     */
    protected static final int MAX_REPORT_COUNT = 10;
    /**
     * One worker thread runs both crash handling and stored-log reporting, so the two never run at
     * the same time.
     */
    private static ExecutorService mThreadPool = Executors.newSingleThreadExecutor();

    private Thread.UncaughtExceptionHandler mDefaultHandler;
    /**
     * Set by the worker when crash handling finishes; it is volatile so that the crashed thread's
     * polling loop sees the write.
     */
    private volatile boolean result = false;


    /**
     * Runs once, from SingletonHolder. If AppContextHolder.context is still null at that moment,
     * the handler is not installed and mDefaultHandler stays null, so exit will not forward the
     * crash.
     */
    private CrashHandler() {
        super(Constants.CrashTable.TABLE_NAME);
        if (AppContextHolder.context != null) {
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            // 用于捕获异常
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    public static CrashHandler getInstance() {
        return SingletonHolder.mInstance;
    }

    public static boolean isReportHandlerNotNull() {
        return SingletonHolder.mInstance != null;
    }

    @Override
    public void uncaughtException(final Thread thread, final Throwable ex) {
        if (LoggerConfig.isEnable()) {
            CommonUtil.mLogger.d("=====uncaughtException " + Thread.currentThread() + ex.getMessage());
        }
        // Flags that a crash happened, so checkOtherCondition returns true from now on.
        mCheckSwitchOpen = true;
        // Crash handling proceeds while the configuration is not yet loaded or when it enables
        // crash reporting; only a loaded configuration with the switch off goes straight to exit.
        if (!StatisticsConfigManager.isConfigReady() || StatisticsConfigManager.isCrashSwitchOpen()) {
            if (ex != null && AppContextHolder.context != null) {
                mThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        //异步处理crash
                        doHandleException(thread, ex);
                    }
                });
            } else {
                exit(thread, ex);//无法上传分析数据
                return;
            }

            // On ART the crashed thread is held in a polling loop so the process stays up while
            // the worker reports. The loop ends when result becomes true or after 151 sleeps of
            // 100 ms, about 15.1 s. On other VMs the handler returns at once and leaves ending the
            // process to the worker's call to exit.
            if (getIsArtInUse()) {
                CommonUtil.mLogger.d("ART");
                int count = 0;
                //最多等待约15秒，直到crash处理完成
                while (!result && count <= 150) {
                    try {
                        Thread.sleep(100);
                    } catch (Exception ie) {
                    }
                    count++;
                }
            }
        } else {
            exit(thread, ex);//无法上传分析数据
        }
    }

    /**
     * ART reports a java.vm.version of 2.x, while Dalvik reports 1.x.
     */
    private boolean getIsArtInUse() {
        String version = System.getProperty("java.vm.version");
        return (version != null) && version.startsWith("2");
    }

    /**
     * Builds the log, then takes one of two paths. With network it makes one immediate report
     * attempt and, if that fails, writes a file and a database row; without network it writes the
     * file and row directly. result is set only after this, which releases the ART wait, and exit
     * runs on this worker thread with the crashed thread passed in.
     */
    protected void doHandleException(Thread thread, Throwable ex) {
        CrashLog exceptionLog = new CrashLog();
        exceptionLog.initContent(ex);
        // 发送异常信息
        if (AppContextHolder.isNetworkConnected(AppContextHolder.context)) {
            List<CrashLog> crashLogList = new ArrayList<>();
            crashLogList.add(exceptionLog);
            boolean send = doReportAnalysisLog(crashLogList);// 如果发送不成功,将其存到数据库
            if (!send) {
                // The file is written before the insert so that mCrashFilePath holds the path, or
                // the stack text as fallback, when the row is stored.
                exceptionLog.saveCrashInfo2File(ex);
                doAddAnalysisLog(exceptionLog);
            }
            CommonUtil.mLogger.d("crash: report end");
        } else {
            exceptionLog.saveCrashInfo2File(ex);
            doAddAnalysisLog(exceptionLog);
        }
        result = true; //crash上报处理完成
        exit(thread, ex); //app crash进程退出
    }

    /**
     * Forwards to the previous handler only when the crashed thread is the main looper thread and
     * a handler was saved; in any other case the crash is absorbed and the process keeps running.
     */
    public void exit(Thread thread, Throwable ex) {
        if (Looper.getMainLooper().getThread() == thread) {
            if (mDefaultHandler != null) {
                CommonUtil.mLogger.d("crash: exit process");
                mDefaultHandler.uncaughtException(thread, ex);
            }
        }
        //非UI线程crash直接拦截不处理
    }

    @Override
    protected long doAddAnalysisLog(CrashLog log) {
        // Returns the new row id, or -1 when the insert fails (SQLiteDatabase.insert returns -1
        // itself) or when an exception is caught and logged.
        long rowId = -1;
        try {
            SQLiteDatabase db = mDBHelper.getWritableDatabase();

            ContentValues values = new ContentValues();
            //日志里面包含设备信息,敏感信息需要过滤
            values.put(Constants.CrashTable.FILED_LOG_INFO, CommonUtil.hideInfo(log.mLogInfo));
            values.put(Constants.CrashTable.FILED_DATE, log.mTimeStamp);
            values.put(Constants.CrashTable.FIELD_CRASH, log.mCrashFilePath);
            values.put(Constants.CrashTable.FILED_REPORT_STATUS, Constants.REPORT_STATUS_UNREPORT);
            rowId = db.insert(Constants.CrashTable.TABLE_NAME, null, values);
            CommonUtil.mLogger.d("has insert one crash log " + log.mLogInfo + " crashFilePath:" + log.mCrashFilePath);
        } catch (Exception e) {
            CommonUtil.mLogger.d("insert crash log error", e);
        }
        return rowId;
    }

    /**
     * Removes the crash files of a delivered batch. Entries whose mCrashFilePath holds stack text
     * are skipped when no such file exists, and any error stops the loop for the rest of the list.
     */
    private void deleteFiles(List<CrashLog> crashLogList) {
        try {
            for (CrashLog singleLog : crashLogList) {
                if (!TextUtils.isEmpty(singleLog.mCrashFilePath)) {
                    File file = new File(singleLog.mCrashFilePath);
                    if (file != null && file.exists() && !file.isDirectory()) {
                        CommonUtil.mLogger.d("delete filepath =" + singleLog.mCrashFilePath);
                        file.delete();
                    }
                }
            }
        } catch (Throwable e) {
            CommonUtil.mLogger.d("delete file: failure " + e);
        }
    }

    @Override
    protected void reportUserLog() {
        // Stored-log reporting is queued on the same single thread as crash handling.
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                reportUserLogInternal(false);
            }
        });
    }

    @Override
    protected List<CrashLog> optionUserLogList(SQLiteDatabase mDBHelper, String selection) {
        List<CrashLog> needReportLoglist = null;
        // Selects up to MAX_REPORT_COUNT rows in ascending _ID order, lowest first, using the
        // caller's selection string unchanged. It returns null only when the cursor is null;
        // otherwise it returns a list that may be empty.
        Cursor cursor = mDBHelper.query(Constants.CrashTable.TABLE_NAME, new String[]{BaseColumns._ID,
                        Constants.CrashTable.FILED_DATE, Constants.CrashTable.FIELD_CRASH, Constants.CrashTable.FILED_LOG_INFO},
                selection, null, null, null,
                BaseColumns._ID, MAX_REPORT_COUNT + "");
        if (cursor != null) {
            needReportLoglist = new ArrayList<>();
            while (cursor.moveToNext()) {
                CrashLog log = new CrashLog(cursor);
                needReportLoglist.add(log);
            }
            cursor.close();
        }
        return needReportLoglist;
    }

    @Override
    protected BaseHttpRequest constructHttpRequest(List<CrashLog> reportLogList) {

        // All logs go into one form parameter, reports, whose value is a JSON array of each log's
        // mContent; for example, two logs give [{...},{...}].
        HashMap<String, String> params = new HashMap<String, String>();

        JSONArray json = new JSONArray();
        for (CrashLog singleLog : reportLogList) {
            json.put(singleLog.mContent);
        }
        String key = new String("reports");
        params.put(key, json.toString());
        CrashHttpRequest httpRequest = new CrashHttpRequest(AppContextHolder.context, Constants.RequestUrl.REQUEST_URL_CRASH_REPORT);
        httpRequest.addParams(params);
        return httpRequest;
    }

    @Override
    protected String getHttpUrl() {
        return Constants.RequestUrl.REQUEST_URL_CRASH_REPORT;
    }

    @Override
    public void deliverySuccess(List<CrashLog> data) {
        deleteFiles(data);
    }

    /**
     * Holder idiom: the JVM creates the instance, and with it the handler installation, lazily and
     * exactly once on first access.
     */
    private static class SingletonHolder {
        private static CrashHandler mInstance = new CrashHandler();
    }

    /**
     * 默认判断是否有异常才去检查开关，防止其它上报直接触发检查异常开关导致crash对象初始化
     */
    @Override
    public boolean checkOtherCondition() {
        // Returns false until uncaughtException has run in this process.
        CommonUtil.mLogger.d("checkOtherCondition " + mCheckSwitchOpen);
        return mCheckSwitchOpen;
    }
}
