/*
 * Declares one remote call for VapClient to implement: getThemeData in scope "vgate", version 1.0,
 * which sends a MultiBannerFeedRequest and passes the BannerData result or an error to the
 * callback.
 */
package com.fenvolin.qualator.buyer.vap.api.ares;

import com.android.internal.util.Predicate;
import com.fenvolin.qualator.buyer.model.feed.BannerData;
import com.fenvolin.qualator.buyer.request.feed.MultiBannerFeedRequest;
import com.jalnelix.vap.android.ApiMethod;
import com.jalnelix.vap.android.ServiceConfig;
import com.jalnelix.vap.android.VapCallback;

@ServiceConfig(packageName = "com.fenvolin.qualator.buyer")
public interface VgateService {
    boolean begin$ = begin$();

    static boolean begin$() {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
        return true;
    }

    @ApiMethod(scope = "vgate", name = "getThemeData", version = "1.0")
    void getThemeData(MultiBannerFeedRequest request, VapCallback<BannerData> callback);

}
