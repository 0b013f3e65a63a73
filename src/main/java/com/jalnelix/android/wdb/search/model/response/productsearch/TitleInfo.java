package com.jalnelix.android.wdb.search.model.response.productsearch;

import java.io.Serializable;
import java.util.List;

/**
 * Title of a card, in two parts around the keyword.
 */
public class TitleInfo implements Serializable {
    public String prefix;
    public String suffix;
}
