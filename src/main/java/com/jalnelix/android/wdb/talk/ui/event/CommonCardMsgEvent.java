package com.jalnelix.android.wdb.talk.ui.event;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.fenvolin.nav.Nav;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.talk.conversation.message.CommonCardMessageContent;

/**
 * Card messages (goods, shop, person, join-group, unsupported cards): a tap opens the card's jump URL.
 */
public class CommonCardMsgEvent extends CommonMsgEvent {

    @Override
    public void onClick(Context context, Bundle params) {
        super.onClick(context, params);
        if (mMessage == null || !(mMessage.getMessageContent() instanceof CommonCardMessageContent)) {
            return;
        }
        String jumpUrl = ((CommonCardMessageContent) mMessage.getMessageContent()).getJumpUrl();
        if (!TextUtils.isEmpty(jumpUrl)) {
            Nav.from(AppUtil.getAppContext()).toUri(jumpUrl);
        }
    }
}
