/*
 * Posted to the main looper by ShareChatSendCallback2 after a failed chat send; it shows a failure
 * toast, then reports the panel dismissed.
 */
package com.jalnelix.android.wdb.share.panel;

import com.jalnelix.androd.lib.toast.ToastManager;

class SendFailRunnable2 implements Runnable{
    final ShareChatSendCallback2 callback;

    SendFailRunnable2(ShareChatSendCallback2 cb) {
        this.callback = cb;
    }

    @Override
    public void run() {
        ToastManager.appDefaultToast(this.callback.actionListener.context, "发送失败");
        this.callback.panel.switchListener.onPanelDismiss();
    }
}
