package com.jalnelix.android.wdb.search.model.response.productsearch;

/**
 * A folding filter row in the goods results: the filter key, its value, its title and the text
 * shown once it is applied.
 */
public class FilterOption extends SearchItem {
    public String key;
    public String value;
    public String text;
    public String selectedText;
}
