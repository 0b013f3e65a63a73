package com.jalnelix.android.wdb.im.thor.model;

import java.util.List;

/**
 * 人气（买家秀被赞等）消息列表的一页
 */
public class MsgBuytipsResponse extends AbsMsgResponse {
    public List<CommentInfo> myPopulartityList;
}
