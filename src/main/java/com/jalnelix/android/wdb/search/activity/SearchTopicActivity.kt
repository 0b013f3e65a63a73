/*
 * Shows a paged list of topics for the keyword taken from the launch params, fetched through
 * FaithService.getTopicList in pages of pageSize rows. Every fetch goes through loadTopics: the
 * reload marker resets currentPage to 1 and replaces the adapter's rows, while the load-more
 * marker appends rows. currentPage advances only after a page comes back with rows. Pull-down,
 * pull-up and the loading view's retry all call loadTopics. onResume attaches the keyword and
 * title as page properties, and the finish and start overrides report navigation to ActivityStore.
 */
package com.jalnelix.android.wdb.search.activity

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.fenvolin.Globals
import com.jalnelix.androd.lib.toast.ToastManager
import com.jalnelix.android.lib.protocol.thor.ThorCallback
import com.jalnelix.android.lib.protocol.thor.ThorException
import com.jalnelix.android.lib.protocol.thor.ThorManager
import com.jalnelix.android.lib.protocol.thor.ThorStatus
import com.jalnelix.android.lib.ut.WDUT
import com.jalnelix.android.wdb.business.common.base.DefaultActivity
import com.jalnelix.android.wdb.business.ui.WDLoadingLayout
import com.jalnelix.android.wdb.business.ui.origin.CommonTitlebar
import com.jalnelix.android.wdb.search.R
import com.jalnelix.android.wdb.search.adapter.TopicAdapter
import com.jalnelix.android.wdb.search.model.response.saying.TopicRes
import com.jalnelix.android.wdb.search.thor.FaithService
import com.jalnelix.android.wdb.search.util.SearchTrackingHelper
import com.jalnelix.android.wdb.search.view.FootViewFactory
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener
import com.jalnelix.lib.pulltorefresh.base.listener.TriggerRecycleToReport
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView
import com.vidan.android.navtomain.ActivityStore

/**
 * Implements OnRefreshListener so the recycler view's pull-down and pull-up gestures call back
 * into this activity.
 */
class SearchTopicActivity : DefaultActivity(), OnRefreshListener {
    private var keyword: String? = null
    private var title: String? = null
    var adapter: TopicAdapter? = null
    private var footView: TextView? = null

    // Marker for a reload from the first page
    private var refreshMarker = 0

    // Marker for loading the next page
    private val loadMoreMarker = 1
    /**
     * The page number to request next. A reload resets it to 1, so after a non-empty reload it is
     * 2 and the next load-more asks for page 2.
     */
    private var currentPage = 1

    /**
     * Sent as the limit parameter of every request.
     */
    private val pageSize = 20

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.wdb_search_activity_topic)

        // A retry from the error state always reloads from page 1.
        findViewById<WDLoadingLayout>(R.id.loading_view).setOnRetryListener(object : WDLoadingLayout.OnRetryListener {
            override fun onRetry(o: Any) {
                loadTopics(refreshMarker)
            }
        })
        keyword = mParams.get("keyword")
        // Falls back to a fixed default title when the params carry no title.
        title = if (mParams.get("title") == null) "全部话题" else mParams.get("title")
        findViewById<CommonTitlebar>(R.id.title_bar).setTitle(title)
        findViewById<CommonTitlebar>(R.id.title_bar).setDivider(8)
        adapter = TopicAdapter(this, keyword)
        findViewById<WdRecyclerView>(R.id.recycler_view).setAdapter(adapter)
        // BOTH lets pull-down call onPullDownToRefresh and pull-up call onPullUpToRefresh.
        findViewById<WdRecyclerView>(R.id.recycler_view).setMode(WdPullToRefreshBase.Mode.BOTH)
        findViewById<WdRecyclerView>(R.id.recycler_view).removeDefaultItemDecoration()
        // Created once here and attached only when a load-more returns no rows.
        footView = FootViewFactory.createFootView(this)
        findViewById<WdRecyclerView>(R.id.recycler_view).setTriggerRecycleToReportListener(object : TriggerRecycleToReport {
            override fun triggerReport(firstPosition: Int, lastPosition: Int) {
                // Passes the first and last visible positions and the adapter to the tracker, so
                // exposure is reported from the adapter's current rows.
                SearchTrackingHelper.trackTopicCardExposure(2201, firstPosition, lastPosition, adapter, this@SearchTopicActivity)
            }
        }, 500)
        findViewById<WdRecyclerView>(R.id.recycler_view).setOnRefreshListener(this@SearchTopicActivity)
        loadTopics(refreshMarker)
    }

    private fun loadTopics(marker: Int) {

        // A load-more leaves currentPage as it is, because it already points one past the last
        // page that returned rows.
        if (marker == refreshMarker) {
            currentPage = 1
        }
        val paramMap = HashMap<String, Any?>()
        paramMap["keyword"] = keyword
        paramMap["page"] = currentPage
        paramMap["limit"] = pageSize

        ThorManager.getInstance().getService(FaithService::class.java).getTopicList(paramMap, object : ThorCallback<TopicRes?>() {
            override fun onSuccess(thorStatus: ThorStatus, topicRes: TopicRes?) {
                // The pull indicator is stopped on every success before the result is examined.
                findViewById<WdRecyclerView>(R.id.recycler_view).onRefreshComplete()
                if (marker == refreshMarker) {
                    findViewById<WdRecyclerView>(R.id.recycler_view).callReport()
                    // A null or empty list counts as no results. Old rows are then cleared so they
                    // don't stay behind the empty view.
                    if (topicRes?.viewContainer != null && !topicRes.viewContainer.isEmpty()) {
                        adapter?.setNewData(topicRes.viewContainer as List<Any>)
                        findViewById<WdRecyclerView>(R.id.recycler_view).onAutoLoadingFinish()
                        findViewById<WDLoadingLayout>(R.id.loading_view).showNormal()
                        // Only a non-empty reload moves on to page 2. An empty reload keeps page 1
                        // for the next attempt.
                        currentPage += 1
                    } else {
                        findViewById<WDLoadingLayout>(R.id.loading_view).showEmpty()
                        adapter?.clearItems()
                        findViewById<WdRecyclerView>(R.id.recycler_view).onAutoLoadingFinish()
                    }
                } else {
                    // An empty or missing page during load-more is treated as the end of the list,
                    // and auto loading is paused.
                    if (topicRes?.viewContainer == null || topicRes.viewContainer.isEmpty()) {
                        findViewById<WdRecyclerView>(R.id.recycler_view).pauseAutoLoading()
                        // When the adapter has at most one footer, the footers are replaced by the
                        // single foot view.
                        if (findViewById<WdRecyclerView>(R.id.recycler_view).adapter != null && findViewById<WdRecyclerView>(R.id.recycler_view).adapter.footerLayoutCount <= 1) {
                            findViewById<WdRecyclerView>(R.id.recycler_view).removeAllFooterView()
                            findViewById<WdRecyclerView>(R.id.recycler_view).addFooterView(footView)
                            findViewById<WdRecyclerView>(R.id.recycler_view).pauseAutoLoading()
                        }
                    } else {
                        adapter?.addData(topicRes.viewContainer as List<Any>)
                        findViewById<WdRecyclerView>(R.id.recycler_view).onAutoLoadingFinish()
                        findViewById<WDLoadingLayout>(R.id.loading_view).showNormal()
                        // After appending, the next load-more requests the following page.
                        currentPage++
                    }
                }
            }

            override fun onFailure(thorException: ThorException) {
                // A failed reload replaces the page with an error view. A failed load-more keeps
                // the rows and shows a toast. Both stop the pull indicator and re-enable load more.
                findViewById<WdRecyclerView>(R.id.recycler_view).onRefreshComplete()
                if (marker == refreshMarker) {
                    // The failed reload's error replaces the list view; see showError2 for the
                    // choice of image.
                    showError2(thorException)
                    findViewById<WdRecyclerView>(R.id.recycler_view).showLoadMore()
                } else {
                    ToastManager.appDefaultToast(Globals.getApplication(), thorException)
                    findViewById<WdRecyclerView>(R.id.recycler_view).showLoadMore()
                }
            }
        })
    }

    /**
     * Network errors show the description with the loading view's default image. Any other error
     * also shows the no-search-result drawable.
     */
    private fun showError2(e: ThorException) {
        if (e.isNetworkError) {
            findViewById<WDLoadingLayout>(R.id.loading_view).showError(e.description)
        } else {
            findViewById<WDLoadingLayout>(R.id.loading_view).showError(e.description, R.drawable.wdb_search_no_search_result)
        }
    }

    override fun onPullDownToRefresh() {
        loadTopics(refreshMarker)
    }

    override fun onPullUpToRefresh() {
        loadTopics(loadMoreMarker)
    }

    override fun onResume() {
        super.onResume()
        // Only non-null values are added, so the map ends up with zero, one or two entries.
        val extraDataMap = HashMap<String, String>(4)
        keyword?.let {
            extraDataMap["keyword"] = keyword ?: ""
        }
        title?.let {
            extraDataMap["title"] = title ?: ""
        }
        WDUT.appendPageProperty(this, extraDataMap)
    }


    override fun finish() {
        // ActivityStore is told before super.finish runs.
        ActivityStore.detectAppTask(this)
        super.finish()
    }

    override fun startActivities(intents: Array<out Intent>?, bundle: Bundle?) {
        super.startActivities(intents, bundle)
        // These overrides record the start with ActivityStore after the launch call returns.
        // startActivityIfNeeded below records it before.
        ActivityStore.recordStartNext(this)
    }

    override fun startActivityForResult(intent: Intent?, requestCode: Int, bundle: Bundle?) {
        super.startActivityForResult(intent, requestCode, bundle)
        ActivityStore.recordStartNext(this)
    }

    override fun startActivityIfNeeded(intent: Intent?, requestCode: Int, bundle: Bundle?): Boolean {
        ActivityStore.recordStartNext(this)
        return super.startActivityIfNeeded(intent, requestCode, bundle)
    }

}
