package com.fenvolin.lib.im.ui.setting.overstock

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import com.fenvolin.lib.im.R
import com.fenvolin.lib.im.ui.IMActivity
import com.fenvolin.lib.im.util.others.ToastUtil2

/**
 * 客服积压消息的触发条件：未读客户达到 N 个，或未读消息达到 N 条（二选一）
 */
class OverstockLimitActivity : IMActivity() {

    private lateinit var cusIV: ImageView
    private lateinit var msgIV: ImageView
    private lateinit var cusET: EditText
    private lateinit var msgET: EditText
    private var byCustomer = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolBar.title = "触发条件"
        cusIV = findViewById(R.id.imIdOverstockLimitCusIV)
        msgIV = findViewById(R.id.imIdOverstockLimitMsgIV)
        cusET = findViewById(R.id.imIdOverstockLimitCusET)
        msgET = findViewById(R.id.imIdOverstockLimitMsgET)
        val overstockBean = OverstockManager.getOverstockBean()
        // 与设置页一致：未读客户数优先
        byCustomer = overstockBean.cusCount > 0 || overstockBean.msgCount == 0
        if (overstockBean.cusCount > 0) {
            cusET.setText(overstockBean.cusCount.toString())
        }
        if (overstockBean.msgCount > 0) {
            msgET.setText(overstockBean.msgCount.toString())
        }
        findViewById<View>(R.id.imIdOverstockLimitCusRL).setOnClickListener { select(true) }
        findViewById<View>(R.id.imIdOverstockLimitMsgRL).setOnClickListener { select(false) }
        findViewById<View>(R.id.imIdOverstockLimitSubmitTV).setOnClickListener { submit() }
        select(byCustomer)
    }

    override fun createContentView(parent: ViewGroup?) {
        LayoutInflater.from(this).inflate(R.layout.lib_im_msg_overstock_limit, parent)
    }

    private fun select(customer: Boolean) {
        byCustomer = customer
        cusIV.isSelected = customer
        msgIV.isSelected = !customer
    }

    private fun submit() {
        val count = (if (byCustomer) cusET else msgET).text.toString().trim().toIntOrNull() ?: 0
        if (count <= 0) {
            ToastUtil2.showToast(this, if (byCustomer) "请输入未读客户数" else "请输入未读消息数")
            return
        }
        val overstockBean = OverstockManager.getOverstockBean()
        overstockBean.cusCount = if (byCustomer) count else 0
        overstockBean.msgCount = if (byCustomer) 0 else count
        finish()
    }
}
