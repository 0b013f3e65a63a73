/*
 * Collects launch timings for one process and reports them through WDUT.trackEvent.
 * markLaunchStart sets the start point, and recordStep, recordLoadingActivity and
 * recordProjectTime then store offsets from it in two maps. The timings map is sent by
 * recordLaunchEnd with event 3014, and the ordered startUpInfo map is sent by flushStartUpInfo
 * with event 3127. flushStartUpInfo clears the start point and drops startUpInfo, so later record
 * calls do nothing and later puts are lost. Per-SDK timers are kept by name, and every public
 * instance method is synchronized on the instance.
 */
package com.fenvolin.qualator.buyer.application;

import android.os.SystemClock;
import android.util.Log;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.api.UTEventInfo;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONObject;

/**
 * @desc: 启动耗时管理类
 */

public class LaunchTimer {

    /**
     * Created lazily by getInstance. The constructor is public, so other instances can exist, but
     * the timestamps below are static and shared by all of them while the maps belong to each
     * instance.
     */
    private static LaunchTimer instance;

    /**
     * SDK timers keyed by SDK name; getSdkTimer creates one on first request and returns the same
     * one afterwards.
     */
    private HashMap<String, SdkInitTimer> sdkTimers = null;

    /**
     * Sent as the arguments of the launch event in recordLaunchEnd. addTimings merges into it, and
     * a repeated key keeps its last value.
     */
    private HashMap<String, Object> timings = null;

    private static long beginTime = 0;

    private static long endTime = 0;

    /**
     * Start point in SystemClock.elapsedRealtime milliseconds. Zero or less means not started or
     * already flushed, and the record methods then return early.
     */
    private static long startRealtime = 0;

    /**
     * Offsets from startRealtime, kept for the abnormal-launch checks in recordLaunchEnd; zero
     * means not recorded yet.
     */
    private static long projectFinishTime = 0;
    private static long loadingActivityTime = 0;

    //记录启动方式
    private String startUpModel;

    /**
     * Insertion-ordered, so steps are reported in the order they were recorded; set to null by
     * flushStartUpInfo.
     */
    private LinkedHashMap<String, Object> startUpInfo;

    public LaunchTimer() {
        sdkTimers = new HashMap<String, SdkInitTimer>();
        timings = new HashMap<String, Object>(20);
        startUpInfo = new LinkedHashMap<String, Object>();
    }

    public synchronized static LaunchTimer getInstance() {
        if (instance == null) {
            instance = new LaunchTimer();
        }
        return instance;
    }

    public synchronized void restartSdkTimer(String sdkName) {
        // Removing the old entry makes getSdkTimer build a fresh timer, so earlier step costs are
        // dropped, not just the start time reset.
        if (sdkTimers.get(sdkName) != null) sdkTimers.remove(sdkName);
        getSdkTimer(sdkName).start();
    }

    public synchronized SdkInitTimer getSdkTimer(String sdkName) {
        SdkInitTimer timer = sdkTimers.get(sdkName);
        if (timer == null) {
            timer = new SdkInitTimer(sdkName);
            sdkTimers.put(sdkName, timer);
        }

        return timer;
    }


    /**
     * 仅限APP启动使用 需要加锁
     */
    public synchronized void recordStep(String key) {
        if (startRealtime <= 0) {
            return;
        }

        // Example: started at 10000 ms and called at 10450 ms, the key is stored as 450 in both
        // maps.
        long costTime = SystemClock.elapsedRealtime() - startRealtime;
        timings.put(key, costTime);
        putStartUpInfo(key, costTime);
        Log.d("LaunchTime", key + "->" + costTime);
    }

    public synchronized void recordLoadingActivity() {
        if (startRealtime <= 0) {
            return;
        }

        // Also kept in the static field so recordLaunchEnd can compare it with projectFinishTime.
        loadingActivityTime = SystemClock.elapsedRealtime() - startRealtime;
        timings.put("loadingActivityTime", loadingActivityTime);
        putStartUpInfo("loadingActivityTime", loadingActivityTime);
        Log.d("LaunchTime", "laTime->" + loadingActivityTime);
    }

    public synchronized void recordProjectTime(long cost) {
        if (startRealtime <= 0) {
            return;
        }

        // cost is the duration passed in, while projectFinishTime is when the project ended,
        // measured from the launch start; both are stored.
        projectFinishTime = SystemClock.elapsedRealtime() - startRealtime;
        timings.put("projectCostTime", cost);
        timings.put("projectFinishTime", projectFinishTime);

        putStartUpInfo("projectCostTime", cost);
        putStartUpInfo("projectFinishTime", projectFinishTime);

        Log.d("LaunchTime", "pTime->" + projectFinishTime);
    }

    /**
     * 获取启动总耗时 [单位：毫秒]
     */
    public synchronized long getElapsedTime() {
        // Returns 0 before markLaunchStart and after flushStartUpInfo.
        if (startRealtime <= 0) {
            return 0;
        }

        long currentTime = SystemClock.elapsedRealtime();
        return currentTime - startRealtime;
    }

    public synchronized void markLaunchStart() {
        startRealtime = SystemClock.elapsedRealtime();
        // beginTime is reset by recordLaunchEnd, while startRealtime lives until flushStartUpInfo,
        // so steps can still be recorded after the launch event is sent.
        beginTime = startRealtime;
        Log.d("LaunchTime", beginTime + "");
    }

    public synchronized void recordLaunchEnd() {
        endTime = SystemClock.elapsedRealtime();

        // A second call without a new markLaunchStart finds beginTime at 0 and sends nothing.
        if (beginTime > 0 && endTime > 0 && beginTime < endTime) {
            //计算总耗时
            long launchTime = endTime - beginTime;

            //判断是否异常的启动数据
            if ((projectFinishTime > 0 && launchTime - projectFinishTime > 5000) || projectFinishTime > 15000 || launchTime > 15000) {
                // The check above is true when the launch ended more than 5000 ms after the
                // project finished, or either value exceeds 15000 ms; for example launchTime 9000
                // with projectFinishTime 3000 gives 6000 > 5000, so true.
                timings.put("abnormalLaunch", true);
                putStartUpInfo("abnormalLaunch", true);
            } else {
                timings.put("abnormalLaunch", false);
                putStartUpInfo("abnormalLaunch", false);
            }

            //判断是否异常的loading启动数据
            if (loadingActivityTime > 0 && projectFinishTime > 0 && projectFinishTime - loadingActivityTime < 0) {
                // True only when the loading activity was recorded after the project finished, for
                // example loading at 2000 and project at 1500.
                timings.put("abnormalLoading", true);
                putStartUpInfo("abnormalLoading", true);
            } else {
                timings.put("abnormalLoading", false);
                putStartUpInfo("abnormalLoading", false);
            }

            // This JSON only feeds the debug log; the event itself carries timings. A null
            // startUpModel leaves that key out, since JSONObject.put removes a key given a null
            // value.
            JSONObject startUpModelObj = new JSONObject();
            try {
                startUpModelObj.put("BeginTime", beginTime);
                startUpModelObj.put("EndTime", endTime);
                startUpModelObj.put("launchTime", launchTime);
                startUpModelObj.put("startUpModel", startUpModel);
                for (String key : timings.keySet()) {
                    startUpModelObj.put(key, timings.get(key));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            Log.d("LaunchTime", "recordLaunchEndTime--》" + startUpModelObj.toString());

            WDUT.trackEvent(UTEventInfo.newBuilder()
                    .setEventId(3014)
                    .setArg1("LaunchTime")
                    .setArg2(startUpModel)
                    .setArg3(String.valueOf(launchTime))
                    .setArgs(timings)
                    .build());

        }

        // Cleared even when nothing was sent, so each report needs a fresh markLaunchStart.
        beginTime = 0;
        endTime = 0;
    }

    public synchronized void recordSdkUse(String sdkName) {
        WDUT.trackEvent(UTEventInfo.newBuilder()
                .setEventId(3014)
                .setArg1("sdkUse")
                .setArg2(sdkName)
                .setArg3(String.valueOf(System.currentTimeMillis()))
                .build());
    }

    /**
     * 需要加锁
     */
    public synchronized void addTimings(HashMap<String, Object> timings) {
        // Only touches timings; nothing is added to startUpInfo.
        this.timings.putAll(timings);
    }

    public synchronized void setStartUpModel(String model) {
        this.startUpModel = model;
    }

    /**
     * 上报启动信息后清空并停止计时
     */
    public synchronized void flushStartUpInfo() {
        // Any failure while reporting is swallowed, and the state below is cleared either way.
        try {
            if (startUpInfo != null) {
                Log.d("LaunchTime", "recordStartUpInfo->>" + startUpInfo.toString());
                WDUT.trackEvent(UTEventInfo.newBuilder()
                        .setEventId(3127)
                        .setPage("Launch")
                        .setArgs(startUpInfo)
                        .build());
            }
        } catch (Exception e) {

        }

        // startUpInfo is not recreated, so even after a new markLaunchStart the record methods
        // still store timings but their startUpInfo entries are dropped.
        startUpInfo = null;
        startRealtime = 0;
    }

    public synchronized void putStartUpInfo(String key, String value) {
        // The null check makes every overload a no-op after flushStartUpInfo.
        if (startUpInfo != null) startUpInfo.put(key, value);
    }

    public synchronized void putStartUpInfo(String key, int value) {
        if (startUpInfo != null) startUpInfo.put(key, value);
    }

    public synchronized void putStartUpInfo(String key, boolean value) {
        if (startUpInfo != null) startUpInfo.put(key, value);
    }

    public synchronized void putStartUpInfo(String key, Object value) {
        if (startUpInfo != null) startUpInfo.put(key, value);
    }
}
