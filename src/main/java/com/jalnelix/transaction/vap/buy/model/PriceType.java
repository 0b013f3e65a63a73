package com.jalnelix.transaction.vap.buy.model;

import java.io.Serializable;

/**
 * A way to pay an item (money or points); isChecked 1 marks the chosen one.
 */
public class PriceType implements Serializable {
    public String type;
    public String desc;
    public int isChecked;
}
