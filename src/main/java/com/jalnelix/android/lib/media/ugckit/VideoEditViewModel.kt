package com.jalnelix.android.lib.media.ugckit

import android.graphics.Bitmap
import android.util.Log

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import melrelor.editor.EditSession
import melrelor.editor.VideoEditor2

class VideoEditViewModel : ViewModel() {

    /**
     * Keeps every delivered frame in arrival order; thumbnailLiveData holds only the latest one.
     */
    val thumbnails = ArrayList<ThumbnailInfo>()
    val thumbnailLiveData = MutableLiveData<ThumbnailInfo>()
    val editTimeLiveData = MutableLiveData<EditTime>()

    var editTime: EditTime? = null
        set(value) {
            field = value
            editTimeLiveData.value = value!!
        }
    val durationLiveData = MutableLiveData<Long>()

    init {
        VideoEditor2.getInstance().generateThumbnails(object : VideoEditor2.ThumbnailFrameCallback {
            override fun onFrame(index: Int, timeMs: Long, bitmap: Bitmap?) {
                val thumbnail = ThumbnailInfo(bitmap, timeMs, index)
                // Appended before publishing, so observers find the frame already in thumbnails.
                thumbnails.add(thumbnail)
                thumbnailLiveData.value = thumbnail
                Log.i("TAG", "onThumbnail: $index")
            }
        })
    }

    fun isDurationExceeded(): Boolean {
        val duration = VideoEditor2.getInstance().duration
        // The limit is bitrate times 1000: a bitrate of 60 allows a duration up to 60000.
        return duration > EditSession.getInstance().bitrate * 1000
    }
}
