/*
 * Opens a share dialog when a share list row is tapped, choosing the dialog by the share's message
 * type. Type 103 gets the feed dialog. Every other type gets the common dialog, including types
 * 102 and 104 to 107, unlisted types and a null share bean. Both dialogs get the same share and
 * group beans and are shown through the host activity's support fragment manager.
 */
package com.jalnelix.android.wdb.talk.adapter

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.jalnelix.android.wdb.talk.model.ShareBean
import com.jalnelix.android.wdb.talk.thor.bean.TalkGroupBean
import com.jalnelix.android.wdb.talk.ui.view.dialog.ShareCommonDialog
import com.jalnelix.android.wdb.talk.ui.view.dialog.ShareFeedDialog

/**
 * des:分享列表条目点击监听
 */
internal class ShareClickListener(private val shareBean: ShareBean?, private val groupBean: TalkGroupBean?) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (shareBean?.msgType) {
            103 -> {
                // Requires a non-null view whose context is a FragmentActivity, because the dialog
                // is shown through that activity's fragment manager.
                val activity = v!!.context as FragmentActivity
                val dialog = ShareFeedDialog(shareBean, groupBean, activity)
                dialog.show(activity.supportFragmentManager, "shareFeedDialog")
            }
            102, 107, 104, 106, 105 -> {
                val activity = v!!.context as FragmentActivity
                val dialog = ShareCommonDialog(shareBean, groupBean, activity)
                dialog.show(activity.supportFragmentManager, "shareCommonDialog")
            }
            else -> {
                // A null shareBean makes msgType null and lands here, so the common dialog can
                // receive a null bean.
                val activity = v!!.context as FragmentActivity
                val dialog = ShareCommonDialog(shareBean, groupBean, activity)
                dialog.show(activity.supportFragmentManager, "shareCommonDialog")
            }
        }
    }

}
