/*
 * Asks the user to confirm banning the author of one comment from commenting, then sends the ban
 * through ThorClient. onCreate fills in the author's name in both texts. It wires the ban row to
 * banUser and the cancel text to dismiss. banUser reports the outcome in a toast and closes the
 * dialog whether the request succeeds or fails.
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

import melrelor.network.ThorClient
import melrelor.admin.LiveRoomState

class CommentBannedUserDialog(context: Context, var comment: CommentBean) : BaseCommentDialog(context) {
    /**
     * Views are looked up lazily on first access, which happens after super.onCreate. A view
     * missing from the layout is null, and the ?. calls skip it.
     */
    private val nameTv: TextView? by lazy { findViewById<TextView>(R.id.live_pull_msg_bottom_name_tv) }
    private val cancelTv: TextView? by lazy { findViewById<TextView>(R.id.live_pull_msg_bottom_cancel_tv) }
    private val banTipLl: LinearLayout? by lazy { findViewById<LinearLayout>(R.id.live_pull_msg_bottom_ban_tip_ll) }
    private val banTipTv: TextView? by lazy { findViewById<TextView>(R.id.live_pull_msg_bottom_ban_tip_tv) }

    override fun onCreateContentView(inflater: LayoutInflater, parent: ViewGroup): View {
        val contentView = inflater.inflate(R.layout.wdb_live_dialog_comment_banned_user, parent, false)
        return contentView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        nameTv?.text = "确认禁止 @${comment.name} 评论吗？"
        val banTip = "禁止 @${comment.name} 后，该用户将无法在本店铺所有直播间评论"
        banTipTv?.text = banTip
        banTipLl?.setOnClickListener {
            banUser()
        }

        cancelTv?.setOnClickListener {
            dismiss()
        }
    }

    private fun banUser() {
        val request = BannedUserRequest().apply {
            userId = comment.fromUserId
            bannerStatus = "1"
        }
        // Any failure while reading the room state, such as no live data yet, gives an empty group
        // id. The request is still sent.
        val groupId: String? = try {
            LiveRoomState.getInstance().liveIndexData.value!!.liveInfo.groupid
        } catch (e: Exception) {
            ""
        }
        request.groupId = groupId

        ThorClient.getInstance().requestBannedUser(request, object : ThorCallback<JSONObject>() {
            override fun onSuccess(thorStatus: ThorStatus, result: JSONObject?) {
                // The toast uses the dialog's context. The dialog then closes only if it is still
                // showing.
                ToastManager.appDefaultToast(context, "该用户已被禁止评论\n您可在工具-评论黑名单中解禁")
                dismissSafely()
            }

            // The dialog closes before the toast. A server error shows its own message, or a
            // fallback when it has none. A network error asks the user to retry.
            override fun onFailure(e: ThorException) {
                dismissSafely()
                if (!e.isNetworkError) {
                    ToastManager.appDefaultToast(context, e.message?:"禁言失败")
                } else {
                    ToastManager.appDefaultToast(context, "网络有点弱哦，请重试")
                }
            }
        })
    }
}
