package com.fenvolin.qualator.buyer.model;

import java.io.Serializable;

/**
 * One choice of a filter group; "全部" stands for no filter.
 */
public class Filter implements Serializable {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
