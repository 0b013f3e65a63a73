package com.jalnelix.android.wdb.goods.bean.description;


/**
 * Picture of the description, with its size.
 */
public class DescriptionImgBean extends BaseDescriptionBean {
    public String url;
    public int width;
    public int height;
}
