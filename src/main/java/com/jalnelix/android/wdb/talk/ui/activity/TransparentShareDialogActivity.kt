/*
 * Hosts a share dialog over an otherwise empty activity. It checks the spaceGroup, spaceGroupId
 * and imGroupId params, parses the ShareBean, looks up the IM group conversation and builds a
 * TalkGroupBean from that conversation's participant. It then shows ShareFeedDialog for msgType
 * 103 or ShareCommonDialog for any other type. It finishes itself when a fragment is destroyed, so
 * dismissing the dialog also closes the activity. Any failed step shows a toast and finishes at
 * once.
 */
package com.jalnelix.android.wdb.talk.ui.activity

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.alibaba.fastjson.JSON
import com.fenvolin.lib.im.IMConversationManager
import com.jalnelix.androd.lib.toast.ToastManager
import com.jalnelix.android.wdb.business.common.base.DefaultActivity
import com.jalnelix.android.wdb.talk.model.ShareBean
import com.jalnelix.android.wdb.talk.thor.bean.TalkGroupBean
import com.jalnelix.android.wdb.talk.ui.view.dialog.ShareCommonDialog
import com.jalnelix.android.wdb.talk.ui.view.dialog.ShareFeedDialog
import com.jalnelix.android.wdb.talk.ui.view.dialog.TBaseDialog
import com.vidan.android.navtomain.ActivityStore

class TransparentShareDialogActivity : DefaultActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val shareGroupDataStr = mParams.getOrDefault("spaceGroup", "")
        val spaceGroupId = mParams.getOrDefault("spaceGroupId", "")
        val imGroupId = mParams.getOrDefault("imGroupId", "")
        // All three params must be non-empty; getOrDefault turns a missing key into an empty
        // string, which fails the same check.
        if (shareGroupDataStr.isNullOrEmpty() || spaceGroupId.isNullOrEmpty() || imGroupId.isNullOrEmpty()) {
            ToastManager.appDefaultToast(this, "参数错误")
            finish()
            return
        }
        val shareGroupData = JSON.parseObject(shareGroupDataStr, ShareBean::class.java)
        if (shareGroupData == null) {
            ToastManager.appDefaultToast(this, "分享数据解析失败")
            finish()
            return
        }
        // 1: group conversation
        val conversation =
            IMConversationManager.getConversation(
                imGroupId.toLong(),
                1, false
            )
        // A missing conversation, or one without a participant, ends the activity, since the group
        // name and image come from that participant.
        if (conversation?.mParticipant == null) {
            ToastManager.appDefaultToast(this, "群聊信息获取失败")
            finish()
            return
        }

        // groupId is the space group id from the params, not the IM id; a null name or avatar
        // becomes an empty string.
        val groupBean = TalkGroupBean().apply {
            groupId = spaceGroupId
            groupName = conversation.mParticipant.mName ?: ""
            groupImg = conversation.mParticipant.mHeadUrl ?: ""
        }

        val dialog: TBaseDialog = if (shareGroupData.msgType != 103) {
            ShareCommonDialog(shareGroupData, groupBean, this)
        } else { //feed类型的分享
            ShareFeedDialog(shareGroupData, groupBean, this)
        }
        // Registered before show so the dialog's destruction is caught. The false flag limits the
        // callback to fragments directly in this manager, and any such fragment being destroyed
        // finishes the activity.
        supportFragmentManager.registerFragmentLifecycleCallbacks(object :
            FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentDestroyed(fm: FragmentManager, f: Fragment) {
                finish()
            }
        }, false)
        dialog.show(supportFragmentManager, "shareDialog")
    }

    //activity生命周期管理
    override fun finish() {
        // Same ActivityStore bookkeeping as TalkShareListActivity: report before finishing, and
        // record each launch of a next activity.
        ActivityStore.detectAppTask(this)
        super.finish()
    }

    override fun startActivities(intents: Array<out Intent>?, options: Bundle?) {
        super.startActivities(intents, options)
        ActivityStore.recordStartNext(this)
    }

    override fun startActivityForResult(intent: Intent?, requestCode: Int, options: Bundle?) {
        super.startActivityForResult(intent, requestCode, options)
        ActivityStore.recordStartNext(this)
    }

    override fun startActivityIfNeeded(intent: Intent?, requestCode: Int, options: Bundle?): Boolean {
        ActivityStore.recordStartNext(this)
        return super.startActivityIfNeeded(intent, requestCode, options)
    }
}
