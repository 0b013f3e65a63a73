package com.fenvolin.lib.im.request

import com.fenvolin.lib.im.request.http.bean.common.MallShopBean
import com.fenvolin.lib.im.util.ImLog

/**
 * @描述 店铺状态回调
 */
class CheckShopStatusCallback(private val callback: NetworkCallbackFactory.AbsCommonCallback<MallShopBean>) :
    IRespCallback<Any?> {

    override fun onSuccess(body: Any?) {
        handleShopStatus(body as MallShopBean)
    }

    fun handleShopStatus(result: MallShopBean) {
        ImLog.debug("-lz- checkShopStatus success")
        callback.onSuccess(result)
    }

    override fun onProgress(progress: Int) {

    }

    override fun onError(code: Int, desc: String) {
        ImLog.error("-lz- checkShopStatus error $code $desc")
        callback.onError(code, desc)
    }

}
