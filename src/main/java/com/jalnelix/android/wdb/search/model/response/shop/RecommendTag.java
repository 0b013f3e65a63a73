package com.jalnelix.android.wdb.search.model.response.shop;

import java.io.Serializable;
import java.util.List;

/**
 * A tag of a shop, shown under its goods.
 */
public class RecommendTag implements Serializable {
    public String id;
    public String name;
    public String color;
    public String data;
    public int type;
}
