/*
 * Shows the recent group list held in RecentTalkLoader.displayGroups. Pull-down refreshes and
 * pull-up loads more, and a loader callback set in initData renders each result. Results go to the
 * list, an empty state or an error state in the loading layout. A reused option dialog sends
 * group-top requests; a top request that succeeds removes the group from both the loader list and
 * the adapter. Visibility and lifecycle changes pause polling or restart it.
 */
package com.jalnelix.android.wdb.talk.recent

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.fenvolin.qualator.buyer.login.AuthorityManager
import com.jalnelix.androd.lib.toast.ToastManager
import com.jalnelix.android.lib.popmenu.DestinyUtil
import com.jalnelix.android.lib.protocol.thor.ThorCallback
import com.jalnelix.android.lib.protocol.thor.ThorException
import com.jalnelix.android.lib.protocol.thor.ThorManager
import com.jalnelix.android.lib.protocol.thor.ThorStatus
import com.jalnelix.android.wdb.business.tool.AppUtil
import com.jalnelix.android.wdb.business.ui.WDLoadingLayout
import com.jalnelix.android.wdb.business.ui.origin.CommonDialog
import com.jalnelix.android.wdb.talk.R
import com.jalnelix.android.wdb.talk.base.BaseFragment
import com.jalnelix.android.wdb.talk.thor.TalkService
import com.jalnelix.android.wdb.talk.thor.bean.TalkGroupBean
import com.jalnelix.android.wdb.talk.ui.view.dialog.OptionDialog
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView
import com.jalnelix.lib.pulltorefresh.recyclerview.itemDecoration.LinearLayoutItemDecoration

class RecentListFragment : BaseFragment(), OnRefreshListener {

    private lateinit var recyclerView: WdRecyclerView
    private lateinit var loadingLayout: WDLoadingLayout
    private lateinit var adapter: RecentTalkAdapter
    /**
     * Shared by onStart and onHiddenChanged. Whichever of them runs first consumes it without
     * restarting polling, and every later call restarts polling.
     */
    private var firstResume = true
    /**
     * Once any load has succeeded, later failures leave the current list in place instead of
     * showing the error screen.
     */
    private var dataLoaded = false
    private var statusText: TextView? = null
    /**
     * Created on first use and reconfigured on each later show.
     */
    private var optionDialog: OptionDialog? = null

    override fun getLayoutId(): Int = R.layout.wdb_talk_fragment_recent

    override fun initUI() {
        // Returns before the views are bound, so for a logged-out user the view fields stay unset
        // while the activity finishes.
        if (!AuthorityManager.isLogin(activity)) {
            activity?.finish()
            return
        }
        // view!! requires the fragment's view to already exist when initUI runs.
        recyclerView = view!!.findViewById(R.id.recentRecyclerView)
        loadingLayout = view!!.findViewById(R.id.recentLoadingLayout)
        initRecyclerView()
    }

    override fun initData() {
        // Runs for each loader result and is skipped when the activity is gone or finishing.
        // onRefreshComplete ends the pull indicator whether the load succeeded or failed.
        RecentTalkLoader.instance.setCallback { success, result ->
            activity?.let { parentActivity ->
                if (parentActivity.isFinishing) return@let
                recyclerView.onRefreshComplete()
                if (success) {
                    dataLoaded = true
                    updateListView()
                } else if (!dataLoaded) {
                    showErrorState(result)
                }
            }
        }
        // Starts the first load; the loading spinner from initRecyclerView stays until this
        // callback answers.
        RecentTalkLoader.instance.refresh()
    }

    private fun initRecyclerView() {
        adapter = RecentTalkAdapter()
        recyclerView.adapter = adapter

        val mHeaderView = LayoutInflater.from(context).inflate(R.layout.wdb_talk_recent_head_view, null)
        recyclerView.addHeaderView(mHeaderView)

        // BOTH enables pull-down and pull-up, which reach onPullDownToRefresh and
        // onPullUpToRefresh through the listener set on the next line.
        recyclerView.setMode(WdPullToRefreshBase.Mode.BOTH)
        recyclerView.setOnRefreshListener(this)
        val decoration = LinearLayoutItemDecoration(activity)
        decoration.setColor(Color.parseColor("#ffffff"))
        // The 3 dp divider height is converted to whole pixels for the current screen density.
        decoration.setDivideHeight(DestinyUtil.dpToPx(activity, 3f).toInt())
        recyclerView.setDefaultDecoration(decoration)

        loadingLayout.showLoading()

        val footView = LayoutInflater.from(context).inflate(R.layout.wdb_talk_recent_list_foot, null)
        recyclerView.addFooterView(footView)
    }


    private fun showGroupOptions(talkGroupBean: TalkGroupBean, position: Int) {
        // The dialog is built once. reset and the setters below reconfigure it on every call, and
        // the listener is replaced so that it captures the current bean and position.
        if (optionDialog == null) {
            optionDialog = OptionDialog(context)
        }
        optionDialog?.apply {
            reset()
            setOption(1, true)
            setGroupId(talkGroupBean.groupId)
            refresh()
            setOptionListener(object : OptionDialog.OptionListener {
                override fun onOptionClick(i: Int) {
                    when (i) {
                        1 -> {
                            val bo = talkGroupBean.groupId
                            // A topGroup value of 1 goes with option 1; on success the group is
                            // removed from the list, and on failure the error description is
                            // toasted.
                            sendGroupTopRequest(bo, 1, object : ThorCallback<String>() {
                                override fun onSuccess(status: ThorStatus, result: String?) {
                                    removeGroupItem(talkGroupBean, position)
                                }

                                override fun onFailure(e: ThorException) {
                                    ToastManager.appDefaultToast(AppUtil.getAppContext(), e.description)
                                }
                            })
                        }
                        2 -> {
                            val bo = talkGroupBean.groupId
                            // Option 2 sends topGroup 0; only a failure has a visible effect, a
                            // toast.
                            sendGroupTopRequest(bo, 0, object : ThorCallback<String>() {
                                override fun onSuccess(status: ThorStatus, result: String?) {

                                }

                                override fun onFailure(e: ThorException) {
                                    ToastManager.appDefaultToast(AppUtil.getAppContext(), e.description)
                                }
                            })
                        }
                        3 -> {
                            CommonDialog.newInstance()
                                .setTitleText("确认要删除该会话吗")
                                .setBodyText("删除后仅从列表移除，不删除消息内容")
                                .setLeftButtonText("取消")
                                .setCommonButtonText("删除")
                                .setCommonButtonTextColor(Color.parseColor("#ff1f50"))
                                .setCommonListener { /* nothing to do */ }
                                .showDialog(this@RecentListFragment.context)
                        }
                    }
                    // Dismisses the dialog after any index, including ones the when does not
                    // match.
                    optionDialog!!.dismiss()
                }
            })
        }?.show()
    }

    // 从列表数据和适配器中移除该群
    private fun removeGroupItem(talkGroupBean: TalkGroupBean, position: Int) {
        // The group is removed from the loader's shared list as well as from the adapter, so a
        // later updateListView will not bring it back. position must be the adapter index of
        // talkGroupBean.
        val loader = RecentTalkLoader.instance
        val enList = loader.displayGroups
        enList.remove(talkGroupBean)
        adapter.remove(position)
        // The empty state appears only when both the adapter and the shared list are empty.
        if (adapter.count <= 0 && enList.isEmpty()) {
            showEmptyState()
        }
    }

    /**
     * Hides the loading layout, shows the list and hands the loader's current displayGroups to the
     * adapter.
     */
    private fun updateListView() {
        loadingLayout.visibility = View.GONE
        recyclerView.visibility = View.VISIBLE
        
        val loader = RecentTalkLoader.instance
        val displayGroups = loader.displayGroups

        adapter.setNewData2(displayGroups)
        afterDataUpdated()
        if (adapter.count <= 0 && displayGroups.isEmpty()) {
            showEmptyState()
        }
    }

    /**
     * Reuses the loading layout for the empty message and leaves the recycler view visibility
     * unchanged.
     */
    private fun showEmptyState() {
        loadingLayout.visibility = View.VISIBLE
        loadingLayout.updateLoadingState(WDLoadingLayout.LoadingState.empty().setErrorContent("暂无收起的超级宠粉群"))
    }

    /**
     * Hides the list and shows a fixed error text in the loading layout.
     */
    private fun showErrorState(errorMsg: String) {
        recyclerView.visibility = View.GONE
        loadingLayout.visibility = View.VISIBLE
        loadingLayout.showError("系统有点累啦")
    }

    private fun afterDataUpdated() {
    }

    override fun onPullDownToRefresh() {
        RecentTalkLoader.instance.refresh()
    }

    override fun onPullUpToRefresh() {
        RecentTalkLoader.instance.loadMore()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Hiding pauses polling. Showing the fragment again restarts polling, which resets the
        // backoff and polls at once, unless this is the first show.
        if (hidden) {
            PollingManager.instance.pausePolling()
        } else {
            if (firstResume) {
                firstResume = false
            } else {
                PollingManager.instance.restartPolling()
            }
        }
    }

    /**
     * For example, the first onStart only clears firstResume. After a later onStop pauses polling,
     * the next onStart restarts it.
     */
    override fun onStart() {
        super.onStart()
        if (firstResume) {
            firstResume = false
        } else {
            PollingManager.instance.restartPolling()
        }
    }

    /**
     * Pausing keeps the interval and counter, but the next restartPolling resets them.
     */
    override fun onStop() {
        super.onStop()
        PollingManager.instance.pausePolling()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * topGroup is sent as an Int among mixed-type params: 1 from option 1 and 0 from option 2.
     */
    private fun sendGroupTopRequest(groupId: String, topGroup: Int, callback: ThorCallback<String>) {
        val params = HashMap<String, Any>()
        params["topGroup"] = topGroup
        params["groupId"] = groupId
        ThorManager.getInstance().getService(TalkService::class.java).setGroupTop(params, callback)
    }
}
