package com.fenvolin.qualator.buyer.model;

import java.io.Serializable;

/**
 * A goods category of a shop's category list and how many goods it holds.
 */
public class CategoryModel implements Serializable {
    public String id;
    public String name;
    public int count;
}
