package com.jalnelix.android.wdb.follow.model;

import com.fenvolin.qualator.buyer.model.feed.*;

public class AddFeedCommentBean {
    public long commentId;   //增加评论成功后返回新评论ID
}
