package com.jalnelix.android.lib.share.vap.response;

import java.io.Serializable;

/**
 * 最近会话里的一个联系人。newsType 为 1 的是可以分享的单聊。
 */
public class MessageInfo implements Serializable {
    public int newsType;
    public String imId;
    public String shopNickName;
    public String shopHeadUrl;
}
