package com.jalnelix.android.wdb.search.model.response.productsearch;

import java.io.Serializable;

/**
 * A promotion filter tag (red packet and the like) of the results, shown with its two images.
 */
public class ActivityTag implements Serializable {
    public String name;
    public String imgUrl;
    public String selectImgUrl;
    public String itemActivityTagId;
    public String shopActivityTagId;
}
