/*
 * Shows one business category's music materials as a paged grid with pull-up loading, and forwards
 * item and cut taps to a listener and to analytics. onViewCreated builds the list, lays a
 * loading/error view over it and requests page 1. Each pull-up advances the page and posts a
 * delayed loadPage. Its callback appends or replaces the adapter data, highlights the music in
 * use, and then either reopens pull-up or adds a no-more footer. Set bizTypeId, sceneType,
 * listener and selectedMaterial before the view is created, because the adapter reads sceneType
 * once and loadPage does nothing without a bizTypeId.
 */
package com.jalnelix.android.lib.media.ugckit.view.music

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.jalnelix.android.lib.media.base.util.DebugUtils
import com.jalnelix.android.lib.media.base.util.ScreenUtils
import com.jalnelix.android.lib.media.materialbox.MaterialBoxManager
import com.jalnelix.android.lib.media.materialbox.MaterialResourceCallback
import com.jalnelix.android.lib.media.materialbox.model.MusicMaterial
import com.jalnelix.android.lib.media.materialbox.model.MusicMaterialList
import com.jalnelix.android.lib.media.materialbox.model.SceneType
import com.jalnelix.android.lib.media.ugckit.MediaStoryBoard
import com.jalnelix.android.lib.media.ugckit.R
import com.jalnelix.android.lib.media.ugckit.video.player.MusicPlayer2
import com.jalnelix.android.lib.media.ugckit.view.LoadingErrorView
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView
import melrelor.util4.UtTracker
import java.util.HashMap

class BizMusicFragment : Fragment() {
    var recyclerView: WdRecyclerView? = null
    var adapter: MusicAdapter? = null
    var listener: MusicPanel.ItemClickListener? = null
    var bizTypeId: String? = null
    var page = 0
    var materialList: MusicMaterialList? = null
    var sceneType: String? = null
    var selectedMaterial: MusicMaterial? = null

    private var loadingErrorView: LoadingErrorView? = null
    private var retryTask: Runnable? = null

    /**
     * Only pull-up does work. It advances only while materialList holds the last completed page
     * and that page reported hasMore; during a request materialList is null, so the list pauses
     * instead. Example: page 2 arrived with hasMore true, so page becomes 3 and a load of page 3
     * is posted.
     */
    private val refreshListener: OnRefreshListener = object : OnRefreshListener {
        override fun onPullDownToRefresh() {}
        override fun onPullUpToRefresh() {
            if (materialList == null || !materialList!!.hasMore) {
                recyclerView!!.onRefreshComplete()
                recyclerView!!.pauseAutoLoading()
            } else {
                page++
                view?.removeCallbacks(retryTask)
                scheduleRetryTask()
            }
        }
    }

    /**
     * Inflates without a parent, so the layout root's own layout params are not applied;
     * onViewCreated later casts this root to ViewGroup to add the overlay.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.biz_paster_page, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView = view.findViewById<WdRecyclerView>(R.id.ugc_paster_panel_grid_view)
        adapter = MusicAdapter(R.layout.wdv_layout_music_item_view)
        adapter!!.setSceneType(sceneType)
        recyclerView!!.setAdapter(adapter)
        val spacing: Int = ScreenUtils.dp2px(context, 0f)
        val leftMargin: Int = ScreenUtils.dp2px(context, 12f)
        val decoration = GridDecoration(4, spacing, leftMargin)
        recyclerView!!.setDefaultDecoration(decoration)
        recyclerView!!.setLoadMoreText("加载更多...")
        recyclerView!!.setMode(WdPullToRefreshBase.Mode.PULL_FROM_END)

        // The listener is called first and tracking follows, so tracking happens even when no
        // listener is set.
        adapter!!.setOnMusicItemListener(object : MusicAdapter.OnMusicItemListener {
            override fun onItemClick(musicInfo: MusicMaterial, position: Int) {
                if (listener != null) {
                    listener?.onMaterialClick(musicInfo, position)
                }
                trackClickEventOf(musicInfo)
            }

            override fun onCutClick(musicInfo: MusicMaterial, position: Int) {
                if (listener != null) {
                    listener?.onMaterialEdit(musicInfo, position)
                }
                trackCutEventOf(musicInfo)
            }
        })

        recyclerView!!.setOnRefreshListener(refreshListener)
        // The overlay covers the whole root and shows loading until a response with non-null data
        // removes it.
        addLoadingErrorView(view as ViewGroup?)
        loadFirstPage()
    }

    /**
     * Posts the load 200 ms later on the fragment's view; with no view, nothing is posted. The
     * runnable reads page and bizTypeId when it runs, not when it is posted.
     */
    private fun scheduleRetryTask() {
        retryTask = Runnable { loadPage(bizTypeId, page) }
        view?.postDelayed(retryTask, 200L)
    }

    fun loadFirstPage() {
        loadPage(bizTypeId, 1)
    }

    /**
     * A null bizTypeId sends no request, so the overlay keeps showing loading. Otherwise the id
     * and page are stored so that later pull-ups continue from here.
     */
    fun loadPage(bizTypeId: String?, page: Int) {
        if (bizTypeId == null) {
            return
        }
        this.bizTypeId = bizTypeId
        this.page = page
        // Cleared until a non-empty page arrives. A pull-up during the request, or after an empty
        // page or a failed first page, pauses loading instead of advancing.
        val previousList = materialList
        materialList = null
        // The callbacks use the page parameter rather than the field, so each result is handled as
        // the page that was requested.
        MaterialBoxManager.getInstance().getMaterialByBusiness(sceneType, "7", bizTypeId, page, object : MaterialResourceCallback<Any> {
            override fun onSuccess(o: Any?) {
                onResult(o as MusicMaterialList?)
            }

            // For a page after the first, the counter and materialList are restored, so the next
            // pull-up asks for the same page again. Example: page 3 fails, page returns to 2 and
            // the earlier hasMore still holds. When page 1 fails, materialList stays null and
            // pull-ups pause until the retry tap.
            override fun onFail(errorWhat: Int, errorInfo: String) {
                // tip download failed, click to retry.
                bindRetryClickListener()
                if (page > 1) {
                    this@BizMusicFragment.page = page - 1
                    materialList = previousList
                    recyclerView?.onRefreshComplete()
                }
                val downloadMap = hashMapOf<String, Any?>("errCode" to errorWhat, "errMsg" to errorInfo)
                UtTracker.trackDownloadList(false, sceneType, "7", bizTypeId, downloadMap)
            }

            // Success is tracked before the null checks. A null list, or a list with null data,
            // leaves both the overlay and materialList as they were.
            private fun onResult(list: MusicMaterialList?) {
                UtTracker.trackDownloadList(true, sceneType, "7", bizTypeId, null)
                if (list == null) return

                if (list.data != null) {
                    if (list.data.size > 0) {
                        // Later pages append. Page 1 replaces all adapter data, so a retry from
                        // the overlay starts the grid over.
                        if (page > 1) {
                            adapter!!.addData(list.data);
                        } else {
                            // move selected material to the first place
                            if (selectedMaterial != null) {
                                // Removal depends on MusicMaterial equality. The selected material
                                // is inserted at the front even when this page did not contain it.
                                list.data.remove(selectedMaterial)
                                list.data.add(0, selectedMaterial)
                            }
                            adapter!!.setNewData(list.data)
                        }

                        // For PTV scenes the current material comes from MusicPlayer2. For other
                        // scenes it is a new MusicMaterial that carries only the storyboard
                        // music's effectId. If there is none, the highlight is left unchanged
                        // here, unlike onResume.
                        val currentMaterial = when (sceneType) {
                            SceneType.PTV -> {
                                MusicPlayer2.getInstance().getCurrentMaterial()
                            }
                            else -> {
                                MediaStoryBoard.getInstance().musicModel?.run {
                                    MusicMaterial().apply {
                                        effectId = this@run.effectId
                                    }
                                }
                            }
                        }
                        if (currentMaterial != null) {
                            adapter?.selectMaterial(currentMaterial)
                        }
                        adapter!!.setBusinessType(bizTypeId)
                        recyclerView!!.onRefreshComplete()

                        // When there are no more pages and the fragment still has a context, auto
                        // loading pauses and one centred footer replaces any earlier footers.
                        // Otherwise pull-up is reopened.
                        if (!list.hasMore && context != null) {
                            recyclerView!!.pauseAutoLoading()
                            adapter?.removeAllFooterView()
                            adapter?.apply {
                                val container = RelativeLayout(this@BizMusicFragment.context)
                                val noMoreMsg = TextView(this@BizMusicFragment.context).also { msg ->
                                    msg.text = "被你看了个底朝天～"
                                    msg.setTextColor(Color.parseColor("#99C0C0C0"))
                                    msg.layoutParams = RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                            LinearLayout.LayoutParams.WRAP_CONTENT).also {
                                        it.addRule(RelativeLayout.CENTER_IN_PARENT)
                                    }
                                    msg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
                                    container.addView(msg)

                                    addFooterView(container)
                                }
                            }
                        } else {
                            recyclerView!!.reopenPullUp()
                        }
                        // Assigned only after the adapter is updated, which lets the next pull-up
                        // go ahead.
                        materialList = list
                        if (DebugUtils.isDebug()) {
                            Log.i("BizMusicFragment", " on success item count: " + adapter!!.itemCount + " result data size: " + list.data.size);
                        }
                    } else {
                        // An empty page leaves materialList null, so later pull-ups pause. The
                        // overlay is still removed below, because the data was non-null.
                        recyclerView!!.onRefreshComplete()
                        recyclerView!!.pauseAutoLoading()
                        Toast.makeText(context, "暂无数据", Toast.LENGTH_LONG).show()
                    }

                    //remove loading error view
                    removeLoadingErrorViewInstance()
                }
            }
        })
    }

    /**
     * Creates the overlay at most once. With a null parent no overlay exists, and both the retry
     * binding and the removal then do nothing.
     */
    private fun addLoadingErrorView(parent: ViewGroup?) {
        if (parent != null && loadingErrorView == null) {
            loadingErrorView = LayoutInflater.from(parent.context).inflate(R.layout.loading_error_tip, null) as LoadingErrorView
            val params = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            parent.addView(loadingErrorView, params)
            loadingErrorView?.showLoading()
        }
    }

    /**
     * Clearing the field means later failures show no retry UI, since bindRetryClickListener needs
     * the overlay.
     */
    private fun removeLoadingErrorViewInstance() {
        if (loadingErrorView != null && loadingErrorView?.getParent() is ViewGroup) {
            val parent: ViewGroup = loadingErrorView?.getParent() as ViewGroup
            parent.removeView(loadingErrorView)
            loadingErrorView = null
        }
    }

    /**
     * A retry tap switches back to loading and always reloads page 1, whatever page failed.
     */
    private fun bindRetryClickListener() {
        if (loadingErrorView != null) {
            loadingErrorView!!.showError(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    loadingErrorView!!.showLoading()
                    loadFirstPage()
                }
            })
        }
    }

    /**
     * Sends sceneType, the material type and the material's id and title. If reading those fields
     * throws, the exception is swallowed, so id or name may be missing but the event is still
     * sent.
     */
    private fun trackClickEventOf(material: MusicMaterial) {
        val pageName: String = UtTracker.getPageName(sceneType)
        val map: MutableMap<String, Any?> = HashMap()
        map["sceneType"] = sceneType
        map["materialType"] = "7"
        try {
            map["id"] = material.effectId
            map["name"] = material.title
        } catch (e: Exception) {
        }
        if (DebugUtils.isDebug()) {
            Log.i("BizMusicFragment", "trackClickEvent: " + map.toString());
        }
        UtTracker.trackEvent(pageName, "clickEffectItem", map)
    }

    /**
     * Builds the same map as the click event under the name cutEffectItem, without the debug log.
     */
    private fun trackCutEventOf(material: MusicMaterial) {
        val pageName: String = UtTracker.getPageName(sceneType)
        val map: MutableMap<String, Any?> = HashMap()
        map["sceneType"] = sceneType
        map["materialType"] = "7"
        try {
            map["id"] = material.effectId
            map["name"] = material.title
        } catch (e: Exception) {
        }
        UtTracker.trackEvent(pageName, "cutEffectItem", map)
    }

    /**
     * Unlike onResult, a missing current music clears the selection. Before the view exists the
     * adapter is null and both calls are skipped.
     */
    override fun onResume() {
        super.onResume()
        // sync the item selection with the music currently in use
        val currentMaterial = when (sceneType) {
            SceneType.PTV -> {
                MusicPlayer2.getInstance().getCurrentMaterial()
            }
            else -> {
                MediaStoryBoard.getInstance().musicModel?.run {
                    MusicMaterial().apply {
                        effectId = this@run.effectId
                    }
                }
            }
        }
        if (currentMaterial != null) {
            adapter?.selectMaterial(currentMaterial)
        } else {
            adapter?.clearSelection()
        }
    }
}
