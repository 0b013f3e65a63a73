package com.jalnelix.android.wdb.goods.bean.description;


/**
 * Another item shown inside the description.
 */
public class DescriptionGoodsBean extends BaseDescriptionBean {
    public String itemId;
    public String itemName;
    public String itemMainPic;
    public long itemPrice;
}
