package com.jalnelix.android.wdb.search.model.response.saying;

import com.jalnelix.android.wdb.search.model.StarTopicActivityCard;
import com.jalnelix.android.wdb.search.model.response.productsearch.CommonFeedModel;
import com.jalnelix.android.wdb.search.model.response.productsearch.RespSearchItemResult;
import com.jalnelix.android.wdb.search.model.response.productsearch.SearchItem;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of the content and author searches: the feeds, and the topic or star header of the page.
 */
public class CommonFeedResult implements Serializable {
    public List<CommonFeedModel> viewContainer;
    public RespSearchItemResult.ThemeData topicBackGroundView;
    public List<SearchItem> topicViews;
    public RespSearchItemResult.StarView starView;
    public StarTopicActivityCard starTopicActivityView;
}
