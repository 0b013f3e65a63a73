package com.fenvolin.lib.im.request

import com.fenvolin.lib.im.request.http.HttpRequestFactory
import com.fenvolin.lib.im.request.http.bean.common.MallShopBean
import com.fenvolin.lib.im.request.http.bean.subaccount.SubAccountListBean
import com.fenvolin.lib.im.request.http.bean.worktable.WorkPerformanceBean
import com.fenvolin.lib.im.request.http.bean.worktable.WorkTimeBean
import com.fenvolin.lib.im.request.http.bean.worktable.WorkloadBean
import com.fenvolin.lib.im.ui.worktable.WorkPerformanceCallback
import com.fenvolin.lib.im.ui.worktable.WorkTimeCallback
import com.fenvolin.lib.im.ui.worktable.WorkloadCallback

/**
 * 各个设置页共用的请求
 */
object CommonRequestManager {

    /**
     * 查询商城版开通状态
     */
    fun checkShopStatus(callback: NetworkCallbackFactory.AbsCommonCallback<MallShopBean>) {
        RequestManager.sendThorRequest(HttpRequestFactory.createCheckShopStatus(), CheckShopStatusCallback(callback))
    }

    /**
     * 查询商城版开通状态，只要 openStatus（0 未开通，1 已开通，其他 已过期）
     */
    @JvmName("checkShopOpenStatus")
    fun checkShopStatus(callback: NetworkCallbackFactory.AbsCommonCallback<Int>) {
        checkShopStatus(object : NetworkCallbackFactory.AbsCommonCallback<MallShopBean>() {
            override fun onSuccess(result: MallShopBean) {
                callback.onSuccess(result.openStatus)
            }

            override fun onError(code: Int, errMsg: String?) {
                callback.onError(code, errMsg)
            }
        })
    }

    /**
     * 工作报表：客服考勤
     */
    fun getWorkTableWorkTimeList(callback: NetworkCallbackFactory.AbsCommonCallback<List<WorkTimeBean>>) {
        RequestManager.sendThorRequest(HttpRequestFactory.createGetWorkTableWorkTimeList(), WorkTimeCallback(callback))
    }

    /**
     * 工作报表：客服工作量
     */
    fun getWorkTableWorkloadList(callback: NetworkCallbackFactory.AbsCommonCallback<List<WorkloadBean>>) {
        RequestManager.sendThorRequest(HttpRequestFactory.createGetWorkTableWorkloadList(), WorkloadCallback(callback))
    }

    /**
     * 工作报表：客服销售业绩
     */
    fun getWorkTableWorkPerformanceList(callback: NetworkCallbackFactory.AbsCommonCallback<List<WorkPerformanceBean>>) {
        RequestManager.sendThorRequest(HttpRequestFactory.createGetWorkTableWorkPerformanceList(), WorkPerformanceCallback(callback))
    }

    /**
     * 店铺的子账号列表
     */
    fun getSubAccountList(callback: NetworkCallbackFactory.AbsCommonCallback<List<SubAccountListBean.SubAccountBean>>) {
        RequestManager.sendThorRequest(HttpRequestFactory.createGetSubAccountList(), SubAccountListCallback(callback))
    }
}
