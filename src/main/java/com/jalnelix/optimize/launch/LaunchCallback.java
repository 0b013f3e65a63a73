package com.jalnelix.optimize.launch;

import android.app.Application;

import androidx.fragment.app.FragmentActivity;

/**
 * 启动App监听器
 */

public interface LaunchCallback {

    /**
     * App启动前操作
     *
     * @param application application
     */
    void onPreInitApp(Application application);

    /**
     * App启动后操作
     *
     * @param application application
     */
    void onPostInitApp(Application application);

    /**
     * Activity启动前操作
     *
     * @param activity 需要启动的Activity
     */
    void onPreInitActivity(FragmentActivity activity);

    /**
     * App启动前监听器
     */
    void onPreInit();

    /**
     * App启动后监听器
     */
    void onPostInit();

}
