/*
 * Runnable that shows the toast for a failed customer load, using desc when it is non-empty and a
 * fixed message otherwise.
 */
package com.fenvolin.lib.im.ui.setting.overstock

import com.fenvolin.lib.im.util.others.ToastUtil2

internal class LoadCustomerErrorRunnable(private val callback: LoadCustomerCallback, private val code: Int, private val desc: String?): Runnable {
    override fun run() {
        // Code 19 also finishes the callback's activity; any other code only shows the toast.
        if (code == 19) {
            ToastUtil2.showToast(callback.activity.mActivity, if (desc.isNullOrEmpty()) { "尚无操作权限,请联系店主开通" } else desc)
            callback.activity.finish()
        } else {
            ToastUtil2.showToast(callback.activity.mActivity, if (desc.isNullOrEmpty()) { "获取开关状态失败，请稍后重试" } else desc)
        }
    }
}
