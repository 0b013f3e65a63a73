/*
 * Follows the same flow as ShareChatSendCallback but posts SendSuccessRunnable2 or
 * SendFailRunnable2; shareToChat uses this class, while the toggle-off branch of onChatClick uses
 * the other. Results are moved to the main looper so the toast and the panel dismissal run on the
 * UI thread. The held listener, panel and conversation give the runnables their context, switch
 * listener and chat target, and sendTextMessage sends the follow-up text with no result callback.
 */
package com.jalnelix.android.wdb.share.panel;

import android.os.Handler;
import android.os.Looper;

import com.fenvolin.lib.im.IMContact;
import com.fenvolin.lib.im.IMConversation;
import com.fenvolin.lib.im.IMHelper;
import com.fenvolin.lib.im.IMMessage;
import com.fenvolin.lib.im.extension.base.TextMsgContent;
import com.jalnelix.android.wdb.share.view.ChatDialog;

class ShareChatSendCallback2 extends ChatDialog.ChatSendCallback {
    final LinkSharePanel.ShareActionListener actionListener;
    final LinkSharePanel panel;
    final IMConversation conversation;

    ShareChatSendCallback2(LinkSharePanel.ShareActionListener listener, LinkSharePanel panel, IMConversation conversation) {
        this.actionListener = listener;
        this.panel = panel;
        this.conversation = conversation;
    }

    @Override
    public void onSendSuccess(String msg) {
        new Handler(Looper.getMainLooper()).post(new SendSuccessRunnable2(this));
    }

    @Override
    public void onSendFail() {
        new Handler(Looper.getMainLooper()).post(new SendFailRunnable2(this));
    }

    final void sendTextMessage(int chatType, IMContact toContact, String text) {
        IMMessage msg = IMMessage.createSendMessage(1);
        msg.mChatType = chatType;
        msg.mMsgContent = new TextMsgContent(text);
        msg.mToContact = toContact;
        IMHelper.getInstance().sendMessage(msg, null);
    }
}
