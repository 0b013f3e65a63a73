package com.jalnelix.android.wdb.search.model.response.productsearch;

import java.io.Serializable;
import java.util.List;

/**
 * Author of a content feed.
 */
public class CommonAuthorInfo implements Serializable {
    public String id;
    public String name;
    public String headUrl;
}
