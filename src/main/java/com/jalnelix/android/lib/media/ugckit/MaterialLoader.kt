/*
 * Fetches one material's details by type and id and passes the result, or null, to a callback,
 * showing a toast when it cannot. load rejects invalid input, sends only four type codes on to
 * fetchMaterial and answers other codes with null. fetchMaterial checks the network first, then
 * asks MaterialBoxManager; failures give null and a toast chosen by error code.
 */
package com.jalnelix.android.lib.media.ugckit

import android.text.TextUtils
import android.widget.Toast

import com.jalnelix.android.lib.media.base.SdkContext
import com.jalnelix.android.lib.media.base.util.NetworkUtils2
import com.jalnelix.android.lib.media.materialbox.MaterialBoxManager
import com.jalnelix.android.lib.media.materialbox.MaterialResourceCallback
import com.jalnelix.android.lib.media.materialbox.model.Material
import com.jalnelix.android.lib.media.ugckit.utils.ToastUtils2

class MaterialLoader<T : Material>(val materialType: String, private val materialId: Long) {

    interface MaterialLoaderFactory {
        fun create(materialType: String, id: Long): MaterialLoader<*>
    }

    /**
     *判断数据有效性
     */
    val isValid: Boolean
        get() {
            // Valid needs a non-empty type and an id other than zero; negative ids pass.
            if (TextUtils.isEmpty(materialType) || materialId == 0L) {
                return false
            }
            return true
        }

    fun load(callback: (T?) -> Unit) {
        // Invalid input returns without ever calling the callback.
        if (!isValid) {
            return
        }
        // Exact string match: "15" is fetched, while "5" gets null.
        if (materialType == "15"
            || materialType == "1"
            || materialType == "7"
            || materialType == "4"
        ) {
            fetchMaterial(materialId, callback)
        } else {
            callback(null)
            ToastUtils2.showToast(SdkContext.getContext(), "暂无法一键应用，欢迎自由发挥哦", Toast.LENGTH_SHORT)
        }
    }

    private fun fetchMaterial(id: Long, callback: (T?) -> Unit) {
        if (!NetworkUtils2.isNetworkConnected(SdkContext.getContext())) {
            ToastUtils2.showToast(SdkContext.getContext(), "网络不太流畅哦", Toast.LENGTH_SHORT)
            // When offline, the callback is never called; only the toast shows.
            return
        }
        MaterialBoxManager.getInstance().getMaterialDetail(materialType, id, object : MaterialResourceCallback<T> {
            override fun onSuccess(result: T) {
                callback(result)
            }

            override fun onFail(errorWhat: Int, errorInfo: String) {
                callback(null)
                showErrorToast(errorWhat, errorInfo)
            }
        })
    }

    private fun showErrorToast(errCode: Int, errorMsg: String) {
        // Only code 10043 gets the first message; every other code gets the second.
        if (errCode == 10043) {
            ToastUtils2.showToast(SdkContext.getContext(), "当前App版本不支持该功能！", Toast.LENGTH_SHORT)
        } else {
            ToastUtils2.showToast(SdkContext.getContext(), "资源不存在，看看其他效果吧！", Toast.LENGTH_SHORT)
        }
    }
}
