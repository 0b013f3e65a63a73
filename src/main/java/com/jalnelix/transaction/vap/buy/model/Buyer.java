package com.jalnelix.transaction.vap.buy.model;

import java.io.Serializable;

/**
 * The buyer of an order: the delivery address chosen for it and the note to the seller.
 */
public class Buyer implements Serializable {
    public ConfirmOrderRespProxyDTO.BuyerAddress buyerAddress;
    public String note;
}
