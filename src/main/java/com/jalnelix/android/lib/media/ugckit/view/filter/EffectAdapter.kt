/*
 * Shows a list of Material items as a RecyclerView strip of effect tiles, with the selected tile
 * tracked in filterIndex when mode is 0 and in beautyIndex when mode is 1. Each bind marks the
 * tile at the active index as selected and reports a show event. It also calls the select listener
 * when that selected material needs no download. Clicking a material that needs a download starts
 * it through MaterialBoxManager, and downloadingMaterials ignores repeat clicks meanwhile. A
 * successful download runs the same click handling as a ready material, which may scroll the list,
 * moves the active index, calls the item click listener and rebinds every tile.
 */
package com.jalnelix.android.lib.media.ugckit.view.filter

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jalnelix.android.lib.media.base.util.ScreenUtils
import com.jalnelix.android.lib.media.materialbox.MaterialBoxManager
import com.jalnelix.android.lib.media.materialbox.MaterialResourceCallback
import com.jalnelix.android.lib.media.materialbox.model.Material
import com.jalnelix.android.lib.media.ugckit.R
import com.jalnelix.android.lib.media.ugckit.view.DownloadStateView
import com.qualator.wdimage.imagelib.view.WdImageView
import framework.track.StatsReporter
import java.io.File

class EffectAdapter : androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>() {

    /**
     * Chooses which index binding and clicking use: 0 means filterIndex, 1 means beautyIndex, and
     * a click in any other mode moves neither index.
     */
    var mode = 0
    private var itemClickListener: OnItemClickListener? = null
    private var selectListener: OnSelectListener? = null
    var filterIndex = 0
    var beautyIndex = 0
    var materials: List<Material> = ArrayList()
    var selectedIndex = -1
    var sceneType = ""
    /**
     * Holds materials whose download is running; both download callbacks remove the entry again.
     */
    private val downloadingMaterials = mutableSetOf<Material>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): androidx.recyclerview.widget.RecyclerView.ViewHolder {
        return createItemHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) {
        bindItemAt(holder as EffectViewHolder, position)
    }

    /**
     * Keeps the given list itself as the data and rebinds every tile, which reports show events
     * again and may call onSelect.
     */
    fun updateMaterials(effectInfoList: List<Material>) {
        materials = effectInfoList
        notifyDataSetChanged()
    }

    fun setSceneTypeValue(sceneType: String) {
        this.sceneType = sceneType
    }

    /**
     * A type of 0 sets filterIndex and 1 sets beautyIndex; any other type changes neither, but
     * every tile is still rebound.
     */
    fun selectIndex(index: Int, type: Int) {
        if (type == 0) {
            filterIndex = index
        } else if (type == 1) {
            beautyIndex = index
        }
        notifyDataSetChanged()
    }

    /**
     * Works like selectIndex and also stores last in selectedIndex before the rebind.
     */
    fun selectIndexAndLast(index: Int, type: Int, last: Int) {
        if (type == 0) {
            filterIndex = index
        } else if (type == 1) {
            beautyIndex = index
        }
        selectedIndex = last
        notifyDataSetChanged()
    }

    fun resetMode(value: Int) {
        mode = value
    }

    /**
     * This setter and setOnItemClickListener write the same field; only this one takes null, which
     * clears the listener.
     */
    fun setItemClickListener(listener: OnItemClickListener?) {
        itemClickListener = listener
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        itemClickListener = listener
    }

    fun setSelectListener(listener: OnSelectListener?) {
        selectListener = listener
    }

    fun setOnSelectListener(listener: OnSelectListener) {
        selectListener = listener
    }

    val itemClickListeners: OnItemClickListener?
        get() = itemClickListener

    val selectListener2: OnSelectListener?
        get() = selectListener

    fun createItemHolder(parent: ViewGroup, i: Int): EffectViewHolder {
        // Inflating with a null root means the layout_* attributes on the item layout's root are
        // not applied.
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.wdv_video_beauty_item_view, null)
        return EffectViewHolder(view)
    }

    override fun getItemCount(): Int {
        return materials.size
    }

    /**
     * Position must lie within materials, or the list lookup throws.
     */
    fun bindItemAt(holder: EffectViewHolder, position: Int) {
        val material = materials[position]
        bindMaterial(holder, material, position)
    }

    /**
     * 展示列表中的item
     */
    private fun bindMaterial(holder: EffectViewHolder, material: Material, position: Int) {
        // Runs on every bind, so scrolling and each full rebind report show events for the tiles
        // again.
        trackShow(mode, material)
        if (mode == 0) {
            holder.coverView.isSelected = position == filterIndex
        } else if (mode == 1) {
            holder.coverView.isSelected = position == beautyIndex
        }
        // For example, selectIndex(3, 0) in mode 0 rebinds tile 3, and onSelect fires for
        // materials[3] only if it needs no download.
        if (holder.coverView.isSelected && !material.needDownload()) {
            selectListener?.onSelect(material, position)
        }
        holder.titleText.text = material.title
        if (material.needDownload()) {
            holder.downloadView.showDownloadIcon()
        } else {
            holder.downloadView.hideView()
        }
        if (!material.icon.isNullOrEmpty()) {
            val placeHolder = holder.iconImage.context.resources.getDrawable(R.drawable.ugckit_circle_place_holder_bg)
            // Icons starting with "http" load as URLs; any other value is treated as a local file
            // path.
            if (material.icon.startsWith("http")) {
                holder.iconImage.load(material.icon).setPlaceHolderImg(placeHolder)
            } else {
                holder.iconImage.load(Uri.fromFile(File(material.icon))).setPlaceHolderImg(placeHolder)
            }
        }
        holder.itemView.setOnClickListener {
            // The report type is "1" in mode 0 and stays "2" in mode 1 and in any other mode.
            var reportType = "2"
            when (mode) {
                0 -> {
                    reportType = "1"
                }
                1 -> {
                    reportType = "2"
                }
                else -> {
                }
            }
            if (material.needDownload()) {
                // add returns false while the same material is already downloading, so a second
                // click does nothing until a callback removes it.
                if (!downloadingMaterials.add(material)) return@setOnClickListener
                holder.downloadView.showDownloading()
                // The callback keeps the holder and position from this bind. The download view is
                // changed only while the holder still shows that position.
                MaterialBoxManager.getInstance().downLoadMaterialResource(material, object : MaterialResourceCallback<File> {
                    override fun onSuccess(file: File?) {
                        downloadingMaterials.remove(material)
                        val map = HashMap<String, String>()
                        trackDownload(true, reportType, material, map)
                        if (holder.adapterPosition == position) {
                            holder.downloadView.hideView()
                        }
                        // The click is handled with the position from this bind, even if the
                        // holder now shows another item.
                        handleClick(holder, position, material)
                    }

                    // On failure the view shows the error and its download icon again, and no click is handled.
                    // The error code and any message go into the failure event.
                    override fun onFail(errorWhat: Int, errorInfo: String?) {
                        downloadingMaterials.remove(material)
                        if (holder.adapterPosition == position) {
                            holder.downloadView.showError()
                        }
                        val map = HashMap<String, String>()
                        map["errCode"] = errorWhat.toString()
                        if (errorInfo != null) {
                            map["errMsg"] = errorInfo
                        }
                        trackDownload(false, reportType, material, map)
                    }
                })
            } else {
                handleClick(holder, position, material)
            }
        }
    }

    /**
     * Modes other than 0 and 1 report with an empty event name.
     */
    private fun trackShow(type: Int, material: Material) {
        val showType = when (type) {
            0 -> "showFilter"
            1 -> "showBeauty"
            else -> ""
        }
        val statsType = StatsReporter.pageName(sceneType)
        val params = HashMap<String, Any>()
        params["sceneType"] = sceneType
        // If reading the material fields throws, the trace is printed and the event is still
        // reported with the keys set so far.
        try {
            params["id"] = material.effectId
            params["name"] = material.title
        } catch (e: Exception) {
            e.printStackTrace()
        }
        StatsReporter.report(statsType, showType, params)
    }

    private fun trackDownload(success: Boolean, type: String, material: Material, map: HashMap<String, String>) {
        val statsType = StatsReporter.pageName(sceneType)
        val params = HashMap<String, Any>()
        params["sceneType"] = sceneType
        params["materialType"] = type
        try {
            params["url"] = material.assetUrl
            params["id"] = material.effectId
            params["name"] = material.title
            // The caller's map goes in last, so on failure errCode and errMsg join the id, name
            // and url.
            params.putAll(map)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        StatsReporter.report(statsType, if (success) "downloadItemSuccess" else "downloadItemFail", params)
    }

    private fun handleClick(holder: EffectViewHolder, position: Int, material: Material) {
        // A holder detached from its list does nothing on click: no index change, no listener
        // call, no rebind.
        if (holder.itemView.parent == null) {
            return
        }
        val parent = holder.itemView.parent
        if (parent is androidx.recyclerview.widget.RecyclerView) {
            // A layout manager that is not a LinearLayoutManager makes this cast throw
            // ClassCastException, and a missing one throws NullPointerException below.
            val layoutManager = parent.layoutManager as androidx.recyclerview.widget.LinearLayoutManager?
            if (layoutManager != null) {
                // If the clicked tile is the last visible one and beyond position 1, the list
                // scrolls so that the tile starts half the screen width from the start edge. For
                // example, tile 5 on a 1080-pixel screen is placed 540 pixels in.
                if (position == layoutManager.findLastVisibleItemPosition() && position > 1) {
                    layoutManager.scrollToPositionWithOffset(position, ScreenUtils.getScreenWidth(parent.context) / 2)
                }
            } else {
                throw NullPointerException()
            }
        }
        when (mode) {
            0 -> {
                filterIndex = position
            }
            1 -> {
                beautyIndex = position
            }
            else -> {
            }
        }
        // The listener runs after the index has moved but before the tiles are rebound.
        itemClickListener?.onItemClick(material, position)
        notifyDataSetChanged()
    }

    interface OnItemClickListener {

        /**
         * Called once a click is handled, after any needed download has succeeded.
         */
        fun onItemClick(info: Material, position: Int)
    }

    interface OnSelectListener {

        /**
         * Called during binding for the selected tile when its material needs no download, so it
         * can fire again on every rebind.
         */
        fun onSelect(info: Material, position: Int)
    }

    /**
     * Looks up the tile's views once, when the holder is created, for reuse on each bind.
     */
    class EffectViewHolder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {

        var titleText: TextView = itemView.findViewById(R.id.beauty_text)
        var iconImage: WdImageView = itemView.findViewById(R.id.beauty_image)
        var coverView: View = itemView.findViewById(R.id.beauty_image_cover)
        var downloadView: DownloadStateView

        init {
            downloadView = itemView.findViewById(R.id.ugc_filter_download_view)
        }
    }
}
