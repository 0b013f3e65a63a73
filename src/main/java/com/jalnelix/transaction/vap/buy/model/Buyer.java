package com.jalnelix.transaction.vap.buy.model;

import java.io.Serializable;

/**
 * The buyer of an order: the delivery address chosen for it and the note to the seller.
 */
public class Buyer implements Serializable {
    public ConfirmOrderRespProxyDTO.BuyerAddress buyerAddress;
    public String note;
    /** The buyer's registered phone and its country code; the phone for e-codes and its country. */
    public String register_phone;
    public String country_code;
    public String eCode_receive_phone;
    public String eCode_country;
}
