/*
 * Shows a management sheet for one live comment, with the author's name and text, and lets the
 * user pin it, ban its author or, in debug builds, mock a withdrawal of the message. onCreate
 * fills the views from the comment and wires each row's click listener. Pinning builds a
 * SetCommentTopRequest from the current live room state and sends it through the live API, closing
 * the dialog on either outcome. Banning closes this dialog before opening BannedUserDialog for the
 * same comment.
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
import com.fenvolin.qualator.buyer.util.BPluginDebugUtil
import com.jalnelix.androd.lib.toast.ToastManager
import com.jalnelix.android.lib.protocol.thor.ThorCallback
import com.jalnelix.android.lib.protocol.thor.ThorException
import com.jalnelix.android.lib.protocol.thor.ThorStatus
import com.jalnelix.android.wdb.melrelor.R
import com.jalnelix.android.wdb.melrelor.bean.request.SetCommentTopRequest
import com.jalnelix.android.wdb.melrelor.bean.result.CommentBean
import com.jalnelix.android.wdb.melrelor.bean.result.LiveIndexBean
import com.jalnelix.android.wdb.melrelor.bean.result.LiveInfoBean

import melrelor.admin.LiveRoomState
import melrelor.admin.LiveMsgManager
import melrelor.api4.LiveApiFactory

/**
 * The comment supplies all displayed text and is the input for the pin, ban and mock actions.
 */
class CommentManageDialog(context: Context, private var comment: CommentBean) : SafeDismissDialog(context) {

    /**
     * Views are looked up lazily, so they resolve only when first used in onCreate, after the
     * inflated layout is attached; every use goes through ?. in case the id is absent.
     */
    private val contentTv by lazy {
        findViewById<TextView>(R.id.live_pull_msg_bottom_content_tv)
    }

    private val titleTv by lazy {
        findViewById<TextView>(R.id.live_pull_msg_bottom_title_tv)
    }

    private val opTopTv by lazy {
        findViewById<TextView>(R.id.live_pull_msg_bottom_opTop_tv)
    }

    private val banTipTv by lazy {
        findViewById<TextView>(R.id.live_pull_msg_bottom_ban_tip_tv)
    }

    private val cancelTv by lazy {
        findViewById<TextView>(R.id.live_pull_msg_bottom_cancel_tv)
    }

    private val opTopLl by lazy {
        findViewById<LinearLayout>(R.id.live_pull_msg_bottom_opTop_ll)
    }

    private val banTipLl by lazy {
        findViewById<LinearLayout>(R.id.live_pull_msg_bottom_ban_tip_ll)
    }

    /** Mock 长连接撤回消息（仅 debug 且评论带 msgId 时显示） */
    private val mockWithdrawLl by lazy {
        findViewById<LinearLayout>(R.id.live_pull_msg_bottom_mock_withdraw_ll)
    }

    private val mockWithdrawDivider by lazy {
        findViewById<View>(R.id.live_pull_msg_bottom_mock_withdraw_divider)
    }

    override fun onCreateContentView(inflater: LayoutInflater, parent: ViewGroup): View {
        val contentView = inflater.inflate(
            R.layout.wdb_live_dialog_comment_manage,
            parent, false
        )
        return contentView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        titleTv?.text = comment.name
        // The text is prefixed with ": ", so the name "A" and the comment "hi" read as "A" and ":
        // hi" in the two views.
        val content = ": " + comment.comment
        contentTv?.text = content

        val banTip =
            "禁止 @" + comment.name + " 后，该用户将无法在本店铺所有直播间评论"
        banTipTv?.text = banTip

        opTopLl?.setOnClickListener {
            setCommentTop()
        }

        // This dialog closes first, so only the ban dialog stays on screen.
        banTipLl?.setOnClickListener {
            dismiss()
            BannedUserDialog(context, comment).show()
        }

        // 仅 debug 包且评论带 msgId 时才显示并注册该按钮
        if (BPluginDebugUtil.isDebug() && !comment.msgId.isNullOrEmpty()) {
            mockWithdrawLl?.visibility = View.VISIBLE
            mockWithdrawDivider?.visibility = View.VISIBLE
            // Any Throwable from the mock becomes a failure toast, and finally closes the dialog
            // in both cases.
            mockWithdrawLl?.setOnClickListener {
                try {
                    LiveMsgManager.getInstance().mockReceiveByMsgId(comment.msgId)
                    ToastManager.appDefaultToast(context, "已 Mock 长连接撤回消息")
                } catch (t: Throwable) {
                    ToastManager.appDefaultToast(context, "Mock 撤回失败")
                } finally {
                    dismiss()
                }
            }
        }

        cancelTv?.setOnClickListener {
            dismiss()
        }

    }

    private fun setCommentTop() {
        val request = SetCommentTopRequest()
        // Any exception while reading room state, including a null liveIndexData value hitting !!,
        // makes the room id an empty string, and the request is still sent.
        val liveRoomId: String = try {
            val liveState = LiveRoomState.getInstance()
            val liveIndexBean: LiveIndexBean = liveState.liveIndexData.value!!
            val lInfo: LiveInfoBean = liveIndexBean.getLiveInfo()
            lInfo.groupid
        } catch (e: Exception) {
            ""
        }
        request.liveRoomId = liveRoomId
        // 评论顶置的类型，固定值 100
        request.topType = 100
        // The message payload of the request is filled from the comment's commentMessage.
        request.setMsgDataFromWDMsg(comment.commentMessage)
        val liveApi = LiveApiFactory.getLiveApi()
        // The result body is not read; only success or failure decides the toast.
        liveApi.setCommentTop(request, object : ThorCallback<JSONObject>() {
            override fun onSuccess(status: ThorStatus, result: JSONObject?) {
                ToastManager.appDefaultToast(context, "置顶成功，该评论置顶60秒会自动消失")
                dismissSafely()
            }

            // Both callbacks close the dialog; for non-network errors the server's message is
            // shown when present, otherwise the generic retry text.
            override fun onFailure(e: ThorException) {
                dismissSafely()
                if (!e.isNetworkError) {
                    ToastManager.appDefaultToast(context, e.message ?: "置顶失败，请重试")
                } else {
                    ToastManager.appDefaultToast(context, "置顶失败，请重试")
                }

            }
        })
    }


}
