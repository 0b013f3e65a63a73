package com.jalnelix.transaction.vap.cart.model;

import java.io.Serializable;

/**
 * A resource slot of a cart row or shop (text, link and description).
 */
public class ResourcePos implements Serializable {
    public String text;
    public String desc;
    public String url;
}
