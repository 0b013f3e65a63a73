package com.jalnelix.transaction.vap.promotion;

import com.jalnelix.android.lib.protocol.thor.ThorApi;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.transaction.vap.promotion.model.request.CalculatePriceDiffRequest;
import com.jalnelix.transaction.vap.promotion.model.request.SearchCouponItemsRequest;
import com.jalnelix.transaction.vap.promotion.model.response.CalculatePriceDiffResponse;
import com.jalnelix.transaction.vap.promotion.model.response.SearchCouponItemsResponse;

/**
 * Remote calls of the promotions: coupon items and the price still missing to reach a threshold.
 */
public interface PromotionService {

    @ThorApi(name = "calculatePriceDiff", scope = "promotion", version = "1.0")
    void calculatePriceDiff(CalculatePriceDiffRequest req, ThorCallback<CalculatePriceDiffResponse> callback);

    @ThorApi(name = "searchCouponItems", scope = "promotion", version = "1.0")
    void searchCouponItems(SearchCouponItemsRequest req, ThorCallback<SearchCouponItemsResponse> callback);
}
