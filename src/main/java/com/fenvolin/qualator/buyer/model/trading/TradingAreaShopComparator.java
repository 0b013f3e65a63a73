/*
 * Orders shops by shopId: equal ids, including two null ids, give 0; a null shop sorts before a
 * non-null one, then a null id before a set one; otherwise String.compareTo decides.
 */
package com.fenvolin.qualator.buyer.model.trading;

import android.text.TextUtils;

import java.util.Comparator;

public class TradingAreaShopComparator implements Comparator<TradingAreaShopBean> {
    @Override
    public int compare(TradingAreaShopBean lhs, TradingAreaShopBean rhs) {
        if(null != lhs && null != rhs
                && TextUtils.equals(lhs.shopId, rhs.shopId)) {
            return 0;
        } else if (null == lhs || null == rhs) {
            return null == lhs ? (null == rhs ? 0 : -1) : 1;
        } else if (null == lhs.shopId || null == rhs.shopId) {
            return null == lhs.shopId ? -1 : 1;
        } else {
            return lhs.shopId.compareTo(rhs.shopId);
        }
    }
}
