package com.fenvolin.lib.im.ui.search;

import com.fenvolin.lib.im.IMChatContact;

/**
 * 本地搜索命中的单聊联系人，以及与他最新一条消息的服务端序号
 */
public class IMSearchSingleDBBean {
    public IMChatContact contact;
    public long maxServerMsgId;
}
