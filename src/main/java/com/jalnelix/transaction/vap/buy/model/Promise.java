package com.jalnelix.transaction.vap.buy.model;

import java.io.Serializable;

/**
 * A delivery promise of a shop.
 */
public class Promise implements Serializable {
    public String text;
}
