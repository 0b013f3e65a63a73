/*
 * Shows bubble materials in a list where one row is selected, and downloads a material's
 * resources, plus its font if needed, before a click counts as a selection. onBindViewHolder wraps
 * each item in a new TextBubbleViewModel and gives the holder a callback. The holder's click
 * listener calls that callback at once, or first starts a MaterialBoxManager download whose
 * BubbleResourceCallback calls it when done. The callback moves selectedPosition, redraws the old
 * and new rows and forwards the material to the listener from setItemClickListener. Shown bubbles
 * and download outcomes are reported through UtTracker.
 */
package com.jalnelix.android.lib.media.ugckit.bubble.adapter

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.jalnelix.android.lib.media.materialbox.FontManager
import com.jalnelix.android.lib.media.materialbox.MaterialBoxManager
import com.jalnelix.android.lib.media.materialbox.MaterialResourceCallback
import com.jalnelix.android.lib.media.materialbox.model.BubbleMaterial
import com.jalnelix.android.lib.media.ugckit.R
import com.jalnelix.android.lib.media.ugckit.bubble.viewmodels.TextBubbleViewModel
import com.jalnelix.android.lib.media.ugckit.view.DownloadStateView
import com.qualator.wdimage.imagelib.view.WdImageView
import java.io.File
import melrelor.util4.UtTracker

/**
 * Rows are matched by effectId, and a row is rebound only when its material is not equal to the
 * old one.
 */
class TextBubbleAdapter : ListAdapter<BubbleMaterial, TextBubbleAdapter.BubbleViewHolder>(BubbleMaterialDiffCallback()) {
    private val logTag = "TextBubbleAdapter"
    /**
     * Index in currentList of the selected row, or -1 when none; each bind compares its position
     * against it to set the selected flag.
     */
    private var selectedPosition = -1
    /**
     * Every bind creates a new view model, so the highlight a row shows comes from
     * selectedPosition, not from this object.
     */
    private var selectedViewModel: TextBubbleViewModel? = null
    private var itemClickListener: ((BubbleMaterial, position: Int) -> Unit)? = null
    /**
     * When non-null, each bind sends a showBubble event; it is also included in every download
     * event.
     */
    var sceneType: String? = null
    /**
     * When null, a downloaded material that has a font skips the font check and ends with
     * onClick(true).
     */
    private var fontManager: FontManager? = null

    fun setFontManager(manager: FontManager?) {
        fontManager = manager
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BubbleViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.layout_text_bubble_item, parent, false) as RelativeLayout
        return BubbleViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: BubbleViewHolder, position: Int) {
        // A new view model on every bind, so its selected flag is set here only from
        // selectedPosition.
        val viewModel = TextBubbleViewModel(getItem(position))
        Log.i("onBindViewHolder", " current $viewModel")
        viewModel.selected = position == selectedPosition
        // The position is looked up in the current list when the click is handled; the old row is
        // redrawn as unselected before the new one is recorded and redrawn.
        holder.bind(viewModel) {
            // Example: a material bound at index 2 whose list has since become [that material, x]
            // is found at 0; a material no longer in the list gives -1, and the click is dropped.
            val clickedPosition = currentList.indexOfFirst { m -> m.effectId == it.bubbleMaterial?.effectId }
            if (clickedPosition < 0) {
                return@bind
            }
            selectedViewModel?.selected = false
            if (selectedPosition >= 0) {
                notifyItemChanged(selectedPosition)
            }
            selectedPosition = clickedPosition
            selectedViewModel = it
            notifyItemChanged(selectedPosition)
            // getItem reads the same current list, so the listener gets the material at the index
            // just looked up.
            itemClickListener?.invoke(getItem(clickedPosition), clickedPosition)
        }
    }

    /**
     * Stores the latest material, view model and callback in fields, so the one click listener set
     * in init acts on whatever this holder was last bound to.
     */
    inner class BubbleViewHolder(private val itemLayout: RelativeLayout) : RecyclerView.ViewHolder(itemLayout) {
        private var viewModel: TextBubbleViewModel? = null
        private var clickCallback: ((TextBubbleViewModel) -> Unit)? = null
        private var material: BubbleMaterial? = null

        init {
            val downloadView: DownloadStateView = itemLayout.findViewById(R.id.bubble_item_download_view)
            itemLayout.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Taps while a download is in progress are ignored, so repeated taps start no
                    // second download from this row view.
                    if (downloadView.isDownloading()) {
                        return
                    }
                    val bubbleMaterial = material!!
                    if (bubbleMaterial.needDownload()) {
                        downloadView.showDownloading()
                        // Stored as the view's tag so BubbleResourceCallback can read the material
                        // back when the download ends.
                        itemLayout.tag = bubbleMaterial
                        // The callback is captured here as well, so a rebind during the download
                        // does not change which callback is called.
                        val clickedViewModel = viewModel
                        val clickedCallback = clickCallback
                        MaterialBoxManager.getInstance().downLoadMaterialResource(bubbleMaterial, BubbleResourceCallback(itemLayout) { success ->
                            if (!success) {
                                // On failure only the indicator is hidden, and the row is not
                                // selected.
                                downloadView.hideView()
                                return@BubbleResourceCallback
                            }
                            // The view model is the one this holder was bound to when the
                            // download was started.
                            val vm = clickedViewModel
                            vm?.selected = true
                            if (clickedCallback != null && vm != null) {
                                clickedCallback.invoke(vm)
                            }
                        })
                    } else {
                        val vm = viewModel
                        // Nothing to download, so the row is selected straight away.
                        vm?.selected = true
                        if (clickCallback != null && vm != null) {
                            clickCallback!!.invoke(vm)
                        }
                    }
                }
            })
        }

        /**
         * Runs on every bind: it reports a show event, stores the binding for the click listener,
         * then redraws the background, download indicator and icon.
         */
        fun bind(bubbleViewModel: TextBubbleViewModel, clickCallback: (TextBubbleViewModel) -> Unit) {
            material = bubbleViewModel.bubbleMaterial
            if (null != material) {
                reportShowBubble(material)
            }
            viewModel = bubbleViewModel
            this.clickCallback = clickCallback
            Log.i("TAG", " current view model: $viewModel")
            val bubbleIcon = itemLayout.findViewById<View>(R.id.text_bubble_item)
            if (bubbleViewModel.selected) {
                bubbleIcon?.setBackgroundResource(R.drawable.wdv_video_bubble_bg_selected_text)
            } else {
                bubbleIcon?.setBackgroundResource(R.drawable.wdv_video_bubble_bg_unselected_text)
            }
            val downloadView = itemLayout.findViewById<DownloadStateView>(R.id.bubble_item_download_view)
            // The download icon is shown only for materials that still need downloading.
            if (null != material && material!!.needDownload()) {
                downloadView?.showDownloadIcon()
            } else {
                downloadView?.hideView()
            }

            val icon = itemLayout.findViewById<WdImageView>(R.id.bubble_icon)
            val context = icon.context
            val placeHolder = context.resources.getDrawable(R.drawable.ugckit_rectangle_place_holder_bg)
            // The icon loads only when the material has one, with placeHolder set on that load.
            if (null != material && material!!.icon != null) {
                icon.load(material!!.icon!!).setPlaceHolderImg(placeHolder)
            }
        }
    }

    /**
     * Does nothing when sceneType is null; when material is null, the id and name are sent as
     * null.
     */
    private fun reportShowBubble(material: BubbleMaterial?) {
        if (null != sceneType) {
            UtTracker.trackEvent(UtTracker.getPageName(sceneType!!), "showBubble",
                mapOf(
                    "sceneType" to sceneType,
                    "id" to material?.effectId,
                    "name" to material?.title
                )
            )
        }
    }

    /**
     * Handles the result of one resource download for the row in itemView. onClick gets true once
     * the material and any needed font are ready, false when the download failed, and the font
     * download's own flag when a font was fetched.
     */
    inner class BubbleResourceCallback(private val itemView: ViewGroup, private val onClick: (Boolean) -> Unit) : MaterialResourceCallback<File> {
        override fun onSuccess(data: File) {
            applyDownloadedMaterial(data)
        }

        /**
         * Four cases, in order: no font name leads to onClick(true); a present font file hides the
         * indicator, then onClick(true); a missing font with a URL is downloaded and its success
         * flag is passed on; anything else leads to onClick(true). Example: font name set, file
         * absent, URL empty, so the last case applies.
         */
        fun applyDownloadedMaterial(data: File) {
            val material = itemView.tag as? BubbleMaterial
            if (material != null) {
                reportDownloadResult(true, material, emptyMap())
            }
            if (material?.font == null || material.font?.fontName.isNullOrEmpty()) {
                onClick(true)
                return
            }
            // The font name is non-empty here because of the check above.
            if (fontManager?.hasFontFile(material.font?.fontName!!) == true) {
                val downloadView = itemView.findViewById<DownloadStateView>(R.id.bubble_item_download_view)
                downloadView?.hideView()
                onClick(true)
                return
            }
            // 如果字体不存在，需要先下载字体然后回传
            if (fontManager?.hasFontFile(material?.font?.fontName!!) == false && !material?.font?.fontUrl.isNullOrEmpty()) {
                fontManager?.downloadFont(material?.font?.fontUrl!!, material?.font?.fontName!!) { s, _ ->
                    onClick(s)
                }
                return
            }
            onClick(true)
        }

        /**
         * Reports the failure with the error code and message added to the event, then passes
         * false so the holder hides the indicator.
         */
        override fun onFail(errorWhat: Int, errorInfo: String) {
            val params = mutableMapOf<String, Any?>(
                    "errorCode" to errorWhat,
                    "errorMsg" to errorInfo
            )
            reportDownloadResult(false, itemView.tag as BubbleMaterial, params)
            onClick(false)
        }

        private fun onProgress(downloadId: Boolean, code: String) {

        }

    }

    /**
     * Always sends an event whatever sceneType is; the page name is looked up from sceneType even
     * when it is null.
     */
    private fun reportDownloadResult(result: Boolean, material: BubbleMaterial, params: Map<String, Any?>?) {
        val pageName = UtTracker.getPageName(sceneType)
        val extParams = mutableMapOf<String, Any?>(
            "materialType" to "5",
            "sceneType" to sceneType
        )
        try {
            extParams["id"] = material.effectId
            extParams["url"] = material.assetUrl
            extParams["name"] = material.title
            // Entries from params are merged last and replace any base entry with the same key.
            if (params?.isNotEmpty() == true) {
                extParams += params
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        UtTracker.trackEvent(pageName, if (result)
            "downloadItemSuccess" else "downloadItemFail", extParams)
    }

    /**
     * Sets the selection from outside; pass -1 to clear it. The caller must pass -1 or an index
     * within the current list. The old and new rows are redrawn, and unlike a click, no listener
     * is called.
     */
    fun setSelectedPosition(select: Int) {
        if (selectedPosition >= 0) {
            selectedViewModel?.selected = false
            notifyItemChanged(selectedPosition)
        }
        selectedPosition = select
        if (selectedPosition >= 0) {
            notifyItemChanged(selectedPosition)
        }
    }

    fun setItemClickListener(itemListener: (BubbleMaterial, Int) -> Unit) {
        itemClickListener = itemListener
    }

    /**
     * Keeps a row's identity by effectId and rebinds the row when the materials are not equal.
     */
    private class BubbleMaterialDiffCallback : DiffUtil.ItemCallback<BubbleMaterial>() {
        override fun areItemsTheSame(oldItem: BubbleMaterial, newItem: BubbleMaterial): Boolean {
            return isSameEffect(oldItem, newItem)
        }

        private fun isSameEffect(oldItem: BubbleMaterial, newItem: BubbleMaterial): Boolean {
            val currentResult = oldItem.effectId == newItem.effectId
            Log.i("TAG", "curruent result $currentResult")
            return currentResult
        }

        override fun areContentsTheSame(oldItem: BubbleMaterial, newItem: BubbleMaterial): Boolean {
            return isSameContent(oldItem, newItem)
        }

        private fun isSameContent(oldItem: BubbleMaterial, newItem: BubbleMaterial): Boolean {
            return oldItem == newItem
        }
    }
}
