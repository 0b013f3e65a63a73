package com.jalnelix.android.wdb.im.thor.model;

import java.util.List;

/**
 * 评论消息列表的一页
 */
public class MsgCommentsResponse extends AbsMsgResponse {
    public List<CommentInfo> messageList;
}
