package com.fenvolin.qualator.buyer.model;

import java.util.List;

/**
 * One section of the find page: an optional title and the items one find view shows.
 */
public class FindSection {
    public String title;
    public List<FindItem> items;
}
