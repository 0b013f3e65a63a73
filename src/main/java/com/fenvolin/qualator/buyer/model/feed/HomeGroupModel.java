/*
 * Home feed bean for a community-group card, with a data type string.
 */
package com.fenvolin.qualator.buyer.model.feed;

/**
 * 微店圈子卡片
 */

public class HomeGroupModel extends BaseFeedBean {
    public String dataType;
    public HomeGroupBean feed;

}
