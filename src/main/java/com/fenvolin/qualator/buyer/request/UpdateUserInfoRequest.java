/*
 * Posts the caller's argument map to an endpoint appended to ApiConfig.BASE_URL and hands the
 * reply back unchanged.
 */
package com.fenvolin.qualator.buyer.request;

import android.content.Context;
import android.os.Message;

import com.android.internal.util.Predicate;
import com.fenvolin.qualator.buyer.network.ApiConfig;

import java.util.Map;

public class UpdateUserInfoRequest extends AbsBusinessRequest {
    static {
        // Never runs; only references Predicate.
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    public UpdateUserInfoRequest(Context context, Map<String, String> args, Message message) {
        super(context, args, message);
    }

    @Override
    protected String createRequestHost() {
        return ApiConfig.BASE_URL + "account/updateBasicInfo.do";
    }

    @Override
    public Object parseResponse(Object response) {
        // No parsing happens here. The receiver gets the raw JSON and must read any status from it
        // itself.
        return response;
    }
}
