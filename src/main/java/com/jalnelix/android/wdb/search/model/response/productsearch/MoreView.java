package com.jalnelix.android.wdb.search.model.response.productsearch;

import java.io.Serializable;
import java.util.List;

/**
 * The 'more' link of a card.
 */
public class MoreView implements Serializable {
    public String label;
    public String link;
}
