package com.jalnelix.android.wdb.footprint.bean;

import java.io.Serializable;

/** A tab of the footprint page (goods, shops, content), shown by its name. */
public class ItemCategory implements Serializable {
    public String name;

    public ItemCategory(String name) {
        this.name = name;
    }
}
