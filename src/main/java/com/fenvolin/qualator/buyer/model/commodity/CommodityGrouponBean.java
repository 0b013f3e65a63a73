/*
 * Group-buy details: member count, page url, and a price held as a long.
 */
package com.fenvolin.qualator.buyer.model.commodity;

import java.io.Serializable;

public class CommodityGrouponBean implements Serializable {
    public int grouponNum;
    public String grouponItemH5Url;
    public long grouponPrice;
}
