/*
 * Adviser section of the detail list. It fixes type to COMMODITY_ADVISER_TYPE and passes its sort
 * position to the base group.
 */
package com.fenvolin.qualator.buyer.model.commodity;

public class CommodityDetailAdviserGroup extends CommodityDetailBaseGroup {

    public String counselorName;
    public String counselorImg;
    public String counselorDesc;
    public String counselorCommnet;
    public CommodityDetailAdviserGroup(int position) {
        super(position);
        type = COMMODITY_ADVISER_TYPE;
    }
}
