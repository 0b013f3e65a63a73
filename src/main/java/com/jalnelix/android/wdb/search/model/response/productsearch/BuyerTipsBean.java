package com.jalnelix.android.wdb.search.model.response.productsearch;

import java.io.Serializable;
import java.util.List;

/**
 * A buyer's experience note with its pictures and the good it is about.
 */
public class BuyerTipsBean implements Serializable {
    public String id;
    public String itemId;
    public String content;
    public String description;
    public String pic;
    public List<String> pics;
    public long recNum;
}
