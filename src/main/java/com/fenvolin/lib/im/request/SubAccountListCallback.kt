package com.fenvolin.lib.im.request

import com.fenvolin.lib.im.request.http.bean.subaccount.SubAccountListBean
import com.fenvolin.lib.im.util.ImLog

/**
 * @描述 子账号列表回调处理
 */
class SubAccountListCallback(private val callback: NetworkCallbackFactory.AbsCommonCallback<List<SubAccountListBean.SubAccountBean>>) :
    IRespCallback<SubAccountListBean> {

    override fun onSuccess(body: SubAccountListBean?) {
        handleSubAccountList(body as SubAccountListBean)
    }

    fun handleSubAccountList(result: SubAccountListBean) {
        ImLog.info("-lz- get sub account success")
        callback.onSuccess(result.subAccountList)
    }

    override fun onError(errorCode: Int, errorDesc: String) {
        ImLog.info("-lz-  get sub account error $errorCode $errorDesc")
        callback.onError(errorCode, errorDesc)
    }

    override fun onProgress(progress: Int) {

    }
}
