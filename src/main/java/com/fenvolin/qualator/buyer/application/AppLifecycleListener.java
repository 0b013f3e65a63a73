package com.fenvolin.qualator.buyer.application;

import android.app.Application;

/**
 * App生命周期回调
 */
interface AppLifecycleListener {
    /**
     * 此方法在Application的attachBaseContext(Context)调用之前调用
     *
     * @param application Application
     */
    void beforeAttachBaseContext(Application application);

    /**
     * 此方法在Application的attachBaseContext(Context)调用之后调用
     *
     * @param application Application
     */
    void afterAttachBaseContext(Application application);

    /**
     * 此方法在Application的onCreate调用中调用
     *
     * @param application Application
     * @param param **根据不同的位置param传入不同的类型，请依具体情况而定**
     */
    void onCreate(Application application, Object param);

    /**
     * 是否进行调试模式
     */
    boolean isDebug(Application application);
}
