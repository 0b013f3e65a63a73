package com.jalnelix.android.wdb.goods.bean.description;

import java.io.Serializable;

/**
 * A category of the item, shown as a tag under the description.
 */
public class ItemCateBean implements Serializable {
    public String cateId;
    public String cateName;
}
