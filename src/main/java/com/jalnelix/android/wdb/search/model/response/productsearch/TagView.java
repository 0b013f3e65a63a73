package com.jalnelix.android.wdb.search.model.response.productsearch;

import java.io.Serializable;
import java.util.List;

/**
 * A tag of a result list that filters the goods by it.
 */
public class TagView implements Serializable {
    public String id;
    public String name;
    public String color;
    public String imgUrl;
}
