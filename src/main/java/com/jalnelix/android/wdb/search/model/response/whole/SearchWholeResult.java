/*
 * Result of the combined search: mixed result rows plus a separate list of topic results.
 */
package com.jalnelix.android.wdb.search.model.response.whole;

import com.jalnelix.android.wdb.search.model.response.productsearch.SearchItem;

import java.io.Serializable;
import java.util.List;

public class SearchWholeResult implements Serializable {
    public List<SearchWholeViewItem> viewContainer;
    /**
     * 话题搜索结果
     */
    public List<SearchItem> topicViews;
}
