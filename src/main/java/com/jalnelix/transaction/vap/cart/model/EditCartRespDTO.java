package com.jalnelix.transaction.vap.cart.model;

import java.io.Serializable;
import java.util.List;

/**
 * Answer to a cart row edit: the texts the row shows after it.
 */
public class EditCartRespDTO implements Serializable {
    public String priceDesc;
    public String toastPriceDesc;
    public String cashCouponText;
    public String crossTaxDesc;
    public List<ShopsOnlyVmpModel> shopsOnlyVmp;
    public String getPriceDesc() {
        return priceDesc;
    }
    public String getToastPriceDesc() {
        return toastPriceDesc;
    }
    public String getCashCouponText() {
        return cashCouponText;
    }
}
