/*
 * Wraps the list of ShopGroup entries. The list starts empty, and setGroups replaces it with the
 * given list, null included.
 */
package com.fenvolin.qualator.buyer.model.collectshop;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ShopGroups implements Serializable {

    private List<ShopGroup> groups = new ArrayList<ShopGroup>();

    public List<ShopGroup> getGroups() {
        return groups;
    }

    public void setGroups(List<ShopGroup> groups) {
        this.groups = groups;
    }
}
