/*
 * Shows a horizontal strip of 50dp rounded picture-background thumbnails, where position 0 is a
 * fixed add-background tile and every later position maps to materials[position - 1]. Binding
 * loads the thumbnail, starts a download of the material into a per-effect temp folder, and wires
 * a click that passes null for the first tile or the material once it has a local file. After
 * layout, each bound material row is reported as shown only if it falls inside the
 * LinearLayoutManager's visible range, and clicks are reported separately.
 */
package com.jalnelix.android.lib.media.image.ucrop

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalnelix.android.lib.media.base.util.Logger2
import com.jalnelix.android.lib.media.base.util.ScreenUtils
import com.jalnelix.android.lib.media.base.util.TempFileUtils
import com.jalnelix.android.lib.media.imagebox.R
import com.jalnelix.android.lib.media.materialbox.model.MaterialBusinessType
import com.jalnelix.android.lib.media.materialbox.model.PicBkgMaterial
import com.jalnelix.android.lib.media.ugckit.utils.PasterDownloadManager
import com.qualator.wdimage.imagelib.view.WdImageView
import framework.track.StatsReporter

class PicBkgAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private var materials: List<PicBkgMaterial> = emptyList()
    /**
     * Stays null with the no-argument constructor, so clicks then do nothing beyond tracking.
     */
    private var itemClickListener: ((PicBkgMaterial?) -> Unit)? = null
    private var recyclerView: RecyclerView? = null
    /**
     * Only the listener constructor creates this; otherwise downloadMaterial's safe call skips
     * downloading.
     */
    private var downloadManager: PasterDownloadManager? = null

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    fun updateMaterials(colors: List<PicBkgMaterial>) {
        this.materials = colors
        notifyDataSetChanged()
    }

    constructor()

    constructor(onItemClickListener: ((PicBkgMaterial?) -> Unit)) {
        this.itemClickListener = onItemClickListener
        downloadManager = PasterDownloadManager()
    }

    fun createItemViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        // Caches the parent so visibility checks can later query its layout manager; assumes the
        // parent is a RecyclerView.
        if (recyclerView == null) {
            recyclerView = parent as RecyclerView
        }
        val itemView = WdImageView(parent.context)
        val size = ScreenUtils.dp2px(parent.context, 50f)
        itemView.setCornersRadius(ScreenUtils.dp2px(parent.context, 12f))
        itemView.layoutParams = ViewGroup.LayoutParams(size, size)
        return ItemViewHolder(itemView)
    }

    fun bindItem(holder: ItemViewHolder, position: Int) {
        // Item count is materials.size + 1, so adapter positions 0..size always pass this check.
        if (position <= materials!!.size) {
            if (position == 0) {
                (holder.itemView as WdImageView).load(R.drawable.add_user_canvas_bkg)
            } else {
                // Shifts by one for the leading add tile: position 3 shows materials[2].
                val material = materials!![position - 1]
                (holder.itemView as WdImageView).load(material.icon)
                downloadMaterial(material)
            }
            holder.itemView.setOnClickListener {
                if (position == 0) {
                    itemClickListener?.invoke(null)
                } else {
                    trackItemClick(materials!![position - 1])
                    // Selection is only delivered once localPath is set, either by an existing
                    // file or by the download; the click is tracked either way.
                    if (materials!![position - 1].localPath != null) {
                        itemClickListener?.invoke(materials!![position - 1])
                    }
                }
            }
        }
        // Posted so the layout manager's visible range reflects the finished layout.
        holder.itemView.post {
            // Without a cached RecyclerView, an in-range material is reported as shown without a
            // visibility check; the add tile (position 0) is never reported.
            if (recyclerView == null || position > materials.size || position <= 0) {
                if (position > 0 && position <= materials.size) {
                    trackItemShow(materials!![position - 1])
                }
                return@post
            }
            //表示背景Adapter第一个是空
            Logger2.log("position=$position")
            // If the layout manager is missing, the range stays [0, 0], so no position above 0
            // passes the test below.
            val int = computeVisiblePositions()!!
            if (position >= int[0] && position <= int[1] && position > 0) {
                trackItemShow(materials!![position - 1])
            }

        }
    }

    private fun computeVisiblePositions(): IntArray? {
        var range: IntArray? = null
        try {
            // Allocated before the lookup so a failure still leaves a non-null [0, 0] array.
            range = IntArray(2);
            val layoutManager = recyclerView?.layoutManager
                ?: throw NullPointerException()
            range!![0] = (layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
            range!![1] = (layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        Logger2.log("positions[0] = " + range!![0])
        Logger2.log("positions[1] = " + range!![1])
        return range
    }


    private fun trackItemShow(material: PicBkgMaterial?) {
        val map = hashMapOf<String, Any>()
        val tracker =
            StatsReporter.getPageName(MaterialBusinessType.SCENE_TYPE_PHOTO_EDIT)
        val s1 = MaterialBusinessType.SCENE_TYPE_PHOTO_EDIT
        map["sceneType"] = s1
        // A null material throws here, before the event is sent.
        map["id"] = material!!.effectId
        map["name"] = material!!.title
        Logger2.log("trackItemShow==>" + material!!.title)
        StatsReporter.trackEvent(tracker, "showBackground", map)
    }



    private fun trackItemClick(material: PicBkgMaterial?) {
        val map = hashMapOf<String, Any>()
        //素材类型
        map["materialType"] = "16"
        // A null material is swallowed here, so the click event is still sent without id or name.
        try {
            map["id"] = material!!.effectId
            map["name"] = material!!.title
        } catch (e: java.lang.Exception) {
        }
        val tracker =
            StatsReporter.getPageName(MaterialBusinessType.SCENE_TYPE_PHOTO_EDIT)
        StatsReporter.trackEvent(
            tracker,
            "clickEffectItem",
            map
        )
    }

    private fun downloadMaterial(material: PicBkgMaterial) {
        var urlPath = material.path
        // Prefers the full path and falls back to the icon URL; with neither, nothing is
        // downloaded and localPath stays unset.
        if (TextUtils.isEmpty(urlPath)) {
            urlPath = material.icon
            if (TextUtils.isEmpty(urlPath)) {
                return
            }
        }
        val folder = material.effectId.toString()
        val filename =
            if (urlPath != null) urlPath.substring(urlPath.lastIndexOf("/") + 1) else null
        val file = TempFileUtils.getSaveFile(folder, filename)
        // A file left by an earlier download is reused directly, making the material selectable
        // without a network call.
        if (file.exists()) {
            material.localPath = file.absolutePath
            return
        }
        // The callback is built around this material instance.
        downloadManager?.download(urlPath!!, file.absolutePath, MaterialDownloadCallback(material))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createItemViewHolder(parent, viewType)
    }

    /**
     * The extra item is the leading add-background tile.
     */
    override fun getItemCount(): Int = materials!!.size + 1

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindItem(holder as ItemViewHolder, position)
    }
}
