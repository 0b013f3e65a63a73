package com.jalnelix.android.wdb.goods.bean.description;


/**
 * Group-buy entry of the description.
 */
public class DescriptionGroupBean extends BaseDescriptionBean {
    public String title;
    public String url;
}
