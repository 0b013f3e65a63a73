package com.jalnelix.transaction.vap.cart.model;

import java.io.Serializable;
import java.util.List;

/**
 * The cart's tabs (all, price drop, ...).
 */
public class CartTagsRespDTO implements Serializable {
    public List<CartTab> cartTabList;
    public static class CartTab implements Serializable {
        public String tabKey;
        public String tabName;
        public int count;
        public boolean selected;
    }
}
