package com.jalnelix.android.wdb.search.model.response.process;

import com.fenvolin.qualator.buyer.model.search.SearchProcessItemResult;

/**
 * Answer of search.getProcessItems: the categories, recommended and hot words shown while a
 * keyword is typed.
 */
public class ProcessItemsResult extends SearchProcessItemResult {
}
