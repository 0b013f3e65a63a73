package com.fenvolin.qualator.buyer.model;

import java.io.Serializable;

/**
 * A sort of the search results: its key, its name and its order.
 */
public class SearchFilterSort implements Serializable {
    public String key;
    public String name;
    public String order;
}
