/*
 * Adapts a network response holding a list of WorkPerformanceBean for a callback that expects the
 * plain list. A success passes result.dataList on, and an error passes the code and description on
 * unchanged. Both are logged first.
 */
package com.fenvolin.lib.im.ui.worktable

import com.fenvolin.lib.im.request.IRespCallback
import com.fenvolin.lib.im.request.NetworkCallbackFactory
import com.fenvolin.lib.im.request.http.bean.worktable.WorkPerformanceBean
import com.fenvolin.lib.im.request.http.bean.worktable.WorkTableListBean
import com.fenvolin.lib.im.util.ImLog

class WorkPerformanceCallback(private val callback: NetworkCallbackFactory.AbsCommonCallback<List<WorkPerformanceBean>>) :
    IRespCallback<WorkTableListBean<WorkPerformanceBean>> {
    override fun onSuccess(result: WorkTableListBean<WorkPerformanceBean>) {
        ImLog.debug("-lz- getWorkTableWorkPerformanceList success")
        // Only dataList is forwarded; any other fields of the response are dropped.
        callback.onSuccess(result.dataList)
    }

    override fun onError(code: Int, desc: String) {
        ImLog.error("-lz- getWorkTableWorkPerformanceList error $code $desc")
        callback.onError(code, desc)
    }

    /**
     * Progress updates are ignored and never reach the wrapped callback.
     */
    override fun onProgress(progress: Int) {

    }
}
