/*
 * Holds two string lists, navigation tags and tag bags; the accessors return and store the list
 * references themselves.
 */
package com.fenvolin.qualator.buyer.model.productsearch;

import java.util.ArrayList;

public class Tags {
    public ArrayList<String> navigationTags;

    public ArrayList<String> tagBags;

    public ArrayList<String> getNavigationTags() {
        return navigationTags;
    }

    public void setNavigationTags(ArrayList<String> navigationTags) {
        this.navigationTags = navigationTags;
    }

    public ArrayList<String> getTagBags() {
        return tagBags;
    }

    public void setTagBags(ArrayList<String> tagBags) {
        this.tagBags = tagBags;
    }
}
