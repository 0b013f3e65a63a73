package com.jalnelix.android.wdb.goods.bean.response;

import java.io.Serializable;
import com.jalnelix.android.wdb.goods.model.Recommendation.PrimeItem;

import java.util.List;

/**
 * Answer of getPrimeItems and getSellOutSimItems: the list title and the items.
 */
public class PrimeItemsResp implements Serializable {
    public String itemListTitle;
    public List<PrimeItem> primeItemList;
}
