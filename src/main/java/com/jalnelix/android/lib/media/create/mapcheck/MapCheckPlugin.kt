/*
 * Implements a JS bridge plugin that handles one identifier. It checks the network, location
 * permission and location service, then validates a JSON request that describes a check-in point.
 * On valid input it shows a loading dialog, gets the device location in a coroutine, and asks
 * CheckBeforePublishClient whether publishing is allowed for the auth value at that position. If
 * allowed, it opens MapCheckActivity for a result. Results come back through onActivityResult,
 * which either finishes the request or reruns validation with pendingParam after the location
 * settings screen. Outcomes reach the ICallback stored by the latest handle call.
 */
package com.jalnelix.android.lib.media.create.mapcheck

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.fenvolin.lib.log.Logger
import com.fenvolin.lib.log.LoggerFactory
import com.tencent.map.geolocation.TencentLocation
import melrelor.net.NetworkUtils2
import com.jalnelix.android.lib.protocol.thor.ThorException
import com.jalnelix.android.wdb.business.common.util.GpsManager
import com.qualator.lib.wdjsbridge.annotation.JSBridgeInject
import com.qualator.lib.wdjsbridge.interfaces.IActivityPlugin
import com.qualator.lib.wdjsbridge.interfaces.ICallback
import com.qualator.lib.wdjsbridge.interfaces.IExtCallback
import com.qualator.lib.wdjsbridge.plugin.AbsPlugin
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import org.json.JSONObject

@JSBridgeInject
class MapCheckPlugin(
    context: Context
) : AbsPlugin<ICallback>(context), IActivityPlugin {

    companion object {
        private const val MODULE_NAME = "WDJSBridge"
        private const val IDENTIFIER = "PhotoCheckOnMap"

        private const val DEFAULT_THEME_COLOR = "#00CCFF"

        private val logger: Logger = LoggerFactory.getLogger("MapCheckPlugin")

        /**
         * Values sent in the result code field. Codes from MapCheckActivity, from a failed check
         * and from ThorException are forwarded unchanged, so the caller can also receive values
         * not listed here.
         */
        const val CODE_SUCCESS = 0
        const val CODE_NO_LOCATION_PERMISSION = -1
        const val CODE_PARAM_ERROR = -2
        const val CODE_LOCATION_DISABLED = -3
        const val CODE_NO_NETWORK = -4
        const val CODE_OTHER_ERROR = -999

        /**
         * These let onActivityResult tell a MapCheckActivity result apart from a return from the
         * location settings screen.
         */
        private const val REQUEST_CODE_MAP_CHECK = 14567
        private const val REQUEST_CODE_LOCATION_SETTINGS = 14568

        private const val ADDRESS_TYPE_GCJ02 = 0
        private const val ADDRESS_TYPE_WGS84 = 1
        private const val ADDRESS_TYPE_BD09 = 2
        private const val ADDRESS_TYPE_OTHER = 3
    }

    /**
     * Replaced on each accepted handle call. Every later report, including ones produced from
     * activity results, goes to whichever callback was stored last.
     */
    private var callback: ICallback? = null
    /**
     * Kept while the user is on the location settings screen. handleLocationSettingsResult reads
     * and clears it, and the dialog's cancel button clears it too.
     */
    private var pendingParam: JSONObject? = null
    /**
     * Created on first use with the activity current at that time, and reused by later requests.
     */
    private var loadingDialog: MapCheckLoadingDialog? = null

    override fun identifiers(): List<String> {
        return listOf(IDENTIFIER)
    }

    /**
     * The checks run in this order: network, permission, location service. The first one that
     * fails reports its code and stops. If only the location service is off, param is saved and
     * the work resumes in handleLocationSettingsResult.
     */
    override fun handle(identifier: String, param: JSONObject, callback: ICallback) {
        // Other identifiers return before the callback is stored, so nothing is reported for them.
        if (identifier != IDENTIFIER) return
        logger.d("handle - identifier: $identifier, param: $param")
        this.callback = callback

        if (!NetworkUtils2.isNetworkAvailable(context)) {
            handleError(CODE_NO_NETWORK, "网络不给力，请重试～")
            return
        }

        if (!hasLocationPermission()) {
            handleError(CODE_NO_LOCATION_PERMISSION, "需要定位权限")
            return
        }

        if (!isLocationEnabled()) {
            pendingParam = param
            showLocationSettingsDialog()
            return
        }

        runCatching {
            parseAndValidateParams(param)
        }.onSuccess { checkInParams ->
            performCheckBeforePublish(checkInParams)
        }.onFailure { e ->
            logger.e("参数处理失败", e)
            // A MapCheckException from validation becomes CODE_PARAM_ERROR with its own message.
            // Any other exception becomes CODE_OTHER_ERROR.
            if (e is MapCheckException) {
                handleError(CODE_PARAM_ERROR, e.message ?: "参数错误")
            } else {
                handleError(CODE_OTHER_ERROR, "系统错误")
            }
        }
    }

    /**
     * Requires auth, the address object, the address name and nonzero coordinates, checked in that
     * order. It throws a MapCheckException with a message for the first one missing. authName,
     * mainAuth, mainAuthName and poiId are optional and become null when empty.
     */
    private fun parseAndValidateParams(param: JSONObject): CheckInParams {
        val auth = param.optString("auth")?.takeIf { it.isNotEmpty() }
            ?: throw MapCheckException("缺少活动点位信息")

        val authName = param.optString("authName")?.takeIf { it.isNotEmpty() }

        val mainAuth = param.optString("mainAuth")?.takeIf { it.isNotEmpty() }

        val mainAuthName = param.optString("mainAuthName")?.takeIf { it.isNotEmpty() }

        // Falls back to DEFAULT_THEME_COLOR only when the key is absent. An empty string passes
        // through as it is.
        val themeColor = param.optString("themeColor", DEFAULT_THEME_COLOR)

        val addressObj = param.optJSONObject("address")
            ?: throw MapCheckException("缺少地址信息")

        // The type falls back to ADDRESS_TYPE_GCJ02 (0) when absent. It is not checked against the
        // other type constants.
        val addressType = addressObj.optInt("type", ADDRESS_TYPE_GCJ02)
        // optDouble yields NaN for a missing or non-numeric value. isValidCoordinate rejects that,
        // but only after the name check.
        val latitude = addressObj.optDouble("latitude")
        val longitude = addressObj.optDouble("longitude")
        val poiId = addressObj.optString("poiId")?.takeIf { it.isNotEmpty() }
        val name = addressObj.optString("name")?.takeIf { it.isNotEmpty() }
            ?: throw MapCheckException("缺少地址名称")
        if (!isValidCoordinate(latitude, longitude)) {
            throw MapCheckException("缺少位置坐标信息")
        }

        return CheckInParams(
            auth = auth,
            authName = authName,
            mainAuth = mainAuth,
            mainAuthName = mainAuthName,
            themeColor = themeColor,
            addressType = addressType,
            latitude = latitude,
            longitude = longitude,
            poiId = poiId,
            addressName = name
        )
    }

    /**
     * Rejects NaN and an exact 0.0 on either axis. For example, latitude 0.0 with longitude 116.4
     * fails even though it names a real point.
     */
    private fun isValidCoordinate(lat: Double, lng: Double): Boolean {
        return !lat.isNaN() && !lng.isNaN() && lat != 0.0 && lng != 0.0
    }

    /**
     * Turns the callback-based GpsManager into a suspend call. ContinuationLocationCallback
     * resumes on the first location or failure, and cancelling the coroutine stops location.
     * Without a context it fails at once with a MapCheckException, which handleCheckError reports
     * as CODE_OTHER_ERROR.
     */
    private suspend fun requestLocation(): TencentLocation = suspendCancellableCoroutine { continuation ->
        val ctx = context
        if (ctx != null) {
            val gpsManager = GpsManager(ctx, ContinuationLocationCallback(continuation))
            gpsManager.stopLocation(ctx)
            gpsManager.requestLocationNoCheck(5 * 60 * 1000, 1000)
            continuation.invokeOnCancellation {
                gpsManager.stopLocation(ctx)
            }
        } else {
            continuation.resumeWithException(MapCheckException("Context不可用"))
        }
    }

    /**
     * Needs a current activity for the dialog and for the later activity start. Without one it
     * reports CODE_OTHER_ERROR and shows nothing.
     */
    private fun performCheckBeforePublish(checkInParams: CheckInParams) {
        val activity = this.activity
        if (activity == null) {
            handleError(CODE_OTHER_ERROR, "Activity不可用")
            return
        }

        showLoadingDialog(activity)

        // 获取或创建协程作用域，优先使用 Activity 的 lifecycleScope
        val scope: CoroutineScope
        val needCancelScope: Boolean
        // The lifecycle cancels a LifecycleOwner's lifecycleScope when the activity is destroyed,
        // so that scope is left alone. The fallback scope runs on the main thread and is cancelled
        // in the finally block once its single launch ends.
        if (activity is LifecycleOwner) {
            scope = activity.lifecycleScope
            needCancelScope = false
        } else {
            scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
            needCancelScope = true
        }

        // 在主线程协程中执行定位、网络请求和 UI 操作
        scope.launch {
            // Location failures, network failures and exceptions thrown from handleCheckResult all
            // reach the catch block, so the dialog is dismissed on each of these paths.
            try {
                // 1. 执行定位操作
                val location = requestLocation()
                val longitude = location.longitude
                val latitude = location.latitude

                // 2. 执行网络请求
                val checkResult = CheckBeforePublishClient.checkBeforePublish(
                    auth = checkInParams.auth,
                    longitude = longitude,
                    latitude = latitude
                )

                // 3. 隐藏 Loading
                dismissLoadingDialog()

                // 4. 处理结果（handleCheckResult 内部会调用 startActivityForResult）
                handleCheckResult(checkResult, checkInParams)
            } catch (e: Throwable) {
                // 异常时也要隐藏 Loading
                dismissLoadingDialog()
                handleCheckError(e)
            } finally {
                // 如果创建了新的作用域，需要取消
                if (needCancelScope) {
                    scope.cancel()
                }
            }
        }
    }

    private fun handleCheckResult(checkResult: CheckResult, checkInParams: CheckInParams) {
        if (checkResult.isSuccess) {
            logger.d("checkBeforePublish success, can publish")
            startMapCheckActivity(checkInParams)
        } else {
            logger.d("checkBeforePublish failed, code: ${checkResult.code}, message: ${checkResult.message}")
            // The server's code and message are passed straight to the caller.
            handleError(checkResult.code, checkResult.message)
        }
    }

    /**
     * A ThorException keeps its own code and description, with a fallback text when the
     * description is null. Anything else is sent as CODE_OTHER_ERROR, including a
     * MapCheckException from a location failure.
     */
    private fun handleCheckError(throwable: Throwable) {
        logger.e("checkBeforePublish error", throwable)
        when (throwable) {
            is ThorException -> {
                handleError(throwable.code, throwable.description ?: "网络请求失败")
            }
            else -> {
                handleError(CODE_OTHER_ERROR, "系统错误")
            }
        }
    }

    /**
     * Dialog errors are logged and swallowed, so the location and network steps still run when the
     * dialog cannot be shown.
     */
    private fun showLoadingDialog(activity: Activity) {
        try {
            if (loadingDialog == null) {
                loadingDialog = MapCheckLoadingDialog(activity)
            }
            if (loadingDialog?.isShowing == false) {
                loadingDialog?.show()
            }
        } catch (e: Throwable) {
            logger.e("显示 Loading 对话框失败", e)
        }
    }

    private fun dismissLoadingDialog() {
        try {
            if (loadingDialog?.isShowing == true) {
                loadingDialog?.dismiss()
            }
        } catch (e: Throwable) {
            logger.e("隐藏 Loading 对话框失败", e)
        }
    }

    private fun hasLocationPermission(): Boolean {
        // A missing context counts as no permission. isLocationEnabled treats it the same way.
        return context?.let { it.hasFineOrCoarsePermission() } ?: false
    }

    private fun isLocationEnabled(): Boolean {
        return context?.let { it.isLocationProviderEnabled() } ?: false
    }

    /**
     * Without an activity the dialog cannot be shown, so the request fails at once with
     * CODE_LOCATION_DISABLED. setCancelable(false) blocks back and outside taps, so the user must
     * pick one of the two buttons.
     */
    private fun showLocationSettingsDialog() {
        val activity = this.activity ?: run {
            handleError(CODE_LOCATION_DISABLED, "请开启位置服务")
            return
        }

        AlertDialog.Builder(activity)
            .setTitle("位置服务未开启")
            .setMessage("请开启位置服务以使用打卡功能")
            .setPositiveButton("去设置") { _, _ ->
                try {
                    val intent = Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                    // The settings screen's result code is ignored. handleLocationSettingsResult
                    // checks the provider state again on its own.
                    activity.startActivityForResult(intent, REQUEST_CODE_LOCATION_SETTINGS)
                } catch (e: Throwable) {
                    logger.e("打开位置设置失败", e)
                    handleError(CODE_LOCATION_DISABLED, "请开启位置服务")
                }
            }
            .setNegativeButton("取消") { _, _ ->
                pendingParam = null
                // pendingParam was cleared just above. Any later settings result therefore reports
                // an error instead of restarting the check.
                handleError(CODE_LOCATION_DISABLED, "请开启位置服务")
            }
            .setCancelable(false)
            .show()
    }

    /**
     * Started for a result, so the outcome arrives in onActivityResult under
     * REQUEST_CODE_MAP_CHECK.
     */
    private fun startMapCheckActivity(checkInParams: CheckInParams) {
        val activity = this.activity ?: run {
            handleError(CODE_OTHER_ERROR, "Activity不可用")
            return
        }

        try {
            val intent = Intent(activity, MapCheckActivity::class.java)

            putTo(intent, checkInParams)

            // 跳转到 Activity，使用 startActivityForResult 接收结果
            activity.startActivityForResult(intent, REQUEST_CODE_MAP_CHECK)
        } catch (e: Throwable) {
            logger.e("启动打卡页面失败", e)
            handleError(CODE_OTHER_ERROR, "启动打卡页面失败")
        }
    }

    /**
     * Unknown request codes are ignored. For the map page, anything other than RESULT_OK with data
     * is reported as a cancel, for example back navigation, which yields RESULT_CANCELED.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            REQUEST_CODE_MAP_CHECK -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    handleActivityResult(data)
                } else {
                    handleCancel()
                }
            }
            REQUEST_CODE_LOCATION_SETTINGS -> {
                handleLocationSettingsResult()
            }
        }
    }

    /**
     * Takes and clears pendingParam first, so a repeated result cannot replay it. It then rechecks
     * only the location service before repeating handle's validation path. Network and permission
     * are not checked again.
     */
    private fun handleLocationSettingsResult() {
        val param = pendingParam
        pendingParam = null

        if (param == null) {
            handleError(CODE_LOCATION_DISABLED, "请开启位置服务")
            return
        }

        if (!isLocationEnabled()) {
            handleError(CODE_LOCATION_DISABLED, "请开启位置服务")
            return
        }

        runCatching {
            parseAndValidateParams(param)
        }.onSuccess { checkInParams ->
            performCheckBeforePublish(checkInParams)
        }.onFailure { e ->
            logger.e("参数处理失败", e)
            if (e is MapCheckException) {
                handleError(CODE_PARAM_ERROR, e.message ?: "参数错误")
            } else {
                handleError(CODE_OTHER_ERROR, "系统错误")
            }
        }
    }

    private fun handleActivityResult(data: Intent) {
        // A missing code extra defaults to -999, which equals CODE_OTHER_ERROR. Missing strings
        // become empty, so a success can send an empty url and text.
        val code = data.getIntExtra("code", -999)
        val url = data.getStringExtra("url")
        val text = data.getStringExtra("text")
        val errorDesc = data.getStringExtra("errorDesc")

        if (code == CODE_SUCCESS) {
            handleSuccess(url ?: "", text ?: "")
        } else {
            handleError(code, errorDesc ?: "")
        }
    }

    /**
     * Does nothing when no callback has been stored. The JSON carries CODE_SUCCESS together with
     * url and text.
     */
    private fun handleSuccess(url: String, text: String) {
        callback?.let { ctx ->
            runCatching {
                JSONObject().apply {
                    put("code", CODE_SUCCESS)
                    put("url", url)
                    put("text", text)
                }
            }.onSuccess { resultJson ->
                logger.d("success: $resultJson")
                ctx.onSuccess(resultJson)
            }.onFailure { e ->
                logger.e("创建成功响应失败", e)
                ctx.onFail("系统错误")
            }
        }
    }

    /**
     * An IExtCallback receives the JSON with the code plus the description. A plain ICallback gets
     * only the description, so the numeric code does not reach it. If building the JSON fails, a
     * blank description is replaced by a generic system error text.
     */
    private fun handleError(code: Int, errorDesc: String) {
        callback?.let { ctx ->
            runCatching {
                JSONObject().apply {
                    put("code", code)
                }
            }.onSuccess { resultJson ->
                logger.d("error: $resultJson")
                when (ctx) {
                    is IExtCallback -> ctx.onFail(resultJson, errorDesc)
                    else -> ctx.onFail(errorDesc)
                }
            }.onFailure { e ->
                logger.e("创建错误响应失败", e)
                ctx.onFail(errorDesc.ifBlank { "系统错误" })
            }
        }
    }

    /**
     * Sent for the map page when no usable result came back. The callback's onCancel is called
     * directly, with no code.
     */
    private fun handleCancel() {
        logger.d("user cancel")
        callback?.onCancel()
    }

    override fun module(): String {
        return MODULE_NAME
    }

    // ==================== 内部辅助类 ====================

    private class ContinuationLocationCallback(
        private val continuation: CancellableContinuation<TencentLocation>
    ) : GpsManager.LocationCallback {
        /**
         * Each method checks isActive because a continuation can be resumed only once. The first
         * report wins, and reports arriving after it or after cancellation are dropped.
         */
        override fun onLocationSuccess(location: TencentLocation) {
            if (continuation.isActive) {
                continuation.resume(location)
            }
        }

        override fun onLocationFail(reason: String) {
            if (continuation.isActive) {
                continuation.resumeWithException(MapCheckException("定位失败: $reason"))
            }
        }

        override fun onLocationException(e: Exception) {
            if (continuation.isActive) {
                continuation.resumeWithException(e)
            }
        }

        /**
         * An unchanged location resumes the call the same way a new one does.
         */
        override fun onLocationUnChanged(location: TencentLocation) {
            if (continuation.isActive) {
                continuation.resume(location)
            }
        }
    }


}
