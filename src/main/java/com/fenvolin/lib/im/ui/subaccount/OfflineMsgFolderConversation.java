package com.fenvolin.lib.im.ui.subaccount;

import com.fenvolin.lib.im.IMConversation;

/**
 * 最近联系人里的“离线消息”文件夹（7900000000000000000）：子账号离线时收到消息的顾客数
 */
public class OfflineMsgFolderConversation extends IMConversation {

    private int mContactCount;

    public OfflineMsgFolderConversation(long uid) {
        super(uid, 0);
    }

    public void setContactCount(int contactCount) {
        mContactCount = contactCount;
    }

    public int getContactCount() {
        return mContactCount;
    }
}
