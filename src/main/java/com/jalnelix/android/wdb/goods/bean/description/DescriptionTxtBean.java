package com.jalnelix.android.wdb.goods.bean.description;


/**
 * Text block of the description.
 */
public class DescriptionTxtBean extends BaseDescriptionBean {
    public String text;
}
