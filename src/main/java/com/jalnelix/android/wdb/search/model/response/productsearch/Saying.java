package com.jalnelix.android.wdb.search.model.response.productsearch;

import java.io.Serializable;
import java.util.List;

/**
 * A buyer's saying about a shop.
 */
public class Saying implements Serializable {
    public long id;
    public String text;
    public SayingAuthor sayingAuthor;
}
