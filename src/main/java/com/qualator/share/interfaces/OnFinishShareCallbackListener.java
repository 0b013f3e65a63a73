/*
 * Single-method callback that signals the share activity has finished.
 */
package com.qualator.share.interfaces;

public interface OnFinishShareCallbackListener {
    /**
     * 完成分享-供开发方作消息
     */
    void onListenerShareActivityFinish();
}
