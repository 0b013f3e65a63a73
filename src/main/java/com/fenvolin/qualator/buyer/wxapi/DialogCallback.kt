/*
 * Handles the two outcomes of a launch prompt: confirming launches the mini program and cancelling
 * does not, while both record a "toWxVideo" click event and close the activity.
 */
package com.fenvolin.qualator.buyer.wxapi

import com.jalnelix.android.lib.ut.WDUT

class DialogCallback(
    private val id: String,
    private val path: String,
    private val activity: WxMinProgramActivity
) : LaunchCallback {

    override fun onConfirm() {
        WxMiniProgramUtil.Launcher.launchMiniProgram(path, id)
        WDUT.trackClickEvent("toWxVideo", hashMapOf<String, Any>("type" to "0"))
        activity.finish()
    }

    override fun onCancel() {
        WDUT.trackClickEvent("toWxVideo", hashMapOf<String, Any>("type" to "1"))
        activity.finish()
    }
}
