package com.jalnelix.android.lib.share.vap.response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 最近会话的一页。
 */
public class MsgListResponse implements Serializable {
    public List<MessageInfo> imContacts = new ArrayList<>();
}
