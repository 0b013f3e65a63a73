package com.fenvolin.qualator.buyer.model;

import java.io.Serializable;

/**
 * The request for the shops of a trading area: where the user is, which category and sort, and
 * which page.
 */
public class ReqAreaShopsParam implements Serializable {
    private double lat;
    private double lng;
    private String categoryName;
    private String sortType;
    private int option;
    private int page;
    private int limit;

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getSortType() {
        return sortType;
    }

    public void setSortType(String sortType) {
        this.sortType = sortType;
    }

    public int getOption() {
        return option;
    }

    public void setOption(int option) {
        this.option = option;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }
}
