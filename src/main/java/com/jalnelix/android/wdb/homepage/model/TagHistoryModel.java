package com.jalnelix.android.wdb.homepage.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import com.jalnelix.android.wdb.homepage.widget.LRULinkedHashMap;

public class TagHistoryModel implements Serializable {
    public LRULinkedHashMap<Integer, ShopTagsItemBean.TagDetailInfo> tags;
}
