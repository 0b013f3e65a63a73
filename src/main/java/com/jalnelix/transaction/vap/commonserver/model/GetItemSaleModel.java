package com.jalnelix.transaction.vap.commonserver.model;

import java.io.Serializable;

/**
 * An item's sales facts.
 */
public class GetItemSaleModel implements Serializable {
    public long sold;
}
