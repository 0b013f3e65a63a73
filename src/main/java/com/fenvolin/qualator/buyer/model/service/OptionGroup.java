package com.fenvolin.qualator.buyer.model.service;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A group of choices of a housework service, such as its supplies or its suits.
 */
public class OptionGroup implements Serializable {
    private ArrayList<SelectionItem> items;

    public ArrayList<SelectionItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<SelectionItem> items) {
        this.items = items;
    }
}
