package com.fenvolin.qualator.buyer.model;

import java.io.Serializable;

/**
 * A sort choice of the good-shop list: the name shown and the value sent.
 */
public class SortOption implements Serializable {
    public String name;
    public String value;
}
