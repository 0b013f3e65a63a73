/*
 * Shows one business type's paster materials as a four-column grid that loads page by page from
 * MaterialBoxManager. onViewCreated sets up the grid and a full-screen loading view, then requests
 * page 1, and each pull-up raises page and posts a delayed request for it. loadPasterMaterials
 * clears materialList while a request is pending, so a pull-up during that time only ends the
 * refresh and pauses auto-loading. On success the grid data is replaced or appended, and
 * auto-loading is paused or reopened by hasMore. On failure the loading view becomes a retry that
 * reloads page 1, and item clicks go to the shared listener and to a tracking event.
 */
package com.jalnelix.android.lib.media.ugckit.view.paster

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.jalnelix.android.lib.media.base.util.DebugUtils
import com.jalnelix.android.lib.media.base.util.ScreenUtils
import com.jalnelix.android.lib.media.materialbox.MaterialBoxManager
import com.jalnelix.android.lib.media.materialbox.MaterialResourceCallback
import com.jalnelix.android.lib.media.materialbox.model.PasterMaterial
import com.jalnelix.android.lib.media.materialbox.model.PasterMaterialList
import com.jalnelix.android.lib.media.materialbox.model.SceneType
import com.jalnelix.android.lib.media.ugckit.R
import com.jalnelix.android.lib.media.ugckit.view.music.GridDecoration
import com.jalnelix.android.lib.media.ugckit.view.LoadingErrorView
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView
import com.jalnelix.lib.pulltorefresh.recyclerview.layoutmanager.WdGridLayoutManager
import melrelor.util4.UtTracker

class BizPasterFragment: Fragment() {

    var recyclerView: WdRecyclerView? = null
    var adapter: PasterAdapter? = null

    var itemClickListener: PasterPanel.ItemClickListener? = null

    var bizTypeId: String? = null
    /**
     * Page number of the latest request; it starts at 0, loadFirstPage sets it to 1, and a failed
     * later page rolls it back by one.
     */
    var page = 0
    /**
     * Result of the last successful load; it is null before any success and while a request is
     * pending, and the pull-up handler treats null as having no more pages.
     */
    var materialList: PasterMaterialList? = null

    var sceneType: String? = null

    // 是否展示添加按钮
    var showAddButton: Boolean = false

    // 加载状态页面
    private var loadingErrorView: LoadingErrorView? = null

    /**
     * Pending delayed page load, kept so that a new pull-up can cancel one that is still queued
     * before it posts another.
     */
    private var loadRunnable: Runnable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        // onViewCreated casts the returned root to ViewGroup so it can add the loading view, so
        // this layout's root must be a ViewGroup.
        return inflater.inflate(R.layout.biz_paster_page, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        recyclerView = view.findViewById<WdRecyclerView>(R.id.ugc_paster_panel_grid_view)
        // If contentView is not a RecyclerView, the cast fails, the error is only printed, and the
        // grid keeps its default over-scroll mode.
        try {
            (recyclerView?.contentView as RecyclerView).overScrollMode = View.OVER_SCROLL_NEVER
        } catch (e: Exception) {
            e.printStackTrace()
        }

        adapter = PasterAdapter(R.layout.wdv_layout_paster_item_view)
        recyclerView!!.setAdapter(adapter)
        val edge = ScreenUtils.dp2px(context, 3f)
        val spacing = ScreenUtils.dp2px(context, 9f)
        // The decoration's span count of 4 matches the layout manager's 4 columns; edge and
        // spacing are 3dp and 9dp converted to pixels.
        recyclerView!!.setDefaultDecoration(GridDecoration(4, edge, spacing))
        recyclerView!!.setLayoutManager(WdGridLayoutManager(context, 4))
        recyclerView!!.setLoadMoreText("加载更多...")
        // Only a pull from the end triggers a refresh, and that pull drives paging through
        // onPullUpToRefresh.
        recyclerView!!.setMode(WdPullToRefreshBase.Mode.PULL_FROM_END)

        // Each click notifies the outside listener first and then records a tracking event.
        adapter!!.setListener { sticker, position ->
            itemClickListener?.onItemClick(sticker, position)
            onPasterClicked(sticker)
        }
        recyclerView!!.setOnRefreshListener(refreshListener)

        // Placed over the grid in its loading state; only a successful response with non-null data
        // removes it.
        addLoadingErrorView(view as ViewGroup)

        loadFirstPage()

    }

    private val refreshListener = object : OnRefreshListener {
        override fun onPullDownToRefresh() {
        }

        override fun onPullUpToRefresh() {
            Log.i("BizPasterFragment", " onLoadMoreRequested")
            // Example: after page 2 loads with hasMore true, page becomes 3, any queued earlier
            // request is cancelled, and page 3 is requested 200 ms later.
            if (materialList != null && materialList!!.hasMore) {
                page += 1
                page
                view?.removeCallbacks(loadRunnable)
                postDelayedLoad()
            } else {
                // Reached when there are no further pages or a request is still in flight; it
                // stops the spinner and pauses auto-loading.
                recyclerView!!.onRefreshComplete()
                recyclerView!!.pauseAutoLoading()
            }
        }
    }

    /**
     * The runnable reads page when it runs, not when it is posted, so it requests whatever page
     * holds after the 200 ms delay.
     */
    private fun postDelayedLoad() {
        loadRunnable = Runnable {
            loadPasterMaterials(bizTypeId, page)
        }
        view?.postDelayed(loadRunnable, 200)
    }

    fun loadFirstPage() {
        loadPasterMaterials(bizTypeId, 1)
    }

    fun loadPasterMaterials(typeId: String?, targetPage: Int) {
        Log.e("BizPasterFragment", " before current mPaster: $adapter $this")
        // A null typeId returns with no request and no callback, so the loading view keeps
        // showing.
        if (typeId == null) {
            return
        }
        bizTypeId = typeId
        page = targetPage
        // Saved so that a failed later page can restore it; clearing materialList meanwhile stops
        // pull-ups from paging further during the request.
        val previousList = materialList
        materialList = null
        MaterialBoxManager.getInstance().getMaterialByBusiness(SceneType.PASTER, "3",
                typeId, page, object : MaterialResourceCallback<Any> {
            override fun onSuccess(data: Any?) {
                val result = data as PasterMaterialList?
                UtTracker.trackDownloadList(true, sceneType, "3", typeId, null)
                if (result != null && result.data != null) {
                    if (result.data.size > 0) {
                        // Page 1 replaces the adapter's data, with the add entry put at index 0
                        // when showAddButton is set; later pages are appended.
                        if (targetPage > 1) {
                            adapter!!.addData(result.data)
                        } else {
                            Log.e("BizPasterFragment", " current mPaster: $adapter ${this@BizPasterFragment}")
                            if (showAddButton) {
                                result.data.add(0, PasterMaterialList.getAddUserPasterMaterial())
                            }
                            adapter!!.setNewData(result.data)
                        }
                        adapter!!.setBusinessType(typeId)
                        recyclerView!!.onRefreshComplete()
                        if (!result.hasMore) {
                            recyclerView!!.pauseAutoLoading()
                        } else {
                            recyclerView!!.reopenPullUp()
                        }
                        materialList = result
                        if (DebugUtils.isDebug()) {
                            Log.i("BizPasterFragment", " on success item count: ${adapter!!.itemCount} result data size: ${result.data.size}")
                        }
                    } else {
                        // An empty page leaves materialList null, so the next pull-up only ends
                        // the refresh.
                        recyclerView!!.onRefreshComplete()
                        recyclerView!!.pauseAutoLoading()
                        Toast.makeText(context, "暂无数据", Toast.LENGTH_LONG).show()
                    }
                    // Reached only when data is non-null; a null result or null data leaves the
                    // loading view on screen and materialList null.
                    removeLoadingErrorView()
                }
            }

            override fun onFail(errorWhat: Int, errorInfo: String) {
                // Retry always reloads page 1, whatever page failed. For a later page, the previous
                // list and page are restored, so the next pull-up asks for the same page again.
                setLoadingRetryListener()
                recyclerView?.onRefreshComplete()
                if (targetPage > 1) {
                    materialList = previousList
                    page = targetPage - 1
                }
                val args = HashMap<String, Any>()
                args["errCode"] = errorWhat
                args["errMsg"] = errorInfo
                UtTracker.trackDownloadList(false, sceneType, "3", typeId, args)
            }

        })
    }

    /**
     * The null check adds the view only once, so a second call does not stack another one.
     */
    private fun addLoadingErrorView(container: ViewGroup?) {
        container?.let {
            if (loadingErrorView == null) {
                loadingErrorView = LayoutInflater.from(container.context)
                    .inflate(R.layout.loading_error_tip, null) as LoadingErrorView
                container.addView(
                    loadingErrorView,
                    ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                )
                loadingErrorView?.showLoading()
            }
        }
    }

    /**
     * The field is nulled after removal, so later retry calls do nothing and an error after the
     * first success shows no retry view.
     */
    private fun removeLoadingErrorView() {
        if (loadingErrorView != null) {
            if (loadingErrorView!!.parent is ViewGroup) {
                (loadingErrorView!!.parent as ViewGroup).removeView(loadingErrorView)
                loadingErrorView = null
            }
        }
    }

    /**
     * Switches the loading view to an error state; a click on it shows loading again and reloads
     * page 1.
     */
    private fun setLoadingRetryListener() {
        if (loadingErrorView != null) {
            loadingErrorView!!.showError { _: View? ->
                loadingErrorView!!.showLoading()
                loadFirstPage()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        adapter?.release()
    }

    /**
     * Builds the click tracking payload; id and name are set inside a try block that ignores
     * failures, which leaves those keys absent.
     */
    private fun onPasterClicked(paster: PasterMaterial) {
        val pageName = UtTracker.getPageName(sceneType)
        val params: MutableMap<String, Any?> = HashMap()
        params["sceneType"] = sceneType
        params["materialType"] = "3"
        try {
            params["id"] = paster.effectId
            params["name"] = paster.title
        } catch (e: Exception) {
        }
        if (DebugUtils.isDebug()) {
            Log.i("BizPasterFragment", "trackClickEvent: $params")
        }
        UtTracker.trackEvent(pageName, "clickEffectItem", params)
    }
}
