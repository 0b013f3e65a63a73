/*
 * Wraps a material type and id and, for a fixed set of type codes, fetches that material's detail
 * through the MaterialBoxManager singleton. loadMaterial checks the pair and either sends
 * supported types to downloadMaterial or answers null at once with a toast. downloadMaterial
 * checks the network, then asks for the detail asynchronously. A result is passed to the caller's
 * callback; a failure passes null and then shows a toast chosen by showError from the error code.
 */
package com.jalnelix.android.lib.media.ugckit

import android.text.TextUtils

import com.jalnelix.android.lib.media.base.SdkContext
import com.jalnelix.android.lib.media.base.util.NetworkUtils
import com.jalnelix.android.lib.media.materialbox.MaterialBoxManager
import com.jalnelix.android.lib.media.materialbox.MaterialResourceCallback
import com.jalnelix.android.lib.media.materialbox.model.Material
import com.jalnelix.android.lib.media.ugckit.utils.ToastUtils2

class MaterialRequest<T : Material>(val materialType: String, private val id: Long) {

    /**
     * True only when the type is non-empty and the id is nonzero, the same test loadMaterial
     * applies before doing anything.
     */
    fun isValid(): Boolean {
        return !TextUtils.isEmpty(materialType) && id != 0L
    }

    /**
     * The callback may run later on the manager's callback path for supported types, or right away
     * with null for other types.
     */
    fun loadMaterial(callback: ((T?) -> Unit)) {
        if (TextUtils.isEmpty(materialType) || id == 0L) {
            return
        }
        // only these material types can be applied with one click
        when (materialType) {
            "15",
            "1",
            "7",
            "4" -> downloadMaterial(id, callback)
            else -> callback.invoke(null)
                .also {
                    // `also` runs after the callback has returned, so the caller sees null before
                    // this toast appears.
                    ToastUtils2.showToast(SdkContext.getContext(), "暂无法一键应用，欢迎自由发挥哦", 0)
                }
        }
    }

    private fun downloadMaterial(id: Long, callback: ((T?) -> Unit)) {
        if (!NetworkUtils.isNetworkAvailable(SdkContext.getContext())) {
            ToastUtils2.showToast(SdkContext.getContext(), "网络不太流畅哦", 0)
            return
        }
        // T is fixed by whoever built the request; the manager's result is passed through uncast.
        MaterialBoxManager.getInstance().getMaterialDetail(materialType, id, object : MaterialResourceCallback<T> {
            override fun onFail(errorWhat: Int, errorInfo: String) {
                // Null goes to the caller first, then showError picks the message.
                callback.invoke(null)
                showError(errorWhat, errorInfo)
            }

            override fun onSuccess(result: T) {
                callback.invoke(result)
            }
        })
    }

    private fun showError(errorWhat: Int, errorInfo: String) {
        // 10043: the current app version does not support this material
        if (errorWhat == 10043) {
            ToastUtils2.showToast(SdkContext.getContext(), "当前App版本不支持该功能！", 0)
        } else {
            ToastUtils2.showToast(SdkContext.getContext(), "资源不存在，看看其他效果吧！", 0)
        }
    }

    /**
     * Lets other code supply requests for a type and id, with null meaning no request.
     */
    interface MaterialRequestCreator {
        fun create(materialType: String, id: Long): MaterialRequest<*>?
    }
}
