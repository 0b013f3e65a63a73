/*
 * Posts the caller's argument map to a share-callback endpoint appended to ApiConfig.BASE_URL. No
 * Message is passed to the base class.
 */
package com.fenvolin.qualator.buyer.request;

import android.content.Context;

import com.android.internal.util.Predicate;
import com.fenvolin.qualator.buyer.network.ApiConfig;

import java.util.Map;

public class WeixinShareLogRequest extends AbsBusinessRequest {

    static {
        // Never runs; only references Predicate.
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    public WeixinShareLogRequest(Context context, Map<String, String> args) {
        super(context, args);
    }

    @Override
    protected String createRequestHost() {
        return ApiConfig.BASE_URL + "award/shareToWeixinCallback.do";
    }

    @Override
    protected Object parseResponse(Object response) {
        // The body is never read. Any reply that reaches parsing becomes true.
        return true;
    }
}
