package com.jalnelix.transaction.vap.cart.model;

import android.text.TextUtils;
import java.io.Serializable;

/**
 * A shop-level promotion row of the cart.
 */
public class ShopPromotionModel2 implements Serializable {
    public String actId;
    public String actName;
    public String actDecs;
    public String toolId;
    public String jumpName;
    /** The same act as the promotion refresh returned it. */
    public ShopPromotionModel2 refreshPromotion;
    /** A row made on the device for a refreshed act the cart list did not have. */
    public boolean localRefreshPromotion;
    public String getJumpName() {
        return TextUtils.isEmpty(jumpName) ? "去凑单" : jumpName;
    }
}
