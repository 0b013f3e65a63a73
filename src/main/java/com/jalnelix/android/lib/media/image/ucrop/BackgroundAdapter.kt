/*
 * Feeds a strip of background materials in which item 0 is a fixed canvas tile that reports null,
 * and items 1..n show the list passed to updateMaterials, shifted by one. Binding a material loads
 * its icon and calls prepareLocalFile, which either finds a cached file or starts a download. A
 * click reaches the listener only once that material's localPath is set. Each bind also posts a
 * visibility check that logs a show event, and clicks on materials log a click event.
 */
package com.jalnelix.android.lib.media.image.ucrop

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalnelix.android.lib.media.base.util.CacheFileManager
import com.jalnelix.android.lib.media.base.util.DebugLogger
import com.jalnelix.android.lib.media.base.util.ScreenUtils
import com.jalnelix.android.lib.media.imagebox.R
import com.jalnelix.android.lib.media.materialbox.model.PicBkgMaterial
import com.jalnelix.android.lib.media.materialbox.model.SceneType
import com.jalnelix.android.lib.media.ugckit.utils.PasterDownloadManager
import com.qualator.wdimage.imagelib.view.WdImageView
import melrelor.util4.UtTracker
import java.io.File

class BackgroundAdapter() : RecyclerView.Adapter<BackgroundAdapter.BackgroundViewHolder>() {

    /**
     * Captured from the first parent passed to onCreateViewHolder; until then it stays null, which
     * sends the posted show check to its fallback branch.
     */
    private var recyclerView: RecyclerView? = null

    private var materials: List<PicBkgMaterial> = emptyList()
    /**
     * Receives null for the canvas tile, and a material only after its localPath is set; with the
     * no-arg constructor it stays null and taps do nothing.
     */
    private var onItemClickListener: ((material: PicBkgMaterial?) -> Unit)? = null
    /**
     * Created only by the listener constructor; with the no-arg constructor it stays null, so
     * prepareLocalFile starts no downloads.
     */
    private var downloadManager: PasterDownloadManager? = null

    constructor(onItemClickListener: (material: PicBkgMaterial?) -> Unit) : this() {
        this.onItemClickListener = onItemClickListener
        downloadManager = PasterDownloadManager()
    }

    /**
     * Replaces the list wholesale and redraws every row; each material's adapter position is its
     * list index plus one.
     */
    fun updateMaterials(materials: List<PicBkgMaterial>) {
        this.materials = materials
        notifyDataSetChanged()
    }

    class BackgroundViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BackgroundViewHolder {
        if (null == recyclerView) {
            // The cast assumes the adapter is attached directly to a RecyclerView, which is the
            // parent that calls this.
            recyclerView = parent as RecyclerView
        }
        /**
         * Each row is a 50dp square image with 12dp rounded corners, built in code without a
         * layout file.
         */
        val imageView = WdImageView(parent.context)
        val len = ScreenUtils.dp2px(parent.context, 50f)
        imageView.setCornersRadius(ScreenUtils.dp2px(parent.context, 12f))
        val layoutParams = ViewGroup.LayoutParams(len, len)
        imageView.layoutParams = layoutParams

        return BackgroundViewHolder(imageView)
    }

    override fun onBindViewHolder(holder: BackgroundViewHolder, position: Int) {
        // getItemCount adds one, so positions run 0..materials.size and this guard holds for every
        // position the RecyclerView requests.
        if (position <= materials.size) {
            if (position == 0) {
                // 画板
                (holder.itemView as WdImageView).load(R.drawable.add_user_canvas_bkg)
            } else {
                // The material index is position minus one, e.g. position 3 shows materials[2].
                val material = materials[position -1]
                val imgView = holder.itemView as WdImageView
                imgView.load(material.icon)
                // Runs on every bind; a material already cached on disk gets its localPath here
                // straight away.
                prepareLocalFile(material)
            }

            // The listener captures position at bind time and reads materials again when tapped.
            holder.itemView.setOnClickListener {
                if (position == 0) {
                    onItemClickListener?.invoke(null)
                } else {
                    trackItemClick(materials[position -1])
                    // A material whose download has not finished has no localPath, so the tap is
                    // tracked but not forwarded.
                    if (null != materials[position -1].localPath) {
                        onItemClickListener?.invoke(materials[position -1])
                    }
                }
            }
        }

        // Posted so the check runs after layout, when the layout manager can report visible
        // positions. The show event fires only if the row lies in the first..last visible range.
        // Without a captured RecyclerView the row is tracked without the range check. Position 0
        // is never tracked.
        holder.itemView.post {
            if (null != recyclerView && position <= materials.size && position > 0) {
                DebugLogger.logMessage("position=" + position)
                val visiblePositionArray: IntArray = findVisiblePositions()
                if (position >= visiblePositionArray[0] && position <= visiblePositionArray[1] && position > 0) {
                    trackItemShow(materials[position -1])
                }
            } else {
                if (position > 0 && position <= materials.size) {
                    trackItemShow(materials[position -1])
                }
            }
        }
    }


    override fun getItemCount(): Int = materials.size + 1

    /**
     * Returns the first and last visible positions. If there is no LinearLayoutManager, the
     * exception is caught and both stay 0, so no position above 0 passes the range check.
     */
    private fun findVisiblePositions(): IntArray {
        val positions = IntArray(2)
        try {
            val linearLayoutManager =
                recyclerView!!.layoutManager as LinearLayoutManager?
            positions[0] = linearLayoutManager!!.findFirstVisibleItemPosition()
            positions[1] = linearLayoutManager.findLastVisibleItemPosition()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        DebugLogger.logMessage("positions[0] = " + positions[0])
        DebugLogger.logMessage("positions[1] = " + positions[1])
        return positions
    }

    /**
     * Logs a showBackground event carrying the material's id and title under the photo-edit page
     * name.
     */
    private fun trackItemShow(material: PicBkgMaterial) {
        val args: MutableMap<String?, Any?> = HashMap<String?, Any?>()
        val pageName = UtTracker.getPageName(SceneType.SCENE_TYPE_PHOTO_EDIT)
        args["sceneType"] = SceneType.SCENE_TYPE_PHOTO_EDIT
        args["id"] = material.effectId
        args["name"] = material.title
        DebugLogger.logMessage("trackItemShow==>" + material.title)
        UtTracker.trackEvent(pageName, "showBackground", args)
    }

    /**
     * Logs a clickEffectItem event; id and title are filled inside a try block, so a failure there
     * still sends the event with only materialType.
     */
    private fun trackItemClick(material: PicBkgMaterial) {
        val args: MutableMap<String?, Any?> = java.util.HashMap<String?, Any?>()
        args["materialType"] = "16"
        try {
            args["id"] = material.effectId
            args["name"] = material.title
        } catch (ignored: java.lang.Exception) {
        }
        val pageName = UtTracker.getPageName(SceneType.SCENE_TYPE_PHOTO_EDIT)
        UtTracker.trackEvent(pageName, "clickEffectItem", args)
    }

    /**
     * Uses path, falling back to icon, and returns if both are empty. The cache file is keyed by
     * effectId plus the last path segment, e.g. effectId 42 and path ".../bg/sky.png" give "42"
     * and "sky.png".
     */
    private fun prepareLocalFile(material: PicBkgMaterial) {
        // 判断本地文件是否存在
        var path = material.path
        if (TextUtils.isEmpty(path)) {
            path = material.icon
            if (TextUtils.isEmpty(path)) {
                return
            }
        }
        val fileName = "${material.effectId}"
        val extraName = path?.substring(path.lastIndexOf("/") + 1)
        val DEFAULT_FILE_NAME = CacheFileManager.getAutoMaterialFile(fileName, extraName)
        // An existing cache file is reused without downloading; otherwise the callback sets
        // localPath when the download succeeds.
        if (DEFAULT_FILE_NAME.exists()) {
            material.localPath = DEFAULT_FILE_NAME.absolutePath
        } else {
            // 去下载
            downloadManager?.download(path, DEFAULT_FILE_NAME.absolutePath,
                PicBkgDownloadCallback(material))
        }
    }

    /**
     * Keeps the material so a finished download writes localPath onto the same object the list
     * holds; start and failure do nothing, so after a failure localPath stays null.
     */
    public class PicBkgDownloadCallback(private val material: PicBkgMaterial)
        :PasterDownloadManager.DownloadCallback {

        override fun onSuccess(destFile: File) {
            material.localPath = destFile.absolutePath
        }

        override fun onStart() {
        }

        override fun onFailure(e: PasterDownloadManager.DownloadException) {

        }

    }
}
