package com.fenvolin.qualator.buyer.request.manicure;

import java.util.LinkedHashMap;

/**
 * Each filter tab (a FilterOption) with its options (a list of FilterOption), in tab order.
 */
public class FilterTabResponse {

    private LinkedHashMap filterTabs;

    public LinkedHashMap getFilterTabs() {
        return filterTabs;
    }

    public void setFilterTabs(LinkedHashMap filterTabs) {
        this.filterTabs = filterTabs;
    }
}
