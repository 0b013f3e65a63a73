/*
 * Request body for VgateService.getThemeData; the public themeCode field starts as "buyer_banner"
 * and can be overwritten before sending.
 */
package com.fenvolin.qualator.buyer.request.feed;

import com.android.internal.util.Predicate;
import com.fenvolin.qualator.buyer.request.BaseVapRequest;

public class MultiBannerFeedRequest extends BaseVapRequest {

    public String themeCode = "buyer_banner";

    static {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

}
