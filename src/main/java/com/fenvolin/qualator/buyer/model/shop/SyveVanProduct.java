/*
 * Describes one product listed on a shop card, with its price and sold-out count kept as long
 * values.
 */
package com.fenvolin.qualator.buyer.model.shop;

import com.alibaba.fastjson.annotation.JSONField;

//Shop Info
public class SyveVanProduct {
    public String itemId;
    public String itemMainPic;
    public String itemName;
    public long itemPrice;

    /**
     * fastjson fills isNewItem from the JSON key newItem.
     */
    @JSONField(name = "newItem")
    public boolean isNewItem;

    public long itemSoldout;
}
