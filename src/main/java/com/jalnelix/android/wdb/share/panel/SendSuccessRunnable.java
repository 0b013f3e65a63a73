/*
 * Posted to the main looper by ShareChatSendCallback after a chat send succeeds. It shows a sent
 * toast, sends the callback's with-text string as a follow-up text message when that string is
 * non-empty, and reports the panel dismissed in both cases.
 */
package com.jalnelix.android.wdb.share.panel;

import android.text.TextUtils;

import com.jalnelix.androd.lib.toast.ToastManager;

class SendSuccessRunnable implements Runnable{
    final ShareChatSendCallback callback;

    SendSuccessRunnable(ShareChatSendCallback cb) {
        this.callback = cb;
    }

    @Override
    public void run() {
        ToastManager.appDefaultToast(this.callback.actionListener.context, "已发送");
        if (TextUtils.isEmpty(this.callback.getWithTextString())) {
            this.callback.panel.switchListener.onPanelDismiss();
        } else {
            this.callback.sendTextMessage(this.callback.conversation.mChatType,
                    this.callback.conversation.mParticipant, this.callback.getWithTextString());
            this.callback.panel.switchListener.onPanelDismiss();
        }
    }
}
