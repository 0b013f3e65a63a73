/*
 * Bottom-sheet dialog that offers to stop one commenter from posting. onCreate fills the name and
 * tip text from targetComment and wires the clicks. Tapping the tip layout builds a request from
 * the comment's fromUserId and the current live room's group id, then sends it. The callback
 * closes the dialog through dismissSafely and shows a toast. The cancel view closes the dialog
 * without sending anything.
 */
package com.jalnelix.android.wdb.melrelor.widget.dialog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.jalnelix.androd.lib.toast.ToastManager
import com.jalnelix.android.lib.protocol.thor.ThorCallback
import com.jalnelix.android.lib.protocol.thor.ThorException
import com.jalnelix.android.lib.protocol.thor.ThorStatus
import com.jalnelix.android.wdb.melrelor.R
import com.jalnelix.android.wdb.melrelor.bean.request.BannedUserRequest
import com.jalnelix.android.wdb.melrelor.bean.result.CommentBean
import melrelor.admin.LiveRoomState
import melrelor.api4.LiveApiFactory

class BannedUserDialog(context: Context, msg: CommentBean) : SafeDismissDialog(context) {

    /**
     * This is mutable and is read both in onCreate and at click time, so the request uses whatever
     * comment is assigned when the user taps.
     */
    var targetComment: CommentBean = msg

    /**
     * 创建对话框内容视图
     *
     * @param inflater 布局填充器
     * @param parent 父容器
     * @return 内容视图
     */
    override fun onCreateContentView(inflater: LayoutInflater, parent: ViewGroup): View {
        return inflater.inflate(R.layout.wdb_live_dialog_comment_banned_user, parent, false)
    }

    /**
     * 对话框创建时初始化UI和事件
     *
     * @param savedInstanceState 保存的实例状态
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        nameView?.text = "" + targetComment.name
        banTipView?.text = "${targetComment.name} 后，该用户将无法在本店铺所有直播间评论"

        // The request is sent on every tap, and nothing blocks a second tap while the first call
        // is still pending.
        banTipLayout?.setOnClickListener { sendBanRequest() }

        cancelView?.setOnClickListener { dismiss() }
    }

    /** 控件引用（懒加载） */
    private val nameView by lazy { findViewById<TextView>(R.id.live_pull_msg_bottom_name_tv) }
    private val cancelView by lazy { findViewById<TextView>(R.id.live_pull_msg_bottom_cancel_tv) }
    private val banTipLayout by lazy { findViewById<LinearLayout>(R.id.live_pull_msg_bottom_ban_tip_ll) }
    /**
     * These views are first read in onCreate after super.onCreate; each lazy keeps the result of
     * its first lookup, and the safe calls skip any view that is not found.
     */
    private val banTipView by lazy { findViewById<TextView>(R.id.live_pull_msg_bottom_ban_tip_tv) }

    /**
     * 发送封禁用户请求到服务器
     *
     * bannerStatus 为 1 表示封禁，成功提示用户，失败根据情况提示错误
     */
    private fun sendBanRequest() {
        val request = BannedUserRequest().apply {
            userId = targetComment.fromUserId
            bannerStatus = "1"
        }
        // groupId stays empty if any step of the room-state lookup throws, such as the !! on an
        // unset value. It can also become null if liveInfo.groupid is null.
        var groupId: String? = ""
        try {

            val liveInfo = LiveRoomState.getInstance().indexData.value!!.liveInfo
            groupId = liveInfo.groupid
        } catch (e: Exception) {
            // 获取直播间信息失败时使用空字符串
        }

        request.groupId = groupId
        LiveApiFactory.getLiveApi().bannedUser(request, object : ThorCallback<JSONObject>() {
            override fun onSuccess(thorStatus: ThorStatus, jsonObject: JSONObject?) {
                // 封禁成功，提示用户
                ToastManager.appDefaultToast(context, "该用户已被禁止评论\n您可在工具-评论黑名单中解禁")
                // dismissSafely does nothing when the dialog is no longer showing, so a reply that
                // arrives after the user cancelled only shows the toast.
                dismissSafely()
            }

            override fun onFailure(thorException: ThorException) {
                // On failure the dialog closes before the toast, whereas on success it closes
                // after the toast.
                dismissSafely()
                // 根据是否网络错误显示不同提示
                if (!thorException.isNetworkError) {
                    ToastManager.appDefaultToast(context, thorException.message ?: "")
                } else {
                    ToastManager.appDefaultToast(context, "")
                }
            }
        })
    }

}
