/*
 * Holds one product search response: navigations, tags, a strategy type, a description, the result
 * items and the sort options, each read and written through a plain getter and setter.
 */
package com.fenvolin.qualator.buyer.model.productsearch;

import com.android.internal.util.Predicate;

import java.util.ArrayList;

public class RespSearchItemResult {
    /**
     * Fields are package-private and start null, so callers must expect null for any part not yet
     * set.
     */
    Navigations navigations;
    String strategyType;
    String searchDesc;
    Tags tags;
    ArrayList<SearchItem> viewDatas;
    ArrayList<SortOption> sortOptions;

    static {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    public Navigations getNavigations() {
        return navigations;
    }
    public String getStrategyType() {
        return strategyType;
    }
    public void setStrategyType(String strategyType) {
        this.strategyType = strategyType;
    }
    public void setNavigations(Navigations navigations) {
        this.navigations = navigations;
    }
    public String getSearchDesc() {
        return searchDesc;
    }
    public void setSearchDesc(String searchDesc) {
        this.searchDesc = searchDesc;
    }
    public Tags getTags() {
        return tags;
    }
    public void setTags(Tags tags) {
        this.tags = tags;
    }
    /**
     * The list itself is returned, not a copy, so changes made by a caller show up in this result.
     */
    public ArrayList<SearchItem> getViewDatas() {
        return viewDatas;
    }
    public void setViewDatas(ArrayList<SearchItem> viewDatas) {
        this.viewDatas = viewDatas;
    }
    public ArrayList<SortOption> getSortOptions() {
        return sortOptions;
    }
    public void setSortOptions(ArrayList<SortOption> sortOptions) {
        this.sortOptions = sortOptions;
    }

}
