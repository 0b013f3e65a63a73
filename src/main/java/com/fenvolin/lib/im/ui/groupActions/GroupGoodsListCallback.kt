/*
 * Adapts an IRespCallback for the group goods list to an optional AbsCommonCallback: each success
 * or error is logged and then forwarded, and progress updates are dropped.
 */
package com.fenvolin.lib.im.ui.groupActions

import com.fenvolin.lib.im.request.IRespCallback
import com.fenvolin.lib.im.request.NetworkCallbackFactory
import com.fenvolin.lib.im.util.ImLog

/**
 * With a null callback, results are only logged and go nowhere else.
 */
class GroupGoodsListCallback(private val callback: NetworkCallbackFactory.AbsCommonCallback<GroupGoodsListBean?>?) :
    IRespCallback<GroupGoodsListBean> {

    override fun onSuccess(result: GroupGoodsListBean) {
        ImLog.debug("-lz- getGroupGoodsList success")
        callback?.onSuccess(result)
    }

    override fun onError(code: Int, desc: String) {
        ImLog.error("-lz- getGroupGoodsList error $code$desc")
        callback?.onError(code, desc)
    }

    override fun onProgress(progress: Int) {}
}
