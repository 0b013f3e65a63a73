package com.jalnelix.android.wdb.order.model.response.detail;

import java.io.Serializable;
import java.util.List;

/**
 * The receiver of an order: name, phone, address and, for pick-up orders, the pick-up times.
 */
public class BuyerInfo implements Serializable {
    public String name;
    public String nameDesc;
    public String telephone;
    public String address;
    public String addressDesc;
    public String buyerNote;
    public String idCardName;
    public String idCardNo;
    public String weixin;
    public String openTime;
    public String subscribePickTime;
    public String tip;
}
