/*
 * Serializable request body that lists item ids, with a flag for whether hidden items are filtered
 * out.
 */
package com.jalnelix.android.wdb.follow.request;

import java.io.Serializable;
import java.util.List;

public class ListFeedItemsRequest implements Serializable {

    public List<String> itemIdList;
    public boolean isFilterHiddenItem;  // 是否过滤含隐藏商品
}
