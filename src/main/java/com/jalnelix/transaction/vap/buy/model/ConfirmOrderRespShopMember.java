package com.jalnelix.transaction.vap.buy.model;

import java.io.Serializable;

/**
 * The shop membership offered on the order page.
 */
public class ConfirmOrderRespShopMember implements Serializable {
    public String title;
    public String desc;
    public String timeDesc;
    public String price;
    public int isOpen;
}
