package com.fenvolin.qualator.buyer.home.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class HomeFeedListRequest implements Serializable {
    public int limit;
    public int page;
    public String tagId;
    public String city;
    public String coldStartId;
    public int tabId;
    public String supportCardId;
}
