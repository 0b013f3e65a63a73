/*
 * Tells the caller that a dispatched account task has finished.
 */
package com.jalnelix.android.lib.wdaccount.export.callback;

import com.qualator.framework.annotation.Export;

@Export
public interface ACMasterMsgCallback {
    /**
     * 任务结束，返回任务调用者
     */
    void onTaskFinish();
}
