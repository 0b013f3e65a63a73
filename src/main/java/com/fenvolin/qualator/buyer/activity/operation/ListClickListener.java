package com.fenvolin.qualator.buyer.activity.operation;

import android.text.TextUtils;

import com.fenvolin.qualator.buyer.model.operation.FreeFoodTasteItemBean;

import java.util.Comparator;

/**
 * An equality test, not an ordering: 0 when both are the same dish of the same keeper, otherwise 1
 * (also when either is null).
 */
final class ListClickListener implements Comparator<FreeFoodTasteItemBean> {

    @Override
    public int compare(FreeFoodTasteItemBean item1, FreeFoodTasteItemBean item2) {
        if (item1 == null || item2 == null) {
            return 1;
        }
        return item1 == item2 || (TextUtils.equals(item1.id, item2.id)
                && TextUtils.equals(item1.keeperId, item2.keeperId)) ? 0 : 1;
    }
}
