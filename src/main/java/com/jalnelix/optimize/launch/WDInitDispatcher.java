/*
 * Runs the app's SDK initialization in four groups and signals when all are done. In optimized
 * mode, dispatch registers two local broadcast receivers and starts a base-group thread. When base
 * finishes, it broadcasts and starts the business, tech and external threads in parallel, and each
 * of those broadcasts on completion. The completion receiver sets one volatile flag per group;
 * once all four are set, it marks initialization finished, broadcasts that and calls the state
 * listener's onFinish. System mode, nubia Android 8.1 and syncInit instead call the four groups in
 * turn on the caller's thread. setup must precede dispatch.
 */
package com.jalnelix.optimize.launch;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.jalnelix.android.lib.instrument.thread.ShadowThread;

import org.json.JSONObject;

/**
 * WDInitialize优化组件分发器
 */

public class WDInitDispatcher {

    private static volatile WDInitDispatcher instance;
    private WDInitDispatcher(){}

    /**
     * 获取单例
     *
     * @return WDInitDispatcher instance
     */
    public static WDInitDispatcher getInstance() {
        if (null == instance) {
            synchronized (WDInitDispatcher.class) {
                if (null == instance) {
                    instance = new WDInitDispatcher();
                }
            }
        }
        return instance;
    }

    public JSONObject extraJson;
    /**
     * Application实例
     */
    private Application application;
    /**
     * 外部传递进来的初始化实现类
     */
    private WDInitialize initializer;
    /**
     * 初始化类型
     */
    private InitType initType = InitType.OPTIMIZE;

    /**
     * One flag per group. The completion receiver writes them on the main thread and syncInit
     * reads them from any thread, hence volatile.
     */
    private volatile boolean baseSdkFinished = false;
    private volatile boolean businessSdkFinished = false;
    private volatile boolean techSdkFinished = false;
    private volatile boolean externalSdkFinished = false;
    /**
     * Set when all groups have completed, or when missing global permissions block dispatch, in
     * which case no group runs.
     */
    private volatile boolean initFinished = false;

    /**
     * 设置初始化类型
     *
     * @param initType initType
     * @return WDInitDispatcher instance
     */
    public WDInitDispatcher setInitType(InitType initType) {
        this.initType = initType;
        return this;
    }

    /**
     * 设置实现类
     *
     * @param application application
     * @param initializer initializer
     * @return WDInitDispatcher instance
     */
    public WDInitDispatcher setup(Application application, WDInitialize initializer) {
        this.application = application;
        this.initializer = initializer;
        return this;
    }

    /**
     * 开始分发
     */
    public void dispatch() {
        WDInitHelper.e("dispatch, init type:" + initType);
        //检查全局权限
        if(WDInitConfig.getInstance().checkPermissions()) {
            dispatchAsync();
        }else {
            WDInitHelper.e("dispatch, init intercept with not grand grobal permissions");
            initFinished = true;
        }
    }

    private void dispatchAsync(){
        // Serial mode runs everything on the calling thread with isSync false, then sets all four
        // flags together so a later syncInit returns at once.
        if (initType == InitType.SYSTEM || isNubiaOreo()) {// nubia 8.1 机型上即使是OPTIMIZE也按系统方式串行初始化
            runSystemInit(false);
            baseSdkFinished = true;
            businessSdkFinished = true;
            techSdkFinished = true;
            externalSdkFinished = true;
            return;
        }
        // 接收初始化拦截广播，初始化已完成则通知完成
        InitBroadcaster.registerInterceptReceiver(application, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                WDInitHelper.e("registerInitializeInterceptMonitor onReceive, isInitFinished:" + initFinished);
                if (initFinished) {
                    InitBroadcaster.sendInitFinished(application);
                    WDInitHelper.e("registerInitializeInterceptMonitor notifyInitFinished");
                }
            }
        });
        // 接收各组SDK初始化完成广播，全部完成后通知初始化完成
        InitBroadcaster.registerSdkFinishedReceiver(application, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                WDInitHelper.e("registerSDKInitMonitor onReceive, action:" + action);
                if (InitBroadcaster.BASE_SDK_FINISHED_ACTION.equals(action)) {
                    baseSdkFinished = true;
                } else if (InitBroadcaster.BUSINESS_SDK_FINISHED_ACTION.equals(action)) {
                    businessSdkFinished = true;
                } else if (InitBroadcaster.TECH_SDK_FINISHED_ACTION.equals(action)) {
                    techSdkFinished = true;
                } else if (InitBroadcaster.EXTERNAL_SDK_FINISHED_ACTION.equals(action)) {
                    externalSdkFinished = true;
                }
                WDInitHelper.e("registerSDKInitMonitor onReceive, isBaseSDKInitialized:" + baseSdkFinished);
                WDInitHelper.e("registerSDKInitMonitor onReceive, isBusinessSDKInitialized:" + businessSdkFinished);
                WDInitHelper.e("registerSDKInitMonitor onReceive, isTechSDKInitialized:" + techSdkFinished);
                WDInitHelper.e("registerSDKInitMonitor onReceive, isExternalSDKInitialized:" + externalSdkFinished);
                // Group order does not matter. For example, if base, external and business report
                // first and tech reports last, the tech broadcast sets the last flag, sends the
                // finished signal and calls onFinish.
                if (isAllSdkFinished()) {
                    WDInitHelper.e("WDInitializeOptimizer end");
                    initFinished = true;
                    InitBroadcaster.sendInitFinished(application);
                    WDInitHelper.e("registerSDKInitMonitor notifyInitFinished");
                    if(WDInitConfig.getInstance().getInitStateListener() != null){
                        WDInitConfig.getInstance().getInitStateListener().onFinish();
                    }
                }
            }
        });
        // 多线程执行base层频道的串行任务
        ShadowThread.setThreadName(InitThreadFactory.newInitThread("BaseInit", new BaseSdkTask()),
                "\u200bcom.jalnelix.optimize.launch.WDInitDispatcher").start();
    }

    /**
     * 检查是否是 nubia Android 8.1
     *
     * @return true/false
     */
    private boolean isNubiaOreo() {
        // Upper-casing Build.BRAND matches the brand in any letter case; O_MR1 is API level 27.
        return "NUBIA".equals(Build.BRAND.toUpperCase()) && Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1;
    }

    /**
     * 执行外部传递的初始化SDK方法
     *
     * @param isSync true表示从syncInit调用
     */
    private void runSystemInit(boolean isSync) {
        // Runs the four groups in this fixed order on the caller's thread. The group flags are not
        // set here; the serial dispatch path sets them once this returns.
        initializer.onBaseSDKInit(application, isSync);
        initializer.onBusinessSDKInit(application, isSync);
        initializer.onTechSDKInit(application, isSync);
        initializer.onExternalSDKInit(application, isSync);
        WDInitHelper.e("WDInitializeOptimizer end");
        // initFinished is set before onFinish, so the listener already sees isInitFinished return
        // true.
        initFinished = true;
        if(WDInitConfig.getInstance().getInitStateListener() != null){
            WDInitConfig.getInstance().getInitStateListener().onFinish();
        }
        WDInitHelper.e("dispatch, init finished with system type,force init:" + isSync);
    }

    public boolean isInitFinished() {
        return initFinished;
    }

    private boolean isAllSdkFinished() {
        // In serial dispatch all four flags are set together after runSystemInit returns; in
        // optimized mode each is set by its own broadcast.
        return baseSdkFinished && businessSdkFinished
                && techSdkFinished && externalSdkFinished;
    }

    /**
     * 启动同步初始化
     */
    void syncInit() {
        // Returns at once if every group flag is already set.
        if (isAllSdkFinished()) {
            return;
        }
        // Without setup there is nothing to call, so this logs the missing pieces and returns
        // without initializing.
        if (initializer == null || application == null) {
            WDInitHelper.e("WDInitDispatcher not attach extra info,"
                    + "WDInitialize:" + initializer + "; Application is:" + application);
            return;
        }
        WDInitHelper.e("sync init now");
        runSystemInit(true);
    }


    /**
     * base组初始化任务
     */
    private final class BaseSdkTask implements LaunchTask {

        @Override
        public void prepare() {
            WDInitHelper.e("======> Base SDK Prepare...");
            // The start is marked here and read in finish on this same thread, so the logged cost
            // covers run.
            InitTimer.getInstance().markBaseStart();
        }

        @Override
        public void finish() {
            WDInitHelper.e("======> Base SDK Finish...");
            InitTimer.getInstance().logBaseCost();
            // The base broadcast goes out before the three dependent threads start. Those three
            // then run concurrently, so their initializer methods may overlap each other, but each
            // begins after onBaseSDKInit has returned.
            InitBroadcaster.sendBaseSdkFinished(application);
            // 启动业务线程
            ShadowThread.setThreadName(InitThreadFactory.newInitThread("BusinessInit", new BusinessSdkTask()),
                    "\u200bcom.jalnelix.optimize.launch.WDInitDispatcher$BaseInitRunnable").start();
            // 启动科技线程
            ShadowThread.setThreadName(InitThreadFactory.newInitThread("TechInit", new TechSdkTask()),
                    "\u200bcom.jalnelix.optimize.launch.WDInitDispatcher$BaseInitRunnable").start();
            // 启动外部接入线程
            ShadowThread.setThreadName(InitThreadFactory.newInitThread("ExternalInit", new ExternalSdkTask()),
                    "\u200bcom.jalnelix.optimize.launch.WDInitDispatcher$BaseInitRunnable").start();
        }

        @Override
        public void run() {
            WDInitHelper.e("======> Base SDK Run...");
            // isSync is false on the threaded path; runSystemInit passes true only when syncInit
            // calls it.
            initializer.onBaseSDKInit(application, false);
        }
    }


    /**
     * 业务组的初始化
     */
    private final class BusinessSdkTask implements LaunchTask {

        @Override
        public void prepare() {
            WDInitHelper.e("======> Business SDK Prepare...");
            InitTimer.getInstance().markBusinessStart();
        }

        @Override
        public void finish() {
            WDInitHelper.e("======> Business SDK Finish...");
            InitTimer.getInstance().logBusinessCost();
            // Sending this broadcast is what lets the completion receiver set this group's flag.
            InitBroadcaster.sendBusinessSdkFinished(application);
        }

        @Override
        public void run() {
            WDInitHelper.e("======> Business SDK Run...");
            initializer.onBusinessSDKInit(application, false);
        }
    }


    /**
     * 科技组的初始化
     */
    private final class TechSdkTask implements LaunchTask {

        @Override
        public void prepare() {
            WDInitHelper.e("======> Tech SDK Prepare...");
            InitTimer.getInstance().markTechStart();
        }

        @Override
        public void finish() {
            WDInitHelper.e("======> Tech SDK Finish...");
            InitTimer.getInstance().logTechCost();
            InitBroadcaster.sendTechSdkFinished(application);
        }

        @Override
        public void run() {
            WDInitHelper.e("======> Tech SDK Run...");
            initializer.onTechSDKInit(application, false);
        }
    }

    /**
     * 外部接入SDK初始化
     */
    private final class ExternalSdkTask implements LaunchTask {

        @Override
        public void prepare() {
            WDInitHelper.e("======> External SDK Prepare...");
            InitTimer.getInstance().markExternalStart();
        }

        @Override
        public void finish() {
            WDInitHelper.e("======> External SDK Finish...");
            InitTimer.getInstance().logExternalCost();
            InitBroadcaster.sendExternalSdkFinished(application);
        }

        @Override
        public void run() {
            WDInitHelper.e("======> External SDK Run...");
            // Like business and tech, this initializer may run at the same time as the other two.
            initializer.onExternalSDKInit(application, false);
        }
    }
}
