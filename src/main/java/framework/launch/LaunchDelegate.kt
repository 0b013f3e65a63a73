package framework.launch

import androidx.fragment.app.FragmentActivity

/**
 * Splash页初始化完成后拉起对应目标页面
 */
abstract class LaunchDelegate {

    abstract fun launch()

    companion object {

        /**
         * 创建跳转代理
         * @param activity FragmentActivity 当前页面
         * @param callback LaunchCallback 跳转定制
         * @return LaunchDelegate 代理对象
         */
        @JvmStatic
        fun create(activity: FragmentActivity, callback: LaunchCallback?): LaunchDelegate {
            // Passes the activity's window, whose decor view carries the delayed timeout launch.
            return LaunchDelegateImpl(activity, activity.window, callback)
        }
    }
}
