/*
 * Holds one list of GuessYouLikeItemNew entries and has no logic.
 */
package com.fenvolin.qualator.buyer.model.feed;

import java.util.List;

public class CitywideShopSearchItemsBean {
    public List<GuessYouLikeItemNew> citywideItemDOList;
}
