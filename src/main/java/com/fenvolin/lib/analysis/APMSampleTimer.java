/*
 * Samples the app's memory, CPU and frame rate on a timer through one process-wide singleton.
 * Memory and CPU sampling work per page: a start call schedules a repeating task on a shared
 * three-thread scheduled executor and stores its future under the page key. A stop call cancels
 * that future, runs one more sample at once and drops the key. Frame-rate sampling keeps a single
 * future whose task hops to the main thread through a Handler to start the frame-rate builder, and
 * stopping posts a stop runnable there. Initial delays and periods for memory and CPU come from
 * per-id stats config, with one-minute fallbacks.
 */
package com.fenvolin.lib.analysis;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.fenvolin.lib.analysis.fps.FrameRateBuilder;
import com.fenvolin.lib.analysis.log.Logger;
import com.fenvolin.lib.analysis.log.LoggerConfig;
import com.fenvolin.lib.analysis.state.CPUState;
import com.fenvolin.lib.analysis.state.MemoryState;
import com.fenvolin.lib.analysis.state.StateHandler;
import com.fenvolin.lib.analysis.util.CommonUtil;
import com.fenvolin.lib.statistics.AppContextHolder;

import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Description : APM采集数据管理类
 */
public class APMSampleTimer {
    protected static final Logger logger = CommonUtil.getDefaultLogger();

    /**
     * 代表app 在前台时的状态
     */
    public static final int    STATE_ACTIVE = 2;

    /**
     * 代表app 在后台或不活跃状态
     */
    public static final int    STATE_IDLE = 1;

    /**
     * 记录app 当前状态
     */
    public int mState;

    /**
     * 内存采样任务Map,key：pageid,value：采样任务future
     */
    private static HashMap<String, ScheduledFuture> mMemoryFutureHashMap;
    /**
     * Cpu采样任务Map,key：pageid，value：采样任务future
     */
    private static HashMap<String, ScheduledFuture> mCpuFutureHashMap;
    /**
     * FPS采样任务future,同一时间只有一个FPS采样任务
     */
    private ScheduledFuture mFpsScheduleFuture = null;

    /**
     * 定时任务执行器...
     */
    private ScheduledExecutorService mExecutor;
    /**
     * Bound to the main looper, so the FPS start and stop runnables run on the main thread, not on
     * an executor thread.
     */
    private Handler handler;
    /**
     * Created on the first FPS tick and then reused for every later post, so each tick posts the
     * same object.
     */
    private FpsSampleRunnable fpsSampleRunnable;

    /**
     * Filled in the constructor when AppContextHolder.context is already set; otherwise
     * getAppProcess fills it and mActivityManager on first use.
     */
    private String      mAppPackageName;
    private ActivityManager mActivityManager;

    private APMSampleTimer() {
        // The maps are static but assigned here; because the holder builds only one instance, they
        // are created once.
        mMemoryFutureHashMap = new HashMap<String, ScheduledFuture>();
        mCpuFutureHashMap = new HashMap<String, ScheduledFuture>();
        mExecutor = Executors.newScheduledThreadPool(3);
        handler = new Handler(Looper.getMainLooper());
        if(AppContextHolder.context != null) {
            mAppPackageName = AppContextHolder.context.getPackageName();
            mActivityManager = (ActivityManager)AppContextHolder.context.getSystemService(Context.ACTIVITY_SERVICE);
        }
    }

    /**
     * The instance is built the first time getInstance touches this holder class, and JVM class
     * initialization runs that construction once.
     */
    private static class SingletonHolder {
        private static APMSampleTimer mInstance = new APMSampleTimer();
    }

    public static APMSampleTimer getInstance() {
        return SingletonHolder.mInstance;
    }

    /**
     * 采集分页内存信息
     */
    public void startCollectMemory(String page) {
        logger.d("APM_SAMPLE memory: call startCollectMemory() page = " + page);
        if (TextUtils.isEmpty(page)) {
            logger.d("APM_SAMPLE memory: start collect memory 'page = null',return");
        } else if (mExecutor == null || mExecutor.isShutdown() || !mMemoryFutureHashMap.containsKey(page)) {
            MemorySampleTask task = new MemorySampleTask(page);
            // The same id string is used for both config lookups, so this page's initial delay and
            // period come from one config entry.
            ScheduledFuture future = mExecutor.scheduleWithFixedDelay(task, constructInitialDelay("4102"), delayTime("4102"), TimeUnit.MILLISECONDS);
            logger.d("APM_SAMPLE memory: start collect memory");
            mMemoryFutureHashMap.put(task.getPageId(), future);
        }
    }

    /**
     * 停止采集内存数据，并返回采集的page
     */
    public String stopCollectMemory(String page) {
        // Returns null for an empty page, a page with no running task, or a cancel that did not
        // take; otherwise it returns the page, so the caller can tell whether the stop took
        // effect.
        if (TextUtils.isEmpty(page)) {
            page = null;
            logger.d("APM_SAMPLE memory: stop collect memory 'page = null',return");
        } else {
            logger.d("APM_SAMPLE memory: stop collect memory page = " + page);
            if (mExecutor == null || mExecutor.isShutdown() || !mMemoryFutureHashMap.containsKey(page)) {
                page = null;
            } else {
                ScheduledFuture future = mMemoryFutureHashMap.get(page);
                // Passing true interrupts a sample that is running at this moment.
                future.cancel(true);
                if (future.isCancelled() || future.isDone()) {
                    logger.d("APM_SAMPLE memory: stop collect memory success page = " + page);
                    // Runs one extra, non-repeating sample right away, so the page gets a final
                    // reading at stop time.
                    mExecutor.execute(new MemorySampleTask(page));
                    mMemoryFutureHashMap.remove(page);
                } else {
                    // The key is kept when the cancel did not take, so a later stop can try again.
                    page = null;
                }
            }
        }
        return page;
    }

    public void startCollectCpu(String page) {
        if (TextUtils.isEmpty(page)) {
            logger.d("APM_SAMPLE cpu: start collect cpu 'page = null',return");
        } else {
            logger.d("APM_SAMPLE cpu: start collect cpu page = " + page);
            // Here a task is scheduled only when the executor is not shut down and the page has no
            // entry yet.
            if ((mExecutor == null || !mExecutor.isShutdown()) && !mCpuFutureHashMap.containsKey(page)) {
                CpuSampleTask task = new CpuSampleTask(page);
                ScheduledFuture future = mExecutor.scheduleWithFixedDelay(task, constructInitialDelay("4101"), delayTime("4101"), TimeUnit.MILLISECONDS);
                mCpuFutureHashMap.put(task.getPageId(), future);
            }
        }
    }

    /**
     * Follows the same steps and return rules as stopCollectMemory, using the CPU map and
     * CpuSampleTask.
     */
    public String stopCollectCpu(String page) {
        if (TextUtils.isEmpty(page)) {
            page = null;
            logger.d("APM_SAMPLE cpu: stop collect cpu 'page = null' return");
        } else {
            logger.d("APM_SAMPLE cpu: stop collect cpu page = " + page);
            if (mExecutor == null || mExecutor.isShutdown() || !mCpuFutureHashMap.containsKey(page)) {
                page = null;
            } else {
                ScheduledFuture future = mCpuFutureHashMap.get(page);
                future.cancel(true);
                if (future.isCancelled() || future.isDone()) {
                    logger.d("APM_SAMPLE cpu: stop collect cpu success page = " + page);
                    mExecutor.execute(new CpuSampleTask(page));
                    mCpuFutureHashMap.remove(page);
                } else {
                    page = null;
                }
            }
        }
        return page;
    }

    /**
     * Delay and period are taken from the caller in milliseconds, not from config. Only one FPS
     * future exists, so a start while one is active is ignored.
     */
    public void startCollectFps(int delay, int period) {
        if (mExecutor != null && !mExecutor.isShutdown() && mFpsScheduleFuture == null) {
            FpsSampleTask task = new FpsSampleTask();
            mFpsScheduleFuture = mExecutor.scheduleWithFixedDelay(task, delay, period, TimeUnit.MILLISECONDS);
        }
    }

    public void stopCollectFps() {
        if (mFpsScheduleFuture != null && mExecutor != null && !mExecutor.isShutdown()) {
            mFpsScheduleFuture.cancel(true);
            // Clearing the field is what lets a later startCollectFps schedule again.
            mFpsScheduleFuture = null;
            // The stop is posted to the main thread, like the start runnable, so both reach
            // FrameRateBuilder from that thread.
            handler.post(new FpsStopRunnable());
        }
    }

    /**
     * 根据服务器配置,或者取监控初始化时间
     */
    private int constructInitialDelay(String apmId) {
        StatsConfig statsConfig = StatisticsConfigManager.getStatsConfig(apmId);
        int timeInterval;
        if (statsConfig != null) {
            timeInterval = statsConfig.initialDelay;
        } else {
            // With no config entry the base is 60000 ms.
            timeInterval = 60 * 1000;
        }
        // The result falls in [base, 2×base): with the 60000 ms fallback, the first sample comes
        // after 60000 to 119999 ms, so pages started together do not fire in step.
        int constructTimeInterval = timeInterval + (int) (Math.random() * (double) timeInterval);
        // A zero or negative base, or a sum that overflows int, gives a value of 0 or less, which
        // is replaced by 60 ms.
        if (constructTimeInterval <= 0) {
            constructTimeInterval = 60;
        }
        CommonUtil.getDefaultLogger().d("APM_SAMPLE: apmId " + apmId + ", constructTimeInterval " + constructTimeInterval);
        return constructTimeInterval;
    }

    /**
     * 根据服务器配置，获取监控采样周期时间
     */
    private int delayTime(String apmId) {
        StatsConfig statsConfig = StatisticsConfigManager.getStatsConfig(apmId);
        // A missing config or a delay of 0 or less both end at the 60000 ms period.
        int delay = 0;
        if (statsConfig != null) {
            delay = statsConfig.delay;
        }
        if (delay <= 0) {
            delay = 60 * 1000;
        }
        CommonUtil.getDefaultLogger().d("APM_SAMPLE: apmId " + apmId + ", delay " + delay);
        return delay;
    }

    /**
     * The lifecycle callbacks only set mState; nothing in this class reads it, and sampling is not
     * paused or resumed by them.
     */
    public void onCreate() {
        mState = STATE_ACTIVE;
    }

    public void onResume() {
        mState = STATE_ACTIVE;
    }

    public void onPause() {
        mState = STATE_IDLE;
    }

    public void onStop() {
        mState = STATE_IDLE;
    }

    public void onDestroy() {
        mState = STATE_IDLE;
    }

    /**
     * 获取唯一包名的所有进程
     *
     * @return 当前应用的进程
     */
    private HashMap<String, Integer> getAppProcess(Context context) {
        // Returns null for a null context and also for any exception during lookup, so the sample
        // tasks may receive a null process map.
        if (context == null) {
            return null;
        }
        HashMap<String, Integer> result = null;
        try {
            // The package name and ActivityManager are cached on first use and reused on every
            // later sample.
            if (TextUtils.isEmpty(mAppPackageName)) {
                mAppPackageName = context.getPackageName();
            }
            if (mActivityManager == null) {
                mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            }
            result = CommonUtil.getAppProcess(mAppPackageName, mActivityManager);
        } catch (Exception e) {
            result = null;
            CommonUtil.getDefaultLogger().e(" APMSampleTimer getAppProcess error" + e);
        }
        return result;
    }

    /**
     * 内存定时采样任务，获取当前页面内存状态信息
     * 通过Executors.newScheduledThreadPool(3)启动3个线程执行定时任务
     * 定时任务执行周期根据服务端的接口配置
     */
    public class MemorySampleTask implements Runnable {

        private String page;

        public MemorySampleTask(String page) {
            this.page = page;
        }

        @Override
        public void run() {
            logger.i("APM_SAMPLE memory: MemorySampleTask run()");
            // The process map may be null here; the result goes to StateHandler with the page key
            // even when memoryState is null, and only logging checks for null.
            MemoryState memoryState = ReadDeviceParameter.readMemoryState(AppContextHolder.context, getAppProcess(AppContextHolder.context));
            if (LoggerConfig.isEnable() && memoryState != null) {
                logger.i("APM_SAMPLE memory: send memory sample to apm [" + memoryState.toString() + "]");
            }
            // Scheduled runs and the final run from stopCollectMemory both report under the same
            // page key.
            StateHandler.handleState(page, memoryState);
            logger.d("APM_SAMPLE memory:##################################################");
        }

        public String getPageId() {
            return page;
        }
    }

    /**
     * Cpu定时采样任务，获取当前页面cpu占用状态信息
     * 通过Executors.newScheduledThreadPool(3)启动3个线程执行定时任务
     * 定时任务执行周期根据服务端的接口配置
     */
    class CpuSampleTask implements Runnable {

        private String page;

        public CpuSampleTask(String page) {
            this.page = page;
        }

        @Override
        public void run() {
            logger.i("APM_SAMPLE cpu: CpuSampleTask run()");
            // Uses the same process map lookup as the memory task, then reports the state under
            // this page key.
            CPUState state = ReadDeviceParameter.readCpuState(getAppProcess(AppContextHolder.context));
            StateHandler.handleState(page, state);
            if (LoggerConfig.isEnable()) {
                logger.i("APM_SAMPLE cpu: send cpu sample to apm = [ " + state.toString() + " ]");
            }
            logger.d("APM_SAMPLE cpu:========================================================");
        }

        public String getPageId() {
            return page;
        }
    }

    /**
     * Fps采样任务，在定时线程中执行，将FPS采集切换到主线程运行
     */
    public class FpsSampleTask implements Runnable {

        @Override
        public void run() {
            // The runnable is built lazily on an executor thread the first time a tick runs.
            if (fpsSampleRunnable == null) {
                fpsSampleRunnable = new FpsSampleRunnable();
            }
            // This task runs on an executor thread, so starting the frame-rate builder is handed
            // off to the main thread.
            handler.post(fpsSampleRunnable);
        }
    }

    public class FpsSampleRunnable implements Runnable {

        @Override
        public void run() {
            logger.d("APM_SAMPLE FPS: start fps runnable");
            // Each FPS tick calls start again, at the period given to startCollectFps.
            FrameRateBuilder.getInstance(AppContextHolder.context).start(AppContextHolder.context);
        }
    }

    public class FpsStopRunnable implements Runnable {

        @Override
        public void run() {
            logger.d("APM_SAMPLE FPS: stop fps runnable");
            // Reached only through stopCollectFps, after the FPS future has been cancelled.
            FrameRateBuilder.getInstance(AppContextHolder.context).stop();
        }
    }
}
