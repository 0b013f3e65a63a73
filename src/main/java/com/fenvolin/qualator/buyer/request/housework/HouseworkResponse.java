package com.fenvolin.qualator.buyer.request.housework;

import com.fenvolin.qualator.buyer.model.housework.CategoryGroup;

import java.util.ArrayList;

/**
 * The housework categories and, at the same index, each category's services.
 */
public class HouseworkResponse {

    private final ArrayList<CategoryGroup> groups = new ArrayList<CategoryGroup>();
    private final ArrayList<ArrayList> childItems = new ArrayList<ArrayList>();

    public ArrayList<CategoryGroup> getGroups() {
        return groups;
    }

    public ArrayList<ArrayList> getChildItems() {
        return childItems;
    }
}
