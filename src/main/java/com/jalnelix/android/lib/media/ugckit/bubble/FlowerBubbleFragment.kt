/*
 * Shows bubble materials in a grid, loads them through MaterialBoxManager behind a loading overlay
 * and keeps the selection in a BubbleEditViewModel shared at activity scope. onCreateView builds
 * the grid, wires clicks, starts the load and then the observers. A click records the choice
 * locally, tracks it and pushes it to the ViewModel only for a new position; the ViewModel's
 * selected material then drives the adapter's highlight. Success removes the overlay, fills the
 * adapter and stores the list in the ViewModel, while failure leaves the overlay showing a retry
 * that loads again.
 */
package com.jalnelix.android.lib.media.ugckit.bubble

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import com.jalnelix.android.lib.media.base.util.ScreenUtils
import com.jalnelix.android.lib.media.materialbox.MaterialBoxManager
import com.jalnelix.android.lib.media.materialbox.MaterialResourceCallback
import com.jalnelix.android.lib.media.materialbox.model.BubbleMaterial
import com.jalnelix.android.lib.media.materialbox.model.BubbleMaterialList
import com.jalnelix.android.lib.media.materialbox.model.SceneType
import com.jalnelix.android.lib.media.ugckit.R
import com.jalnelix.android.lib.media.ugckit.bubble.adapter.TextBubbleAdapter
import com.jalnelix.android.lib.media.ugckit.bubble.viewmodels.BubbleEditViewModel
import com.jalnelix.android.lib.media.ugckit.bubble.viewmodels.SelectedBubbleMaterial
import com.jalnelix.android.lib.media.ugckit.view.LoadingErrorView
import com.jalnelix.android.lib.media.ugckit.view.music.GridDecoration

import melrelor.util4.UtTracker

class FlowerBubbleFragment : Fragment() {

    private var selectedMaterial: BubbleMaterial? = null
    private var selectedIndex = 0
    private var rootLayout: FrameLayout? = null
    /**
     * Internal so ClickFirstItemRunnable can reach the grid.
     */
    internal var bubbleGrid: RecyclerView? = null
    private val adapter = TextBubbleAdapter()
    /**
     * Null whenever no overlay is attached; showLoadingView creates it again.
     */
    private var loadingView: LoadingErrorView? = null

    private var sceneType: String? = null
    private var eventSource: String? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without attaching; the framework adds the returned root.
        rootLayout = LayoutInflater.from(activity).inflate(R.layout.text_bubble_layout, container, false) as FrameLayout?
        bubbleGrid = rootLayout?.findViewById<RecyclerView>(R.id.bubble_grid_view)
        val space = ScreenUtils.dp2px(context, 5f)
        val marginHorizontal = ScreenUtils.dp2px(context, 12f)
        bubbleGrid?.addItemDecoration(GridDecoration(4, space, marginHorizontal))
        // First touch of the lazy activity-scoped ViewModel, which needs the fragment attached.
        adapter.setFontManager(viewModel.materialSource)
        bubbleGrid?.setAdapter(adapter)
        adapter.setItemClickListener { material: BubbleMaterial, position: Int ->
            selectedMaterial = material
            selectedIndex = position
            reportClick(material)
            // Repeated taps on the selected position are tracked but not sent to the ViewModel.
            if (position != viewModel.selectedPosition) {
                viewModel.selectMaterial(SelectedBubbleMaterial().apply {
                    bubbleMaterial = material
                    this.position = position
                })
            }
        }
        // Copied once here, so setSceneType only reaches the adapter when called before the view
        // is created.
        adapter.sceneType = sceneType
        // rootLayout must already be set, since showLoadingView adds the overlay to it.
        loadMaterials()
        observeViewModel()
        return rootLayout
    }

    private fun reportClick(material: BubbleMaterial) {
        // An empty or null scene is replaced by DEFAULT and kept, so later clicks and download
        // tracking also use it.
        if (sceneType.isNullOrEmpty()) {
            sceneType = SceneType.DEFAULT
        }
        val pageName = UtTracker.getPageName(sceneType)
        UtTracker.trackEvent(pageName, "clickEffectItem", mapOf(
                "sceneType" to sceneType,
                "materialType" to "5",
                "id" to material.effectId,
                "name" to material.title,
                "materialPath" to material.path
        ))
    }

    /**
     * Shared with other fragments of the same activity and created on first access.
     */
    private val viewModel by activityViewModels<BubbleEditViewModel>()

    private fun observeViewModel() {
        viewModel.positionLiveData.observe(viewLifecycleOwner, BubbleLiveDataObserver(this))
        // Observed with the view lifecycle as owner, like positionLiveData.
        viewModel.selectedMaterialLiveData.observe(viewLifecycleOwner, Observer<SelectedBubbleMaterial?> { bubbleMaterial ->
            if (bubbleMaterial != null) {
                // Null selections are ignored; any value posted to selectedMaterialLiveData, not
                // only clicks here, moves the highlight.
                adapter.setSelectedPosition(bubbleMaterial.position)
            }
        })
    }

    private fun loadMaterials() {
        // The !! relies on onCreateView having set rootLayout; the retry path calls this too.
        showLoadingView(rootLayout!!)
        // Always requests the DEFAULT scene, whatever sceneType holds.
        MaterialBoxManager.getInstance().getMaterialByBusiness(SceneType.DEFAULT, "5", "1", BubbleListCallback())
    }

    inner class BubbleListCallback : MaterialResourceCallback<BubbleMaterialList> {
        override fun onSuccess(materialResource: BubbleMaterialList?) {
            onMaterialsLoaded(materialResource)
        }

        override fun onFail(errorWhat: Int, errorMsg: String?) {
            showError(errorWhat, errorMsg)
        }
    }

    private fun showLoadingView(group: ViewGroup) {
        // Created only once; an existing overlay is switched back to the loading state.
        if (loadingView == null) {
            // Inflated with no parent, so layout params are given to addView instead.
            loadingView = LayoutInflater.from(context).inflate(R.layout.loading_error_tip, null) as LoadingErrorView
            loadingView?.let {
                group.addView(it, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            }
        }
        loadingView?.showLoading()
    }
    private fun hideLoadingView() {
        val parent = loadingView?.parent
        // Only an overlay still attached to a ViewGroup is removed and set to null; otherwise it
        // is kept.
        if (parent is ViewGroup) {
            parent.removeView(loadingView)
            loadingView = null
        }
    }

    private fun setRetryListener() {
        // Retry reloads, which reuses this overlay and flips it back to loading.
        loadingView?.let { it.showError(View.OnClickListener { loadMaterials() }) }
    }

    private fun showError(errCode: Int?, errorMsg: String?) {
        // The overlay stays on screen in its error state.
        setRetryListener()
        UtTracker.trackDownloadList(false, sceneType, "5", eventSource, mapOf(
                "errCode" to errCode,
                "errorMsg" to errorMsg
        ))
    }

    private fun onMaterialsLoaded(materialResource: BubbleMaterialList?) {
        hideLoadingView()
        adapter.submitList(materialResource?.data)

        val materialSource = viewModel.materialSource
        val localFiles = materialSource?.listFontFiles()
        materialResource?.data?.forEach {
            val font = it?.font
            if (font != null && localFiles != null && !localFiles.contains(font.fontName)) {
                viewModel.materialSource?.deleteFontFile(font.fontName)
            }
        }
        // Stored even when the result is null, after the adapter already has the data.
        viewModel.bubbleMaterialList = materialResource
        UtTracker.trackDownloadList(true, sceneType, "5", eventSource, null)
    }

    fun setSceneType(sceneType: String?) {
        this.sceneType = sceneType
    }
}
