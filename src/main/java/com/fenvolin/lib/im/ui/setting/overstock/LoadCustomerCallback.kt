package com.fenvolin.lib.im.ui.setting.overstock

import com.fenvolin.lib.im.request.NetworkCallbackFactory
import com.fenvolin.lib.im.request.http.bean.setting.OverstockCustomerBean

/**
 * 可选客服列表的回调：成功时在主线程填列表，失败时在主线程提示
 */
internal class LoadCustomerCallback(val activity: OverstockCustomerListActivity) :
    NetworkCallbackFactory.AbsCommonCallback<List<OverstockCustomerBean>>() {

    override fun onSuccess(result: List<OverstockCustomerBean>?) {
        val list = result ?: emptyList()
        activity.runOnUiThread { activity.refreshList(list) }
    }

    override fun onError(code: Int, errMsg: String?) {
        activity.runOnUiThread(LoadCustomerErrorRunnable(this, code, errMsg))
    }
}
