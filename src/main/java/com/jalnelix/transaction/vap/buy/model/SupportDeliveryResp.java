package com.jalnelix.transaction.vap.buy.model;

import java.io.Serializable;

/**
 * Answer: 1 when the shop delivers to the address.
 */
public class SupportDeliveryResp implements Serializable {
    public int supportDelivery;
}
