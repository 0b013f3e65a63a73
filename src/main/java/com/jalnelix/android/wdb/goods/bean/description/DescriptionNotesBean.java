package com.jalnelix.android.wdb.goods.bean.description;


/**
 * Notes to the buyer.
 */
public class DescriptionNotesBean extends BaseDescriptionBean {
    public String title;
    public String text;
}
