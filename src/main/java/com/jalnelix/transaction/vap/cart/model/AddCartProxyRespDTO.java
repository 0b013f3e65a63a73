package com.jalnelix.transaction.vap.cart.model;

import java.io.Serializable;

/**
 * Answer to an add to cart: the count of that item now in the cart.
 */
public class AddCartProxyRespDTO implements Serializable {
    public int count;
    public String cartId;
    public int getCount() {
        return count;
    }
}
