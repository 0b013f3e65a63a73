/*
 * Hosts a RecentListFragment and configures its title bar from a group name and group type, read
 * from intent extras first and from mParams as a fallback. The group type is stored on the shared
 * RecentTalkLoader singleton. That stored value later decides the title divider, feeds the page
 * property in onResume and goes out in the refresh broadcast sent from onDestroy. Debug builds add
 * title bar buttons that open dialogs for joining or leaving a group by id. The start and finish
 * overrides report each navigation to ActivityStore.
 */
package com.jalnelix.android.wdb.talk.recent

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.fenvolin.qualator.buyer.util.BPluginDebugUtil
import com.jalnelix.android.lib.ut.WDUT
import com.jalnelix.android.wdb.business.tool.FontUtils
import com.jalnelix.android.wdb.business.ui.origin.CommonTitlebar
import com.jalnelix.android.wdb.talk.R
import com.jalnelix.android.wdb.talk.TalkConfigHolder
import com.jalnelix.android.wdb.talk.base.BaseAc
import com.jalnelix.android.wdb.talk.ui.view.TestGroupDialog
import com.vidan.android.navtomain.ActivityStore
import com.qualator.android.lib.navcpt.NavAuth

@NavAuth
class RecentListActivity : BaseAc() {
    /**
     * Assigned in addRecentFragment, which initUI calls.
     */
    private lateinit var mFragment: RecentListFragment

    private lateinit var recentTitleBar: CommonTitlebar

    override fun layoutId(): Int {
        return R.layout.wdb_talk_activity_recent
    }

    /**
     * A new dialog is built on every tap and stored here, so each listener works with the dialog
     * that was just shown.
     */
    private lateinit var testJoinGroupDialog: TestGroupDialog
    private lateinit var testExitGroupDialog: TestGroupDialog

    /**
     * initData uses recentTitleBar, so this method must run first or the lateinit access throws.
     */
    override fun initUI() {
        recentTitleBar = findViewById<View>(R.id.recentTitleBar) as CommonTitlebar
        addRecentFragment()
        FontUtils.changeViewFont(recentTitleBar.getCommonTitle(), Typeface.BOLD)
        if (BPluginDebugUtil.isDebug()) {
            recentTitleBar.addTextWidget(CommonTitlebar.Position.Right, "加群", object: View.OnClickListener{
                override fun onClick(view: View) {
                    showJoinGroupDialog()
                }
            })
            recentTitleBar.addTextWidget(CommonTitlebar.Position.Right, "退群", object: View.OnClickListener{
                override fun onClick(view: View) {
                    showExitGroupDialog()
                }
            })
        }
    }

    private fun addRecentFragment() {
        mFragment = RecentListFragment()
        // The fragment gets an empty arguments Bundle, so it never finds arguments unset.
        mFragment.arguments = Bundle()
        supportFragmentManager
                .beginTransaction()
                .replace(R.id.recentContainer, mFragment, mFragment.javaClass.name)
                .commitAllowingStateLoss()
    }

    private fun showJoinGroupDialog() {
        testJoinGroupDialog = TestGroupDialog(this)
        testJoinGroupDialog.setListener(object : TestGroupDialog.Listener{
            override fun onConfirm() {
                // Joins using the space id and group id typed into the dialog.
                GroupManager.instance.joinGroup2(testJoinGroupDialog.getSpaceId(), testJoinGroupDialog.getGroupId())
                testJoinGroupDialog.dismiss()
            }

            override fun onCancel() {
            }

            override fun onDismiss() {
            }
        })
        testJoinGroupDialog.show()
    }

    private fun showExitGroupDialog() {
        testExitGroupDialog = TestGroupDialog(this)
        testExitGroupDialog.setTitle("输入群 Id 退出群聊")
        testExitGroupDialog.setConfirmText("退出群聊")
        testExitGroupDialog.setListener(object : TestGroupDialog.Listener{
            override fun onConfirm() {
                // Leaving needs only the group id.
                GroupManager.instance.leaveGroup2(testExitGroupDialog.getGroupId())
                testExitGroupDialog.dismiss()
            }

            override fun onCancel() {
            }

            override fun onDismiss() {
            }
        })
        testExitGroupDialog.show()
    }

    override fun initData() {
        // The name is looked up in mParams only when the extra is null or empty.
        var name: String? = intent.extras?.getString("groupName")
        if (TextUtils.isEmpty(name)) {
            if (mParams.containsKey("groupName")) {
                try {
                    // If the key maps to null, !! throws, the catch prints it, and name stays
                    // empty.
                    name = mParams["groupName"]!!
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        if (!TextUtils.isEmpty(name)) {
            recentTitleBar.setTitle(name)
        }

        // The fallback here runs only when the extra is null. An empty string is kept and later
        // parses to null.
        var type: String? = intent.extras?.getString("groupType")
        if (type == null) {
            if (mParams.containsKey("groupType")) {
                try {
                    type = mParams["groupType"]
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        if (type != null) {
            // "2" gives 2, a non-numeric string gives null, and a missing value gives 0 through
            // the else branch.
            RecentTalkLoader.instance.groupType = type.toIntOrNull()
        } else {
            RecentTalkLoader.instance.groupType = 0
        }

        val groupType = RecentTalkLoader.instance.groupType
        val defaultType = TalkConfigHolder.defaultLimit
        // The divider is hidden only when the parsed type equals TalkConfigHolder.defaultLimit. A
        // null type always shows it.
        if (groupType != null && groupType == defaultType) {
            recentTitleBar.setDivider(View.GONE)
        } else {
            recentTitleBar.setDivider(View.VISIBLE)
        }
    }

    override fun onResume() {
        super.onResume()

        val extra: MutableMap<String, String> = HashMap()
        // A null group type is reported as the text "null".
        extra["groupType"] = RecentTalkLoader.instance.groupType.toString()
        WDUT.appendPageProperty(this, extra)
    }

    override fun onDestroy() {
        // The loader is cleared before super.onDestroy, and the broadcast below reads groupType
        // after this clear.
        RecentTalkLoader.instance.clear2()
        super.onDestroy()

        sendRefreshBroadcast()
    }

    private fun sendRefreshBroadcast() {
        val intent = Intent("com.jalnelix.android.wdb.talk.im.msg.refresh")
        intent.putExtra("groupType", RecentTalkLoader.instance.groupType.toString())
        intent.`package` = this.packageName
        // sendBroadcastSync runs all matching local receivers before it returns.
        LocalBroadcastManager.getInstance(this).sendBroadcastSync(intent)
    }

    override fun finish() {
        // The task check with ActivityStore runs before the activity actually finishes.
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

    override fun startActivityIfNeeded(intent: Intent, requestCode: Int, options: Bundle?): Boolean {
        // The start is recorded before the call, so it is recorded even when startActivityIfNeeded
        // returns false.
        ActivityStore.recordStartNext(this)
        return super.startActivityIfNeeded(intent, requestCode, options)
    }

}
