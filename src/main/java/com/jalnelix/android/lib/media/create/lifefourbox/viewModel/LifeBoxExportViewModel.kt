/*
 * Runs one life box export. exportMedia starts three compositions at once on the IO dispatcher,
 * and each is wrapped in a suspend helper that gives a callback to the composer and checks a local
 * flag once a second until that callback fires. The helpers write their own progress field into
 * the single ComposeProgress held by stateLiveData. After all three finish, the output files on
 * disk decide the outcome: either a ComposeMediaFiles result is posted, or an error state is
 * posted and a detailed report goes to the tracker. init must run before exportMedia so the
 * composer exists.
 */
package com.jalnelix.android.lib.media.create.lifefourbox.viewModel

import android.content.Context
import android.graphics.Bitmap
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalnelix.android.lib.media.base.util.CacheFileManager
import melrelor.analytics.LifeFourCutsTracker
import melrelor.compose.LifeBoxCompose
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Composes the life box picture and both videos in parallel and publishes the result or the failure.
 */
class LifeBoxExportViewModel : ViewModel() {

    /**
     * Null until init runs; all three export helpers call through it.
     */
    private var exporter: LifeBoxCompose? = null
    private var appContext: Context? = null

    var resultLiveData: MutableLiveData<ComposeMediaFiles?> = MutableLiveData()
    /**
     * Starts with a default ComposeProgress. The helpers change whatever instance is current and
     * post it again, so all three progress values live in one object.
     */
    var stateLiveData: MutableLiveData<ComposeProgress?> = MutableLiveData(ComposeProgress())

    fun init(context: Context, file: File) {
        appContext = context
        exporter = LifeBoxCompose(context, file)
        // Composed outputs go to the same folder as the given file.
        exporter?.setOutputDir(file.parentFile)
    }

    fun exportMedia(picList: List<String>, videoList: List<String>) {
        val start = System.currentTimeMillis()
        // Sets all three progress values to 0 and marks the export as started before any
        // composition begins.
        stateLiveData.postValue(ComposeProgress(0, 0, 0, true))
        // Each output path is built from a fixed name, and each of the three tasks gets its own
        // file.
        val exportPictureFile1 = CacheFileManager.createLifeBoxFilePath("lifebox_pic.jpg").let { File(it) }
        val exportVideoFile2 = CacheFileManager.createLifeBoxFilePath("lifebox_video.mp4").let { File(it) }
        val exportVideoFile3 = CacheFileManager.createLifeBoxFilePath("lifebox_video2.mp4").let { File(it) }
        viewModelScope.launch(Dispatchers.IO) {
            val picDefer = async { exportPictures(picList, exportPictureFile1) }
            val videoDefer = async { exportVideos(videoList, exportVideoFile2) }
            val video2Defer = async { exportSecondVideos(videoList, exportVideoFile3) }
            // Waiting on all three means the checks below run only after every task has reported
            // success or error. The files the helpers return are not used.
            picDefer.await()
            videoDefer.await()
            video2Defer.await()

            val cost = System.currentTimeMillis() - start
            // Success is judged from disk: each output must exist and be non-empty, so a reported
            // success with an empty file still fails.
            val picFileValid = exportPictureFile1.exists() && exportPictureFile1.length() > 0
            // The collage needs exactly four source pictures; with three pictures this check fails
            // even if every output file is valid.
            val picListValid = picList.isNotEmpty() && picList.size == 4
            val video1FileValid = exportVideoFile2.exists() && exportVideoFile2.length() > 0
            val video2FileValid = exportVideoFile3.exists() && exportVideoFile3.length() > 0
            
            if (picFileValid && picListValid && video2FileValid && video1FileValid) {
                // The first argument is 1 here and 0 in the failure branch; cost is the time in
                // milliseconds since exportMedia was called.
                LifeFourCutsTracker.getInstance().reportCompose(1, cost)
                // The second export fills longVideo and the third fills heightVideo; both use
                // the same video list.
                resultLiveData.postValue(ComposeMediaFiles(
                    pictureFile = exportPictureFile1,
                    picturesFile = picList.map { File(it) }.toList(),
                    heightVideo = exportVideoFile3,
                    longVideo = exportVideoFile2
                ))
            } else {
                // A fresh ComposeProgress with isError set replaces the shared one, and
                // resultLiveData is not posted.
                stateLiveData.postValue(ComposeProgress(isError = true))
                
                // 构建详细的错误信息，包含文件路径和失败原因
                val errorDetails = buildString {
                    append("exportPictureFile1: ")
                    append("exists=${exportPictureFile1.exists()}, ")
                    append("size=${exportPictureFile1.length()}bytes, ")
                    append("valid=$picFileValid | ")
                    
                    append("picList: ")
                    append("count=${picList.size}, ")
                    append("valid=$picListValid, ")
                    // Each source picture is listed with its index, path, whether it exists and
                    // its size, joined by " | ".
                    append(picList.mapIndexed { index, path -> 
                        val file = File(path)
                        "pic[$index]: path=$path, exists=${file.exists()}, size=${file.length()}bytes"
                    }.joinToString(" | "))
                    append(" | ")
                    
                    append("exportVideoFile2: ")
                    append("exists=${exportVideoFile2.exists()}, ")
                    append("size=${exportVideoFile2.length()}bytes, ")
                    append("valid=$video1FileValid | ")
                    
                    append("exportVideoFile3: ")
                    append("exists=${exportVideoFile3.exists()}, ")
                    append("size=${exportVideoFile3.length()}bytes, ")
                    append("valid=$video2FileValid")
                }
                LifeFourCutsTracker.getInstance().reportCompose(0, cost, errorDetails)
            }
        }
    }

    /**
     * Returns the composed file on success or null on error. onSuccess sets progress1 straight to
     * 100 because this callback has no progress method.
     */
    private suspend fun exportPictures(pathList: List<String>, outFile: File): File? {
        var working = true
        var resultFile: File? = null
        exporter?.composePictures(pathList, outFile, object : LifeBoxCompose.PictureCallback {
            override fun onSuccess(file: File, bitmap: Bitmap) {
                resultFile = file
                working = false
                // Changes the shared object in place, so progress2 and progress3 keep the values
                // the video tasks last wrote.
                stateLiveData.postValue(stateLiveData.value?.apply {
                    progress1 = 100
                    isStart = true
                })
            }

            override fun onError(error: Throwable) {
                resultFile = null
                working = false
            }
        })
        // Poll until the callback reports completion
        while (working) {
            // Because the flag is checked once per second, completion is noticed up to one second
            // after the callback fires.
            delay(1000)
        }
        return resultFile
    }

    /**
     * Uses the same callback-and-poll pattern as exportPictures, but calls composeVideo; on error
     * the result stays null.
     */
    private suspend fun exportVideos(pathList: List<String>, outFile: File): File? {
        var working = true
        var resultFile: File? = null
        exporter?.composeVideo(pathList, outFile, object : LifeBoxCompose.ComposeCallback {
            override fun onSuccess(file: File?) {
                resultFile = file
                working = false
            }

            override fun onError(error: Throwable) {
                working = false
            }

            override fun onProgress(progress: Float) {
                super.onProgress(progress)
                stateLiveData.postValue(stateLiveData.value?.apply {
                    // Progress arrives as a fraction; for example, 0.375 times 100 gives 37.5, and
                    // toInt cuts it to 37.
                    progress2 = (progress * 100).toInt()
                    isStart = true
                })
            }
        })
        while (working) {
            delay(1000)
        }
        return resultFile
    }

    private suspend fun exportSecondVideos(pathList: List<String>, outFile: File): File? {
        var working = true
        var resultFile: File? = null
        // Runs composeVideoAsync on the same source list and writes progress3, so the two videos
        // report progress separately.
        exporter?.composeVideoAsync(pathList, outFile, object : LifeBoxCompose.ComposeCallback {
            override fun onSuccess(file: File?) {
                resultFile = file
                working = false
            }

            override fun onError(error: Throwable?) {
                super.onError(error)
                working = false
            }

            override fun onProgress(progress: Float) {
                super.onProgress(progress)
                stateLiveData.postValue(stateLiveData.value?.apply {
                    // Uses the same fraction-to-percent conversion as progress2.
                    progress3 = (progress * 100).toInt()
                    isStart = true
                })
            }
        })
        while (working) {
            delay(1000)
        }
        return resultFile
    }
}
