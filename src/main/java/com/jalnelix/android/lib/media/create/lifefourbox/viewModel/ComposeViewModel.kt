/*
 * Runs three media jobs from one composer in parallel on the IO dispatcher: a picture composite, a
 * video compose and a video connect. Progress and the final outcome go out through two LiveData
 * fields. initComposer supplies the composer that these jobs call, so it runs before
 * startComposing. Each job turns a callback API into a suspend function by polling a flag. Once
 * all three finish, the results are checked against the files on disk: success posts an
 * ExportResult and reports code 1, and failure posts an error state and reports code 0 with
 * diagnostics.
 */
package com.jalnelix.android.lib.media.create.lifefourbox.viewModel

import android.content.Context
import android.graphics.Bitmap
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalnelix.android.lib.media.base.util.MediaFileUtil
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import melrelor.compose.LifeBoxComposer
import melrelor.report.ComposeReporter

class ComposeViewModel : ViewModel() {

    private var appContext: Context? = null
    var resultLiveData: MutableLiveData<ExportResult> = MutableLiveData()
    /**
     * The callbacks change whatever object value holds at that moment with apply and post it
     * again, so the three jobs' percentages build up in one shared state object.
     */
    var progressLiveData: MutableLiveData<ProgressState> = MutableLiveData(ProgressState())

    private var composer: LifeBoxComposer? = null

    /**
     * The composer writes its output into the parent directory of the given file.
     */
    fun initComposer(context: Context, file: File) {
        appContext = context
        composer = LifeBoxComposer(context, file).apply {
            setOutputDir(file.parentFile)
        }
    }

    fun startComposing(
        picList: List<String>,
        videoList: List<String>
    ) {
        val startTime = System.currentTimeMillis()
        progressLiveData.postValue(
            ProgressState(picProgress = 0, videoProgress1 = 0, videoProgress2 = 0, isComposing = true)
        )
        // Every run uses the same three fixed names from MediaFileUtil, so each run targets the
        // same output paths.
        val exportPictureFile1 = File(MediaFileUtil.getFilePath("lifebox_pic.jpg"))
        val exportVideoFile2 = File(MediaFileUtil.getFilePath("lifebox_video.mp4"))
        val exportVideoFile3 = File(MediaFileUtil.getFilePath("lifebox_video2.mp4"))

        // All three async children start before any await, so they run at the same time; the await
        // order does not matter because every result is needed.
        viewModelScope.launch(Dispatchers.IO) {
            val pic1D = async {
                composePictures(picList, exportPictureFile1)
            }
            val pic2D = async {
                composeVideo(videoList, exportVideoFile2)
            }
            val pic3D = async {
                connectVideo(videoList, exportVideoFile3)
            }
            val picResult = pic1D.await()
            val speedResult = pic2D.await()
            val connectResult = pic3D.await()

            val elapsedTime = System.currentTimeMillis() - startTime
            // 检查合成结果有效性
            val isPicture1Valid = picResult != null && exportPictureFile1.exists() && exportPictureFile1.length() > 0
            // Exactly four pictures are required, so a list of three fails even if the composite
            // file was written.
            val isPicListValid = picList.isNotEmpty() && picList.size == 4
            val isVideo2Valid = speedResult != null && exportVideoFile2.exists() && exportVideoFile2.length() > 0
            val isVideo3Valid = connectResult != null && exportVideoFile3.exists() && exportVideoFile3.length() > 0

            // Success is judged from the callback results and the files on disk. It needs
            // exactly four pictures and a non-empty file for each of the three outputs.
            if (isPicture1Valid && isPicListValid && isVideo3Valid && isVideo2Valid) {
                ComposeReporter.getInstance().report(1, elapsedTime)
                resultLiveData.postValue(
                    ExportResult(
                        pictureFile = exportPictureFile1,
                        exportPicList = picList.map { path -> File(path) }.toList(),
                        connectVideoFile = exportVideoFile3,
                        speedVideoFile = exportVideoFile2
                    )
                )
            } else {
                progressLiveData.postValue(ProgressState(isError = true))
                // Built only on failure, with one entry per input such as "pic[0]: path=...,
                // exists=true, size=2048bytes", joined with " | ".
                val picInfo = picList.mapIndexed { index, path ->
                    val file = File(path)
                    "pic[$index]: path=$path, exists=${file.exists()}, size=${file.length()}bytes"
                }.joinToString(" | ")
                ComposeReporter.getInstance().report(
                    0,
                    elapsedTime,
                    "exportPictureFile1: exists=${exportPictureFile1.exists()}, size=${exportPictureFile1.length()}bytes, valid=$isPicture1Valid" +
                            " | picList: count=${picList.size}, valid=$isPicListValid, $picInfo" +
                            " | exportVideoFile2: exists=${exportVideoFile2.exists()}, size=${exportVideoFile2.length()}bytes, valid=$isVideo2Valid" +
                            " | exportVideoFile3: exists=${exportVideoFile3.exists()}, size=${exportVideoFile3.length()}bytes, valid=$isVideo3Valid"
                )
            }
        }
    }

    /**
     * The flag starts true and either callback clears it after setting result. The loop checks it
     * once per second, so completion is seen up to one second late.
     */
    private suspend fun composePictures(picList: List<String>, exportPictureFile: File): File? {
        var result: File? = null
        var finish = true
        composer?.composePicture(picList, exportPictureFile, object : LifeBoxComposer.PictureCallback {
            override fun onSuccess(outputFile: File, bitmap: Bitmap) {
                result = outputFile
                finish = false
                // The picture job has no progress callback, so picProgress goes straight from 0 to
                // 100 on success.
                progressLiveData.postValue(progressLiveData.value?.apply {
                    picProgress = 100
                    isComposing = true
                })
            }

            override fun onError(error: Throwable) {
                // A null result makes isPicture1Valid false in startComposing.
                result = null
                finish = false
            }
        })
        while (finish) {
            delay(1000L)
        }
        return result
    }


    /**
     * Same polling pattern as composePictures. onSuccess may deliver a null file, and a null file
     * is later counted as a failed speed video.
     */
    private suspend fun composeVideo(videoList: List<String>, speedVideoFile: File): File? {
        var result: File? = null
        var finish = true
        composer?.composeVideo(videoList, speedVideoFile, object : LifeBoxComposer.VideoCallback {
            override fun onSuccess(video: File?) {
                result = video
                finish = false
            }

            override fun onError(error: Throwable) {
                finish = false
            }

            override fun onProgress(progress: Float) {
                super.onProgress(progress)
                progressLiveData.postValue(progressLiveData.value?.apply {
                    // The fraction is scaled and truncated, so a progress of 0.456 becomes 45.
                    videoProgress1 = (progress * 100).toInt()
                    isComposing = true
                })
            }
        })
        while (finish) {
            delay(1000L)
        }
        return result
    }


    /**
     * Joins the same video list into one output file and reports its progress through
     * videoProgress2.
     */
    private suspend fun connectVideo(videoList: List<String>, connectVideoFile: File): File? {
        var result: File? = null
        var finish = true
        composer?.connectVideo(videoList, connectVideoFile, object : LifeBoxComposer.VideoCallback {
            override fun onSuccess(video: File?) {
                result = video
                finish = false
            }

            // result stays null here, so isVideo3Valid becomes false.
            override fun onError(error: Throwable?) {
                super.onError(error)
                finish = false
            }

            override fun onProgress(progress: Float) {
                super.onProgress(progress)
                progressLiveData.postValue(progressLiveData.value?.apply {
                    videoProgress2 = (progress * 100).toInt()
                    isComposing = true
                })
            }
        })
        while (finish) {
            delay(1000L)
        }
        return result
    }
}
