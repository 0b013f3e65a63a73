package com.jalnelix.android.wdb.homepage.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class FeedbackParam implements Serializable {
    public String shopId;
    public String shopName;
    public int position;
    public long startTime;
    public String tagFilter;
    public String itemType;
    public String itemId;
}
