package com.jalnelix.android.wdb.homepage.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class FeedCommentsRequest implements Serializable {
    public int page;
    public int limit;
    public int subCommentNum;
    public String feedAuthorId;
    public long feedId;
    public String topCommentId;
    public int orderType;
    public long lastReqTime;
}
