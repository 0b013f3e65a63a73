/*
 * Keeps one in-memory review-state flag for the app, seeded from a per-version string stored
 * through FileUtil and then refreshed by an AppExamineService request made via ThorManager. init()
 * starts the flow: it loads the stored value or falls back to true, notifies listeners, and fires
 * request(). A successful response overwrites both memory and storage, and a true result registers
 * a foreground listener that repeats the request on each return to foreground while the flag stays
 * true. State changes are pushed to the registered AppExamineStateCallBack list, with an unset
 * state reported as false.
 */
package com.jalnelix.android.wdb.business.tool.examine

import android.util.Log
import com.fenvolin.qualator.buyer.util.BPluginDebugUtil
import com.fenvolin.qualator.buyer.util.FileUtil
import com.jalnelix.android.lib.protocol.thor.ThorCallback
import com.jalnelix.android.lib.protocol.thor.ThorException
import com.jalnelix.android.lib.protocol.thor.ThorManager
import com.jalnelix.android.lib.protocol.thor.ThorStatus
import com.jalnelix.android.lib.ut.core.manager.AppStatusManager
import com.jalnelix.android.wdb.business.tool.AppUtil

/**
 * 应用审核状态工具类（单例模式，带版本级缓存机制）
 *
 * 功能：
 * 1. 维护应用在当前版本的审核状态（存储在内存和本地缓存）
 * 2. 初始化时优先读取缓存，再发起网络请求
 * 3. 仅在审核状态（true）时注册前后台切换监听
 * 4. 应用切回前台时在审核状态下触发网络请求
 */
class AppExamineUtil {

    /**
     * Kotlin's default lazy initialisation is synchronized, so concurrent first accesses get the
     * same instance; the prefix plus the app version forms the cache key, so a new version starts
     * with no stored state.
     */
    companion object {
        private const val TAG = "AppExamineUtil"

        /** 缓存键前缀，保证不同版本状态独立 */
        private const val APP_EXAMINE_CACHE_PREFIX = "app_examine_cache_"

        /** 单例实例（懒加载） */
        val instance: AppExamineUtil by lazy { AppExamineUtil() }
    }

    /** 审核状态：可能为 null（尚未获取或无缓存） */
    @Volatile
    private var bAppExamine: Boolean? = null

    /** 是否已注册前后台监听 */
    private var bRegisterBackgroundListener = false

    /** 审核状态变化回调列表 */
    private var appExamineStateCallBackList = ArrayList<AppExamineStateCallBack>()

    // ==================== Log 打印方法 ====================

    private fun logI(message: String) {
        // Each log helper returns early when BPluginDebugUtil.isDebug() is true, so messages are
        // written only outside that mode.
        if (BPluginDebugUtil.isDebug()) return
        Log.i(TAG, message)
    }

    private fun logD(message: String) {
        if (BPluginDebugUtil.isDebug()) return
        Log.d(TAG, message)
    }

    private fun logE(message: String, throwable: Throwable? = null) {
        if (BPluginDebugUtil.isDebug()) return
        // The throwable is passed to Log.e only when one is given, so its stack trace is logged
        // along with the message.
        if (throwable != null) {
            Log.e(TAG, message, throwable)
        } else {
            Log.e(TAG, message)
        }
    }

    // ==================== 初始化 ====================

    /**
     * 初始化审核状态检查。
     *
     * 优先使用缓存，若无缓存则先设为 true，再请求最新状态。
     */
    fun init() {
        logI("init() 开始初始化审核状态检查")

        // Debug 模式跳过检查
        if (BPluginDebugUtil.isDebug()) {
            logI("init() Debug模式，跳过审核状态检查")
            // Returning here leaves bAppExamine null and sends no request or notification, so
            // isAppExamine() answers false and isAppExamineWithCache() answers the stored value or
            // true.
            return
        }

        val currentVersion = getCurrentVersion()
        logI("init() 当前版本：$currentVersion")

        // 1. 优先使用缓存
        val cached = loadCachedExamineState()
        // Both branches notify listeners at once with a provisional value, and they are notified
        // again when request() completes; for example, the first launch of a new version finds no
        // key, so listeners first receive true.
        if (cached != null) {
            logI("init() 缓存命中，审核状态：$cached")
            bAppExamine = cached
            // 通知初始状态
            notifyStateChange()
        } else {
            // 无缓存时，默认设为 true
            logI("init() 缓存未命中，默认设置为审核状态")
            bAppExamine = true
            notifyStateChange()
        }

        // 2. 发起网络请求获取最新状态
        logI("init() 发起网络请求获取最新审核状态")
        // The result is handled in the ThorCallback below rather than returned here.
        request()
    }

    // ==================== 网络请求 ====================

    /**
     * 网络请求获取最新审核状态（失败时若内存中无状态则设为非审核状态，否则保持当前状态）。
     */
    private fun request() {
        ThorManager.getInstance().getService(AppExamineService::class.java)
            .getAppExamineInfo(Any(), object : ThorCallback<AppExamineModel>() {

                override fun onSuccess(status: ThorStatus, model: AppExamineModel?) {
                    logI("网络请求成功，返回数据：model=${model?.toString()}")
                    // A null model and a null examine field both count as false, so an empty
                    // successful response ends the review state and overwrites the stored value
                    // with false.
                    val examine = model?.examine ?: false
                    logI("网络请求解析结果，审核状态：$examine")

                    // 更新内存缓存
                    val oldValue = bAppExamine
                    bAppExamine = examine

                    // 持久化保存
                    saveCachedExamineState(examine)
                    logI("审核状态已更新：$oldValue -> $examine，并保存到缓存")

                    // 若处于审核状态，注册前后台监听
                    if (bAppExamine == true) {
                        registerBackgroundListener()
                        logI("当前为审核状态，已注册前后台切换监听器")
                    }

                    // 状态最终确定，通知回调
                    notifyStateChange()
                }

                override fun onFailure(e: ThorException) {
                    logE("网络请求失败：${e.message}", e)
                    e.printStackTrace()

                    // 接口失败：若内存中无状态，则设置为非审核状态并保存
                    // 否则保持当前状态
                    val oldValue = bAppExamine
                    // After init() the flag is already set, so a failure keeps the stored or
                    // default value; only a null flag is replaced with false and persisted.
                    if (bAppExamine == null) {
                        bAppExamine = false
                        saveCachedExamineState(false)
                        logI("网络请求失败且无缓存状态，设置为非审核状态：$oldValue -> ${bAppExamine.toString()}")
                    } else {
                        logI("网络请求失败但已有缓存状态，保持当前状态：${bAppExamine.toString()}")
                    }
                    // Listeners are notified even when the value did not change.
                    notifyStateChange()
                }
            })
    }

    // ==================== 前后台监听 ====================

    /**
     * 注册应用前后台切换监听器。
     *
     * 仅在审核状态为 true 时调用；切回前台时若仍为审核状态则重新请求最新状态。
     */
    private fun registerBackgroundListener() {
        // The guard flag makes repeated true responses add only one AppStatusCallback.
        if (bRegisterBackgroundListener) {
            return
        }
        bRegisterBackgroundListener = true

        AppStatusManager.getInstance()
            .addAppStatusCallback(object : AppStatusManager.AppStatusCallback {
                override fun onApplicationForeground() {
                    logI("应用切回前台，当前审核状态：${bAppExamine.toString()}")
                    // Each foreground return repeats the request while the flag is true; once a
                    // response sets it false, foreground events trigger nothing further.
                    if (bAppExamine == true) {
                        logI("当前为审核状态，重新请求最新审核状态")
                        request()
                    }
                }

                override fun onApplicationBackground() {
                    // 不处理
                }

                override fun onForeground() {
                    // 不处理
                }

                override fun onBackground() {
                    // 不处理
                }
            })
    }

    // ==================== 状态通知 ====================

    /**
     * 通知所有注册的回调当前审核状态（未确定时按 false 通知）。
     */
    private fun notifyStateChange() {
        // An unset state is reported as false, matching isAppExamine().
        val examine = bAppExamine ?: false
        logI("notifyStateChange() 通知状态变化，当前审核状态：$examine，回调数量：${appExamineStateCallBackList.size}")
        // Callbacks are invoked in registration order on whichever thread calls this method.
        appExamineStateCallBackList.forEach { callback ->
            callback.onExamineStateChange(examine)
        }
    }

    // ==================== 公开查询接口 ====================

    /**
     * 快速查询当前应用审核状态（无缓存逻辑，仅查询内存状态）。
     *
     * 若状态未初始化，返回默认值（false）。
     */
    fun isAppExamine(): Boolean {
        logD("isAppExamine() 快速查询审核状态，当前内存状态：$bAppExamine")
        return bAppExamine ?: false
    }

    /**
     * 带缓存的审核状态查询（优先内存，再缓存，最后默认 true）。
     *
     * 注意：此方法可能从缓存读取，若缓存无效则返回 true。
     */
    fun isAppExamineWithCache(): Boolean {
        logD("isAppExamineWithCache() 快速查询审核状态，当前内存状态：$bAppExamine")

        // Unlike isAppExamine(), an empty memory state triggers a storage read whose result is
        // kept in memory; with nothing stored it answers true without saving or assigning that
        // default.
        bAppExamine?.let {
            logD("isAppExamineWithCache() 内存中已有状态，直接返回：$it")
            return it
        }

        logD("isAppExamineWithCache() 内存中无状态，尝试从缓存读取")
        loadCachedExamineState()?.let {
            logD("isAppExamineWithCache() 缓存读取成功，状态：$it")
            bAppExamine = it
            return it
        }

        logD("isAppExamineWithCache() 缓存也无状态，返回默认审核状态：true")
        return true
    }

    // ==================== 回调管理 ====================

    fun registerAppExamineStateCallBack(callBack: AppExamineStateCallBack) {
        // contains relies on equals, so an equal callback is kept only once and duplicate
        // registrations are ignored.
        if (!appExamineStateCallBackList.contains(callBack)) {
            appExamineStateCallBackList.add(callBack)
        }
    }

    fun unRegisterAppExamineStateCallBack(callBack: AppExamineStateCallBack) {
        appExamineStateCallBackList.remove(callBack)
    }

    // ==================== 缓存工具方法 ====================

    /** 获取当前应用版本号，用于缓存 key 的版本隔离 */
    private fun getCurrentVersion(): String {
        // A null version maps to the suffix "unknown", so every such run shares one stored entry.
        return AppUtil.getAppVersion() ?: "unknown"
    }

    /** 构造缓存 key */
    private fun getCacheKey(): String {
        return APP_EXAMINE_CACHE_PREFIX + getCurrentVersion()
    }

    /**
     * 从持久化缓存读取审核状态。
     *
     * @return Boolean? - true/false 表示缓存值；null 表示无有效缓存
     */
    private fun loadCachedExamineState(): Boolean? {
        return try {
            val key = getCacheKey()
            val value = FileUtil.loadString(AppUtil.getAppContext(), key)
            logD("loadCachedExamineState() 缓存key：$key，缓存值：$value")
            // Only the exact strings "true" and "false" count; any other content or a null result
            // yields null.
            when (value) {
                "true" -> {
                    logD("loadCachedExamineState() 缓存命中，返回审核状态：true")
                    true
                }
                "false" -> {
                    logD("loadCachedExamineState() 缓存命中，返回审核状态：false")
                    false
                }
                else -> {
                    logD("loadCachedExamineState() 缓存未命中或无效")
                    null
                }
            }
        } catch (e: Exception) {
            // Read errors are swallowed and treated as no stored state, so init() then falls back
            // to true.
            logE("loadCachedExamineState() 读取缓存失败", e)
            e.printStackTrace()
            null
        }
    }

    /**
     * 将审核状态保存至持久化缓存。
     *
     * @param examineState 待保存的状态
     */
    private fun saveCachedExamineState(examineState: Boolean) {
        try {
            val key = getCacheKey()
            // Written as the same literal strings that loadCachedExamineState matches.
            val value = if (examineState) "true" else "false"
            FileUtil.saveString(AppUtil.getAppContext(), key, value)
            logD("saveCachedExamineState() 保存缓存成功，key：$key，value：$value")
        } catch (e: Exception) {
            // A failed save is only logged while the in-memory value has already changed, so the
            // next launch of this version may read the older stored value.
            logE("saveCachedExamineState() 保存缓存失败", e)
            e.printStackTrace()
        }
    }
}
