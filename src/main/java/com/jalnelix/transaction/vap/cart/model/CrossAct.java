package com.jalnelix.transaction.vap.cart.model;

import java.io.Serializable;

/**
 * A promotion across shops, shown above the shop's rows.
 */
public class CrossAct implements Serializable {
    public String actId;
    public String actName;
    public String actDecs;
    public String addOnItemDesc;
    public String itemOnH5Url;
}
