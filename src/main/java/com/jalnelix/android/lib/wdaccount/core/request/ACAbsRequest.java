package com.jalnelix.android.lib.wdaccount.core.request;

import com.jalnelix.android.lib.wdaccount.core.response.ACAbsResponse;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * An account request to the gateway. The subclass names its API with ACThorApi, puts its fields
 * into the parameter map in getParam and names the response type that resolves the reply.
 */
public abstract class ACAbsRequest {

    protected HashMap<String, String> param = new HashMap<>();

    public abstract Class<? extends ACAbsResponse> getResponse();

    /**
     * The parameters sent; entries whose value was never set are left out.
     */
    public HashMap<String, String> getParam() {
        Iterator<Map.Entry<String, String>> iterator = param.entrySet().iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getValue() == null) {
                iterator.remove();
            }
        }
        return param;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + param;
    }
}
