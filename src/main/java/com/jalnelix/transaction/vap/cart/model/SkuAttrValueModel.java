package com.jalnelix.transaction.vap.cart.model;

import java.io.Serializable;
import java.util.List;

/**
 * A sku attribute (colour, size) with its values.
 */
public class SkuAttrValueModel implements Serializable {
    public String attrTitle;
    public List<SkuValueModel> attrValues;
    public String getAttrTitle() {
        return attrTitle;
    }
    public List<SkuValueModel> getAttrValues() {
        return attrValues;
    }
}
