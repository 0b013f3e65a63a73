/*
 * Shows a list of filter or beauty materials and keeps a separate selected position for each mode.
 * Callers load data with updateMaterials and set selectMode before rows bind. On each bind, the
 * row whose position matches the current mode's selection is highlighted, reported through
 * OnSelectListener once it is downloaded, and logged as a show event. A tap selects a ready
 * material at once, or first downloads it through MaterialBoxManager and selects it on success.
 * Selection goes through onItemChosen, which may scroll the list, updates the selection index,
 * notifies OnItemClickListener and rebinds every row.
 */
package com.jalnelix.android.lib.media.ugckit.view.filter

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalnelix.android.lib.media.base.util.ScreenUtils
import com.jalnelix.android.lib.media.materialbox.MaterialBoxManager
import com.jalnelix.android.lib.media.materialbox.MaterialResourceCallback
import com.jalnelix.android.lib.media.materialbox.model.Material
import com.jalnelix.android.lib.media.ugckit.R
import com.jalnelix.android.lib.media.ugckit.view.DownloadStateView
import com.qualator.wdimage.imagelib.view.WdImageView
import java.io.File
import melrelor.util4.UtTracker

/**
 * Description: 美颜/滤镜素材列表适配器
 */
class MaterialAdapter(@param:BeautySettingPanel.TYPE var scene: Int = 4) : RecyclerView.Adapter<MaterialAdapter.ItemViewHolder2>() {

  /**
   * Replaced as a whole by updateMaterials; the selection fields below are positions in this list.
   */
  var materials: List<Material> = ArrayList()
  // 0: filter, 1: beauty
  var selectMode: Int = 0
  var itemClickListener: OnItemClickListener? = null
  var selectListener: OnSelectListener? = null
  /**
   * Adapter position of the selected item while selectMode is 0; it starts at the first item.
   */
  var filterSelected: Int = 0
  /**
   * Same role as filterSelected but for selectMode 1, so switching modes keeps each mode's own
   * choice.
   */
  var beautySelected: Int = 0
  var selectedIndex = -1
  /**
   * Passed to UtTracker.getPageName and recorded as "sceneType" in every tracked event, so set it
   * before rows bind.
   */
  var sceneType = ""

  /**
   * Swaps the list and redraws every row, which also re-runs selection callbacks and show tracking
   * for the bound rows.
   */
  fun updateMaterials(effectInfoList: List<Material>) {
    this.materials = effectInfoList
    notifyDataSetChanged()
  }

  /**
   * Does not refresh the list; the new mode only takes effect on the next bind.
   */
  fun changeSelectMode(selectMode: Int) {
    this.selectMode = selectMode
  }

  fun changeSceneType(sceneType: String) {
    this.sceneType = sceneType
  }

  /**
   * Mode values other than 0 or 1 change no selection but still trigger a full rebind.
   */
  fun applySelection(selected: Int, selectMode: Int) {
    when (selectMode) {
      0 -> filterSelected = selected
      1 -> beautySelected = selected
    }
    notifyDataSetChanged()
  }

  fun applySelectionAndIndex(selected: Int, selectMode: Int, index: Int) {
    when (selectMode) {
      0 -> filterSelected = selected
      1 -> beautySelected = selected
    }
    selectedIndex = index
    notifyDataSetChanged()
  }

  fun updateItemClickListener(itemClickListener: OnItemClickListener) {
    this.itemClickListener = itemClickListener
  }

  fun updateSelectListener(selectListener: OnSelectListener) {
    this.selectListener = selectListener
  }

  public override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder2 {
    val rootView = LayoutInflater.from(parent.context).inflate(R.layout.wdv_video_beauty_item_view, null)
    var holder = ItemViewHolder2(rootView)
    // scene 7 uses its own selection background
    if (scene == 7) {
      holder.coverView.background = ContextCompat.getDrawable(parent.context, R.drawable.wdv_vd_beauty_select_bg2)

    }
    return holder
  }

  override fun getItemCount(): Int {
    return materials.size
  }

  public override fun onBindViewHolder(holder: ItemViewHolder2, position: Int) {
    bindMaterial(holder, materials[position], position)
  }

  private fun bindMaterial(holder: ItemViewHolder2, material: Material, position: Int) {
    // Runs on every bind, so a row that scrolls back into view logs its show event again.
    trackSceneShow(selectMode, material)
    // Holders are recycled, so the selected state of the reused view is rewritten here for modes 0
    // and 1.
    when (selectMode) {
      0 -> holder.coverView.isSelected = position == this.filterSelected
      1 -> holder.coverView.isSelected = position == this.beautySelected
    }
    // Fires on every bind of the selected, downloaded row, including rebinds after
    // notifyDataSetChanged, so the listener can receive the same material more than once.
    if (holder.coverView.isSelected && !material.needDownload()) {
      selectListener?.onSelect(material, position)
    }

    holder.title.text = material.title
    if (material.needDownload()) {
      holder.downloadState.showDownloadIcon()
    } else {
      holder.downloadState.hideView()

    }

    // Icons that start with "http" load as remote URLs and anything else is read as a local file
    // path; a null or empty icon starts no load.
    if (!material.icon.isNullOrEmpty()) {
      val ugcBackgroundDrawable = holder.iconImage.context.resources.getDrawable(R.drawable.ugckit_circle_place_holder_bg)
      if (material.icon.startsWith("http")) {
        holder.iconImage.load(material.icon).setPlaceHolderImg(ugcBackgroundDrawable)
      } else {
        holder.iconImage.load(Uri.fromFile(File(material.icon))).setPlaceHolderImg(ugcBackgroundDrawable)
      }
    }

    // The listener captures the position from bind time, so a tap uses the position this row had
    // when it was last bound.
    holder.itemView.setOnClickListener(View.OnClickListener {
      var trackType = ""
      when (selectMode) {
        0 -> {
          trackType = ""
        }
        1 -> {
          trackType = ""
        }
        else -> {
        }
      }
      // A ready material is chosen at once; any other shows the downloading state and is chosen
      // only after the download succeeds.
      if (!material.needDownload()) {
        onItemChosen(holder, position, material)

      } else {
        holder.downloadState.showDownloading()
        MaterialBoxManager.getInstance().downLoadMaterialResource(material, object : MaterialResourceCallback<Any?> {
          override fun onSuccess(t: Any?) {
            onDownloaded(t as File?)
          }

          fun onDownloaded(file: File?) {
            trackDownloadResult(true, trackType, material, HashMap())
            holder.downloadState.hideView()
            onItemChosen(holder, position, material)
          }

          // On failure the item stays unselected; errCode is always recorded, and errMsg only when
          // the callback supplies one.
          override fun onFail(errorWhat: Int, errorInfo: String?) {
            holder.downloadState.showError()
            val downloadFailMap = HashMap<String, String>()
            downloadFailMap["errCode"] = errorWhat.toString()
            if (errorInfo != null) {
              downloadFailMap["errMsg"] = errorInfo.toString()
            }
            trackDownloadResult(false, trackType, material, downloadFailMap)

          }
        })
      }
    })
  }

  /**
   * A mode other than 0 or 1 leaves the event name empty.
   */
  private fun trackSceneShow(type: Int, material: Material) {
    var eventName = ""
    when (type) {
      0 -> {
        eventName = "showFilter"
      }
      1 -> {
        eventName = "showBeauty"
      }
    }

    val pageName = UtTracker.getPageName(sceneType)
    var monitorData: HashMap<String, Any>? = null
    monitorData = HashMap()
    monitorData["sceneType"] = sceneType
    try {
      monitorData[""] = material.effectId
      monitorData["name"] = material.title
    } catch (e: Exception) {
      e.printStackTrace()
    }

    UtTracker.trackEvent(pageName, eventName, monitorData)
  }

  /**
   * Standard fields are written first and extra_data last, so a key in extra_data replaces a
   * standard entry that has the same key.
   */
  private fun trackDownloadResult(is_success: Boolean, type: String, material: Material, extra_data: HashMap<String, String>?) {
    val pageName = UtTracker.getPageName(sceneType)
    var monitorData: HashMap<String, Any>? = null
    monitorData = HashMap()
    monitorData["sceneType"] = sceneType
    monitorData["materialType"] = type
    try {
      monitorData["url"] = material.assetUrl
      monitorData[""] = material.effectId
      monitorData["name"] = material.title
      if (extra_data != null && extra_data.isNotEmpty()) {

        monitorData.putAll(extra_data)
      }
    } catch (e: Exception) {
      e.printStackTrace()
    }

    UtTracker.trackEvent(pageName, if (is_success) "downloadItemSuccess" else "downloadItemFail", monitorData)

  }

  /**
   * Item选中后的操作
   */
  private fun onItemChosen(holder: ItemViewHolder2, position: Int, material: Material) {
    // A holder whose view is no longer attached, for example one recycled before a download
    // finished, is ignored, so a late callback changes nothing.
    if (holder.itemView.parent == null) {
      return
    }
    val parent = holder.itemView.parent
    if (parent is RecyclerView) {
      val recyclerView = parent
      // The list must use a LinearLayoutManager, or this cast throws.
      val layoutManager = recyclerView.layoutManager as LinearLayoutManager
      // Applies only when the chosen item is the last visible one and its position is above 1.
      // With a screen width of 1080 px, px is 540, so the item is placed 540 px from the list's
      // start and the items after it come into view.
      if (position == layoutManager.findLastVisibleItemPosition() && position > 1) {
        val px = ScreenUtils.getScreenWidth(recyclerView.context) / 2
        layoutManager.scrollToPositionWithOffset(position, px)
      }
    }

    when (selectMode) {
      0 -> {
        filterSelected = position
      }
      1 -> beautySelected = position
    }

    itemClickListener?.onItemClick(material, position)
    // The full rebind moves the highlight and makes bindMaterial call onSelect for the newly
    // chosen item.
    notifyDataSetChanged()
  }

  /**
   * Looks up the row's child views by id once per holder so that binds can reuse them.
   */
  class ItemViewHolder2(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var title: TextView
    var iconImage: WdImageView
    var coverView: View
    var downloadState: DownloadStateView

    init {
      title = itemView.findViewById(R.id.beauty_text)
      iconImage = itemView.findViewById(R.id.beauty_image)
      coverView = itemView.findViewById(R.id.beauty_image_cover)
      downloadState = itemView.findViewById(R.id.ugc_filter_download_view)
    }
  }

  /**
   * Called when a tap selects a material, after any download it needed has completed.
   */
  interface OnItemClickListener {
    fun onItemClick(info: Material, position: Int)
  }

  /**
   * Called whenever the selected row is bound while its material needs no download.
   */
  interface OnSelectListener {
    fun onSelect(info: Material, position: Int)
  }
}
