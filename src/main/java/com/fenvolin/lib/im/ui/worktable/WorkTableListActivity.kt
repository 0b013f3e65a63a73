/*
 * Shows the work report menu, with three report entries plus feedback and help links. Tapping a
 * report entry does not open it directly. It first asks CommonRequestManager.checkShopStatus, and
 * JumpDetailCallback brings the answer back to the UI thread. There checkShopStatusResult either
 * starts the matching report activity or shows a dialog offering to open or renew the shop
 * edition. Errors appear as toasts, and error code 19 also closes this screen.
 */
package com.fenvolin.lib.im.ui.worktable

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.fenvolin.lib.im.R
import com.fenvolin.lib.im.request.CommonRequestManager
import com.fenvolin.lib.im.request.NetworkCallbackFactory
import com.fenvolin.lib.im.ui.IMActivity
import com.fenvolin.lib.im.ui.costomview.CustomDialog
import com.fenvolin.lib.im.ui.worktable.workload.WorkTableWorkloadActivity
import com.fenvolin.lib.im.ui.worktable.workperformance.WorkTableWorkPerformanceActivity
import com.fenvolin.lib.im.ui.worktable.worktime.WorkTableWorkTimeActivity
import com.fenvolin.lib.im.util.IMUtils
import com.fenvolin.lib.im.util.others.AppUtils2
import com.fenvolin.lib.im.util.others.ToastUtil2

class WorkTableListActivity : IMActivity() {
    /**
     * Set in onCreate before initView, so click handlers and callbacks can rely on it once the
     * screen is shown.
     */
    lateinit var mActivity: WorkTableListActivity
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mActivity = this
        val toolBar = getToolBar()
        toolBar.title = "工作报表"
        initView()
    }

    override fun createContentView(parent: ViewGroup?) {
        LayoutInflater.from(this).inflate(R.layout.lib_im_work_table_list, parent)
    }

    private fun initView() {
        // Entries 0, 1 and 2 pass the indices that checkShopStatusResult maps to work time,
        // workload and work performance.
        findViewById<View>(R.id.imWorkTableListItem0).setOnClickListener {
            jumpDetail(0)
        }
        findViewById<View>(R.id.imWorkTableListItem1).setOnClickListener {
            jumpDetail(1)
        }
        findViewById<View>(R.id.imWorkTableListItem2).setOnClickListener {
            jumpDetail(2)
        }
        findViewById<View>(R.id.imWorkTableFeedbackTV).setOnClickListener {
            IMUtils.processUrlInMsg(
                mActivity,
                "https://h5.shop.example/m/survey-schema/index.html?id=74403"
            )
        }
        findViewById<View>(R.id.imWorkTableHelpTV).setOnClickListener {
            IMUtils.processUrlInMsg(
                mActivity,
                "https://vmspub.shop.example/gaia/51302/78b10da0.html"
            )
        }
    }

    private fun jumpDetail(type: Int) {
        // Every tap starts a new status check, so a report opens only after the server replies.
        CommonRequestManager.checkShopStatus(JumpDetailCallback(this, type))
    }

    /**
     * Holds a reference to the activity until the request answers, and both results are posted to
     * its UI thread.
     */
    private class JumpDetailCallback internal constructor(
        private val activity: WorkTableListActivity,
        private val type: Int
    ) :
        NetworkCallbackFactory.AbsCommonCallback<Int>() {
        override fun onSuccess(success: Int) {
            // The status code and the tapped entry are sent back together, so the reply opens the
            // screen that was asked for.
            activity.runOnUiThread { activity.checkShopStatusResult(success, type) }
        }

        override fun onError(code: Int, desc: String?) {
            activity.runOnUiThread {
                // Code 19 shows a no-permission toast, using the server text when it is present,
                // and then closes this screen.
                if (code == 19) {
                    ToastUtil2.showToast(
                        activity.mActivity,
                        if (desc.isNullOrEmpty()) "尚无操作权限,请联系店主开通" else desc
                    )
                    activity.finish()
                    // Returning here skips the generic failure toast below, so only one message is
                    // shown.
                    return@runOnUiThread
                }
                ToastUtil2.showToast(
                    activity.mActivity,
                    if (desc.isNullOrEmpty()) "获取商城版状态失败，请稍后重试" else desc
                )
            }
        }

        /**
         * Not an override and not called anywhere in this code.
         */
        fun onStart(start: Boolean) {

        }
    }

    private fun checkShopStatusResult(shopStatus: Int, type: Int) {
        // Only status 1 opens a report; any other value shows the open or renew dialog.
        if (shopStatus == 1) {
            val intent: Intent = when (type) {
                0 -> Intent(mActivity, WorkTableWorkTimeActivity::class.java)
                1 -> Intent(mActivity, WorkTableWorkloadActivity::class.java)
                2 -> Intent(mActivity, WorkTableWorkPerformanceActivity::class.java)
                else -> Intent(mActivity, WorkTableWorkTimeActivity::class.java)
            }
            AppUtils2.startActivitySafely(mActivity, intent)
        } else {
            val dialog = CustomDialog(this)
            // Status 0 is treated as never opened, and every other value that is not 1 as expired;
            // both the message and the button text follow that choice.
            dialog.setMessage(if (shopStatus == 0) "该功能可查看客服考勤、工作量、销售业绩等数据。开通商城版即可使用。" else "您的商城版已过期，续费后可正常使用该功能。")
            dialog.setPositiveButton(if (shopStatus == 0) "立即开通" else "去续费") { _: DialogInterface, _: Int ->
                IMUtils.processUrlInMsg(
                    mActivity, "https://shop.example/shop-h5/h5-micromall/" +
                            "#/index?wfr=imgzbb_app_im&leadSign=691836"
                )
            }
            // Cancel has no listener, so it only dismisses the dialog.
            dialog.setNegativeButton("取消", null)
            dialog.show()
        }
    }
}
