package com.fenvolin.qualator.buyer.model.housework;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A category of the housework list; its services are the group's children.
 */
public class CategoryGroup implements Serializable {
    private String name;
    private ArrayList<GoodsItem> items;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<GoodsItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<GoodsItem> items) {
        this.items = items;
    }
}
