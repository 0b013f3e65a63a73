package com.fenvolin.lib.im.ui.wechatmsg;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.fenvolin.lib.im.util.IMUtils;

/**
 * The customers who came through the WeChat mini program.
 */
public class IMWeChatAppRecentContactFragment extends IMWeChatRecentContactFragment {

    @Override
    protected int getWeChatConversationType() {
        return IMWeChatConversation.CONVERSATION_TYPE_APP;
    }

    @Override
    protected String getNewMessageAction(Context context) {
        return IMUtils.ActionUtil.getWeChatAppNewMessageBroadcastAction(context);
    }

    @Override
    public String getTitle() {
        Bundle args = getArguments();
        String title = args == null ? null : args.getString("key_title");
        return TextUtils.isEmpty(title) ? "小程序消息" : title;
    }
}
