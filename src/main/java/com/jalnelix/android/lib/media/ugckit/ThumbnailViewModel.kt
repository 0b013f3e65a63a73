/*
 * Keeps thumbnails reported by the editor singleton's listener, the chosen cut range and a
 * duration check against the configured limit. The constructor registers the listener; each
 * callback appends a ThumbnailInfo and publishes it through latestThumbnail.
 */
package com.jalnelix.android.lib.media.ugckit

import android.graphics.Bitmap
import android.util.Log
import java.util.concurrent.atomic.AtomicReference

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import framework.video.WdVideoConfigManager
import framework.video.WdVideoEditorManager

/**
 * 缩略图信息  缩略图
 */
class ThumbnailViewModel : ViewModel() {
    val thumbnails = ArrayList<ThumbnailInfo>()
    val latestThumbnail = MutableLiveData<ThumbnailInfo>()

    val cutRangeLiveData = MutableLiveData<EditTime>()

    private var cutRange: EditTime? = null
    fun getCutRange(): EditTime? {
        return cutRange
    }

    fun setCutRange(editTime: EditTime?) {
        this.cutRange = editTime
        // The argument must be non-null: null is first stored in cutRange, then `!!` throws.
        cutRangeLiveData.value = editTime!!
    }


    val durationLiveData = MutableLiveData<Long>()

    fun isDurationExceeded(): Boolean {
        // 获取当前设置的时长和时长上限
        val totalDuration = WdVideoEditorManager.getInstance().getVideoDuration()
        // For example a maximum of 60 gives 60000; a duration equal to the limit is not counted as
        // exceeded.
        val durationLimit = WdVideoConfigManager.getInstance().getMaxDuration() * 1000

        return totalDuration > durationLimit
    }

    /**
     * The listener reaches the model only through this reference, and onCleared sets it to null.
     */
    private val thumbnailTarget = AtomicReference<ThumbnailViewModel?>(this)

    init {
        val target = thumbnailTarget
        WdVideoEditorManager.getInstance().setOnThumbnailListener(object : WdVideoEditorManager.OnThumbnailListener {

            override fun onThumbnail(index: Int, time: Long, bitmap: Bitmap?) {
                val vm = target.get() ?: return
                var k = ThumbnailInfo(bitmap, time, index)
                vm.thumbnails.add(k)
                // LiveData's setValue must run on the main thread, so this depends on the listener
                // being called there.
                vm.latestThumbnail.value = k
                Log.i("TAG", "onThumbnail: $index")
            }
        })
    }

    override fun onCleared() {
        thumbnailTarget.set(null)
        super.onCleared()
    }

}
