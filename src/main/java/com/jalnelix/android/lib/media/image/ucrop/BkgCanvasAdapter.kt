/*
 * Shows a row of square image tiles: position 0 is a fixed add tile, and each later position shows
 * the icon of materials[position - 1]. Binding a material tile also makes sure its file is on
 * disk, either by pointing localPath at an existing save file or by starting a download whose
 * MaterialDownloadCallback sets localPath on success. Tapping the first tile passes null to the
 * listener, while tapping a material reports a click event and passes the material on only once
 * localPath is set. After each bind, a posted check reports a show event for the material when its
 * position is inside the visible range.
 */
package com.jalnelix.android.lib.media.image.ucrop

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalnelix.android.lib.media.base.util.LogUtil2
import com.jalnelix.android.lib.media.base.util.MaterialFileUtil
import com.jalnelix.android.lib.media.base.util.ScreenUtils
import com.jalnelix.android.lib.media.imagebox.R
import com.jalnelix.android.lib.media.materialbox.model.PicBkgMaterial
import com.jalnelix.android.lib.media.materialbox.model.SceneType
import com.jalnelix.android.lib.media.ugckit.utils.PasterDownloadManager
import com.qualator.wdimage.imagelib.view.WdImageView
import melrelor.report.FilterReporter

class BkgCanvasAdapter() : RecyclerView.Adapter<BkgCanvasAdapter.Holder>() {

    private var materials: List<PicBkgMaterial> = listOf()
    /**
     * Receives null for the add tile, or a material whose localPath is already set.
     */
    private var itemClickListener: ((PicBkgMaterial?) -> Unit)? = null
    /**
     * Only the secondary constructor creates it, so with the no-arg constructor it stays null and
     * ensureLocalFile never starts a download.
     */
    private var downloadManager: PasterDownloadManager? = null
    /**
     * Captured from the parent the first time a holder is created, then used for visibility
     * checks.
     */
    private var recyclerView: RecyclerView? = null

    constructor(onItemClickListener: (PicBkgMaterial?) -> Unit) : this() {
        this.itemClickListener = onItemClickListener
        downloadManager = PasterDownloadManager()
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onBindViewHolder(holder: Holder, position: Int) {
        bindItem(holder = holder, position = position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return createHolder(parent, viewType)
    }

    /**
     * One extra item for the add tile at position 0, so 3 materials give 4 items.
     */
    override fun getItemCount(): Int = materials.size + 1

    fun updateMaterials(colors: List<PicBkgMaterial>) {
        this.materials = colors
        // Rebinds every tile, which reruns ensureLocalFile and the show reporting for each visible
        // material.
        notifyDataSetChanged()
    }

    fun createHolder(parent: ViewGroup, viewType: Int): Holder {
        if (recyclerView == null) {
            // The parent handed to onCreateViewHolder is the RecyclerView itself, so it is kept
            // once here.
            recyclerView = parent as RecyclerView?
        }
        val view = WdImageView(parent.context)
        // Tiles are 50dp squares with 12dp rounded corners.
        val size = ScreenUtils.dp2px(parent.context, 50f)
        view.cornersRadius = (ScreenUtils.dp2px(parent.context, 12f))
        val params = ViewGroup.LayoutParams(size, size)
        view.layoutParams = params
        return Holder(view)
    }

    fun bindItem(holder: Holder, position: Int) {

        // Positions run from 0 to materials.size because of the extra item, so this holds for
        // every bound position.
        if (position <= materials.size) {
            if (position == 0) {
                (holder.itemView as WdImageView).load(R.drawable.add_user_canvas_bkg)
            } else {
                val wdImageView = (holder.itemView as WdImageView)
                // Offset by one for the add tile, e.g. position 1 shows materials[0].
                val bkgMaterial = materials[position - 1]
                wdImageView.load(bkgMaterial.icon)
                // Runs on every bind, so once the save file exists, a later bind sets localPath
                // directly instead of downloading again.
                ensureLocalFile(material = bkgMaterial)
            }

            holder.itemView.setOnClickListener {
                if (position == 0) {
                    itemClickListener?.invoke(null)
                } else {
                    //点击效果item埋点
                    trackClickEffect(materials[position - 1])
                    // A material with no localPath yet is still reported as clicked, but the
                    // listener is not called.
                    if (materials[position - 1].localPath != null) {
                        itemClickListener?.invoke(materials[position - 1])
                    }
                }

            }
        }
        // Posted so the check runs after layout, when the layout manager can report which
        // positions are visible.
        holder.itemView.post {
            //在post中获取recyclerView可见Item区间[first,last]
            if (position > 0 && position <= materials.size) {
                // With no captured RecyclerView, the show event is reported without a visibility
                // check.
                if (recyclerView == null) {
                    trackShowBackground(materials[position - 1])
                } else {
                    LogUtil2.log("position=$position")
                    val positions = findVisiblePositions()
                    // For example, with visible range [0, 4] and position 3, materials[2] is
                    // reported.
                    if (position in positions[0]..positions[1] && position > 0) {
                        trackShowBackground(materials[position - 1])
                    }
                }
            }

        }

    }

    /**
     * Returns [first, last] visible positions. If the layout manager is missing or is not a
     * LinearLayoutManager, the exception is caught and [0, 0] is returned, which matches no
     * material position.
     */
    private fun findVisiblePositions(): IntArray {
        val positions = intArrayOf(0, 0)
        try {
            val layoutManager = recyclerView!!.layoutManager as LinearLayoutManager?
            positions[0] = layoutManager!!.findFirstVisibleItemPosition()
            positions[1] = layoutManager.findLastVisibleItemPosition()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        LogUtil2.log("positions[0] = " + positions[0])
        LogUtil2.log("positions[1] = " + positions[1])
        return positions
    }

    /**
     * Reports a showBackground event carrying the photo-edit scene type and the material's
     * effectId and title.
     */
    private fun trackShowBackground(material: PicBkgMaterial) {
        val hashMap = HashMap<String, Any?>()
        val sceneInfo = FilterReporter.getSceneInfo(SceneType.SCENE_TYPE_PHOTO_EDIT)
        hashMap["sceneType"] = SceneType.SCENE_TYPE_PHOTO_EDIT
        hashMap["id"] = material.effectId
        hashMap["name"] = material.title
        LogUtil2.log("trackItemShow==>" + material.title)
        FilterReporter.report(sceneInfo, "showBackground", hashMap)
    }

    /**
     * Sends a clickEffectItem event with the fixed materialType "16". The id and name are filled
     * inside a try, so the report still goes out if reading them throws.
     */
    private fun trackClickEffect(material: PicBkgMaterial) {

        val hashMap = HashMap<String, Any?>()
        hashMap["materialType"] = "16"
        try {
            hashMap["id"] = material.effectId
            hashMap["name"] = material.title
        } catch (ignore: Exception) {
        }
        FilterReporter.report(
            FilterReporter.getSceneInfo(SceneType.SCENE_TYPE_PHOTO_EDIT), "clickEffectItem",
            hashMap
        )
    }

    /**
     * Downloads from path, falling back to icon; when both are null or empty, nothing happens and
     * localPath stays as it was.
     */
    private fun ensureLocalFile(material: PicBkgMaterial) {
        var path = material.path
        if (path.isNullOrEmpty()) {
            path = material.icon
            if (path.isNullOrEmpty()) {
                return
            }
        }
        // The save file is keyed by effectId and the last segment of the source, e.g.
        // ".../bg/sky.png" gives the file name "sky.png".
        val saveFile = MaterialFileUtil.getSaveFile(
            material.effectId.toString(),
            path.substring(path.lastIndexOf("/") + 1)
        )
        // An existing save file skips the download entirely.
        if (saveFile.exists()) {
            material.localPath = saveFile.absolutePath
        } else {
            downloadManager?.download(path, saveFile.absolutePath, MaterialDownloadCallback(material))
        }

    }

}
