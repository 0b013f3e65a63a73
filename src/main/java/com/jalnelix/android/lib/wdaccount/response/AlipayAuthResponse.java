package com.jalnelix.android.lib.wdaccount.response;

import java.util.Map;

/**
 * An Alipay authorisation result as the web bridge reports it; its message is Alipay's memo.
 */
public class AlipayAuthResponse extends AlipayAuthResult {

    public AlipayAuthResponse(Map<String, String> rawResult, boolean removeBrackets) {
        super(rawResult, removeBrackets);
    }

    public String getMessage() {
        return getMemo();
    }
}
