package com.qualator.share.callback;

import com.jalnelix.android.wdb.share.interfaces.OnFinishShareCallbackListener;
import com.tencent.tauth.d;

/**
 * 分享过程的回调，各方法默认不做事，按需覆写。分享页关闭时调 onShareFinish。
 */
public abstract class ShareCallback implements OnFinishShareCallbackListener {

    @Override
    public void onListenerShareActivityFinish() {
        onShareFinish();
    }

    public void onStart() {
    }

    /** QQ 的结果 */
    public void onComplete(Object response) {
    }

    public void onError(d error) {
    }

    public void onCancel() {
    }

    public void onShareSuccess() {
    }

    public void onShareFail() {
    }

    public void onShareFailed() {
    }

    public void onShareCancel() {
    }

    public void onShareClosed() {
    }

    /** 分享页关闭 */
    public void onShareFinish() {
    }
}
