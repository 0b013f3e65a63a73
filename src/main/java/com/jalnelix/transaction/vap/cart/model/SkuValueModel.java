package com.jalnelix.transaction.vap.cart.model;

import java.io.Serializable;

/**
 * One value of a sku attribute.
 */
public class SkuValueModel implements Serializable {
    public String attrId;
    public String attrValue;
    public String getAttrId() {
        return attrId;
    }
    public String getAttrValue() {
        return attrValue;
    }
}
