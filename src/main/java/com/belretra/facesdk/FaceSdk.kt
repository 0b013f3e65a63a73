/*
 * Wraps a remote-licensed face-verification flow behind a single shared instance. init decodes the
 * license with the key, checks it against the host app's package name and posts a signed check
 * request; on success it stores the service domain and the per-channel SDK licenses. startFaceAuth
 * needs that stored state: it posts a wake-up request and, depending on the returned mode, opens
 * an H5 page or starts the Tencent face SDK. Both branches end in submitFaceResult, which posts
 * the outcome and hands the server's response to the caller. Every callback is delivered on the
 * Android main thread, and all requests share ApiClient's one base URL, which each step resets
 * before posting.
 */
package com.belretra.facesdk

import android.app.Activity
import android.os.Bundle
import com.belretra.facesdk.data.Config
import com.belretra.facesdk.data.LocalData
import com.belretra.facesdk.net.ApiClient
import com.belretra.facesdk.net.BaseException
import com.belretra.facesdk.net.request.CheckRequest
import com.belretra.facesdk.net.request.FaceResultRequest
import com.belretra.facesdk.net.request.QueryContext
import com.belretra.facesdk.net.request.WakeUpFaceRequest
import com.belretra.facesdk.net.response.AppSdkLicense
import com.belretra.facesdk.net.response.AppSdkLicenseInfo
import com.belretra.facesdk.net.response.CheckResult
import com.belretra.facesdk.net.response.FaceResultResponse
import com.belretra.facesdk.net.response.InitResponse
import com.belretra.facesdk.net.response.WakeUpResponse
import com.google.gson.Gson
import com.tencent.cloud.huiyansdkface.facelight.api.WbCloudFaceVerifySdk
import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyLoginListener
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceError
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceVerifyResult
import com.tencent.cloud.huiyansdkface.facelight.process.FaceVerifyStatus
import io.reactivex.schedulers.Schedulers
import java.net.MalformedURLException
import java.net.URL
import melrelor.util.Base64Util
import melrelor.util.LogUtil
import melrelor.util.decrypt
import melrelor.util.md5Encrypt

/**
 * Holds session state across calls, so init and startFaceAuth must be called on the same object,
 * the one returned by instance.
 */
class FaceSdk {
    /**
     * Private so that the only way to get an object is the companion's instance property.
     */
    private constructor()

    private val emptyString = ""
    private val sdkVersion = "acme-1.0.0"

    /**
     * config, localData and activity are set by init; config is replaced only after the key and
     * license pass the emptiness check.
     */
    private var config: Config? = null

    private var localData: LocalData? = null

    private var activity: Activity? = null

    /**
     * urlDomain and licenses are assigned only when the license check response parses and carries
     * a domain and a non-empty license list; startFaceAuth refuses to run while either is null.
     */
    private var urlDomain: String? = null
    private var licenses: MutableList<AppSdkLicense>? = null
    /**
     * Kept so the H5 close callback and the SDK result listeners can submit the result under the
     * code passed to the latest startFaceAuth.
     */
    private var faceAuthCode: String? = null

    interface InitCallback {
        fun onInit(response: InitResponse)
    }

    interface FaceResultCallback {
        fun onFaceResult(response: FaceResultResponse)
    }

    interface H5CloseCallback {
        fun onClosed()
    }

    /**
     * Validates the license and reports through callback.onInit; on the network path the result
     * arrives asynchronously on the main thread, and InitResponse(true) is sent only when every
     * check passes.
     */
    fun init(context: Activity, config: Config, callback: InitCallback) {
        if (null == config.key || config.key!!.isEmpty() || config.license.isEmpty()) {
            callback.onInit(InitResponse(false, emptyString, emptyString))
            return
        }
        if (config.key!!.startsWith("")) {
            config.key = config.key!!.replace("", "")
        } else if (config.key!!.startsWith("")) {
            config.key = config.key!!.replace("", "")
        } else if (config.key!!.startsWith("")) {
            config.key = config.key!!.replace("", "")
        }
        if (config.license.startsWith("")) {
            config.license = config.license.replace("", "")
        } else if (config.license.startsWith("")) {
            config.license = config.license.replace("", "")
        } else if (config.license.startsWith("")) {
            config.license = config.license.replace("", "")
        }
        this.config = config
        this.activity = context
        //解析校验结果
        val content: String?
        try {
            // Decodes the license with the key; either a thrown exception or a null result ends
            // init with a failure response.
            content = decrypt(this.config?.key, this.config?.license)
        } catch (e: Exception) {
            e.printStackTrace()
            callback.onInit(InitResponse(false, emptyString, emptyString))
            return
        }
        if (content == null) {
            callback.onInit(InitResponse(false, emptyString, emptyString))
            return
        }
        LogUtil.log(content)
        // The decoded content must carry appDate, its feature must equal the key and its bundleId
        // must equal the calling activity's package name, otherwise init fails.
        localData = Gson().fromJson(content, LocalData::class.java)
        //校验appKey
        if (localData?.appDate == null || this.config?.key != localData?.appDate?.feature || localData?.appDate?.bundleId != this.activity?.packageName
        ) {
            callback.onInit(InitResponse(false, emptyString, emptyString))
            return
        }
        //获取校验匹配码
        val pitu = localData?.pituLicense
        val packageName = localData?.appDate?.bundleId
        val platform = localData?.appDate?.platform
        val timeMillis = System.currentTimeMillis()
        //设备标识
        val deviceId = "deviceId"
        // Fields are joined in a fixed order with no separators, e.g. pitu "P", package "com.x",
        // platform "android" and time 123 give "Pcom.xandroid123deviceId"; the server needs this
        // same order to recompute the token.
        val bytes = (pitu + packageName + platform + timeMillis + deviceId).toByteArray()
        //base64编码后md5加密
        val token = md5Encrypt(Base64Util.encode(bytes))
        //封装校验请求
        val checkRequest = CheckRequest(
            pitu,
            packageName,
            platform,
            "" + timeMillis,
            deviceId,
            token,
            sdkVersion
        )
        val url = localData?.appDate?.url ?: return
        var originUrl: URL? = null
        try {
            originUrl = URL(url)
        } catch (e: MalformedURLException) {
            e.printStackTrace()
        }
        if (originUrl == null) {
            callback.onInit(InitResponse(false, emptyString, "解析校验地址为空"))
            return
        }
        val host = originUrl.host
        val baseUrl = "${originUrl.protocol}://$host"
        LogUtil.log(baseUrl)
        ApiClient.setBaseUrl(context, baseUrl)
        localData?.apply {
            appDate?.apply {
                url?.apply {
                    LogUtil.log(this)
                    // Inside the nested apply blocks, this is the check URL string taken from the
                    // license.
                    ApiClient.service().post(this, checkRequest)
                        .subscribeOn(Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe({
                            // The response body is decoded with the same key before JSON parsing.
                            val originResponse = decrypt(this@FaceSdk.config?.key, it)
                            LogUtil.log(originResponse)
                            val checkResult = Gson().fromJson(originResponse, CheckResult::class.java)
                            LogUtil.log(checkResult.toString())
                            if (checkResult.appSdkLicenseInfo == null) {
                                callback.onInit(InitResponse(false, emptyString, emptyString))
                            } else {
                                LogUtil.log(checkResult.appSdkLicenseInfo)
                                // appSdkLicenseInfo is itself a JSON string, so it is parsed a
                                // second time into AppSdkLicenseInfo.
                                val info =
                                    Gson().fromJson(
                                        checkResult.appSdkLicenseInfo,
                                        AppSdkLicenseInfo::class.java
                                    )
                                if (info.urlDomain == null || info.inlayAppSdkLicenseList == null || info.inlayAppSdkLicenseList!!.size == 0) {
                                    callback.onInit(InitResponse(false, emptyString, emptyString))
                                } else {
                                    urlDomain = info.urlDomain
                                    licenses = info.inlayAppSdkLicenseList
                                    callback.onInit(InitResponse(true))
                                }
                            }
                        },
                            {
                                it.printStackTrace()
                                // Server-side errors keep their code and message in the response;
                                // any other throwable is reported with empty fields.
                                if (it is BaseException) {
                                    callback.onInit(
                                        InitResponse(
                                            false,
                                            it.code.toString(),
                                            it.message.toString()
                                        )
                                    )
                                } else {
                                    callback.onInit(InitResponse(false, emptyString, emptyString))
                                }
                            })
                }
            }
        }
    }

    /**
     * Starts one verification for faceAuthCode and reports through callback.onFaceResult, either
     * right away on a failed precondition or later from the wake-up request or the final result
     * submission.
     */
    fun startFaceAuth(faceAuthCode: String, callback: FaceResultCallback) {
        if (config == null || config?.key == null || config?.license == null || licenses == null || urlDomain == null) {
            callback.onFaceResult(
                FaceResultResponse(
                    false,
                    false,
                    emptyString,
                    "请先调用init方法初始化SDK"
                )
            )
            return
        }
        if (faceAuthCode.isEmpty()) {
            callback.onFaceResult(FaceResultResponse(false, false, emptyString, emptyString))
            return
        }
        // Stored before the request so that the asynchronous completion paths submit under this
        // code.
        this.faceAuthCode = faceAuthCode
        val request = WakeUpFaceRequest(
            faceAuthCode = faceAuthCode,
            faceAuthMode = "APP_FACE_SDK",
            queryContext = QueryContext(sdkVersion)
        )
        urlDomain?.apply domain@{
            activity?.apply {
                // Resets the shared base URL to the service domain, since init last pointed it at
                // the license check host.
                ApiClient.setBaseUrl(this, this@domain)
            }
            ApiClient.service()
                .post("$this/account-webserver/v2/identity/auth/web/faceauth/wakeup-face", request)
                .subscribeOn(Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe({
                    LogUtil.log(it.toString())
                    // These two modes run verification in a web page; every other mode goes to the
                    // native SDK in launchVerifySdk.
                    if (it.faceAuthMode == "BYTEDANCE" || it.faceAuthMode == "TENCENT") {//字节or腾讯H5
                        if (activity == null || it.identityUrl == null || it.config.resultH5Url == null) {
                            callback.onFaceResult(FaceResultResponse(false, false, emptyString, emptyString))
                            return@subscribe
                        }
                        // H5Activity.callback is set before the activity starts; when the page
                        // closes the result is submitted with no local result or error, leaving
                        // the outcome to the server.
                        H5Activity.callback = object : H5CloseCallback {
                            override fun onClosed() {
                                submitFaceResult(
                                    this@FaceSdk.faceAuthCode,
                                    null,
                                    null,
                                    callback
                                )
                            }
                        }
                        H5Activity.startActivity(activity!!, it.identityUrl!!, it.config.resultH5Url!!)
                    }else{
                        // The native SDK is started from the activity's UI thread.
                        activity?.runOnUiThread {
                            launchVerifySdk(it, callback)
                        }
                    }
                },
                    {
                        it.printStackTrace()
                        if (it is BaseException) {
                            callback.onFaceResult(
                                FaceResultResponse(
                                    false,
                                    false,
                                    it.code.toString(),
                                    it.message.toString()
                                )
                            )
                        } else {
                            callback.onFaceResult(FaceResultResponse(false, false, emptyString, emptyString))
                        }
                    })
        }
    }

    /**
     * Picks the license whose sdkChannel equals the wake-up faceAuthMode, builds the SDK's input
     * Bundle from the wake-up response and Config, and starts the basic or the advanced SDK for
     * the two Tencent SDK modes.
     */
    private fun launchVerifySdk(response: WakeUpResponse, callback: FaceResultCallback) {
        LogUtil.log(Thread.currentThread().toString())
        var appSdkLicense: AppSdkLicense? = null
        licenses?.apply {
            for (item in licenses!!) {
                // The loop does not stop at the first match, so when several licenses share a
                // channel the last one wins.
                if (item.sdkChannel != null && item.sdkChannel!! == response.faceAuthMode) {
                    appSdkLicense = item
                }
            }
        }
        LogUtil.log(appSdkLicense?.toString())
        if (appSdkLicense == null) {
            // With no matching license nothing is launched and the callback is not called from
            // here.
            return
        }
        // Inside this block, language, color, isRecordVideo, isPlayVoice, the tip texts and
        // compareType are read from Config.
        config?.apply {
            val mode: FaceVerifyStatus.Mode? = FaceVerifyStatus.Mode.GRADE
            val bundle = Bundle()
            // Face id, order number, nonce and user id come from the wake-up faceContext; the
            // ticket and the license's wbAppId and appSdkLicense complete the SDK input.
            val data = WbCloudFaceVerifySdk.InputData(
                response.faceContext?.faceId,
                response.faceContext?.orderNo,
                appSdkLicense!!.wbAppId,
                "1.0.0",
                response.faceContext?.nonce,
                response.faceContext?.userId,
                response.ticket,
                mode,
                appSdkLicense!!.appSdkLicense
            )
            LogUtil.log(data.toString())
            bundle.putSerializable(
                "inputData",
                data
            )
             /*
            设置语言
            */
            bundle.putString("WBFaceVerifyLanguage", language)
            /*
            设置主题色
            */
            bundle.putString("colorMode", color)
            /*
            设置是否上传视频
            */
            bundle.putBoolean("videoUpload", isRecordVideo)
            /*
            设置是否播放提示音
            */
            bundle.putBoolean("playVoice", isPlayVoice)
            /*
            是否显示自定义提示文案
            */
            if (tipLive!!.isNotEmpty()) {
                // Each custom tip is added to the bundle only when non-empty.
                bundle.putString("customerTipsInLive", tipLive)
            }
            if (tipUpload!!.isNotEmpty()) {
                bundle.putString("customerTipsInUpload", tipUpload)
            }
            if (longTip!!.isNotEmpty()) {
                bundle.putString("customerLongTip", longTip)
            }
            /*
            设置比对类型
            */
            bundle.putString("compareType", compareType)
            val mode1 = response.faceAuthMode
            // Only these two mode strings start the SDK; the basic mode uses initSdk and the plus
            // mode uses initAdvSdk, with the same bundle.
            if (mode1 == "FACE_TECENT_SDK_BASIC") {
                WbCloudFaceVerifySdk.getInstance().initSdk(
                    activity,
                    bundle,
                    object : WbCloudFaceVerifyLoginListener {
                        /**
                         * 登录成功后的回调
                         */
                        override fun onLoginSuccess() {
                            // Verification can start only after login succeeds; the result
                            // callback submits the result first and then releases the SDK.
                            LogUtil.log("onLoginSuccess")
                            //启动刷脸流程
                            WbCloudFaceVerifySdk.getInstance()
                                .startWbFaceVerifySdk(activity) { result ->
                                    submitFaceResult(faceAuthCode, result, null, callback)
                                    //反初始化SDK
                                    WbCloudFaceVerifySdk.getInstance().release()
                                }
                        }

                        /**
                         * 登录失败的回调
                         *
                         * @param error loginListener 登录失败后返回的错误信息
                         */
                        override fun onLoginFailed(error: WbFaceError?) {
                            LogUtil.log("onLoginFailed $error")
                            // A login failure is still submitted, with the SDK error in place of a
                            // result.
                            submitFaceResult(faceAuthCode, null, error, callback)
                        }
                    })
            } else if (mode1 == "FACE_TECENT_SDK_PLUS") {
                WbCloudFaceVerifySdk.getInstance().initAdvSdk(activity, bundle, object : WbCloudFaceVerifyLoginListener {
                    /**
                     * 登录成功后的回调
                     */
                    override fun onLoginSuccess() {
                        //启动刷脸流程
                        WbCloudFaceVerifySdk.getInstance().startWbFaceVerifySdk(activity) {
                            LogUtil.log(it.toString())
                            // Same completion order as the basic mode: submit the result, then
                            // release the SDK.
                            submitFaceResult(faceAuthCode, it, null, callback)
                            //反初始化SDK
                            WbCloudFaceVerifySdk.getInstance().release()
                        }
                    }

                    override fun onLoginFailed(error: WbFaceError?) {
                        submitFaceResult(faceAuthCode, null, error, callback)
                    }
                })
            }
        }
    }

    /**
     * Posts the outcome for faceAuthCode to the face-result endpoint and forwards the server's
     * response to callback; result and e are recorded as JSON when present, and both null gives an
     * empty map.
     */
    private fun submitFaceResult(
        faceAuthCode: String?,
        result: WbFaceVerifyResult?,
        e: WbFaceError?,
        callback: FaceResultCallback
    ) {
        // Does nothing when urlDomain is null, so the callback is then never called.
        urlDomain?.apply domain@{
            activity?.apply {
                ApiClient.setBaseUrl(this, this@domain)
            }
            var resultMap = mapOf<String, String>()
            if(result != null){
                // result and e share the key originalReturnData, so if both were given the error's
                // JSON would replace the result's.
                resultMap = resultMap.plus("originalReturnData" to Gson().toJson(result))
            }
            if(e != null){
                resultMap = resultMap.plus("originalReturnData"  to Gson().toJson(e))
            }
            val request = FaceResultRequest(
                faceAuthCode = faceAuthCode,
                faceAuthMode = "APP_FACE_SDK",
                extendedMap = resultMap
            )
            ApiClient.service()
                .post("$this/account-webserver/v2/identity/auth/web/faceauth/face-result", request)
                .subscribeOn(Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe({
                               // The server's FaceResultResponse is handed to the caller
                               // unchanged.
                               callback.onFaceResult(it)
                    },
                    {
                        it.printStackTrace()
                        // Errors are mapped as in init: BaseException keeps its code and message,
                        // anything else gives empty fields.
                        if (it is BaseException) {
                            callback.onFaceResult(
                                FaceResultResponse(
                                    false,
                                    false,
                                    it.code.toString(),
                                    it.message.toString()
                                )
                            )
                        } else {
                            callback.onFaceResult(FaceResultResponse(false, false, emptyString, emptyString))
                        }
                    })
        }
    }

    companion object {
        /**
         * Volatile so a thread reading sharedInstance outside the lock sees a fully built object.
         */
        @Volatile
        private var sharedInstance: FaceSdk? = null

        var sessionKey: String = ""

        /**
         * Double-checked locking: the lock is taken only while the instance is still null, and the
         * second check inside stops two threads from each creating one.
         */
        val instance: FaceSdk
            get() {
                if (sharedInstance == null) {
                    synchronized(this) {
                        if (sharedInstance == null) {
                            sharedInstance = FaceSdk()
                        }
                    }
                }
                return sharedInstance!!
            }
    }

}
