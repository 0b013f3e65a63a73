/*
 * Gathers thumbnail frames from the editor singleton and holds the chosen effect and playback time
 * as LiveData. The listener registered in init passes each frame back through thumbnailTarget,
 * appending it to the thumbnail list and publishing it as the latest thumbnail. onCleared empties
 * that reference, so frames arriving afterwards are dropped. The duration check compares the
 * editor's total duration against the configured maximum.
 */
package com.jalnelix.android.lib.media.ugckit

import android.graphics.Bitmap
import android.util.Log
import java.util.concurrent.atomic.AtomicReference

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import melrelor.editor.WdVideoConfigManager
import melrelor.editor.WdVideoEditorManager

class VideoEffectViewModel : ViewModel() {

    private val thumbnails: ArrayList<Thumbnail> = ArrayList()
    private val latestThumbnail = MutableLiveData<Thumbnail>()

    private val effectLiveData = MutableLiveData<VideoEffect>()
    private val timeLiveData = MutableLiveData<Long>()

    private var currentEffect: VideoEffect? = null

    /**
     * The listener reaches this view model only through here, and onCleared empties it. The
     * listener stays installed, so a newer view model's listener is never removed.
     */
    private val thumbnailTarget = AtomicReference<VideoEffectViewModel?>(this)

    init {
        val target = thumbnailTarget
        WdVideoEditorManager.getInstance().setOnReceriveThumbFrameListener(object :WdVideoEditorManager.ThumbnailListener{
            override fun onThumbnail(time: Int, timeInMS: Long, bitmap: Bitmap) {
                // Frames that arrive after onCleared are ignored here.
                val vm = target.get() ?: return
                val thumbnail = Thumbnail(bitmap, timeInMS, time)
                vm.thumbnails?.add(thumbnail)
                // Assigning value calls LiveData.setValue, which throws when called off the main
                // thread.
                vm.latestThumbnail?.value = thumbnail
                Log.i("TAG", "onThumbnail: " + time)
            }
        })
    }

    override fun onCleared() {
        thumbnailTarget.set(null)
        super.onCleared()
    }

    fun getThumbnails(): ArrayList<Thumbnail> {
        return thumbnails
    }

    fun getLatestThumbnail(): MutableLiveData<Thumbnail> {
        return latestThumbnail
    }

    fun getEffectLiveData(): MutableLiveData<VideoEffect> {
        return effectLiveData
    }

    fun getTimeLiveData(): MutableLiveData<Long> {
        return timeLiveData
    }

    fun getCurrentEffect(): VideoEffect? {
        return currentEffect
    }

    fun setCurrentEffect(effect: VideoEffect?) {
        currentEffect = effect
        // A null effect is stored in currentEffect before this assertion throws, so the LiveData
        // only ever receives non-null effects.
        getEffectLiveData().value = effect!!

    }

    fun isOverMaxDuration(): Boolean {
        val editor = WdVideoEditorManager.getInstance()
        val totalDuration = editor.getDuration()
        val videoConfig = WdVideoConfigManager.getInstance()
        // The maximum is scaled by 1000 first: a maximum of 15 gives a limit of 15000. The test is
        // strict, so a duration of exactly 15000 is not over.
        return totalDuration > videoConfig.getMaxDuration() * 1000
    }

}
