package com.jalnelix.android.wdb.homepage.model;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class WDLokiDataModel extends HomeBaseFeedBean implements Serializable {
    /** The card's feed as JSON; card params read "$path" values from it. */
    public JSONObject feed;
}
