package com.jalnelix.android.lib.startup.api.project

import androidx.fragment.app.FragmentActivity

/**
 * 阻塞初始化回调
 */
interface BlockInitCallBack {

    /**
     * 初始化开始
     */
    fun onInitStart(project: SUProject)

    /**
     * 阻塞初始化
     * @param activity 阻塞Activity
     */
    fun onBlockInit(activity: FragmentActivity, project: SUProject)

    /**
     * 初始化完成
     */
    fun onInitFinish(project: SUProject)

}
