/*
 * Bottom-sheet dialog for removing the pinned status from a live-room message. Tapping the tip
 * view builds a SetCommentTopRequest from the current room's group id, top type 101 and the held
 * message, then sends it. Either callback closes the dialog through dismissSafely and shows a
 * toast. The cancel view just closes the dialog.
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
import melrelor.admin.LiveRoomState
import melrelor.api4.LiveApiFactory

/**
 * 取消置顶弹窗
 *
 * 继承 SafeDismissDialog 以获得安全的 dismiss 机制。
 * 
 * @param context 上下文
 * @param msg 要取消置顶的消息
 */
class CancelTopDialog(context: Context, msg: WDMsg) : SafeDismissDialog(context) {

    /**
     * This is mutable and is read only when the tip is tapped, so reassigning it before then
     * changes which message the request carries.
     */
    var message: WDMsg = msg

    /**
     * 初始化对话框视图
     */
    override fun onCreateContentView(inflater: LayoutInflater, parent: ViewGroup): View {
        return inflater.inflate(R.layout.wdb_live_dialog_comment_cancel_top, parent, false)
    }

    /**
     * 对话框创建时初始化UI和事件
     *
     * @param savedInstanceState 保存的实例状态
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        // 取消置顶文字点击
        tipView?.setOnClickListener { sendSetTopRequest() }

        cancelView?.setOnClickListener { dismiss() }
    }

    /**
     * 控件引用（懒加载）
     */
    private val cancelView by lazy { findViewById<TextView>(R.id.live_pull_msg_bottom_cancel_tv) }
    /**
     * Each view is resolved on its first use in onCreate, and the lazy keeps that result
     * afterwards.
     */
    private val tipView by lazy { findViewById<TextView>(R.id.live_pull_msg_bottom_tip_tv) }

    /**
     * 发送取消置顶请求到服务器
     *
     * 置顶类型为 101，发送后提示用户
     */
    private fun sendSetTopRequest() {
        val request = SetCommentTopRequest()
        var groupId: String? = ""
        try {

            val liveInfo = LiveRoomState.getInstance().indexData.value!!.liveInfo
            groupId = liveInfo.groupid
        } catch (e: Exception) {
            // 获取直播间信息失败时使用空字符串
        }
        // This is the same fallback as in the ban dialog: any exception while reading the room
        // state leaves the id as an empty string.
        request.liveRoomId = groupId
        request.topType = 101
        // The message is copied into the request only after the room id and type are set, and is
        // read at the moment of the tap.
        request.setMsgDataFromWDMsg(message);

        LiveApiFactory.getLiveApi().setCommentTop(request, object : ThorCallback<JSONObject>() {
            override fun onSuccess(thorStatus: ThorStatus, jsonObject: JSONObject?) {
                // 取消置顶成功，提示用户
                ToastManager.appDefaultToast(context, "")
                // Closing happens only if the dialog is still showing, so a late reply after
                // cancel does not fail.
                dismissSafely()
            }

            override fun onFailure(thorException: ThorException) {
                dismissSafely()
                // 根据是否网络错误显示不同提示
                if (!thorException.isNetworkError) {
                    ToastManager.appDefaultToast(context, "")
                } else {
                    ToastManager.appDefaultToast(context, "")
                }
            }
        })
    }

}
