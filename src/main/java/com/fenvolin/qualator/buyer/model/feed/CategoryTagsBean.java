/*
 * Holds one list of HomeTagItemBean cards and has no logic.
 */
package com.fenvolin.qualator.buyer.model.feed;

import java.util.List;

public class CategoryTagsBean {
    public List<HomeTagItemBean> labelCards;
}
