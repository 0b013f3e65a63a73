package com.fenvolin.payment.api;

import com.fenvolin.payment.model.FinanceData;

import org.json.JSONObject;

/**
 * Answer of {@link PaySDK#getUserFinanceData}: the account read, with the raw answer (null when it
 * wasn't JSON), or a failure.
 */
public interface UserFinanceDataCallback {
    void onSucess(FinanceData financeData, JSONObject raw);

    void onFail();
}
