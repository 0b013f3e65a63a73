/*
 * Shows the user's group chats as a pull-to-refresh list for sharing the ShareBean passed in under
 * spaceGroup, paging through getUserGroupList 20 groups at a time. onCreate parses the bean,
 * builds the ShareListAdapter around it and triggers the first refresh; after that, pull-down
 * calls loadGroups(0) and pull-up calls loadGroups(1). Each page is requested with a msgId cursor
 * taken from the adapter's current rows, so the adapter's contents decide where the next page
 * starts. The WDLoadingLayout covers the list while the first page loads and again for the empty
 * or error state, and is hidden once a page arrives.
 */
package com.jalnelix.android.wdb.talk.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import com.alibaba.fastjson.JSON
import com.jalnelix.androd.lib.toast.ToastManager
import com.jalnelix.android.lib.protocol.thor.ThorCallback
import com.jalnelix.android.lib.protocol.thor.ThorException
import com.jalnelix.android.lib.protocol.thor.ThorManager
import com.jalnelix.android.lib.protocol.thor.ThorStatus
import com.jalnelix.android.wdb.business.common.base.DefaultActivity
import com.jalnelix.android.wdb.business.ui.WDLoadingLayout
import com.jalnelix.android.wdb.talk.R
import com.jalnelix.android.wdb.talk.adapter.ShareListAdapter
import com.jalnelix.android.wdb.talk.model.ShareBean
import com.jalnelix.android.wdb.talk.thor.TalkService
import com.jalnelix.android.wdb.talk.thor.bean.TalkGroupRes
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView
import com.vidan.android.navtomain.ActivityStore
import java.util.HashMap

class TalkShareListActivity : DefaultActivity(), OnRefreshListener {

    /**
     * Assigned only when spaceGroup is present. The refresh listener that leads to loadGroups is
     * set in that same branch, after the adapter, so loadGroups never runs with it uninitialised.
     */
    private lateinit var adapter: ShareListAdapter
    /**
     * Inflated once in onCreate and re-added as the list footer whenever a load-more page comes
     * back empty, marking the end of the data.
     */
    var footView: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wdb_talk_activity_share_list)
        // Without spaceGroup only a toast is shown, and the activity stays open with a list that
        // has no adapter or listener.
        if (mParams.containsKey("spaceGroup")) {
            JSON.parseObject(mParams["spaceGroup"], ShareBean::class.java).let {
                adapter = ShareListAdapter(it)
                findViewById<WdRecyclerView>(R.id.share_list).adapter = adapter
                findViewById<WdRecyclerView>(R.id.share_list).removeDefaultItemDecoration()
                findViewById<WdRecyclerView>(R.id.share_list).setOnRefreshListener(this)
                footView = LayoutInflater.from(baseContext).inflate(R.layout.wdb_talk_list_foot, null)
                findViewById<WDLoadingLayout>(R.id.loadingLayout).showLoading()
                findViewById<WDLoadingLayout>(R.id.loadingLayout).visibility = View.VISIBLE
                refreshGroups()
            }
        } else {
            ToastManager.appDefaultToast(this, "参数不能为空")
        }

    }

    /**
     * 加载群聊列表
     */
    private fun loadGroups(loadType: Int) {
        val tmpParams = HashMap<String, Any?>()
        // Cursor for the page: load-more (1) sends the last row's lastMsgId, type 2 sends the
        // first row's, and a refresh (0) or an empty adapter sends Long.MAX_VALUE. For example, if
        // the last row has lastMsgId 5000, pulling up sends msgId 5000, while a pull-down always
        // sends Long.MAX_VALUE whatever is shown.
        val lastMsgId = if (!adapter.data.isNullOrEmpty()) {
            if (loadType == 1) //loadMore
                adapter.data.last().lastMsgId
            else if (loadType == 2)  //scroll
                adapter.data.first().lastMsgId
            else
                Long.MAX_VALUE
        } else {
            Long.MAX_VALUE
        }
        tmpParams["msgId"] = lastMsgId
        tmpParams["type"] = 1
        tmpParams["pageSize"] = 20
        ThorManager.getInstance().getService(TalkService::class.java)
            .getUserGroupList(tmpParams, object : ThorCallback<TalkGroupRes>() {

                override fun onSuccess(thorStatus: ThorStatus, o: TalkGroupRes?) {
                    findViewById<WdRecyclerView>(R.id.share_list).onRefreshComplete()
                    // Sorts groupInfos in place by its elements' natural order before the adapter
                    // sees it; a null response or null list skips the sort.
                    o?.let {
                        it.groupInfos?.sort()
                    }
                    findViewById<WDLoadingLayout>(R.id.loadingLayout).showNormal()
                    findViewById<WDLoadingLayout>(R.id.loadingLayout).visibility = View.GONE
                    when (loadType) {
                        1 -> {
                            adapter.addData2(o?.groupInfos)
                            // A null response or null list makes this false, so the end footer is
                            // added only for a page that is present and empty.
                            if (o?.groupInfos?.isEmpty() == true) {
                                findViewById<WdRecyclerView>(R.id.share_list).removeAllFooterView()
                                findViewById<WdRecyclerView>(R.id.share_list).addFooterView(footView)
                            }
                        }
                        // A refresh replaces all rows and clears any end footer left by earlier
                        // load-mores, since the list starts over.
                        0 -> {
                            adapter.setNewData2(o?.groupInfos)
                            findViewById<WdRecyclerView>(R.id.share_list).removeAllFooterView()
                            //展示空态页面
                            if (o?.groupInfos?.isEmpty() == true) {
                                // Only a present but empty list brings back the layout as the
                                // empty page; a null response leaves it hidden over an empty list.
                                findViewById<WDLoadingLayout>(R.id.loadingLayout).visibility = View.VISIBLE
                                findViewById<WDLoadingLayout>(R.id.loadingLayout).showEmpty()
                            }
                        }
                    }
                }

                override fun onFailure(exception: ThorException) {
                    //停止刷新
                    findViewById<WdRecyclerView>(R.id.share_list).onRefreshComplete()
                    // Only a failed refresh replaces the list with the error page; a failed
                    // load-more just stops the spinner and keeps the rows already shown.
                    if (loadType == 0) {
                        findViewById<WDLoadingLayout>(R.id.loadingLayout).visibility = View.VISIBLE
                        findViewById<WDLoadingLayout>(R.id.loadingLayout).showError()
                    }
                }
            })
    }


    private fun refreshGroups() {
        loadGroups(0)
    }

    private fun loadMoreGroups() {
        loadGroups(1)
    }

    override fun onPullDownToRefresh() {
        refreshGroups()
    }

    override fun onPullUpToRefresh() {
        loadMoreGroups()
    }

    //activity生命周期管理
    override fun finish() {
        // Reports the closing activity to ActivityStore before the platform finishes it.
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
        // ActivityStore is told after the launch in startActivities and startActivityForResult,
        // but before it here, because this method returns super's result directly.
        ActivityStore.recordStartNext(this)
        return super.startActivityIfNeeded(intent, requestCode, options)
    }
}
