package com.jalnelix.transaction.vap.buy.model;

import java.io.Serializable;

/**
 * An icon shown before an item's name.
 */
public class ItemIcon implements Serializable {
    public String iconUrl;
    public int width;
    public int height;
}
