/*
 * Pairs a sort option's display name with its sort key.
 */
package com.fenvolin.qualator.buyer.model;

public class FilterSortBean {
    public String sortName;
    public String sortKey;
}
