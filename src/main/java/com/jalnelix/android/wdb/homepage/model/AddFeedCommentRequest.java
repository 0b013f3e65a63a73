package com.jalnelix.android.wdb.homepage.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class AddFeedCommentRequest implements Serializable {
    public String content;
    public String feedAuthorId;
    public long feedId;
    public long parentId;
    public long replyId;
}
