package com.qualator.share.listener;

import com.jalnelix.android.wdb.share.interfaces.OnFinishShareCallbackListener;

/**
 * 分享完成(分享页关闭)时回调 onShareComplete。
 */
public abstract class ShareListener implements OnFinishShareCallbackListener {

    @Override
    public void onListenerShareActivityFinish() {
        onShareComplete();
    }

    public abstract void onShareComplete();
}
