package com.jalnelix.android.wdb.search.model.response.productsearch;

import java.io.Serializable;
import java.util.List;

/**
 * The buyer's points and the money they take off, shown on credit goods.
 */
public class VpointInfo implements Serializable {
    public String vpoint;
    public String deduction;
}
