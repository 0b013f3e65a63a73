package com.jalnelix.android.wdb.ar.ui

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.alibaba.fastjson.JSON
import com.fenvolin.compat.permission.OnFloatTipPermissionCallback
import com.fenvolin.compat.permission.WDPermissionCompat
import com.jalnelix.android.lib.protocol.thor.ThorCallback
import com.jalnelix.android.lib.protocol.thor.ThorException
import com.jalnelix.android.lib.protocol.thor.ThorManager
import com.jalnelix.android.lib.protocol.thor.ThorStatus
import com.jalnelix.android.wdb.ar.VdARPostActivity
import com.jalnelix.android.wdb.ar.download.ArModelDownLoadManager.ARDownloadException
import com.jalnelix.android.wdb.ar.download.ArModelDownLoadManager
import com.jalnelix.android.wdb.ar.download.ArModelFiles
import com.jalnelix.android.wdb.ar.model.AcActivity
import com.jalnelix.android.wdb.ar.model.ModelInfo
import com.jalnelix.android.wdb.ar.request.ARGetActivityRequest
import com.jalnelix.android.wdb.ar.util.ARLogger
import com.jalnelix.android.wdb.ar.util.LocationHelper2
import melrelor.activity2.ArActivityApi
import java.io.File

/**
 * State of the AR page: the AR activity it shows, the camera and microphone permissions, and the
 * download of the activity's model.
 */
class ARViewModel : ViewModel() {

    private var locationNeed = false

    private val activity = MutableLiveData<AcActivity>()
    private val cameraPermission = MutableLiveData<Boolean>()
    private val audioPermission = MutableLiveData<Boolean>()
    private val loading = MutableLiveData<Boolean>()
    private val downloaded = MutableLiveData<ModelInfo>()
    private val sceneLoading = MutableLiveData<Boolean>()
    private val params = MutableLiveData<Map<String, String>>()

    /**
     * Set when a download was asked for before the activity data arrived; the download then
     * starts as soon as it does.
     */
    private var pendingDownload: Context? = null
    private var downloadingModelId: String? = null

    fun setLocationNeed(need: Boolean) {
        locationNeed = need
    }

    /**
     * The activity id from the "activityId" extra or the link's "activityId" parameter; null when
     * there is none or it is not a number.
     */
    fun parseActivityId(intent: Intent?): Long? {
        intent ?: return null
        val value = intent.getStringExtra(KEY_ACTIVITY_ID) ?: intent.data?.getQueryParameter(KEY_ACTIVITY_ID)
        return value?.trim()?.toLongOrNull()
    }

    /**
     * Loads the AR activity; with locationNeed the last known location goes along.
     */
    fun requestActivity(host: Activity, activityId: Long) {
        var longitude = 0.0
        var latitude = 0.0
        if (locationNeed) {
            LocationHelper2.requestLocation(host)
            LocationHelper2.getCachedLocation(host)?.let {
                longitude = it.longitude
                latitude = it.latitude
            }
        }
        val request = ARGetActivityRequest(activityId, longitude, latitude)
        ThorManager.getInstance().getService(ArActivityApi::class.java)
            .getActivity(request, object : ThorCallback<AcActivity>() {
                override fun onSuccess(status: ThorStatus?, result: AcActivity?) {
                    if (result == null) {
                        if (pendingDownload != null) {
                            pendingDownload = null
                            loading.value = false
                        }
                        return
                    }
                    activity.value = result
                    pendingDownload?.let {
                        pendingDownload = null
                        downloadModel(it)
                    }
                }

                override fun onFailure(e: ThorException?) {
                    ARLogger.printer.logInfo("getActivity failed: ${e?.message}")
                    loading.value = false
                }
            })
    }

    fun activityData(): LiveData<AcActivity>? = activity

    fun hasCameraPermission(context: Context): Boolean =
        WDPermissionCompat.hasPermission(context, Manifest.permission.CAMERA)

    fun requestCameraPermission(host: Activity) {
        WDPermissionCompat.requestFloatTipPermissions(host, CAMERA_TIP, object : OnFloatTipPermissionCallback {
            override fun onGranted(alreadyGranted: Boolean, permissionList: MutableList<String>?) {
                cameraPermission.value = true
            }

            override fun onDenied(permissionList: MutableList<String>?) {
                cameraPermission.value = false
            }
        }, Manifest.permission.CAMERA)
    }

    fun cameraPermissionResult(): LiveData<Boolean> = cameraPermission

    /**
     * True when the microphone may be used now; otherwise asks for it and answers through
     * audioPermissionResult.
     */
    fun checkAudioPermission(host: Activity): Boolean {
        if (WDPermissionCompat.hasPermission(host, Manifest.permission.RECORD_AUDIO)) {
            return true
        }
        WDPermissionCompat.requestFloatTipPermissions(host, AUDIO_TIP, object : OnFloatTipPermissionCallback {
            override fun onGranted(alreadyGranted: Boolean, permissionList: MutableList<String>?) {
                audioPermission.value = true
            }

            override fun onDenied(permissionList: MutableList<String>?) {
                audioPermission.value = false
            }
        }, Manifest.permission.RECORD_AUDIO)
        return false
    }

    fun audioPermissionResult(): LiveData<Boolean> = audioPermission

    /**
     * Gets the activity's model (the selected one, else the first): a model already on disk is
     * handed over at once, another is downloaded while loadingState is true.
     */
    fun downloadModel(context: Context) {
        val appContext = context.applicationContext
        val data = activity.value
        if (data == null) {
            pendingDownload = appContext
            loading.value = true
            return
        }
        val models = data.modelList
        val model = models?.firstOrNull { it.selected } ?: models?.firstOrNull()
        if (model == null) {
            loading.value = false
            return
        }
        if (ArModelFiles.findGlbFile(appContext, model) != null) {
            loading.value = false
            if (downloaded.value != model) {
                downloaded.value = model
            }
            return
        }
        if (downloadingModelId == model.modelId) {
            return
        }
        downloadingModelId = model.modelId
        loading.value = true
        ArModelDownLoadManager.downloadModel(model, ArModelFiles.getModelPath(appContext, model),
            object : ArModelDownLoadManager.ModelDownloadListener {
                override fun onProgress(progress: Float, info: ModelInfo) {
                }

                override fun onFailure(exception: ARDownloadException, info: ModelInfo) {
                    downloadingModelId = null
                    ARLogger.printer.logInfo("model download failed: ${exception.errCode}")
                    loading.value = false
                }

                override fun onSuccess(file: File, info: ModelInfo) {
                    downloadingModelId = null
                    loading.value = false
                    downloaded.value = info
                }
            })
    }

    /**
     * The model of a recognized image target (the activity's model whose reference names it): its
     * scene settings (subModelConfig, a JSON object) go to modelParams, and it is handed over by
     * downloadedModel, downloaded first while sceneLoadingState is true.
     */
    fun loadTarget(context: Context, targetName: String) {
        val appContext = context.applicationContext
        val model = activity.value?.modelList?.firstOrNull { it.isReference(targetName) } ?: return
        params.value = try {
            JSON.parseObject(model.subModelConfig)?.mapValues { it.value.toString() } ?: emptyMap()
        } catch (e: Exception) {
            emptyMap()
        }
        if (ArModelFiles.findGlbFile(appContext, model) != null) {
            downloaded.value = model
            return
        }
        sceneLoading.value = true
        ArModelDownLoadManager.downloadModel(model, ArModelFiles.getModelPath(appContext, model),
            object : ArModelDownLoadManager.ModelDownloadListener {
                override fun onProgress(progress: Float, info: ModelInfo) {
                }

                override fun onFailure(exception: ARDownloadException, info: ModelInfo) {
                    ARLogger.printer.logInfo("target model download failed: ${exception.errCode}")
                    sceneLoading.value = false
                }

                override fun onSuccess(file: File, info: ModelInfo) {
                    sceneLoading.value = false
                    downloaded.value = info
                }
            })
    }

    fun sceneLoadingState(): LiveData<Boolean> = sceneLoading

    fun modelParams(): LiveData<Map<String, String>>? = params


    fun loadingState(): LiveData<Boolean> = loading

    fun downloadedModel(): LiveData<ModelInfo> = downloaded

    /**
     * The post page for a taken photo ("image") or video ("video") at path, with the activity's
     * tag and circle.
     */
    fun buildPostIntent(type: String, path: String, context: Context): Intent {
        val intent = Intent(context, VdARPostActivity::class.java)
        intent.putExtra("type", type)
        intent.putExtra("path", path)
        activity.value?.let {
            intent.putExtra("arId", it.activityId?.toString())
            intent.putExtra("arName", it.activityName)
            intent.putExtra("tagId", it.tagId?.toString())
            intent.putExtra("tagName", it.tagName)
            intent.putExtra("circleId", it.circleId?.toString())
            intent.putExtra("circleName", it.circleName)
        }
        return intent
    }

    companion object {
        private const val KEY_ACTIVITY_ID = "activityId"
        private const val CAMERA_TIP = "AR玩法需要使用相机，请开启相机权限"
        private const val AUDIO_TIP = "录制视频需要使用麦克风，请开启录音权限"
    }
}
