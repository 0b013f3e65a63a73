/*
 * Caches the config's integer orderDetailNewStyle under the given key and reports it as
 * "orderDetailNewStyle". Integer reads and writes replace the base class's boolean storage. The
 * base sync flow is unchanged, so a config value that differs from the held one overwrites both
 * memory and storage.
 */
package com.jalnelix.android.wdb.business.common.usergroup.action

import com.fenvolin.qualator.buyer.util.FileUtil
import com.jalnelix.android.wdb.business.common.usergroup.bean.NewUserGroupConfig
import com.jalnelix.android.wdb.business.tool.AppUtil
import org.json.JSONException
import org.json.JSONObject

class OrderDetailNewStyleCacheAction(cacheKey: String) : UserGroupBaseAction<Int>(cacheKey) {
    override fun getValueFromConfig(config: NewUserGroupConfig): Int {
        return getOrderDetailNewStyle(config)
    }

    @Throws(JSONException::class)
    override fun buildTrackParam(param: JSONObject) {
        param.put("orderDetailNewStyle", this.value)
    }

    override fun loadValue(): Int? {
        return loadOrderDetailNewStyle()
    }

    override fun saveCacheValue(valueTmp: Int) {
        saveOrderDetailNewStyle(valueTmp)
    }

    fun getOrderDetailNewStyle(result: NewUserGroupConfig): Int {
        return result.orderDetailNewStyle
    }

    /**
     * Returns the in-memory value when present. Otherwise it reads the stored int, falls back to 0
     * when nothing is saved, and keeps the result in memory.
     */
    fun loadOrderDetailNewStyle(): Int? {
        if (this.value != null) {
            return (this.value)!!.toInt()
        }
        this.value = java.lang.Integer.valueOf(FileUtil.loadInt(AppUtil.getAppContext(), this.cacheKey, 0))
        return this.value
    }

    /**
     * Memory is updated before storage, so later loads return i without reading the file.
     */
    fun saveOrderDetailNewStyle(i: Int) {
        this.value = java.lang.Integer.valueOf(i)
        FileUtil.saveInt(AppUtil.getAppContext(), this.cacheKey, i)
    }
}
