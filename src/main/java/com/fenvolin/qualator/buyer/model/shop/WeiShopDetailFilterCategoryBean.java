package com.fenvolin.qualator.buyer.model.shop;

import java.io.Serializable;

/**
 * A goods category of a shop, as its category list and filter pages pass it on.
 */
public class WeiShopDetailFilterCategoryBean implements Serializable {
    public String id;
    public String name;
    public String categoryId;
    public String categoryName;
}
