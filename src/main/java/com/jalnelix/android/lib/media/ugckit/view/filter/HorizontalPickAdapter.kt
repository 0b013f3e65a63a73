/*
 * A RecyclerView adapter that shows a horizontal row of Material items. It keeps the picked row in
 * filterPosition or beautyPosition, and selectionMode decides which of the two is used. Binding a
 * row marks it selected or not, reports a show event, and calls SelectListener for a selected item
 * that needs no download. A tap on an item that still needs its resource starts a download through
 * MaterialBoxManager first. onItemSelected then stores the position, may scroll the list, calls
 * ItemClickListener and rebinds every row. Callers should set materials with updateMaterials and
 * set sceneType before binding, because every stats report reads sceneType.
 */
package com.jalnelix.android.lib.media.ugckit.view.filter

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.jalnelix.android.lib.media.base.util.ScreenUtils
import com.jalnelix.android.lib.media.materialbox.MaterialBoxManager
import com.jalnelix.android.lib.media.materialbox.MaterialResourceCallback
import com.jalnelix.android.lib.media.materialbox.model.Material
import com.jalnelix.android.lib.media.ugckit.R
import com.jalnelix.android.lib.media.ugckit.view.DownloadStateView
import com.qualator.wdimage.imagelib.view.WdImageView
import framework.track.StatsReporter
import java.io.File

/**
 * The constructor value is stored in scene, and only the value 7 changes anything here.
 */
class HorizontalPickAdapter(@BeautySettingPanel.TYPE sence :Int = 4 ) : androidx.recyclerview.widget.RecyclerView.Adapter<HorizontalPickAdapter.ViewHolder>() {
    /**
     * Decides which position field binding and taps read and write. Any value other than 0 or 1
     * leaves both fields untouched and sends an empty event name in reportShow.
     */
    var selectionMode: Int = 0
    var itemClickListener: ItemClickListener? = null
    var selectListener: SelectListener? = null
    var filterPosition: Int = 0
    var beautyPosition: Int = 0

    var scene: Int = sence

    var materials: MutableList<Material> = mutableListOf()
    var selectedIndex = -1
    /**
     * Holds materials whose download is still running. Both download callbacks remove the entry
     * again.
     */
    private val downloadingMaterials = mutableSetOf<Material>()

    /**
     * Keeps the caller's list reference as it is and redraws all rows.
     */
    fun updateMaterials(effectInfoList: MutableList<Material>) {
        this.materials = effectInfoList
        notifyDataSetChanged()
    }

    /**
     * Passed to StatsReporter.pageName and sent as the sceneType param in every report.
     */
    var sceneType = ""
    fun applySceneType(sceneType: String) {
        this.sceneType = sceneType
    }

    /**
     * type 0 sets filterPosition and type 1 sets beautyPosition. Which field shows as selected
     * still depends on selectionMode.
     */
    @JvmOverloads
    fun selectPosition(position: Int, type: Int) {
        when (type) {
            0 -> filterPosition = position
            1 -> beautyPosition = position
        }
        notifyDataSetChanged()
    }

    @JvmOverloads
    fun selectPositionAndIndex(position: Int, type: Int, index: Int) {
        when (type) {
            0 -> filterPosition = position
            1 -> beautyPosition = position
        }
        selectedIndex = index
        notifyDataSetChanged()
    }

    fun changeSelectionMode(mode: Int) {
        this.selectionMode = mode
    }

    fun registerItemClickListener(listener: ItemClickListener) {
        this.itemClickListener = listener
    }

    fun registerSelectListener(listener: SelectListener) {
        this.selectListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.wdv_video_beauty_item_view, null)
        val holder = ViewHolder(view)
        // The background is set only when a holder is created. Holders are reused, so changing
        // scene later does not change rows that already exist.
        if(scene == 7){
            holder.coverView.background = ContextCompat.getDrawable(parent.context, R.drawable.wdv_vd_beauty_select_bg2)
        }
        return holder
    }


    override fun getItemCount(): Int {
        return materials.size
    }

    override fun onBindViewHolder(holder: ViewHolder, i: Int) {
        updateHolder(holder, materials[i], i)
    }


    private fun updateHolder(holder: ViewHolder, material: Material, position: Int) {

        // Runs on every bind, so a row that scrolls back into view is reported again.
        reportShow(selectionMode, material)
        //判断是否选中
        when (selectionMode) {
            0 -> holder.coverView.isSelected = position == filterPosition
            1 -> holder.coverView.isSelected = position == beautyPosition
            else -> {
            }
        }
        // Fires on each rebind of the selected row, including every notifyDataSetChanged, and not
        // just once.
        if (holder.coverView.isSelected && !material.needDownload()) {
            selectListener?.onSelect(material, position)
        }

        //设置title
        holder.titleView.text = material.title
        //设置icon
        if (material.needDownload()) {
            holder.downloadView.showDownloadIcon()
        } else {
            holder.downloadView.hideView()
        }
        var url = material.icon
        if (url.isNullOrEmpty().not()) {
            val placeHolderDrawable = holder.iconImage.context.resources.getDrawable(R.drawable.ugckit_circle_place_holder_bg)
            // An icon starting with "http" is loaded as a URL. Any other value is treated as a
            // local file path.
            if (material.icon.startsWith("http")) {
                holder.iconImage.load(material.icon).setPlaceHolderImg(placeHolderDrawable)
            } else {
                holder.iconImage.load(Uri.fromFile(File(material.icon))).setPlaceHolderImg(placeHolderDrawable)
            }
        }
        //设置点击事件
        holder.itemView.setOnClickListener(object : View.OnClickListener {

            override fun onClick(p0: View?) {
                // Mode 0 reports materialType "1", and every other mode reports "2".
                var materialType = when (selectionMode) {
                    0 -> "1"
                    1 -> "2"
                    else -> "2"
                }
                if (material.needDownload()) {
                    // add returns false if this material is already downloading, so repeated taps
                    // do not start a second download.
                    if (!downloadingMaterials.add(material)) return
                    holder.downloadView.showDownloading()
                    MaterialBoxManager.getInstance()
                            .downLoadMaterialResource(material, object : MaterialResourceCallback<File> {
                                override fun onSuccess(file: File?) {
                                    downloadingMaterials.remove(material)
                                    reportDownload(true, materialType, material, HashMap())
                                    // The holder may have been reused for another row before the
                                    // callback arrives. For example, if item 3 was tapped and the
                                    // holder now shows item 10, adapterPosition is 10, so the
                                    // indicator is left alone.
                                    if (holder.adapterPosition == position) {
                                        holder.downloadView.hideView()
                                    }
                                    // Selection still uses the captured position, even when the
                                    // holder now shows a different row.
                                    this@HorizontalPickAdapter.onItemSelected(holder, position, material)
                                }

                                override fun onFail(what: Int, msg: String?) {
                                    downloadingMaterials.remove(material)
                                    if (holder.adapterPosition == position) {
                                        holder.downloadView.showError()
                                    }
                                    // The error code and the optional message are added on top of
                                    // the common download params.
                                    val params = HashMap<String, String>()
                                    params["errCode"] = what.toString()
                                    msg?.let {
                                        params["errMsg"] = it
                                    }
                                    reportDownload(false, materialType, material, params)

                                }
                            })
                } else {
                    this@HorizontalPickAdapter.onItemSelected(holder, position, material)
                }
            }

        })
    }


    private fun reportShow(selectionMode: Int, material: Material) {
        val map = HashMap<String, Any>()
        val eventName: String = when (selectionMode) {
            0 -> "showFilter"
            1 -> "showBeauty"
            else -> {
                ""
            }
        }
        val biz = StatsReporter.pageName(sceneType)
        map["sceneType"] = sceneType
        // A failure while reading material fields is printed, and the event is still reported with
        // the fields gathered so far.
        try {
            map["id"] = material.effectId
            map["name"] = material.title

        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        StatsReporter.report(biz, eventName, map)

    }

    /**
     * Reports downloadItemSuccess or downloadItemFail, with extParam merged in last.
     */
    private fun  reportDownload(success:Boolean, type: String, material: Material, extParam: HashMap<String, String>){
        val biz = StatsReporter.pageName(sceneType)
        val params = HashMap<String, Any>()
        params.put("sceneType", sceneType)
        params.put("materialType", type)
        try {
            params.put("url", material.assetUrl)
            params.put("id", material.effectId)
            params.put("name", material.title)
            params.putAll(extParam)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        StatsReporter.report(biz, if(success) "downloadItemSuccess" else "downloadItemFail", params)
    }

    private fun onItemSelected(holder: ViewHolder, position: Int, material: Material) {
        val itemView = holder.itemView
        // A detached holder returns here, before the position is stored and before the listener is
        // called.
        if (itemView.parent == null) return
        val parent = itemView.parent
        if (parent is androidx.recyclerview.widget.RecyclerView) {
            // The cast requires the RecyclerView to use a LinearLayoutManager.
            val layoutManager = parent.layoutManager as androidx.recyclerview.widget.LinearLayoutManager
            val lastIndex = layoutManager.findLastVisibleItemPosition()
            // If the last visible item is 6 and item 6 is tapped, the list scrolls so that item 6
            // sits half a screen width from the start. Taps on items 0 and 1 never scroll.
            if (position == lastIndex && position > 1) {
                layoutManager.scrollToPositionWithOffset(position, ScreenUtils.getScreenWidth(parent.getContext()) / 2)
            }
        }

        when (selectionMode) {
            0 -> filterPosition = position
            1 -> beautyPosition = position
        }
        itemClickListener?.onItemClick(material, position)
        // The full rebind moves the selected state, which makes updateHolder fire selectListener
        // for the new row.
        notifyDataSetChanged()
    }

    /**
     * Looks up the four child views once for each holder.
     */
    class ViewHolder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {
        internal var titleView: TextView = itemView.findViewById(R.id.beauty_text)
        internal var iconImage: WdImageView = itemView.findViewById(R.id.beauty_image)
        internal var coverView: View = itemView.findViewById(R.id.beauty_image_cover)
        internal var downloadView: DownloadStateView = itemView.findViewById(R.id.ugc_filter_download_view)

    }

    interface ItemClickListener {
        fun onItemClick(info: Material, position: Int)
    }

    interface SelectListener {
        fun onSelect(info: Material, position: Int)
    }
}
