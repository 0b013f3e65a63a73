package com.jalnelix.android.wdb.search.model.response.productsearch;

import java.io.Serializable;
import java.util.List;

/**
 * Group of goods that share their pictures.
 */
public class ItemUnionInfo implements Serializable {
    public String imgGroupId;
}
