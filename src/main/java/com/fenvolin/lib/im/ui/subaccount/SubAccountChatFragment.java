package com.fenvolin.lib.im.ui.subaccount;

import android.os.Bundle;

import com.fenvolin.lib.im.IMConversation;
import com.fenvolin.lib.im.IMConversationManager;
import com.fenvolin.lib.im.ui.ChatFragment;

/**
 * 主账号查看子账号（key_sub_user_id）与顾客的聊天：会话只在内存里，不进最近联系人
 */
public class SubAccountChatFragment extends ChatFragment {

    protected long mSubUid;

    @Override
    protected IMConversation createConversation(Bundle args) {
        mSubUid = args.getLong("key_sub_user_id");
        return IMConversationManager.forceCreateSubAccountConversation(mToUid);
    }
}
