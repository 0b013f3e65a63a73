/*
 * Adapts a network response holding WorkTimeBean items for a callback that expects a plain list. A
 * success forwards result.workTimeList, and an error forwards the code and description. Both are
 * logged before forwarding.
 */
package com.fenvolin.lib.im.ui.worktable

import com.fenvolin.lib.im.request.IRespCallback
import com.fenvolin.lib.im.request.NetworkCallbackFactory
import com.fenvolin.lib.im.request.http.bean.worktable.WorkTableListBean
import com.fenvolin.lib.im.request.http.bean.worktable.WorkTimeBean
import com.fenvolin.lib.im.util.ImLog

class WorkTimeCallback(private val callback: NetworkCallbackFactory.AbsCommonCallback<List<WorkTimeBean>>) :
    IRespCallback<WorkTableListBean<WorkTimeBean>> {
    override fun onSuccess(result: WorkTableListBean<WorkTimeBean>) {
        ImLog.debug("-lz- getWorkTableWorkTimeList success")
        // This reads workTimeList, whereas the workload and performance adapters read dataList
        // from the same response type.
        callback.onSuccess(result.workTimeList)

    }

    override fun onError(code: Int, desc: String) {
        ImLog.error("-lz- getWorkTableWorkTimeList error $code $desc")
        callback.onError(code, desc)
    }

    /**
     * Progress is ignored; the wrapped callback only ever sees success or error.
     */
    override fun onProgress(progress: Int) {

    }
}
