package framework.launch

import android.content.Intent

/**
 * 开屏跳转回调
 */
interface LaunchCallback {

    /**
     * 开屏跳转目标页面
     *
     * @param intent Intent Intent对象
     * @param isOuter Boolean 是否外链激活
     * @param isTimeout Boolean 是否启动超时
     */
    fun toUri(intent: Intent, isOuter: Boolean, isTimeout: Boolean)
}
