/*
 * Collects app log lines into size-capped local files while a remotely sent command has switched
 * collection on, and uploads those files when asked. Commands arrive as JSON through a local
 * broadcast, or are replayed from saved preferences when the singleton is first built.
 * handleCommand either opens collection (executor, writer and two repeating tasks), closes it, or
 * starts an upload. addLogEvent hands each line to a background task that appends under the
 * instance lock, rolling to a new file near 4 MB and flushing after about 8 KB. The repeating
 * tasks flush idle buffers and tear everything down once the deadline passes.
 */
package com.fenvolin.lib.analysis;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.fenvolin.lib.analysis.log.LoggerConfig;
import com.fenvolin.lib.analysis.net.handler.FileEncrptResponseHandler;
import com.fenvolin.lib.analysis.net.handler.ResponseError;
import com.fenvolin.lib.analysis.net.request.IRequest;
import com.fenvolin.lib.analysis.net.upload.UploadFileHelper;
import com.fenvolin.lib.analysis.util.CommonUtil;
import com.fenvolin.lib.analysis.util.JsonUtils;
import com.fenvolin.lib.statistics.AppContextHolder;
import com.fenvolin.lib.statistics.SessionPrefs;
import com.fenvolin.lib.statistics.TaskExecutor;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户日志反馈处理器
 */
public class LogReportHandler {

    /**
     * Action and category that the receiver's filter matches; EXTRA_COMMAND_PARAMS names the
     * string extra that carries the JSON command.
     */
    public static final String ACTION_BIFROST = "qualator.intent.action.bifrost";
    public static final String EXTRA_COMMAND_PARAMS = "cmdParams";
    public static final String LOG_MODULE = "com.fenvolin.tongji.log";
    /**
     * Preference key for the last open or close command, replayed at construction; close
     * overwrites it with an empty string.
     */
    public static final String SHARE_KEY_LOG_COLLECT = "key_logCollect_config";

    /**
     * Values of the command's "action" field; any other value is ignored by handleCommand.
     */
    private static final String COMMAND_ACTION_OPEN = "open";
    private static final String COMMAND_ACTION_CLOSE = "close";
    private static final String COMMAND_ACTION_UPLOAD = "upload";

    /**
     * Relative to the storage path; cleanup, upload and file creation all append "/" plus the
     * package name, so each app gets its own subfolder.
     */
    private static final String LOG_FILE_FOLDER = "/.analysis/log_file";
    /**
     * Counted in pending characters, not bytes; reaching it forces an immediate flush.
     */
    private static final int MAX_BUFFER_SIZE = 8 * 1024;
    /**
     * Roll-over threshold for one file: 4 * 1024 * 1024 = 4194304.
     */
    private static final long MAX_FILE_LENGTH = 4 * 1024 * 1024;

    /**
     * Created lazily under double-checked locking in getInstance.
     */
    private static LogReportHandler mInstance = null;

    /**
     * File currently receiving lines; null or empty makes doAddLogEvent drop lines.
     */
    private String mLogFilePath;
    private BufferedWriter mBufferedWriter;
    /**
     * Characters written since the last flush; flushWriter and reset set it back to 0.
     */
    private int mBufferLength;
    /**
     * Running size estimate, used only to decide when to measure the real file size.
     */
    private long mFileLength;
    /**
     * Made on open with two threads and shut down and nulled on close, so a later open builds a
     * new one.
     */
    private ScheduledExecutorService mExecutor;
    private ScheduledFuture mFlushScheduledFuture;
    private ScheduledFuture mEndTimeScheduledFuture;
    /**
     * Time of the last buffered write, read by the idle-flush check.
     */
    private long mLastWriteTime;

    /**
     * Deletes stale files first; when asked, replays the saved command so an open session resumes
     * after a restart, and a malformed saved string is only logged.
     */
    private LogReportHandler(boolean needReadShare) {
        CommonUtil.getDefaultLogger().d("logFile logging:create LogReportHandler readStoreCommand="+needReadShare);
        //检查log文件超时
        overdueFileCheck();
        if (needReadShare) {
            //如果指定为读取参数，则进行管控
            String cmdParams = SessionPrefs.get(AppContextHolder.context, SHARE_KEY_LOG_COLLECT);
            // Empty means nothing was saved or a close cleared it.
            if(!TextUtils.isEmpty(cmdParams)) {
                CommonUtil.getDefaultLogger().d("logFile logging:cmdParams(sharePreference) " + cmdParams);
                try {
                    JSONObject mCmdParamsObj = new JSONObject(cmdParams);
                    handleCommand(mCmdParamsObj);
                } catch (JSONException e) {
                    CommonUtil.getDefaultLogger().d("logFile logging:LogReportHandler_LogReportHandler() error" + e.getMessage());
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The flag only matters on the call that creates the instance; later calls return the existing
     * object whatever they pass.
     */
    public static LogReportHandler getInstance(boolean readStoreCmd) {
        if (mInstance == null) {
            synchronized (LogReportHandler.class) {
                if (mInstance == null) {
                    CommonUtil.getDefaultLogger().d("new LogReportHandler");
                    mInstance = new LogReportHandler(readStoreCmd);
                }
            }
        }
        return mInstance;
    }

    /**
     * 处理管控命令
     */
    public void handleCommand(JSONObject cmdParams) {
        String action = JsonUtils.getJsonString(cmdParams, "action");
        CommonUtil.getDefaultLogger().d("logFile logging: action " + action);
        // Example: an "invalidAfter" ten minutes ahead gives availableTime 600000, so collection
        // opens; a past or unparseable deadline gives zero or less and only switches collection
        // off.
        if (action.equals(COMMAND_ACTION_OPEN)) {//打开日志收集
            String invalidAfter = JsonUtils.getJsonString(cmdParams, "invalidAfter");//上传日志时间截至
            long availableTime = logCollectAvailableTime(invalidAfter);
            if (availableTime > 0) {
                // Recreated after a close shut it down; it must exist before startTimeCheckService
                // schedules on it.
                if (mExecutor == null  || mExecutor.isShutdown()) {
                    mExecutor = Executors.newScheduledThreadPool(2);
                }
                // A repeated open keeps appending to the current file rather than starting
                // another.
                if (TextUtils.isEmpty(mLogFilePath)) {
                    makeNewFileAndTools();
                }
                //收集开关设置为true
                StatisticsConfigManager.setLogSwitch(true);
                //设置时间检查
                startTimeCheckService(invalidAfter, availableTime);
            } else {
                StatisticsConfigManager.setLogSwitch(false);
            }
        } else if (action.equals(COMMAND_ACTION_CLOSE)) {//关闭日志收集
            StatisticsConfigManager.setLogSwitch(false);
            //清除已保存的命令参数
            SessionPrefs.put(AppContextHolder.context, SHARE_KEY_LOG_COLLECT, "");
            completeLogEventSend();
        } else if (action.equals(COMMAND_ACTION_UPLOAD)) {//上传日志文件
            // Upload leaves the switch, the writer and the saved command untouched.
            reportUserLog();
        }
    }

    // 启动时间检查服务,服务里面会检查是否到达上传日志时间截至
    private void startTimeCheckService(String invalidAfter, long availableTime) {
        // The flush task is scheduled once while its future exists, but the deadline task is
        // cancelled and rescheduled each time, so a newer open command's deadline replaces the old
        // one.
        CommonUtil.getDefaultLogger().d("logFile logging: startTimeCheckService");
        // 每隔两分钟检查并且输出一次buffer数据
        if (mFlushScheduledFuture == null) {
            Runnable flushCheckTask = new FlushCheckTask();
            // First run at once, then 120 s after each run ends.
            mFlushScheduledFuture = mExecutor.scheduleWithFixedDelay(flushCheckTask, 0, 120 * 1000, TimeUnit.MILLISECONDS);
        }
        if (availableTime>0) {
            if (mEndTimeScheduledFuture != null) {
                mEndTimeScheduledFuture.cancel(true);
                mEndTimeScheduledFuture = null;
            }
            Runnable endTimeScheduledTask = new LogCollectTimeCheckTask(invalidAfter);//到达上传日志时间截至
            CommonUtil.getDefaultLogger().d("logFile logging: LogCollectTimeCheckTask");
            // Example: availableTime 600000 gives a first check at 500000 ms, then one every 5 s
            // until the deadline passes; 60000, not above 100 s, gives a first check at 60000 ms.
            long delayTime = availableTime;
            if(availableTime>100*1000){//提前100秒开始检查
                delayTime = availableTime - 100*1000;
            }
            mEndTimeScheduledFuture = mExecutor.scheduleWithFixedDelay(endTimeScheduledTask, delayTime, 5 * 1000, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Flushes only when something is buffered and nothing has been written for 30 minutes;
     * exceptions are swallowed so the fixed-delay schedule keeps running, since a task that throws
     * gets no further runs.
     */
    public class FlushCheckTask implements Runnable {
        @Override
        public void run() {
            CommonUtil.getDefaultLogger().d("logFile logging:FlushCheckTask run");
            if (outOfIntervalAndNeedFlush() && mBufferLength > 0) {
                try {
                    //判断如果当前处于日志采集状态,则输出文件
                    if (mBufferedWriter != null) {
                        CommonUtil.getDefaultLogger().d("logFile logging:FlushCheckTask flush ");
                        flushWriter();
                    }
                } catch (Exception e) { }
            }
        }
    }

    /**
     * Recomputes the remaining time on each run; once it is zero or less it switches collection
     * off and tears down, which also cancels this task and shuts down its executor.
     */
    public class LogCollectTimeCheckTask implements Runnable {
        public String endTime;

        LogCollectTimeCheckTask(String endTime) {
            this.endTime = endTime;
        }

        @Override
        public void run() {
            long availableTime = logCollectAvailableTime(endTime);
            if (availableTime <= 0) {
                StatisticsConfigManager.setLogSwitch(false);  //关闭日志采集
                completeLogEventSend();
            }
        }
    }

    /**
     * 日志收集有效时间
     */
    private long logCollectAvailableTime(String invalidAfter) {
        // A new formatter per call, parsing in the default time zone, so the non-thread-safe
        // SimpleDateFormat is never shared between threads.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date d = null;
        try {
            d = format.parse(invalidAfter);
            CommonUtil.getDefaultLogger().d("logFile logging:date " + d.getHours() + "minute " + d.getMinutes());
        } catch (ParseException e) {
            CommonUtil.getDefaultLogger().d("logFile logging:ParseException error " + e);
            e.printStackTrace();
        }
        //时间无法解析时视为已失效
        if (d == null) {
            return 0;
        }

        long nowTime = System.currentTimeMillis();
        long deadTime = d.getTime();

        // Positive means milliseconds left; example: deadline 12:10:00, now 12:00:00 gives 600000.
        return deadTime - nowTime;
    }

    /**
     * 检查/.analysis/log_file下的日志文件,超过3天的删除
     */
    private void overdueFileCheck() {
        // Without a context the folder can't be located, so nothing is deleted.
        if(AppContextHolder.context == null){
            CommonUtil.getDefaultLogger().d("logFile error:overdueFileCheck mContext = null");
            return ;
        }
        String sdcard = AppContextHolder.getStoragePath(AppContextHolder.context);
        File logFolder = new File(sdcard+(LOG_FILE_FOLDER+"/"+ AppContextHolder.context.getPackageName()));
        CommonUtil.getDefaultLogger().d("logFile logging: overdueFileCheck folder name= " + logFolder.getAbsolutePath());
        if (!logFolder.exists() || !logFolder.isDirectory()) {
            return;
        }
        File[] logFiles = logFolder.listFiles();
        for (File file : logFiles) {
            long lastModifiedTime = file.lastModified();
            long currTime = System.currentTimeMillis();
            // 3 days = 259200000 ms, which still fits the int arithmetic.
            long threeDay = 3 * 24 * 60 * 60 * 1000;
            // Age is taken from last modification, so a file still being appended to stays.
            if (currTime - lastModifiedTime > threeDay && file != null) {//删除三天前时间的
                CommonUtil.getDefaultLogger().d("logFile logging:超时文件删除 " + file.getAbsolutePath());
                file.delete();
            }
        }
    }

    /**
     * Returns at once while collection is off; otherwise the write runs on a TaskExecutor thread
     * so callers never wait on file I/O.
     */
    public void addLogEvent(final String level, final String logInfo) {
        //判断是否处于日志收集状态
        if (!StatisticsConfigManager.isLogCollectOpen()) {
            return;
        }
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                doAddLogEvent(level,logInfo);
            }
        });
    }

    /**
     * Holds the same instance lock as completeLogEventSend, makeNewFileAndTools, flushWriter and
     * the upload deletion check, so a close can't null the writer mid-write.
     */
    private synchronized void doAddLogEvent(String level, String logInfo) {
        //检测filePath是否已经保存
        if (TextUtils.isEmpty(mLogFilePath)) {
            CommonUtil.getDefaultLogger().w("logFile error: mLogFilePath=null");
            return;
        }
        StringBuilder logEvent = new StringBuilder(CommonUtil.stampToDate());//时间
        logEvent.append(" ").append(level).append(" ").append(logInfo);//tag,日志信息
        CommonUtil.getDefaultLogger().d("logFile add: content=: " + logEvent);
        //交易资金隐私类不能发送
        try {
            // hideInfo rewrites the line before it is buffered; the newline keeps one entry per
            // line.
            String sendContent = CommonUtil.hideInfo(logEvent.toString()) + "\n";
            mBufferLength += sendContent.length();
            mFileLength = mFileLength + mBufferLength;

            //file大于4M,就会新建一个文件存储
            if (mFileLength >= MAX_FILE_LENGTH) {
                //mFileLength只是估算值,这里取文件实际大小再判断
                long currentFileSize = getFileSize(new File(mLogFilePath));
                // Example: a file measured at 4194000 plus a 400-character line gives 4194400 >=
                // 4194304, so the writer is closed, state cleared and a new file opened, and the
                // line goes into the new file.
                if ((currentFileSize + sendContent.length()) >= MAX_FILE_LENGTH) {
                	closeWriter();
                    reset();
                    makeNewFileAndTools();//归0操作（需要新建文件）
                }

                CommonUtil.getDefaultLogger().d("logFile add 大小 " + currentFileSize + "mFileLength " + mFileLength);
            }
            // Flushes once pending characters reach 8192; otherwise the idle-flush task or a close
            // writes them out.
            bufferedWriteAndFileWriter(mLogFilePath, sendContent, mBufferLength >= MAX_BUFFER_SIZE);
        } catch (Exception e) {
        	CommonUtil.getDefaultLogger().d("logFile logging error:addLogEvent error: " + e);
        }
    }

    /**
     * 完成日志发送：对writer相关对象清空,取消定时任务并将线程池关闭置空
     */
    public synchronized void completeLogEventSend() {
    	// Closing first writes buffered lines to disk; reset then clears the path so later lines
    	// are dropped. Each later step checks for null, so a repeated call only closes and resets
    	// again.
    	closeWriter();
        reset();
        //取消定时任务
        if (mEndTimeScheduledFuture!=null &&!mEndTimeScheduledFuture.isCancelled()) {
            mEndTimeScheduledFuture.cancel(true);
            mEndTimeScheduledFuture = null;
        }
        if (mFlushScheduledFuture!=null &&!mFlushScheduledFuture.isCancelled()) {
            mFlushScheduledFuture.cancel(true);
            mFlushScheduledFuture = null;
        }
        //关闭线程池
        if(mExecutor!=null){
            // Interrupts running tasks; handleCommand builds a fresh executor on the next open.
            mExecutor.shutdownNow();//尽量尝试关闭运行中的任务
            mExecutor = null;
        }
    }

    /**
     * 1.创建file
     * 2.初始化writer对象
     */
    private synchronized void makeNewFileAndTools() {
        try {
            // Path is built inside the per-app folder with a ".log" suffix.
            mLogFilePath = CommonUtil.constructFilePath(LOG_FILE_FOLDER+"/"+ AppContextHolder.context.getPackageName(), ".log");
        	CommonUtil.getDefaultLogger().d("logFile logging: makeNewFileAndTools mLogFilePath:" + mLogFilePath);
            // If ensureFile fails the path is still set with no writer, and
            // bufferedWriteAndFileWriter opens one on the first write.
            if (AppContextHolder.ensureFile(mLogFilePath)) {
                // Append mode keeps any content already at that path.
                mBufferedWriter = new BufferedWriter(new FileWriter(new File(mLogFilePath), true));
            }
        } catch (IOException e) {
            e.printStackTrace();
            CommonUtil.getDefaultLogger().d("logFile logging error: makeNewFileAndTools error" + e);
        }
    }

    /**
     * 上传日志文件,
     * 上传成功后删除对应的文件
     */
    private void reportUserLog() {
        // Runs on a TaskExecutor thread, needs a usable context and a passing report policy for
        // the log URL, then uploads each file in the folder separately.
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if(AppContextHolder.context==null || !AppContextHolder.isContextUsable(AppContextHolder.context)) {
                    return ;
                }
                // 检查策略
                if (ReportPolicy.checkReportPolicy(Constants.RequestUrl.REQUEST_URL_LOG_REPORT)) {
                    String sdcard = AppContextHolder.getStoragePath(AppContextHolder.context);
                    File logFolder = new File(sdcard+(LOG_FILE_FOLDER+"/"+ AppContextHolder.context.getPackageName()));//日志的文件夹,文件夹下面存的是多份
                    CommonUtil.getDefaultLogger().d("logFile logging: reportUserLog() folder name= " + logFolder.getAbsolutePath());
                    if (!logFolder.exists() || !logFolder.isDirectory()) {
                        return;
                    }
                    final File[] logFiles = logFolder.listFiles();
                    // Every file is sent, including the one being written; onSuccess decides what
                    // to delete.
                    for (final File file : logFiles) {
                        UploadFileHelper.uploadFile(AppContextHolder.context, file, Constants.RequestUrl.REQUEST_URL_LOG_REPORT,
                                new FileEncrptResponseHandler() {
                                    @Override
                                    public void onSuccess(IRequest request, Header[] headers, JSONObject responseBody) {
                                        CommonUtil.getDefaultLogger().d("logFile logging:report file success: " + file.getPath());
                                        //新增数据用来查看测试稳定性
                                        AnalysisAgent.sendCustomEvent(AppContextHolder.context, "wvlcltd6dzwzfhnfig",
                                                "log file :report file success: " + file.getPath(), "300013", 0, 1);
                                        // Only successful uploads are deleted. Failed files remain
                                        // for the next upload command or the three-day cleanup.
                                        // The file still being written is kept.
                                        synchronized (LogReportHandler.this) {
                                            // Compared by name under the instance lock, so a file
                                            // that became the current one through a roll-over
                                            // during the upload is kept.
                                            if (mLogFilePath == null || !file.getName().equals(new File(mLogFilePath).getName())) {
                                                deleteFile(file);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailure(IRequest request, Header[] headers, ResponseError exception) {
                                        CommonUtil.getDefaultLogger().d("logFile logging:report file failure: [" + file.getPath()
                                                + " statusCode " + exception.getErrorCode() + " errorMessage:" + exception.toString());
                                    }
                                });
                    }
                } else {
                    // The policy refused because the previous report was too recent, so no file is
                    // sent.
                    CommonUtil.getDefaultLogger().d("logFile logging:AbsReportHelper.java checkReportCondition(): " +
                            "Two reporting interval is too short");
                    return;
                }
            }
        });

    }

    /**
     * Does nothing for null or a missing file.
     */
    private void deleteFile(File file) {
        if (file != null && file.exists()) {
            CommonUtil.getDefaultLogger().d("logFile logging: deleteFile ");
            file.delete();
        }
    }

    /**
     * 获取文件实际大小
     *
     * @return length
     */
    private long getFileSize(File file) {
        // Returns 0 when the file is missing or any error occurs, so the roll-over check then
        // weighs only the new line.
        long length = 0;
        if (file != null && file.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                length = fis.available();
            } catch (Exception e) {

            } catch (Throwable e) {

            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (Throwable e) {

                    }
                }
            }
        }

        return length;
    }

    /**
     * 写入日志内容,forceWrite为true时立即刷出到文件
     */
    private void bufferedWriteAndFileWriter(String logFilePath, String buffer, boolean forceWrite) {
        // Not synchronized itself; its caller, doAddLogEvent, already holds the instance lock.
        CommonUtil.getDefaultLogger().d("logFile write: write filePath:" + logFilePath);

        try {
            // Opens in append mode lazily when makeNewFileAndTools could not create the writer.
            if (mBufferedWriter==null) {
                FileWriter writer = new FileWriter(new File(logFilePath), true);
                mBufferedWriter = new BufferedWriter(writer);
            }
            mBufferedWriter.write(buffer);
            mLastWriteTime = System.currentTimeMillis();//上次写文件的系统时间戳
            if (forceWrite) {
                flushWriter();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from FlushCheckTask on an executor thread and from the write path, where the lock is
     * already held and simply re-entered.
     */
    private synchronized void flushWriter() {
        if (mBufferedWriter!=null) {
            try {
                mBufferedWriter.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The counter is cleared even when the flush failed.
            mBufferLength = 0;
        }
    }

    /**
     * close() writes out pending data but leaves the field set; callers follow it with reset.
     */
    private void closeWriter() {
    	CommonUtil.getDefaultLogger().d("logFile logging:closeWriter()");
        if (mBufferedWriter!=null) {
        	try {
        		mBufferedWriter.close();
     		} catch (IOException e) {
    			e.printStackTrace();
    		}	
        }
    }
    
    /**
     * Clearing the path makes doAddLogEvent drop lines until makeNewFileAndTools sets a new one.
     */
    private void reset() {
        mFileLength = 0;
        mBufferLength = 0;
        mBufferedWriter = null;
        mLogFilePath = null;
    }

    /**
     * 是否需要写入:当前时间 - 上次写入时间 >= 30分钟
     *
     * @return boolean
     */
    private boolean outOfIntervalAndNeedFlush() {
        // Example: last write at 10:00 gives true from 10:30 on; with no write yet the time is 0,
        // so this is true.
        long currentTime = System.currentTimeMillis();//当前时间戳
        long outTime = 30 * 60 * 1000;
        return ((currentTime - mLastWriteTime) >= outTime);
    }

    //添加注册广播,用来接收命令参数
    public static void registerBroadcastReceiver() {
        // Only the log line depends on LoggerConfig; registration needs just a non-null context.
        if (LoggerConfig.isEnable()) {
            CommonUtil.getDefaultLogger().d("logFile logging: registerBroadcastReceiver " +
                    CommonUtil.getCurProcessName(AppContextHolder.context));
        }
        // Registered with LocalBroadcastManager, so only intents sent within this app's process
        // reach it.
        BroadcastReceiver bftBroadCastReceiver = new BftBroadCastReceiver();
        if (AppContextHolder.context != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_BIFROST);
            filter.addCategory(LOG_MODULE);
            LocalBroadcastManager.getInstance(AppContextHolder.context).registerReceiver(bftBroadCastReceiver, filter);
        }
    }

    /**
     * Parses the JSON command from the extra, stores open and close commands so they outlive the
     * process, then passes the command to the singleton.
     */
    public static class BftBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent!=null) {
                // A visible confirmation shown only when the holder's flag is set.
                if (AppContextHolder.showBroadcastToast) {
                    //测试期间显示
                    Toast.makeText(context, "接收到广播", Toast.LENGTH_LONG).show();
                }

                //接收到广播调用onReceive方法，获取到广播内容
                String cmdParams = intent.getStringExtra(EXTRA_COMMAND_PARAMS);
                // A missing or empty extra is ignored.
                if (!TextUtils.isEmpty(cmdParams)) {
                    CommonUtil.getDefaultLogger().d("logFile logging: BftBroadCastReceiver get command: " + cmdParams + " "
                            + CommonUtil.getCurProcessName(context));
                    //新增数据用来查看测试稳定性
                    AnalysisAgent.sendCustomEvent(AppContextHolder.context, "wvlcltd6dzwzfhnfig",
                            "get broadCast:cmdParams=" + cmdParams, "300012", 0, 1);
                    try {
                        JSONObject object = new JSONObject(cmdParams);
                        if (object != null) {
                            String action = JsonUtils.getJsonString(object, "action");//action用于判断是否是上传动作
                            // Uploads are not stored, so replaying the saved command at
                            // construction never starts an upload.
                            if(!action.equals(COMMAND_ACTION_UPLOAD)){//点击上传之后，command不会保存到sharePreference
                                CommonUtil.getDefaultLogger().d("logFile logging: save command" + cmdParams);
                                SessionPrefs.put(context, SHARE_KEY_LOG_COLLECT, cmdParams);
                            }
                            //处理命令
                            getInstance(false).handleCommand(object);
                        }
                    } catch (JSONException e) {
                        CommonUtil.getDefaultLogger().d("logFile logging error: LogReportHandler/BftBroadCastReceiver" +
                                " error" + e.getMessage());
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
