/*
 * Shows filter materials from several business groups as one flat RecyclerView list, tracks the
 * selected item, downloads materials on demand and reports show and download events to the
 * tracker. updateBusinessList flattens the groups in order into materialList, and
 * findBusinessByIndex maps a flat position back to its group. Selection changes are redrawn with
 * Int payloads, 2001 for selected and 2002 for unselected, without a full rebind. A tap on a
 * material that needs its file starts downloadMaterial; the success callback selects the item only
 * if it is still the latest download started. setRecyclerView must be called for the shown-event
 * check to use the real visible rows.
 */
package com.jalnelix.android.lib.media.ugckit.view.filter

import android.graphics.drawable.Drawable
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.collection.ArraySet
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalnelix.android.lib.media.base.util.DebugLogger
import com.jalnelix.android.lib.media.materialbox.MaterialBoxManager
import com.jalnelix.android.lib.media.materialbox.MaterialResourceCallback
import com.jalnelix.android.lib.media.materialbox.model.FilterBusiness
import com.jalnelix.android.lib.media.materialbox.model.FilterMaterial
import com.jalnelix.android.lib.media.materialbox.model.Material
import com.jalnelix.android.lib.media.materialbox.model.SceneType
import com.jalnelix.android.lib.media.ugckit.R
import com.jalnelix.android.lib.media.ugckit.view.DownloadStateView
import com.jalnelix.android.lib.media.ugckit.view.PickerSmoothScroller as SmoothScroller
import com.qualator.wdimage.imagelib.view.WdImageView
import melrelor.util4.UtTracker
import java.io.File
import kotlin.math.abs

/**
 * 滤镜列表
 */
class FilterAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder?>() {
    private val logTag: String = "FilterAdapter"
    /**
     * Groups as last passed to updateBusinessList, kept so findBusinessByIndex can map flat
     * positions back to them.
     */
    var businessList: List<FilterBusiness> = listOf()
    var materialList = mutableListOf<FilterMaterial>()
    /**
     * Positions with a download in flight, which stops a second download from starting for the
     * same position.
     */
    val downloadingPositions = ArraySet<Int>()
    /**
     * Position of the most recently started download. A finishing download selects its item only
     * if it still matches, so an older download that completes later does not take the selection.
     */
    var downloadingPosition = -1
    private var recyclerView: RecyclerView? = null
    var itemClickListener: OnItemClickListener? = null
    /**
     * Index in materialList of the selected item, or -1 when none. selectMaterial,
     * updateSelectedPosition and selectItem change it.
     */
    private var selectedPosition = -1
    private var currentIndex = -1
    private var lastSelectedPosition = -1
    /**
     * Used to pick the tracker page name and sent as an event parameter. ALTERNATE_STYLE also
     * swaps the cover background in createItemHolder.
     */
    var sceneType: String = ""
    var materialType: String = ""
    fun applySceneType(sceneType: String) {
        this.sceneType = sceneType
    }

    fun applyMaterialType(materialType: String) {
        this.materialType = materialType
    }

    /**
     * Redraws only the new and the old item through payloads. The new position is notified only
     * inside 0 until itemCount; the previous one is passed on as it is.
     */
    fun updateSelectedPosition(position: Int) {
        val lastPosition = selectedPosition
        selectedPosition = position
        if (position in 0 until itemCount) {
            notifyItemChanged(position, 2001)
        }
        notifyItemChanged(lastPosition, 2002)
    }

    /**
     * Unlike updateSelectedPosition, this rebinds every row, so bindMaterialItem runs for the
     * selected row and starts its download if needed. Returns the material at position, or null
     * when position is at or past the end.
     */
    fun selectMaterial(position: Int, index: Int): FilterMaterial? {
        selectedPosition = position
        currentIndex = index
        notifyDataSetChanged()
        return if (materialList != null && materialList.size > position) {
            materialList[position]
        } else {
            null
        }
    }

    override fun getItemCount(): Int {
        return materialList?.size ?: 0
    }

    fun registerItemClickListener(listener: OnItemClickListener) {
        itemClickListener = listener
    }

    fun setRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
    }

    // materialBox 下载重试机制
    // 默认开启
    var retryEnabled: Boolean = true

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createItemHolder(parent, viewType)
    }

    /**
     * Payload binds go through here. The cast relies on every holder having come from
     * createItemHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any?>) {
        bindItemPayload(holder as FilterAdapter.FilterViewHolder2, position, payloads)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindItem(holder as FilterAdapter.FilterViewHolder2, position)
    }

    fun createItemHolder(parent: ViewGroup, viewType: Int): FilterViewHolder2 {
        // Inflated with no parent, so layout attributes on the XML root are not applied.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.wdv_filter_item_view, null)
        val holder = FilterViewHolder2(view)
        // ALTERNATE_STYLE uses a different selection background on the cover. applySceneType must
        // run before holders are created for this to take effect.
        if (sceneType == SceneType.ALTERNATE_STYLE) {
            val selectDrawable = ContextCompat.getDrawable(parent.context, R.drawable.wdv_vd_video_filter_select_bg2)
            holder.coverView.background = selectDrawable
        }
        return holder
    }

    /**
     * Rebuilds materialList in place by concatenating each group's content list in order, skipping
     * groups whose list is null. For example, groups of 3 and 2 materials give flat positions 0 to
     * 2 and 3 to 4.
     */
    fun updateBusinessList(effectInfoList: List<FilterBusiness>) {
        businessList = effectInfoList
        materialList.clear()
        for (business in effectInfoList) {
            if (business.materialContentList != null) {
                materialList.addAll(business.materialContentList)
            }
        }
        Log.i(logTag, "current material list: " + materialList.size)
        for (material in materialList) {
            Log.i("FilterAdapter", " title:" + material.title)
        }
        notifyDataSetChanged()
    }

    fun bindItem(holder: FilterViewHolder2, position: Int) {
        val view = holder.itemView
        // The row's tag carries the group that owns this flat position.
        view.tag = findBusinessByIndex(position)
        // 绑定数据
        bindMaterialItem(holder, materialList[position], position)
    }

    fun bindItemPayload(holder: FilterViewHolder2, position: Int, payloads: MutableList<Any?>) {
        // Empty payloads mean a full bind; the base method routes this to the two-argument
        // onBindViewHolder.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
        } else {
            // Only the first payload is read. A non-Int payload or any other code leaves the row
            // unchanged.
            if (payloads[0] is Int) {
                when (payloads[0] as Int) {
                    2001 -> {
                        holder.coverView.isSelected = true
                        holder.filterTypeView.visibility = View.VISIBLE
                        // The type badge shows the single-config icon when the material has no
                        // parameterPath, and the multi-config icon otherwise.
                        if (TextUtils.isEmpty(materialList[position].parameterPath)) {
                            holder.filterTypeView.setImageResource(R.drawable.ugckit_filter_config_one)
                        } else {
                            holder.filterTypeView.setImageResource(R.drawable.ugckit_filter_config_more)
                        }
                        lastSelectedPosition = position
                    }
                    2002 -> {
                        holder.coverView.isSelected = false
                        holder.filterTypeView.visibility = View.GONE
                    }
                }
            }
        }
    }

    /**
     * Walks the groups and adds up their sizes the same way updateBusinessList flattened them,
     * returning the first group whose end is past index. Example with sizes 3 and 2 and index 4:
     * the first group ends at 3, 4 is not below 3, so start becomes 3. The second group ends at 5,
     * and 4 < 5, so the second group is returned. Returns null when index is at or past the total.
     */
    fun findBusinessByIndex(index: Int): FilterBusiness? {
        var start = 0
        var end: Int
        var businessBean: FilterBusiness? = null
        for (businessDetail in businessList) {
            if (businessDetail.materialContentList == null) {
                continue
            }
            end = start + businessDetail.materialContentList.size
            if (index < end) {
                businessBean = businessDetail
                break
            }
            start = end
        }
        return businessBean
    }

    private fun bindMaterialItem(holder: FilterViewHolder2, material: FilterMaterial, position: Int) {
        // Posted so the check runs after layout, when the layout manager knows which rows are on
        // screen. Only rows inside the visible range are reported as shown.
        holder.itemView.post {
            val `val` = visibleRange
            DebugLogger.logWithTag(logTag, "position = $position")
            DebugLogger.logWithTag(logTag, "firstVisiblePosition = " + `val`[0])
            DebugLogger.logWithTag(logTag, "lastVisiblePosition = " + `val`[1])
            if (position >= `val`[0] && position <= `val`[1]) {
                reportFilterShown(material)
            }
        }
        // Selection state is set on every full bind because holders are reused across positions.
        holder.coverView.isSelected = position == selectedPosition
        if (position == selectedPosition) {
            holder.filterTypeView.visibility = View.VISIBLE
            if (TextUtils.isEmpty(material.parameterPath)) {
                holder.filterTypeView.setImageResource(R.drawable.ugckit_filter_config_one)
            } else {
                holder.filterTypeView.setImageResource(R.drawable.ugckit_filter_config_more)
            }
        } else {
            holder.filterTypeView.visibility = View.GONE
        }
        if (material.title != null) {
            holder.titleView!!.text = material.title
        }
        if (material.needDownload()) {
            holder.downloadStateView.showDownloadIcon()
        } else {
            holder.downloadStateView.hideView()
        }
        // A selected row whose material still needs its file starts downloading on bind, for
        // example after selectMaterial rebinds everything.
        if (holder.coverView.isSelected) {
            if (!material.needDownload()) {
                if (position != lastSelectedPosition) {
                    lastSelectedPosition = position
                }
            } else {
                downloadMaterial(holder, material, materialType, position)
            }
        }
        // 图片的显示
        val icon = material.icon
        if (!TextUtils.isEmpty(icon)) {
            val wdImageView = holder.iconView
            val holderDrawable: Drawable = wdImageView.context.resources.getDrawable(R.drawable.ugckit_circle_place_holder_bg)
            // Clearing first drops the image from a reused holder. Icons starting with http load
            // as URLs; any other icon loads as a local file path.
            holder.iconView.clear()
            if (material.icon.startsWith("http")) {
                holder.iconView.load(material.icon).setPlaceHolderImg(holderDrawable)
            } else {
                val fileUri = Uri.fromFile(File(material.icon))
                holder.iconView.load(fileUri).setPlaceHolderImg(holderDrawable)
            }
        }

        // 添加选中监听事件
        holder.itemView.setOnClickListener {
            // 1.如果当前资源需下载
            if (material.needDownload()) {
                // 1.1 启动下载
                downloadMaterial(holder, material, materialType, position)
            } else {
                // 1.2 如果当前资源不需要下载，直接选中即可
                selectItem(holder, position, material)
            }
        }
    }

    /**
     * Each end falls back to the whole list, 0 or itemCount-1, when the layout manager cannot
     * supply it, for example when no recycler view is set or it reports -1. With 10 items and rows
     * 2 to 5 shown, the result is [2, 5].
     */
    private val visibleRange: IntArray
        get() {
            val indexes = intArrayOf(0, itemCount - 1)
            val layoutManager = recyclerView?.layoutManager as LinearLayoutManager?
            val firstVisibleItemPosition = layoutManager?.findFirstVisibleItemPosition() ?: null
            val lastVisibleItemPosition = layoutManager?.findLastVisibleItemPosition() ?: null
            if (firstVisibleItemPosition != null && firstVisibleItemPosition >= 0) {
                indexes[0] = firstVisibleItemPosition
            }
            if (lastVisibleItemPosition != null && lastVisibleItemPosition >= 0) {
                indexes[1] = lastVisibleItemPosition
            }
            return indexes
        }

    /**
     * Marks the position as in flight and shows the progress state before asking
     * MaterialBoxManager for the file. Both callbacks remove the position again, so a later tap
     * can start a new download.
     */
    private fun downloadMaterial(holder: FilterViewHolder2, material: FilterMaterial, type: String, position: Int) {
        // 1. 是否当前已经在下载
        if (downloadingPositions.contains(position)) {
            return
        }
        // 2. 加入下载队列
        downloadingPositions.add(position)
        holder.downloadStateView.showDownloading()
        downloadingPosition = position
        MaterialBoxManager.getInstance().downLoadMaterialResource(material, object : MaterialResourceCallback<File> {
            override fun onSuccess(file: File?) {
                // 1. 下载成功埋点
                reportDownloadResult(true, type, material, hashMapOf())
                // 2. 获取holder，如果是已经回收了
                if (holder.itemView == null) {
                    return
                }
                // 3. 修改UI状态
                holder.downloadStateView!!.hideView()
                // Selects the row only if this is still the latest download started. Otherwise the
                // file is ready, but the user's newer choice stays selected.
                if (downloadingPosition == position) {
                    // 4. 执行选中操作
                    selectItem(holder, position, material)
                }
                // 5. 从下载列表移除
                downloadingPositions.remove(position)
            }

            override fun onFail(errorWhat: Int, errorInfo: String?) {
                // 1. 修改UI
                holder.downloadStateView.showError()
                // 2. 下载失败埋点
                val params: HashMap<String, String> = hashMapOf()
                params["errCode"] = errorWhat.toString()
                if (errorInfo != null) {
                    params["errMsg"] = errorInfo.toString()
                }
                params["retry"] = if (retryEnabled) "false" else "true"
                reportDownloadResult(false, type, material, params)

                // Removed before the retry so that the repeated downloadMaterial call passes its
                // in-flight check.
                downloadingPositions.remove(position)
                // 3. 执行重试逻辑
                if (retryEnabled) {
                    // Cleared before retrying, so a failed retry does not retry again, and later
                    // downloads get no retry unless the flag is set again.
                    retryEnabled = false
                    downloadMaterial(holder, material, type, position)
                }
            }
        })
    }

    private fun reportFilterShown(material: Material) {
        // Tracker errors are caught and printed, so a reporting failure does not break binding.
        try {
            val showEvent: String = UtTracker.getShowEventName(materialType)
            val pageName: String? = UtTracker.getPageName(sceneType)
            val params: MutableMap<String, Any> = hashMapOf()
            params.put("sceneType", sceneType)
            params.put("", material.effectId)
            params.put("name", material.title)
            DebugLogger.logWithTag(logTag, "showFilter==>" + material.title)
            UtTracker.trackEvent(pageName, showEvent, params)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun reportDownloadResult(success: Boolean, type: String, material: Material, extra: HashMap<String, String>) {
        val pageName: String? = UtTracker.getPageName(sceneType)
        val params: MutableMap<String, Any> = hashMapOf()
        params.put("sceneType", sceneType)
        params.put("materialType", type)
        // Only the material fields are guarded. The event is still sent if adding them fails, with
        // whatever params were added before the failure.
        try {
            params.put("url", material.assetUrl)
            params.put("", material.effectId)
            params.put("name", material.title)
            params.putAll(extra)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        UtTracker.trackEvent(pageName, if (success) "downloadItemSuccess" else "downloadItemFail", params)
    }

    private fun selectItem(holder: FilterViewHolder2, position: Int, material: FilterMaterial) {
        val view = holder.itemView
        // A detached row, such as one already recycled, is not selected at all.
        if (view.parent == null) {
            return
        }
        val parent = view.parent
        if (parent is RecyclerView) {
            val layoutManager = parent.layoutManager as LinearLayoutManager?
            if (position > 1) {
                // Positions 0 and 1 are not scrolled to. The duration factor is 250 when the jump
                // from the current selection is under two items and 150 otherwise; for example,
                // moving from 3 to 4 uses 250 and from 3 to 8 uses 150.
                val smoothScroller = SmoothScroller(parent.getContext(), true)
                smoothScroller.setDurationFactor(if (abs(selectedPosition - position) < 2) 250F else 150F)
                smoothScroller.setTargetPosition(position)
                layoutManager?.startSmoothScroll(smoothScroller)
            }
        }
        // The previous selection is kept so both rows can be redrawn with payloads. The listener
        // is told before either redraw.
        val preSelectedPosition = selectedPosition
        selectedPosition = position // 选择新的滤镜
        lastSelectedPosition = preSelectedPosition
        itemClickListener?.onItemClick(material, position)
        notifyItemChanged(position, 2001)
        notifyItemChanged(preSelectedPosition, 2002)
    }

    /**
     * Looks up the row's views once at creation, so binds do not search the view tree again.
     */
    class FilterViewHolder2(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var titleView: TextView
        lateinit var iconView: WdImageView
        lateinit var coverView: View
        lateinit var downloadStateView: DownloadStateView
        lateinit var filterTypeView: ImageView

        init {
            titleView = itemView.findViewById(R.id.beauty_text)
            iconView = itemView.findViewById(R.id.beauty_image)
            coverView = itemView.findViewById(R.id.beauty_image_cover)
            downloadStateView = itemView.findViewById(R.id.ugc_filter_download_view)
            filterTypeView = itemView.findViewById(R.id.beauty_image_filter_type)
        }
    }

    /**
     * Receives the material and its flat position each time selectItem selects an item.
     */
    interface OnItemClickListener {
        fun onItemClick(info: FilterMaterial, position: Int)
    }

    interface MaterialSelectedCallback {
        fun onMaterialSelected(material: FilterMaterial, position: Int)
    }
}
