/*
 * Owns the single background HandlerThread, named "analysis_sdk", on which the SDK's posted tasks
 * run, and drives periodic reporting from it. A check message fires every 15 seconds. In the main
 * process it reports session and event logs on each check, and crash, APM and basic logs on every
 * third. When nothing has been posted for over 10 minutes and all three helpers return true from
 * isLogCountsOverLimit, the thread quits and the singleton is cleared. The next getInstance or
 * post then builds a fresh thread.
 */
package com.fenvolin.lib.analysis;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.fenvolin.lib.analysis.log.Logger;
import com.fenvolin.lib.analysis.util.CommonUtil;
import com.fenvolin.lib.statistics.AppContextHolder;

/**
 * sdk内唯一的线程，用于分发工作线程
 */
class AnalysisThread {
    private HandlerThread mThread;
    private AnalysisHandler mThreadHandler;
    private static final int CHECK_DELAY_TIME = 15000;//历史上报检查时间间隔，15秒
    private static final int MAX_IDLE_TIME = 600000;//判断工作线程退出时间，10分钟
    /**
     * Counts check ticks rather than time. It is reset to 0 on reaching 3, so the slower reports
     * run every 3 × 15 s = 45 s.
     */
    private long mLastReportTime = 0;
    private static final int MESSAGE_CHECK = 100;
    private static final Logger logger = CommonUtil.getDefaultLogger();

    private static AnalysisThread instance = null;

    /**
     * Time of the last successful post. 0 means nothing has been posted since the thread was
     * created or recreated, in which case a check only reschedules itself.
     */
    private static long lastActiveTime = 0;

    private AnalysisThread() {
        initResource();
    }

    private void initResource() {
        logger.d("AnalysisThread initRes");
        mThread = new HandlerThread("analysis_sdk");
        mThread.start();
        mThreadHandler = new AnalysisHandler(mThread.getLooper());
        // The first check is scheduled 15 s after start. Each check schedules the next one, except
        // when it destroys the thread.
        mThreadHandler.sendEmptyMessageDelayed(MESSAGE_CHECK, CHECK_DELAY_TIME);
    }

    public static AnalysisThread getInstance() {
        if (instance == null) {
            synchronized (AnalysisThread.class) {
                if (instance == null) {
                    instance = new AnalysisThread();
                }
            }
        }
        return instance;
    }

    public void post(Runnable runnable) {
        // After destroy, the old thread is dead and getInstance returns a new instance, which
        // receives the task. If getInstance returns this same object, the task is posted only if
        // the check below passes.
        if(isQuit()){
            CommonUtil.getDefaultLogger().d("isQuit, new AnalysisThread");
            AnalysisThread current = getInstance();
            if (current != this) {
                current.post(runnable);
                return;
            }
        }
        // The fields are read once into locals, so the check and the post use the same objects
        // even if destroy nulls the fields in the meantime.
        HandlerThread thread = mThread;
        AnalysisHandler handler = mThreadHandler;
        if (thread != null && thread.isAlive() && handler != null) {
            handler.post(runnable);
            lastActiveTime = System.currentTimeMillis();
        }
    }

    public boolean isQuit() {
        return mThread == null || !mThread.isAlive();
    }


    private class AnalysisHandler extends Handler {

        public AnalysisHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_CHECK:
                    checkActive();
                    break;
            }

        }
    }

    private void checkActive() {
        // Nothing has been posted yet, so the check only waits another 15 s and does not report.
        if (lastActiveTime == 0 && mThreadHandler != null) {
            mThreadHandler.sendEmptyMessageDelayed(MESSAGE_CHECK, CHECK_DELAY_TIME);
        } else if ((System.currentTimeMillis() - lastActiveTime > MAX_IDLE_TIME) &&
                ReportHelper.getInstance().isLogCountsOverLimit() &&
                APMReportHandler.getInstance().isLogCountsOverLimit() &&
                BasicLogReportHelper.getInstance().isLogCountsOverLimit()) {
            destroy();
        } else {
            if (mThreadHandler != null) {
                mThreadHandler.sendEmptyMessageDelayed(MESSAGE_CHECK, CHECK_DELAY_TIME);
            }
            Context context = AppContextHolder.context;
            // Reports run only from the main process, though the check keeps rescheduling itself
            // in every process.
            if (context != null && CommonUtil.isCurrentMainProcess(context)) {
                //上报会话和回话内事件日志
                ReportHelper.getInstance().reportUserLog();
                mLastReportTime += 1;
                // 3*15s上报异常崩溃
                if (mLastReportTime >= 3) {
                    // 根据配置开关决定是否上报崩溃日志
                    if (StatisticsConfigManager.isCrashSwitchOpen()) {
                        CrashHandler.getInstance().reportUserLog();
                    }
                    //上报APM性能日志
                    APMReportHandler.getInstance().reportUserLog();
                    BasicLogReportHelper.getInstance().reportUserLog();
                    mLastReportTime = 0;
                }
            }
            logger.d("check analysis thread IDLE");
        }
    }

    private synchronized void destroy() {
        if (mThreadHandler != null) {
            mThreadHandler.removeCallbacksAndMessages(MESSAGE_CHECK);
            mThreadHandler = null;
        }
        if (mThread != null) {
            mThread.quit();
            mThread = null;
        }
        // Clearing instance and lastActiveTime lets the next getInstance start a fresh thread,
        // whose first checks wait for a new post.
        instance = null;
        lastActiveTime = 0;
        ReportHelper.getInstance().onDestroy();
        logger.d("analysis thread quit");
    }
}
