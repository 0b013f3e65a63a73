/*
 * Builds a request to uploadViewIds.do under NetworkHostConfig.baseUrl carrying a single
 * parameter, idReqid, taken from the constructor's reqId, and hands the response back unparsed.
 */
package com.fenvolin.qualator.buyer.request;

import android.content.Context;

import com.android.internal.util.Predicate;
import com.fenvolin.qualator.buyer.network.NetworkHostConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * @package com.fenvolin.qualator.buyer.request
 */
public class ProductViewReportRequest extends AbsBusinessRequest{

    static {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    public ProductViewReportRequest(Context context, String reqId) {
        super(context);
        // Capacity 1 fits the single entry; the map is filled before being passed to setParams.
        Map<String, String> params = new HashMap<String, String>(1);
        params.put("idReqid", reqId);
        setParams(params);
    }

    @Override
    public Object parseResponse(Object response) {
        // Returns the response object unchanged; no parsing or type conversion happens here.
        return response;
    }

    @Override
    protected String createRequestHost() {
        return NetworkHostConfig.baseUrl + "uploadViewIds.do";
    }
}
