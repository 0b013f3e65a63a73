package com.fenvolin.qualator.buyer.model;

import java.io.Serializable;

/**
 * A category the search results can be narrowed to; an empty id stands for all.
 */
public class SearchFilterCategory implements Serializable {
    public String id;
    public String name;
}
