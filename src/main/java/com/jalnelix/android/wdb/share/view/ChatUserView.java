package com.jalnelix.android.wdb.share.view;

import android.content.Context;

import com.fenvolin.lib.im.IMContact;

/**
 * 分享框里的一个最近聊天：头像和名字。
 */
public class ChatUserView extends ShareView {

    private final int position;

    public ChatUserView(Context context, int position) {
        super(context, -1);
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public void setShareInfo(IMContact contact) {
        if (contact == null) {
            return;
        }
        setShareInfo(contact.mHeadUrl, contact.getName());
    }
}
