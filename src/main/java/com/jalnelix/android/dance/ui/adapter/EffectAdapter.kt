/*
 * Shows effects as square thumbnails with a status icon, polling the download manager once a
 * second for each bound row until that effect's URL is cached. Each view holder owns one polling
 * job and one rotation animator. Binding cancels the previous job, the poll calls updateStatus
 * only when the cached or downloading flag changes, and updateStatus starts or stops the spinner.
 * Clicks pass the item and its bind position to the caller, and each bind logs an exposure event
 * with the effect name.
 */
package com.jalnelix.android.dance.ui.adapter

import android.animation.ObjectAnimator
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.jalnelix.android.dance.R
import com.jalnelix.android.dance.download.getDownloadManager
import com.jalnelix.android.dance.thor.EffectItem
import com.jalnelix.android.lib.ut.WDUT
import com.qualator.wdimage.imagelib.view.WdImageView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class EffectAdapter(
    private val context: Context,
    private val lifecycleOwner: LifecycleOwner,
    private val effects: List<EffectItem>,
    private val onItemClick: (EffectItem, Int) -> Unit
) : RecyclerView.Adapter<EffectAdapter.EffectViewHolder>() {

    inner class EffectViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val image: WdImageView = itemView.findViewById(R.id.iv_effect)
        private val statusIcon: ImageView = itemView.findViewById(R.id.iv_status_icon)
        
        /**
         * Polling coroutine for the item bound now; it is cancelled on rebind so a recycled row
         * never shows an earlier item's status.
         */
        private var loadJob: Job? = null
        /**
         * Only one spinner runs at a time; it is null when none runs.
         */
        private var animator: ObjectAnimator? = null

        init {
            // 强制等宽：布局完成后将宽度设为高度 (仅执行一次)
            image.post {
                // If the view has not been measured yet, the width stays as inflated, because this
                // runs only once per holder.
                if (image.height > 0) {
                    val params = image.layoutParams
                    params.width = image.height
                    image.layoutParams = params
                }
            }
        }

        fun bind(item: EffectItem, position: Int) {
            loadJob?.cancel()

            // The item with this fixed name uses a bundled icon and counts as downloaded, so no
            // polling job starts for it.
            if (item.name == "原相机") {
                image.setImageResource(R.mipmap.wd_dance_ic_camera_original_round)
                updateStatus(isDownloaded = true, isDownloading = false)
            } else {
                image.load(item.pic)
                
                // Main.immediate keeps view updates on the main thread, and the lifecycle scope
                // cancels polling when the owner is destroyed.
                loadJob = lifecycleOwner.lifecycleScope.launch(Dispatchers.Main.immediate) {
                    // Null starts make the first pass always call updateStatus.
                    var lastDownloaded: Boolean? = null
                    var lastDownloading: Boolean? = null
                    while (isActive) {
                        val currentDownloaded = context.getDownloadManager().isCached(item.url)
                        val currentDownloading = context.getDownloadManager().isDownloading(item.url)
                        
                        // 仅在状态发生变化时更新 UI
                        if (lastDownloaded != currentDownloaded || lastDownloading != currentDownloading) {
                            lastDownloaded = currentDownloaded
                            lastDownloading = currentDownloading
                            updateStatus(currentDownloaded, currentDownloading)
                        }
                        
                        // Polling ends once the file is cached; if it never is, the loop runs
                        // until it is cancelled by a rebind or by the lifecycle.
                        if (currentDownloaded) break
                        delay(1000)
                    }
                }
            }

            itemView.setOnClickListener {
                // Position is the one captured at bind time, not read again when the click
                // happens.
                onItemClick(item, position)
            }
        }

        private fun updateStatus(isDownloaded: Boolean, isDownloading: Boolean) {
            // Cached wins over downloading, so an item reported as both shows no icon.
            if (isDownloaded) {
                statusIcon.visibility = View.GONE
                stopLoadingAnimation()
            } else if (isDownloading) {
                statusIcon.visibility = View.VISIBLE
                statusIcon.setImageResource(R.mipmap.wd_dance_ic_effect_loading)
                startLoadingAnimation()
            } else {
                statusIcon.visibility = View.VISIBLE
                statusIcon.setImageResource(R.mipmap.wd_dance_ic_effect_download)
                stopLoadingAnimation()
            }
        }

        private fun startLoadingAnimation() {
            // Cancels any running spinner first so that two animators never rotate the same icon.
            stopLoadingAnimation()
            animator = ObjectAnimator.ofFloat(statusIcon, "rotation", 0f, 360f).apply {
                duration = 1000
                repeatCount = ObjectAnimator.INFINITE
                start()
            }
        }

        private fun stopLoadingAnimation() {
            animator?.cancel()
            animator = null
            // Resets the angle so a stopped icon does not stay half turned.
            statusIcon.rotation = 0f
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EffectViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.wd_dance_item_effect, parent, false)
        return EffectViewHolder(view)
    }

    override fun onBindViewHolder(holder: EffectViewHolder, position: Int) {
        val effect = effects[position]
        holder.bind(effect, position)
        
        // 埋点曝光
        val params = HashMap<String, String>()
        params["name"] = effect.name
        WDUT.trackExposure(params, WDUT.getCurPage(), "effectItem")
    }

    override fun getItemCount(): Int = effects.size
}
