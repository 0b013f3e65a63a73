package com.jalnelix.android.lib.media.create.lifefourbox.models

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.os.Handler
import android.os.Looper
import java.io.File
import java.io.FileOutputStream

/**
 * 处理一格拍摄结果：拍照直接使用照片；录像取首帧存为同名 .jpg 作为这一格的图片。
 * 结果在主线程回调。
 */
class PhotoProcessor {

    interface Callback {
        /**
         * @param picturePath 这一格显示的图片
         * @param videoPath 这一格的视频，拍照时为空串
         */
        fun onSuccess(picturePath: String, videoPath: String)

        fun onError(message: String)
    }

    private val mainHandler = Handler(Looper.getMainLooper())

    fun processPhoto(filePath: String?, callback: Callback) {
        val file = if (filePath.isNullOrEmpty()) null else File(filePath)
        if (file == null || !file.exists() || file.length() <= 0) {
            mainHandler.post { callback.onError("photo file missing: $filePath") }
            return
        }
        mainHandler.post { callback.onSuccess(file.absolutePath, "") }
    }

    fun processRecord(videoPath: String?, callback: Callback) {
        val video = if (videoPath.isNullOrEmpty()) null else File(videoPath)
        if (video == null || !video.exists() || video.length() <= 0) {
            mainHandler.post { callback.onError("video file missing: $videoPath") }
            return
        }
        Thread {
            val retriever = MediaMetadataRetriever()
            try {
                retriever.setDataSource(video.absolutePath)
                val frame = retriever.getFrameAtTime(0)
                if (frame == null) {
                    mainHandler.post { callback.onError("no frame in video: $videoPath") }
                    return@Thread
                }
                val cover = File(video.parentFile, video.nameWithoutExtension + ".jpg")
                val saved = FileOutputStream(cover).use { frame.compress(Bitmap.CompressFormat.JPEG, 90, it) }
                frame.recycle()
                if (!saved) {
                    mainHandler.post { callback.onError("cover not written: $videoPath") }
                    return@Thread
                }
                mainHandler.post { callback.onSuccess(cover.absolutePath, video.absolutePath) }
            } catch (e: Exception) {
                mainHandler.post { callback.onError("video frame failed: ${e.message}") }
            } finally {
                try {
                    retriever.release()
                } catch (ignored: Exception) {
                }
            }
        }.start()
    }
}
