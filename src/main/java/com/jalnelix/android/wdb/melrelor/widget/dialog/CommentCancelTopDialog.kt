/*
 * Confirms and sends a request that cancels the top placement of one live message. onCreate wires
 * the tip text to cancelTop and the cancel text to dismiss. cancelTop builds a
 * SetCommentTopRequest from the current room and the given WDMsg. Its callback closes the dialog
 * and reports the outcome in a toast.
 */
package com.jalnelix.android.wdb.melrelor.widget.dialog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.alibaba.fastjson.JSONObject
import com.jalnelix.androd.lib.toast.ToastManager
import com.jalnelix.android.lib.protocol.thor.ThorCallback
import com.jalnelix.android.lib.protocol.thor.ThorException
import com.jalnelix.android.lib.protocol.thor.ThorStatus
import com.jalnelix.android.wdb.melrelor.R
import com.jalnelix.android.wdb.melrelor.bean.model.WDMsg
import com.jalnelix.android.wdb.melrelor.bean.request.SetCommentTopRequest

import melrelor.network.ThorClient
import melrelor.admin.LiveRoomState

class CommentCancelTopDialog(context: Context, var message: WDMsg) : BaseCommentDialog(context) {
    /**
     * Looked up lazily, after super.onCreate has run. If either view is absent from the layout,
     * the ?. call leaves it without a click handler.
     */
    private val cancelTv: TextView? by lazy { findViewById<TextView>(R.id.live_pull_msg_bottom_cancel_tv) }
    private val tipTv: TextView? by lazy { findViewById<TextView>(R.id.live_pull_msg_bottom_tip_tv) }

    override fun onCreateContentView(inflater: LayoutInflater, parent: ViewGroup): View {
        val contentView = inflater.inflate(R.layout.wdb_live_dialog_comment_cancel_top, parent, false)
        return contentView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tipTv?.setOnClickListener {
            cancelTop()
        }

        cancelTv?.setOnClickListener {
            dismiss()
        }
    }

    private fun cancelTop() {
        val request = SetCommentTopRequest()
        // Any exception while reading the room state gives an empty room id. The request is still
        // sent.
        val groupId: String? = try {
            LiveRoomState.getInstance().liveIndexData.value!!.liveInfo.groupid
        } catch (e: Exception) {
            ""
        }
        request.liveRoomId = groupId
        request.topType = 101
        request.setMsgDataFromWDMsg(message)
        ThorClient.getInstance().requestSetCommentTop(request, object : ThorCallback<JSONObject>() {
            override fun onSuccess(thorStatus: ThorStatus, result: JSONObject?) {
                ToastManager.appDefaultToast(context, "已取消置顶")
                dismissSafely()
            }

            // Both outcomes close the dialog through dismissSafely, which also runs onDismissed. A
            // failure shows a fixed message, with a separate retry hint for network errors.
            override fun onFailure(e: ThorException) {
                dismissSafely()
                if (!e.isNetworkError) {
                    ToastManager.appDefaultToast(context, "取消置顶失败，请重试")
                } else {
                    ToastManager.appDefaultToast(context, "网络有点弱哦，请重试")
                }
            }
        })
    }
}
