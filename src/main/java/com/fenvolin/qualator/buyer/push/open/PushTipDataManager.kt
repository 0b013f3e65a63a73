/*
 * Supplies the text and show/hide decisions for prompts that ask the user to turn on push
 * notifications. initialize watches the "GlobalConfig" entry, whose "pushTipConfig" flag sets
 * pushTipEnabled and triggers fetchTipData. A non-null server reply is parsed into tipData and
 * written to the external cache file push_tip_data, while a failed request reloads tipData from
 * that file. findTipData returns a fetched entry matched by spaceCode or falls back to built-in
 * text. shouldShowTip limits three types to one prompt per seven days, and the tracking methods
 * report exposures, adding notShow while the flag is off.
 */
package com.fenvolin.qualator.buyer.push.open

import com.alibaba.fastjson.JSONObject
import com.alibaba.fastjson.TypeReference
import com.jalnelix.android.lib.configmap.ConfigMap
import com.jalnelix.android.lib.protocol.thor.ThorCallback
import com.jalnelix.android.lib.protocol.thor.ThorException
import com.jalnelix.android.lib.protocol.thor.ThorManager
import com.jalnelix.android.lib.protocol.thor.ThorStatus
import com.jalnelix.android.lib.ut.WDUT
import com.jalnelix.android.wdb.business.tool.AppUtil
import com.jalnelix.android.wdb.business.tool.FastJsonUtil
import com.jalnelix.android.wdb.business.tool.FileUtils
import com.jalnelix.android.wdb.business.tool.cache.TimeCacheUtils
import com.qualator.configcenter.ConfigCenter
import com.qualator.configcenter.OnValueLoadedListener
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class PushTipDataManager private constructor() {
    companion object {
        /**
         * Single shared instance, created on first access.
         */
        val manager: PushTipDataManager by lazy {
            PushTipDataManager()
        }
    }

    /**
     * 初始化配置监听，仅执行一次
     */
    fun initialize() {
        // compareAndSet lets the listeners be registered once; any later call to initialize does
        // nothing.
        if (initialized.compareAndSet(false, true)) {
            // If the value is unparsable or "pushTipConfig" is missing or not a boolean, the catch
            // leaves pushTipEnabled unchanged and skips the fetch.
            ConfigCenter.getInstance().getConfig(AppUtil.getAppContext(), "GlobalConfig", String::class.java, object : OnValueLoadedListener<String> {
                override fun onValueLoaded(value: String?) {
                    try {
                        val globalConfigJsonObj = org.json.JSONObject(value)
                        pushTipEnabled = globalConfigJsonObj.getBoolean("pushTipConfig")
                        fetchTipData()
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }
            }, !ConfigMap.getDefault().isFastApp())
            // Applies the same parsing whenever GlobalConfig changes, so the flag follows later
            // updates; fetchTipData returns early once data has been fetched.
            ConfigCenter.getInstance().addConfigChangedListener(AppUtil.getAppContext(), "GlobalConfig") { key, value ->
                try {
                    val globalConfigJsonObj = org.json.JSONObject(value as String)
                    pushTipEnabled = globalConfigJsonObj.getBoolean("pushTipConfig")
                    fetchTipData()
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
        }
    }

    private val initialized = AtomicBoolean(false)
    /**
     * Null until a fetch or cache load succeeds, and reset to null when the server returns no
     * payload; findTipData then falls back to defaults.
     */
    private var tipData: ArrayList<PushTipData>? = null
    /**
     * Set only after a non-null server response, so failures and null replies allow another
     * request on the next config event.
     */
    private var dataFetched = false

    /**
     * Stays true until the config says otherwise.
     */
    private var pushTipEnabled = true

    /**
     * 根据报表Type查找推送开关提示数据
     * @param reportType 推送开关报表Type
     */
    fun findTipData(reportType: String): PushTipData? {
        // Resolves a report code such as "101" to ORDER through tipTypes; an unknown code gives
        // null instead of default text.
        return PushTipType.tipTypes[reportType]?.let { findTipData(it) }
    }

    /**
     * 根据推送类型查找提示数据
     */
    fun findTipData(pushTipType: PushTipType): PushTipData? {
        // The first fetched entry with a matching spaceCode wins; with no data or no match,
        // built-in text is returned, so this overload never returns null.
        tipData?.find { it != null && it.spaceCode == pushTipType.spaceCode }?.let {
            return it
        }

        return buildDefaultTipData(pushTipType)
    }

    private fun buildDefaultTipData(type: PushTipType): PushTipData {
        // The when covers every enum constant, so a new PushTipType needs a branch here before the
        // code compiles.
        val renderData = when (type) {
            PushTipType.FOLLOW, PushTipType.ORDER, PushTipType.CART, PushTipType.CONTENT_LIKE, PushTipType.CONTENT_COMMENT, PushTipType.PUBLISH, PushTipType.ITEM ->
                PushTipRenderData("你的通知权限还未开启", "点击去开启，打开通知开关即可获取重要提醒~", "去开启")
            PushTipType.GOODS_COLLECT ->
                PushTipRenderData("开启重要消息通知", "不错过开售、降价等重要消息", "去开启")
            PushTipType.PAYMENT_SUCCESS ->
                PushTipRenderData("开启重要消息通知", "不错过订单物流、客服等重要消息", "去开启")
        }

        // Empty spaceCode and spaceId mark local text; trackExposure then reports an empty
        // materialId.
        return PushTipData(renderData, "", "")
    }

    /**
     * 查询推送通知
     * @param pushTipType 提示类型
     */
    fun isNoticeEnabled(pushTipType: String): Boolean {
        // The flag is stored per type under "[notice]_" plus the type string and reads true until
        // disableNotice saves false.
        return FileUtils.loadBoolean(AppUtil.getAppContext(), "[notice]_$pushTipType", true)
    }

    fun disableNotice(pushTipType: String) {
        FileUtils.saveBoolean(AppUtil.getAppContext(), "[notice]_$pushTipType", false)
    }

    /**
     * 询问是否弹提示开启推送通知窗口
     * @param pushTipType 提示类型
     * @return true:需要弹出开启推送窗口 false：无需弹出
     */
    fun shouldShowTip(pushTipType: PushTipType): Boolean {
        var shouldShow = true
        // 关注、订单、购物车这三种类型7天弹一次
        if (pushTipType == PushTipType.FOLLOW || pushTipType == PushTipType.ORDER || pushTipType == PushTipType.CART) {
            // FOLLOW, ORDER and CART share one stored timestamp, so a prompt for any of them
            // suppresses all three for the same window.
            val saved = FileUtils.loadString(AppUtil.getAppContext(), "push_tip_time_order_follow")
            // When no value is stored, or TimeCacheUtils does not report it as valid, the prompt
            // is allowed and a new window of 7*24*60*60*1000 = 604,800,000 ms is saved at once,
            // even if pushTipEnabled turns out false below.
            if (saved == null || saved.isEmpty() || !TimeCacheUtils.Utils.isValid(saved)) {
                FileUtils.saveString(
                    AppUtil.getAppContext(),
                    "push_tip_time_order_follow",
                    TimeCacheUtils.Utils.buildTimeValue("1", 7 * 24 * 60 * 60 * 1000L)
                )
            } else {
                shouldShow = false
            }
        } else {
            // All other types skip both the time limit and the pushTipEnabled check.
            return true
        }

        // 服务端开关关闭时不弹窗，但仍上报曝光
        if (shouldShow && !pushTipEnabled) {
            trackTipExposure(pushTipType)
        }
        // Inside the window this gives false, otherwise pushTipEnabled; for example, a free window
        // with the flag off saves the window, reports a notShow exposure and returns false.
        return if (shouldShow) pushTipEnabled else shouldShow
    }

    fun trackTipExposure(pushTipType: PushTipType) {
        try {
            findTipData(pushTipType)?.let {
                trackExposure(pushTipType.type, it, null)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun trackExposure(reportType: String, data: PushTipData?, customParams: HashMap<String, String>?) {
        // Caller params go in first, so type, materialId and notShow overwrite any keys of the
        // same name.
        val params = HashMap<String, String>(1)
        customParams?.let { params.putAll(it) }

        params["type"] = reportType
        data?.let { params["materialId"] = it.spaceId }
        // This reads the global flag, not a setting for each type, so every exposure is marked
        // while it is off.
        if (!pushTipEnabled) {
            // 该提示的开关被关闭，不需要通知窗口，仅做上报
            params["notShow"] = "1"
        }
        WDUT.trackExposure(params, WDUT.getCurPage(), "openInfoWindow")
    }

    // 避免重复请求
    private fun fetchTipData() {
        // Returns early only after a non-null response has been parsed, because the flag is set
        // inside the callback.
        if (dataFetched) {
            return
        }
        ThorManager.getInstance().getService(PushTipApi::class.java).fetchPushTip(PushTipRequest(), object : ThorCallback<JSONObject>() {
            override fun onSuccess(status: ThorStatus, dataObject: JSONObject?) {
                if (dataObject == null) {
                    // A null payload drops tipData and deletes the cached file, leaving the
                    // defaults in use.
                    clearData()
                } else {
                    dataFetched = true
                    parseTipData(dataObject)
                }
            }

            override fun onFailure(e: ThorException) {
                // On failure the cached list is read in the background, and tipData keeps its old
                // value until that read finishes.
                loadDataFromFile()
            }
        })
    }

    private fun parseTipData(dataObject: JSONObject?) {
        if (dataObject == null) {
            clearData()
            return
        }

        if (tipData == null) {
            tipData = ArrayList()
        }
        // Old entries are cleared before parsing, so a reply that cannot be parsed leaves an empty
        // list, which is then saved.
        tipData?.clear()
        try {
            // Expected shape: a "dataList" array of objects, each with "spaceCode" and its own
            // "dataList".
            val resJsonObj = org.json.JSONObject(dataObject as Map<*, *>?)
            val dataList = resJsonObj.getJSONArray("dataList")
            val count = dataList?.length() ?: 0
            for (i in 0 until count) {
                // Each entry has its own try, so one malformed entry is skipped without losing the
                // others.
                try {
                    val spaceObj = dataList.getJSONObject(i)
                    val spaceCode = spaceObj.getString("spaceCode")
                    val singleDataArray = spaceObj.getJSONArray("dataList")
                    // Only the first item of each inner dataList is used.
                    val pushTipJson = singleDataArray.getJSONObject(0)
                    // spaceId must read as an int; it is stored as a string and later reported as
                    // materialId.
                    val spaceId = pushTipJson.getInt("spaceId").toString()

                    val renderDataStr = pushTipJson.get("renderDataJson").toString()
                    val renderData = FastJsonUtil.fromJson(renderDataStr, PushTipRenderData::class.java)
                    // A present, non-null renderImage replaces any imageUrl that came from
                    // renderDataJson.
                    if (!pushTipJson.isNull("renderImage")) {
                        renderData.imageUrl = pushTipJson.getString("renderImage")
                    }
                    tipData?.add(PushTipData(renderData, spaceCode, spaceId))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Runs in finally, so whatever was parsed is saved even after an outer parse error.
            saveData()
        }
    }

    private fun clearData() {
        tipData = null
        try {
            // When externalCacheDir is null, the template yields the literal path
            // "null/push_tip_data".
            val cacheDir = "${AppUtil.getAppContext().externalCacheDir?.absolutePath}/push_tip_data"
            FileUtils.delFileRecursive(File(cacheDir))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun saveData() {
        tipData?.let {
            // The list is serialized on the calling thread, so the IO write uses a snapshot taken
            // before the coroutine runs.
            val bytes = FastJsonUtil.toJson(it).toByteArray()
            GlobalScope.launch(Dispatchers.IO) {
                FileUtils.saveFile(
                    AppUtil.getAppContext().externalCacheDir?.absolutePath,
                    "push_tip_data",
                    bytes
                )
            }
        }
    }

    private fun loadDataFromFile() {
        GlobalScope.launch(Dispatchers.IO) {
            // Reads the same directory and name that saveData writes; a parse error keeps the
            // previous tipData.
            val str = FileUtils.getStrFromFile(AppUtil.getAppContext().externalCacheDir?.absolutePath, "push_tip_data")
            try {
                tipData = FastJsonUtil.fromJson(str, object : TypeReference<ArrayList<PushTipData>>() {})
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
