package com.jalnelix.android.wdb.business.common.recommend.message;

import com.jalnelix.android.wdb.business.common.recommend.model.response.RecommendItemModel;
import com.jalnelix.android.wdb.business.common.recommend.model.response.RecommendResp;

import java.lang.ref.WeakReference;

/** Asks the list of the given page to show a coupon card after the goods that was clicked. */
public class CouponCardUpdateEvent {
    public WeakReference<Object> activityRef;
    public RecommendResp.ItemCouponCard itemCouponCard;
    public RecommendItemModel recommendItemClicked;
}
