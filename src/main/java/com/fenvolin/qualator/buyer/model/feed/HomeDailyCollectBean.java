/*
 * Home feed bean whose content is a CollectShopsBean.
 */
package com.fenvolin.qualator.buyer.model.feed;

public class HomeDailyCollectBean extends BaseFeedBean {
    public CollectShopsBean feed;

}
