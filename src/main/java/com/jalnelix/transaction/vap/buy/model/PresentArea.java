package com.jalnelix.transaction.vap.buy.model;

import java.io.Serializable;

/**
 * The gifts area of a shop on the order page.
 */
public class PresentArea implements Serializable {
    public String linkDesc;
}
