/*
 * Wraps LocalBroadcastManager so the launch code can announce and observe initialization progress
 * inside the app process. Six action strings name two overall signals, finished and intercept,
 * plus one finished signal for each SDK group: base, business, tech and external. The send methods
 * post an Intent that carries only one action, and the register methods attach a caller's receiver
 * to one or more of those actions. The broadcasts stay within the process and never reach other
 * apps.
 */
package com.jalnelix.optimize.launch;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class InitBroadcaster {

    /**
     * 初始化完成的广播ACTION
     */
    public static final String INITIALIZE_FINISHED_ACTION = "com.jalnelix.optimize.action.INITIALIZE_FINISHED";
    /**
     * 初始化拦截的广播ACTION
     */
    public static final String INITIALIZE_INTERCEPT_ACTION = "com.jalnelix.optimize.action.INITIALIZE_INTERCEPT";
    /**
     * base组SDK初始化完成的广播ACTION
     */
    public static final String BASE_SDK_FINISHED_ACTION = "com.jalnelix.optimize.action.BASE_SDK_FINISHED";
    /**
     * 业务SDK初始化完成的广播ACTION
     */
    public static final String BUSINESS_SDK_FINISHED_ACTION = "com.jalnelix.optimize.action.BUSINESS_SDK_FINISHED";
    /**
     * Tech SDK初始化完成的广播ACTION
     */
    public static final String TECH_SDK_FINISHED_ACTION = "com.jalnelix.optimize.action.TECH_SDK_FINISHED";
    /**
     * 外部接入SDK初始化完成的广播ACTION
     */
    public static final String EXTERNAL_SDK_FINISHED_ACTION = "com.jalnelix.optimize.action.EXTERNAL_SDK_FINISHED";

    /**
     * 发送初始化完成广播
     *
     * @param application application
     */
    public static void sendInitFinished(Application application) {
        // The Intent carries no extras, so receivers can tell broadcasts apart only by action.
        // LocalBroadcastManager queues it and delivers it to matching receivers on the main
        // thread, not on the caller's thread.
        Intent intent = new Intent();
        intent.setAction(INITIALIZE_FINISHED_ACTION);
        LocalBroadcastManager.getInstance(application).sendBroadcast(intent);
    }

    /**
     * 发送初始化拦截广播
     *
     * @param application application
     */
    public static void sendInitIntercept(Application application) {
        // Sent by a party that wants the finished signal. The dispatcher's intercept receiver
        // answers with sendInitFinished only when initialization has already completed; otherwise
        // this broadcast has no effect.
        Intent intent = new Intent();
        intent.setAction(INITIALIZE_INTERCEPT_ACTION);
        LocalBroadcastManager.getInstance(application).sendBroadcast(intent);
    }

    /**
     * 发送base组SDK初始化完成的广播
     *
     * @param application application
     */
    public static void sendBaseSdkFinished(Application application) {
        // Besides marking the base group done, this broadcast goes out from the base task before
        // it starts the other three group threads.
        Intent intent = new Intent();
        intent.setAction(BASE_SDK_FINISHED_ACTION);
        LocalBroadcastManager.getInstance(application).sendBroadcast(intent);
    }

    /**
     * 发送业务SDK初始化完成的广播
     *
     * @param application application
     */
    public static void sendBusinessSdkFinished(Application application) {
        Intent intent = new Intent();
        intent.setAction(BUSINESS_SDK_FINISHED_ACTION);
        LocalBroadcastManager.getInstance(application).sendBroadcast(intent);
    }

    /**
     * 发送Tech SDK初始化完成的广播
     *
     * @param application application
     */
    public static void sendTechSdkFinished(Application application) {
        Intent intent = new Intent();
        intent.setAction(TECH_SDK_FINISHED_ACTION);
        LocalBroadcastManager.getInstance(application).sendBroadcast(intent);
    }

    /**
     * 发送外部接入SDK初始化完成的广播
     *
     * @param application application
     */
    public static void sendExternalSdkFinished(Application application) {
        Intent intent = new Intent();
        intent.setAction(EXTERNAL_SDK_FINISHED_ACTION);
        LocalBroadcastManager.getInstance(application).sendBroadcast(intent);
    }

    /**
     * 注册初始化完成广播接收器
     *
     * @param application application
     * @param receiver    广播接收器
     */
    public static void registerInitFinishedReceiver(Application application, BroadcastReceiver receiver) {
        // These helpers never unregister a receiver, so the caller owns removing it through
        // LocalBroadcastManager.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(INITIALIZE_FINISHED_ACTION);
        LocalBroadcastManager.getInstance(application).registerReceiver(receiver, intentFilter);
    }

    /**
     * 注册初始化拦截广播接收器
     *
     * @param application application
     * @param receiver    广播接收器
     */
    public static void registerInterceptReceiver(Application application, BroadcastReceiver receiver) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(INITIALIZE_INTERCEPT_ACTION);
        LocalBroadcastManager.getInstance(application).registerReceiver(receiver, intentFilter);
    }

    /**
     * 注册SDK初始化的广播接收器
     *
     * @param application application
     * @param receiver    receiver
     */
    public static void registerSdkFinishedReceiver(Application application, BroadcastReceiver receiver) {
        // One receiver gets all four group actions, so it must read intent.getAction() to tell
        // which group finished; the dispatcher tracks completion this way.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BASE_SDK_FINISHED_ACTION);
        intentFilter.addAction(BUSINESS_SDK_FINISHED_ACTION);
        intentFilter.addAction(TECH_SDK_FINISHED_ACTION);
        intentFilter.addAction(EXTERNAL_SDK_FINISHED_ACTION);
        LocalBroadcastManager.getInstance(application).registerReceiver(receiver, intentFilter);
    }
}
