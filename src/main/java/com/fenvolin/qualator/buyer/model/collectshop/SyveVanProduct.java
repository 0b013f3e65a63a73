package com.fenvolin.qualator.buyer.model.collectshop;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class SyveVanProduct implements Serializable {
    public long itemPrice;
    public String itemId;
    public String adsk;
    public String itemName;
    public String itemMainPic;
    public long itemSoldout;

    /**
     * Binds the JSON key newItem to this field despite its is-prefixed name.
     */
    @JSONField(name = "newItem")
    public boolean isNewItem;
}
