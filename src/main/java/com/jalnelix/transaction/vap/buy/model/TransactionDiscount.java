package com.jalnelix.transaction.vap.buy.model;

import java.io.Serializable;

/**
 * An order-wide discount (platform coupon, gift card).
 */
public class TransactionDiscount extends BaseDiscount implements Serializable {

}
