package com.fenvolin.qualator.buyer.model.citylocation;

import java.io.Serializable;

/**
 * The request for places near the user, optionally matching a keyword, one page at a time.
 */
public class ReqRecLocationsParam implements Serializable {
    private String lat;
    private String lng;
    private String keyword;
    private int page;
    private int limit;

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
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
