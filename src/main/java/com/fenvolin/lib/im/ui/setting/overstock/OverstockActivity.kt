/*
 * Drives a settings screen for alerts about a backlog of unread customer-service messages: it
 * reads the on/off state and the stored configuration through OverstockManager, shows them, lets
 * the user edit weekdays, a time window, a trigger and recipients, and submits them. Every edit
 * goes into the shared OverstockManager.overstockBean, and bindInfo repaints the views from that
 * bean after loading and on each onResume, so whatever the bean holds when the user returns from
 * the limit and recipient screens is shown. The switch icon's isSelected flag is the screen's
 * record of whether alerts are on. Turning alerts on first checks the shop status, and turning
 * them off asks for confirmation and then calls close. Network callbacks hop to the UI thread, and
 * error code 19 shows a permission message and finishes the screen.
 */
package com.fenvolin.lib.im.ui.setting.overstock

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.fenvolin.lib.im.R
import com.fenvolin.lib.im.request.CommonRequestManager
import com.fenvolin.lib.im.request.NetworkCallbackFactory
import com.fenvolin.lib.im.request.http.bean.setting.OverstockBean
import com.fenvolin.lib.im.ui.IMActivity
import com.fenvolin.lib.im.ui.costomview.CustomDialog
import com.fenvolin.lib.im.util.IMUtils
import com.fenvolin.lib.im.util.others.ToastUtil2

/**
 * 该类主要作用：客服积压消息提醒
 */
class OverstockActivity : IMActivity() {
    /**
     * Holds this activity so the anonymous callback objects, where `this` means the callback, can
     * pass it as the Context for toasts; it is set first in onCreate.
     */
    lateinit var mActivity: OverstockActivity
    /**
     * Switch icon whose isSelected flag switchOverstock reads as the current on/off state;
     * switchStatus, closeSwitch and checkShopStatusResult set it.
     */
    internal lateinit var imIdMsgOverstockSwitchIV: ImageView
    private lateinit var imIdMsgOverstockTipsTV: TextView
    /**
     * Container of the settings rows; it is shown only while the switch is on, together with
     * imIdSubmitLL.
     */
    internal lateinit var imIdOverstockContentLL: View
    /**
     * Seven row/text/icon triples, one per weekday value 1 to 7 in overstockBean.weeks; the row
     * and text take the selected state, and the icon is visible only for chosen values.
     */
    private lateinit var notifyWeekRL1: View
    private lateinit var notifyWeekTV1: TextView
    private lateinit var notifyWeekIV1: ImageView
    private lateinit var notifyWeekRL2: View
    private lateinit var notifyWeekTV2: TextView
    private lateinit var notifyWeekIV2: ImageView
    private lateinit var notifyWeekRL3: View
    private lateinit var notifyWeekTV3: TextView
    private lateinit var notifyWeekIV3: ImageView
    private lateinit var notifyWeekRL4: View
    private lateinit var notifyWeekTV4: TextView
    private lateinit var notifyWeekIV4: ImageView
    private lateinit var notifyWeekRL5: View
    private lateinit var notifyWeekTV5: TextView
    private lateinit var notifyWeekIV5: ImageView
    private lateinit var notifyWeekRL6: View
    private lateinit var notifyWeekTV6: TextView
    private lateinit var notifyWeekIV6: ImageView
    private lateinit var notifyWeekRL7: View
    private lateinit var notifyWeekTV7: TextView
    private lateinit var notifyWeekIV7: ImageView
    private lateinit var overstockSelectTimeTV: TextView
    /**
     * These two are TextViews that show the trigger and recipient summaries built in bindInfo.
     */
    private lateinit var overstockNotifyLimitIV: TextView
    private lateinit var overstockNotifyCustomerIV: TextView
    internal lateinit var imIdSubmitLL: View
    /**
     * Preview overlay: PreviewClickSpan makes it visible, and tapping the overlay hides it again.
     */
    lateinit var imIdOverstockPreviewMaskRL: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mActivity = this
        toolBar.title = "客服积压消息提醒"
        // initView must run before the calls below, because they and their callbacks use the
        // lateinit view fields and would throw UninitializedPropertyAccessException otherwise.
        initView()
        // switchStatus and loadData both start requests whose answers may arrive in either order;
        // one sets the switch and the area visibility, the other repaints the fields, so they do
        // not overwrite each other.
        switchStatus()
        bindTips()
        loadData()
    }

    override fun createContentView(parent: ViewGroup?) {
        // Inflates the screen layout into the parent supplied by IMActivity; the ids looked up in
        // initView come from this layout.
        LayoutInflater.from(this).inflate(R.layout.lib_im_msg_overstock_main, parent)
    }

    override fun onResume() {
        super.onResume()
        // Repaints from the shared bean each time the screen comes back to the foreground, so the
        // values left in it by other screens become visible.
        bindInfo()
    }

    private fun initView() {
        imIdMsgOverstockSwitchIV = findViewById(R.id.imIdMsgOverstockSwitchIV)
        imIdMsgOverstockTipsTV = findViewById(R.id.imIdMsgOverstockTipsTV)
        imIdOverstockContentLL = findViewById(R.id.imIdOverstockContentLL)
        notifyWeekRL1 = findViewById(R.id.notifyWeekRL1)
        notifyWeekTV1 = findViewById(R.id.notifyWeekTV1)
        notifyWeekIV1 = findViewById(R.id.notifyWeekIV1)
        notifyWeekRL2 = findViewById(R.id.notifyWeekRL2)
        notifyWeekTV2 = findViewById(R.id.notifyWeekTV2)
        notifyWeekIV2 = findViewById(R.id.notifyWeekIV2)
        notifyWeekRL3 = findViewById(R.id.notifyWeekRL3)
        notifyWeekTV3 = findViewById(R.id.notifyWeekTV3)
        notifyWeekIV3 = findViewById(R.id.notifyWeekIV3)
        notifyWeekRL4 = findViewById(R.id.notifyWeekRL4)
        notifyWeekTV4 = findViewById(R.id.notifyWeekTV4)
        notifyWeekIV4 = findViewById(R.id.notifyWeekIV4)
        notifyWeekRL5 = findViewById(R.id.notifyWeekRL5)
        notifyWeekTV5 = findViewById(R.id.notifyWeekTV5)
        notifyWeekIV5 = findViewById(R.id.notifyWeekIV5)
        notifyWeekRL6 = findViewById(R.id.notifyWeekRL6)
        notifyWeekTV6 = findViewById(R.id.notifyWeekTV6)
        notifyWeekIV6 = findViewById(R.id.notifyWeekIV6)
        notifyWeekRL7 = findViewById(R.id.notifyWeekRL7)
        notifyWeekTV7 = findViewById(R.id.notifyWeekTV7)
        notifyWeekIV7 = findViewById(R.id.notifyWeekIV7)
        overstockSelectTimeTV = findViewById(R.id.imIdOverstockSelectTimeTV)
        overstockNotifyLimitIV = findViewById(R.id.imIdOverstockNotifyLimitIV)
        overstockNotifyCustomerIV = findViewById(R.id.imIdOverstockNotifyCustomerIV)
        imIdSubmitLL = findViewById(R.id.imIdSubmitLL)
        imIdOverstockPreviewMaskRL = findViewById(R.id.imIdOverstockPreviewMaskRL)

        notifyWeekRL1.setOnClickListener { chooseWeek(1) }
        notifyWeekRL2.setOnClickListener { chooseWeek(2) }
        notifyWeekRL3.setOnClickListener { chooseWeek(3) }
        notifyWeekRL4.setOnClickListener { chooseWeek(4) }
        notifyWeekRL5.setOnClickListener { chooseWeek(5) }
        notifyWeekRL6.setOnClickListener { chooseWeek(6) }
        notifyWeekRL7.setOnClickListener { chooseWeek(7) }
        // The whole row, not only the icon, toggles the switch; the same holds for the other rows
        // below.
        findViewById<View>(R.id.imIdMsgOverstockSwitchRL).setOnClickListener { switchOverstock() }
        findViewById<View>(R.id.imIdOverstockSelectTimeRL).setOnClickListener { selectTime() }
        findViewById<View>(R.id.imIdOverstockNotifyLimitRL).setOnClickListener { changeLimit() }
        findViewById<View>(R.id.imIdOverstockNotifyCustomerRL).setOnClickListener { selectCustomer() }
        findViewById<View>(R.id.imIdSubmitLL).setOnClickListener { setOverstockConfig() }
        findViewById<View>(R.id.imIdOverstockPreviewMaskRL).setOnClickListener { imIdOverstockPreviewMaskRL.visibility = View.GONE }
    }

    /**
     * 获取开关状态接口
     */
    private fun switchStatus() {
        // Asks the server whether alerts are enabled and mirrors the answer in the switch icon,
        // its selected flag and the visibility of the settings and submit areas.
        OverstockManager.switchStatus(object : NetworkCallbackFactory.AbsCommonCallback<Boolean>() {
            override fun onSuccess(result: Boolean) {
                // Views are touched only on the main thread, so each callback body is posted
                // through runOnUiThread.
                runOnUiThread {
                    imIdMsgOverstockSwitchIV.isSelected = result
                    imIdMsgOverstockSwitchIV.setImageResource(if (result) R.drawable.lib_im_ic_switch_on else R.drawable.lib_im_ic_switch_off)
                    imIdOverstockContentLL.visibility = if (result) View.VISIBLE else View.GONE
                    imIdSubmitLL.visibility = if (result) View.VISIBLE else View.GONE
                }
            }

            override fun onError(code: Int, desc: String?) {
                runOnUiThread {
                    // Code 19 shows the permission message, or the server's desc if it has one,
                    // and closes the screen; other codes keep the screen open and show the server
                    // message or a retry hint.
                    if (code == 19) {
                        ToastUtil2.showToast(mActivity, if (desc.isNullOrEmpty()) "尚无操作权限,请联系店主开通" else desc)
                        finish()
                    } else {
                        ToastUtil2.showToast(mActivity, if (desc.isNullOrEmpty()) "获取开关状态失败，请稍后重试" else desc)
                    }
                }
            }
        })
    }

    /**
     * 设置开关状态接口
     */
    private fun closeSwitch() {
        // Runs only after the user confirms in switchOverstock's dialog; the UI switches off only
        // once the server reports success, so a failed close leaves the switch on.
        OverstockManager.close(object : NetworkCallbackFactory.AbsCommonCallback<Any?>() {
            override fun onSuccess(result: Any?) {
                runOnUiThread {
                    imIdMsgOverstockSwitchIV.isSelected = false
                    imIdMsgOverstockSwitchIV.setImageResource(R.drawable.lib_im_ic_switch_off)
                    imIdOverstockContentLL.visibility = View.GONE
                    imIdSubmitLL.visibility = View.GONE
                }
            }

            override fun onError(code: Int, desc: String?) {
                runOnUiThread {
                    if (code == 19) {
                        ToastUtil2.showToast(mActivity, if (desc.isNullOrEmpty()) "尚无操作权限,请联系店主开通" else desc)
                        finish()
                    } else {
                        ToastUtil2.showToast(mActivity, if (desc.isNullOrEmpty()) "获取开关状态失败，请稍后重试" else desc)
                    }
                }
            }
        })
    }

    /**
     * 拉取数据接口
     */
    private fun loadData() {
        // On success bindInfo reads OverstockManager.overstockBean; the result argument itself is
        // not used here.
        OverstockManager.getConfig(object : NetworkCallbackFactory.AbsCommonCallback<OverstockBean>() {
            override fun onSuccess(result: OverstockBean) {
                runOnUiThread { bindInfo() }
            }

            override fun onError(code: Int, desc: String?) {
                runOnUiThread {
                    if (code == 19) {
                        ToastUtil2.showToast(mActivity, if (desc.isNullOrEmpty()) "尚无操作权限,请联系店主开通" else desc)
                        finish()
                    } else {
                        ToastUtil2.showToast(mActivity, if (desc.isNullOrEmpty()) "获取开关状态失败，请稍后重试" else desc)
                    }
                }
            }
        })
    }

    /**
     * 选择星期
     */
    private fun chooseWeek(week: Int) {
        // Toggles the tapped day in the shared bean's weeks collection: if weeks holds 1 and 3,
        // tapping 3 removes it and a second tap adds it back. All seven day rows are then
        // repainted.
        val overstockBean = OverstockManager.overstockBean
        if (overstockBean.weeks.contains(week)) {
            overstockBean.weeks.remove(week)
        } else {
            overstockBean.weeks.add(week)
        }
        // This repeats the day block in bindInfo; both must be changed together if a day row is
        // added or renamed.
        notifyWeekRL1.isSelected = overstockBean.weeks.contains(1)
        notifyWeekTV1.isSelected = overstockBean.weeks.contains(1)
        notifyWeekIV1.visibility = if (overstockBean.weeks.contains(1)) View.VISIBLE else View.GONE
        notifyWeekRL2.isSelected = overstockBean.weeks.contains(2)
        notifyWeekTV2.isSelected = overstockBean.weeks.contains(2)
        notifyWeekIV2.visibility = if (overstockBean.weeks.contains(2)) View.VISIBLE else View.GONE
        notifyWeekRL3.isSelected = overstockBean.weeks.contains(3)
        notifyWeekTV3.isSelected = overstockBean.weeks.contains(3)
        notifyWeekIV3.visibility = if (overstockBean.weeks.contains(3)) View.VISIBLE else View.GONE
        notifyWeekRL4.isSelected = overstockBean.weeks.contains(4)
        notifyWeekTV4.isSelected = overstockBean.weeks.contains(4)
        notifyWeekIV4.visibility = if (overstockBean.weeks.contains(4)) View.VISIBLE else View.GONE
        notifyWeekRL5.isSelected = overstockBean.weeks.contains(5)
        notifyWeekTV5.isSelected = overstockBean.weeks.contains(5)
        notifyWeekIV5.visibility = if (overstockBean.weeks.contains(5)) View.VISIBLE else View.GONE
        notifyWeekRL6.isSelected = overstockBean.weeks.contains(6)
        notifyWeekTV6.isSelected = overstockBean.weeks.contains(6)
        notifyWeekIV6.visibility = if (overstockBean.weeks.contains(6)) View.VISIBLE else View.GONE
        notifyWeekRL7.isSelected = overstockBean.weeks.contains(7)
        notifyWeekTV7.isSelected = overstockBean.weeks.contains(7)
        notifyWeekIV7.visibility = if (overstockBean.weeks.contains(7)) View.VISIBLE else View.GONE
    }

    /**
     * 选择时间
     */
    private fun selectTime() {
        val overstockBean = OverstockManager.overstockBean
        // The dialog starts from the stored begin and end times; the bean changes only when
        // onSelected fires.
        val timePickerDialog = TimePickerDialog(this, R.style.imTimePickerDialog, overstockBean.beginTime, overstockBean.endTime)
        timePickerDialog.onSelectedListener = object : TimePickerDialog.OnSelectedListener {
            override fun onSelected(dialog: TimePickerDialog, beginTime: String, endTime: String) {
                updatePickerTime(beginTime, endTime)
            }
        }
        timePickerDialog.show()
    }

    /**
     * 更新选择的时间段
     * @param beginTime
     * @param endTime
     */
    private fun updatePickerTime(beginTime: String, endTime: String) {
        // Writes both ends into the shared bean and shows them joined by " - "; the label is set
        // directly rather than through bindInfo.
        val overstockBean = OverstockManager.overstockBean
        overstockBean.beginTime = beginTime
        overstockBean.endTime = endTime
        overstockSelectTimeTV.text = overstockBean.beginTime + " - " + overstockBean.endTime
    }

    /**
     * 更改触发条件
     */
    private fun changeLimit() {
        // Both sub-screens are opened with plain startActivity and nothing is read back from them
        // here; onResume rebinds from the shared bean when the user returns.
        startActivity(Intent(this, OverstockLimitActivity::class.java))
    }

    /**
     * 选择提醒接收人
     */
    private fun selectCustomer() {
        startActivity(Intent(this, OverstockCustomerActivity::class.java))
    }

    /**
     * 提交积压消息配置
     */
    private fun setOverstockConfig() {
        val overstockBean = OverstockManager.overstockBean
        // The checks run in order and stop at the first failure with a toast, so each tap shows at
        // most one message.
        if (overstockBean.weeks.isEmpty()) {
            ToastUtil2.showToast(this, "提醒时间请至少选择一天")
            return
        }
        // The time check rejects the input only when both begin and end are empty.
        if (overstockBean.beginTime.isEmpty() && overstockBean.endTime.isEmpty()) {
            ToastUtil2.showToast(this, "请选择提醒时间")
            return
        }
        // A trigger counts as set if either count is non-zero.
        if (overstockBean.cusCount == 0 && overstockBean.msgCount == 0) {
            ToastUtil2.showToast(this, "请设置提醒条件")
            return
        }
        // At least one of the three recipient flags must be true.
        if (!overstockBean.notifyShop && !overstockBean.notifyOthers && !overstockBean.notifySelf) {
            ToastUtil2.showToast(this, "请设置提醒接收人")
            return
        }
        // Submits through OverstockManager; on success the screen closes, and on failure it stays
        // open with the entered values still in the bean.
        OverstockManager.setConfig(object : NetworkCallbackFactory.AbsCommonCallback<Any?>() {
            override fun onSuccess(result: Any?) {
                runOnUiThread { finish() }
            }

            override fun onError(code: Int, desc: String?) {
                runOnUiThread {
                    if (code == 19) {
                        ToastUtil2.showToast(mActivity, if (desc.isNullOrEmpty()) "尚无操作权限,请联系店主开通" else desc)
                        finish()
                    } else {
                        ToastUtil2.showToast(mActivity, if (desc.isNullOrEmpty()) "获取开关状态失败，请稍后重试" else desc)
                    }
                }
            }
        })
    }

    /**
     * 开关积压消息
     */
    private fun switchOverstock() {
        // The selected flag decides the direction: when on, confirm and close; when off, check the
        // shop status before enabling.
        if (imIdMsgOverstockSwitchIV.isSelected) {
            val customDialog = CustomDialog(this)
            customDialog.setMessage("确定关闭客服积压消息提醒吗？")
            customDialog.setNegativeButton("取消", null)
            customDialog.setPositiveButton("确定") { _, _ -> closeSwitch() }
            customDialog.show()
        } else {
            // Enabling needs a shop status check first, and its result goes to
            // checkShopStatusResult.
            CommonRequestManager.checkShopStatus(object : NetworkCallbackFactory.AbsCommonCallback<Int>() {
                override fun onSuccess(result: Int) {
                    runOnUiThread { checkShopStatusResult(result) }
                }

                override fun onError(code: Int, desc: String?) {
                    runOnUiThread {
                        if (code == 19) {
                            ToastUtil2.showToast(mActivity, if (desc.isNullOrEmpty()) "尚无操作权限,请联系店主开通" else desc)
                            finish()
                        } else {
                            ToastUtil2.showToast(mActivity, if (desc.isNullOrEmpty()) "获取商城版状态失败，请稍后重试" else desc)
                        }
                    }
                }
            })
        }
    }

    /**
     * 商城校验结果处理
     * @param status 0:未开通，1：已开通，其他：已过期
     */
    internal fun checkShopStatusResult(status: Int) {
        // Status 1 turns the switch on locally and reveals the settings and submit areas; no
        // request is made here.
        if (status == 1) {
            imIdMsgOverstockSwitchIV.isSelected = true
            imIdMsgOverstockSwitchIV.setImageResource(R.drawable.lib_im_ic_switch_on)
            imIdOverstockContentLL.visibility = View.VISIBLE
            imIdSubmitLL.visibility = View.VISIBLE
        } else {
            // Any other status leaves the switch off and shows a dialog. Status 0 gets the
            // explanation and an open button, and any other value gets the expired text and a
            // renew button; both buttons open the same shop page through IMUtils.processUrlInMsg.
            val customDialog = CustomDialog(this)
            customDialog.setMessage(if (status == 0) "当客服积压消息达到设置的触发条件时，系统将会给指定用户以APP通知的形式发送提醒消息。该功能需开通商城版使用。" else "您的商城版已过期，续费后可正常使用该功能。")
            customDialog.setPositiveButton(if (status == 0) "立即开通" else "去续费") { _, _ ->
                IMUtils.processUrlInMsg(mActivity, "https://shop.example/h5-micromall/#/index?wfr=imjyxx_app&leadSign=3703029158")
            }
            customDialog.setNegativeButton("取消", null)
            customDialog.show()
        }
    }

    /**
     * 绑定数据
     */
    internal fun bindInfo() {
        // Fills every field from the shared bean; it is called after loading and on each onResume.
        val overstockBean = OverstockManager.overstockBean
        notifyWeekRL1.isSelected = overstockBean.weeks.contains(1)
        notifyWeekTV1.isSelected = overstockBean.weeks.contains(1)
        notifyWeekIV1.visibility = if (overstockBean.weeks.contains(1)) View.VISIBLE else View.GONE
        notifyWeekRL2.isSelected = overstockBean.weeks.contains(2)
        notifyWeekTV2.isSelected = overstockBean.weeks.contains(2)
        notifyWeekIV2.visibility = if (overstockBean.weeks.contains(2)) View.VISIBLE else View.GONE
        notifyWeekRL3.isSelected = overstockBean.weeks.contains(3)
        notifyWeekTV3.isSelected = overstockBean.weeks.contains(3)
        notifyWeekIV3.visibility = if (overstockBean.weeks.contains(3)) View.VISIBLE else View.GONE
        notifyWeekRL4.isSelected = overstockBean.weeks.contains(4)
        notifyWeekTV4.isSelected = overstockBean.weeks.contains(4)
        notifyWeekIV4.visibility = if (overstockBean.weeks.contains(4)) View.VISIBLE else View.GONE
        notifyWeekRL5.isSelected = overstockBean.weeks.contains(5)
        notifyWeekTV5.isSelected = overstockBean.weeks.contains(5)
        notifyWeekIV5.visibility = if (overstockBean.weeks.contains(5)) View.VISIBLE else View.GONE
        notifyWeekRL6.isSelected = overstockBean.weeks.contains(6)
        notifyWeekTV6.isSelected = overstockBean.weeks.contains(6)
        notifyWeekIV6.visibility = if (overstockBean.weeks.contains(6)) View.VISIBLE else View.GONE
        notifyWeekRL7.isSelected = overstockBean.weeks.contains(7)
        notifyWeekTV7.isSelected = overstockBean.weeks.contains(7)
        notifyWeekIV7.visibility = if (overstockBean.weeks.contains(7)) View.VISIBLE else View.GONE
        // The time window is shown only when both ends are set; otherwise the placeholder appears.
        if (overstockBean.beginTime.isNotEmpty() && overstockBean.endTime.isNotEmpty()) {
            overstockSelectTimeTV.text = overstockBean.beginTime + " - " + overstockBean.endTime
        } else {
            overstockSelectTimeTV.text = "请选择"
        }
        // cusCount takes precedence: with cusCount 5 and msgCount 20 the label shows the
        // unread-customer text with 5, and msgCount is shown only when cusCount is 0 or less.
        if (overstockBean.cusCount > 0) {
            overstockNotifyLimitIV.text = "未读客户达到" + overstockBean.cusCount + "个"
        } else if (overstockBean.msgCount > 0) {
            overstockNotifyLimitIV.text = "未读消息达到" + overstockBean.msgCount + "条"
        } else {
            overstockNotifyLimitIV.text = "请设置"
        }
        // The branches run from three flags down to one, so the first match is the fullest
        // combination; for example, notifyShop and notifySelf true with notifyOthers false fails
        // the first two branches and matches the third.
        overstockNotifyCustomerIV.text = when {
            overstockBean.notifyShop && overstockBean.notifyOthers && overstockBean.notifySelf -> "店主、其他客服、该客服本人"
            overstockBean.notifyShop && overstockBean.notifyOthers -> "店主、其他客服"
            overstockBean.notifyShop && overstockBean.notifySelf -> "店主、该客服本人"
            overstockBean.notifyOthers && overstockBean.notifySelf -> "其他客服、该客服本人"
            overstockBean.notifyShop -> "店主"
            overstockBean.notifyOthers -> "其他客服"
            overstockBean.notifySelf -> "该客服本人"
            else -> "请选择"
        }
    }

    /**
     * 绑定提示文案
     */
    private fun bindTips() {
        // The preview phrase is appended at the end of the tip, so the clickable span can run from
        // its offset to the end of the string.
        val sb = StringBuilder()
        sb.append("当客服积压消息达到设置的触发条件时，系统将会给指定用户以APP、PC店长消息通知的形式发送提醒消息。注：子账号pc端需有商品权限才可查看到消息。")
                .append("查看效果预览")
        val spannableString = SpannableString(sb.toString())
        // 72 是“查看效果预览”在文案中的起始位置
        spannableString.setSpan(PreviewClickSpan(imIdOverstockPreviewMaskRL), 72, spannableString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // A transparent highlight stops the TextView from painting a tap highlight over the link.
        imIdMsgOverstockTipsTV.highlightColor = Color.parseColor("#00000000")
        imIdMsgOverstockTipsTV.text = spannableString
        // LinkMovementMethod routes taps to the ClickableSpan; without it the span receives no
        // clicks.
        imIdMsgOverstockTipsTV.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * 查看效果预览点击事件
     */
    class PreviewClickSpan(private val preview: View) : ClickableSpan() {
        /**
         * Paints the link in a fixed color with no underline; super is not called, so the default
         * link styling is fully replaced.
         */
        override fun updateDrawState(ds: TextPaint) {
            ds.color = Color.parseColor("#297CE6")
            ds.isUnderlineText = false
        }

        override fun onClick(widget: View) {
            // Shows the preview overlay; the overlay's own click listener hides it.
            preview.visibility = View.VISIBLE
        }
    }
}
