/*
 * Holds a price label as plain string fields, with no logic of its own.
 */
package com.jalnelix.android.wdb.search.model.response.productsearch;

import java.io.Serializable;

/**
 * 价格标签
 */

public class PriceTag implements Serializable {
    public String type;
    public String name;
    public String color;
    public String data;
}
