package com.jalnelix.android.wdb.homepage.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class SingleCollectBean implements Serializable {
    public String groupId;
    public String recommendReason;
    public String relateShopName;
    public FeedCreaterInfo creator;
    public String groupImg;
    public String groupName;
    public String targetUrl;
}
