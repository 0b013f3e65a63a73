/*
 * Request body for fetching payment channels: amount, bank card, SKU, promotion and coupon
 * choices, payment-mode flags, and the items involved as ItemWithShop lists.
 */
package com.jalnelix.transaction.vap.cart.model;

import com.jalnelix.transaction.order.installment.InstallmentView;

import java.io.Serializable;
import java.util.ArrayList;

public class GetPayListRequest implements Serializable {
    /**
     * env and bizSource are final constants, so every request carries these same values and
     * callers cannot change them.
     */
    public final String env = "buyer";
    public final String bizSource = "prefix_wdf";
    public String amount;
    public String bankCardId;
    public String defaultSku;
    public String parentProductCode;
    public String promotionCode;
    public String couponId;
    public String showType;
    public boolean mergePayment;
    public boolean dividedPayment;
    public String instCode;//说明只需要返回对应银行的列表

    public ArrayList<InstallmentView.ItemWithShop> items;

    public ArrayList<InstallmentView.ItemWithShop> itemList;
}
