/*
 * Turns an incoming deep-link intent into a confirmation dialog for opening a WeChat mini program,
 * then closes itself. onCreate parses the intent data through WxMinProgramHelper into a path and
 * id. It finishes at once if either is empty. Otherwise it shows WxMinProgramDialog with a
 * listener whose confirm and cancel callbacks record a "toWxVideo" click event and finish. The
 * finish and start-activity overrides tell ActivityStore whenever this page closes or starts
 * another page.
 */
package com.fenvolin.qualator.buyer.wxapi

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import com.fenvolin.qualator.buyer.R
import com.fenvolin.qualator.buyer.wxapi.WxMinProgramLauncher.WxMinProgramHelper
import com.jalnelix.android.lib.ut.IForbidPage
import com.jalnelix.android.lib.ut.WDUT
import com.jalnelix.android.wdb.business.common.base.DefaultActivity
import com.vidan.android.navtomain.ActivityStore

/**
 * 打开微信小程序页面
 */
class WxMinProgramActivity: DefaultActivity(), IForbidPage {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // With no enter animation and a transparent window background, only the dialog appears
        // over the previous screen.
        overridePendingTransition(0, 0)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(R.layout.activity_wx_min_program)

        val data = intent.data
        if (data == null) {
            finish()
            return
        }

        val result = WxMinProgramHelper.parseMiniProgramUri(data)
        // The helper returns ("", "") for any malformed or incomplete uri, so such links end here
        // without a dialog.
        if (result.first.isEmpty() || result.second.isEmpty()) {
            finish()
            return
        }

        WxMinProgramDialog.DialogFactory.create()?.apply {
            listener = object : WxMinProgramListener {
                override fun onConfirm() {
                    // The dialog has already launched the mini program before calling this.
                    val param = HashMap<String, Any>()
                    // The "type" value separates the two outcomes under one event name: "0" for
                    // confirm and "1" for cancel.
                    param["type"] = "0"
                    WDUT.trackClickEvent("toWxVideo", param)

                    finish()
                }

                // Also reached when the dialog is cancelled by back or an outside tap, since the
                // dialog forwards its own onCancel here.
                override fun onCancel() {
                    val param = HashMap<String, Any>()
                    param["type"] = "1"
                    WDUT.trackClickEvent("toWxVideo", param)

                    finish()
                }

            }
        }?.showDialog(this, result.first!!, result.second!!)
    }

    override fun finish() {
        // Turning off the exit animation after super.finish keeps the closing as invisible as the
        // opening.
        super.finish()
        overridePendingTransition(0, 0)
        ActivityStore.detectAppTask(this@WxMinProgramActivity)
    }

    override fun startActivities(intents: Array<out Intent>?, options: Bundle?) {
        super.startActivities(intents, options)
        ActivityStore.recordStartNext(this)
    }

    override fun startActivityForResult(intent: Intent?, requestCode: Int, options: Bundle?) {
        super.startActivityForResult(intent, requestCode, options)
        ActivityStore.recordStartNext(this)
    }

    override fun startActivityIfNeeded(intent: Intent, requestCode: Int, options: Bundle?): Boolean {
        // Unlike the two overrides above, the record happens before the start call.
        ActivityStore.recordStartNext(this)
        return super.startActivityIfNeeded(intent, requestCode, options)
    }
}
