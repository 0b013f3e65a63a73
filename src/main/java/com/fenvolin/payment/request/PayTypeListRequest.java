package com.fenvolin.payment.request;

import android.content.Context;

import com.fenvolin.payment.Protocol;
import com.fenvolin.payment.model.PayTypeInfo;
import com.fenvolin.payment.model.UserInfo;
import com.fenvolin.payment.util.JsonUtils2;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

/**
 * Signed query to getPayTypeList.do for the pay types of an order and the buyer's payment profile.
 * The list has the shape of getBankList.do's bankList.
 */
public class PayTypeListRequest extends RequestCallbacks<PayTypeListRequest.PayTypeListResponse> {

    public PayTypeListRequest(Context context, Map<String, String> params, RequestCallback<? super PayTypeListResponse> callback) {
        super(context, params, callback);
    }

    @Override
    protected String getUrl() {
        return Protocol.HOST + "getPayTypeList.do";
    }

    @Override
    public PayTypeListResponse parseResponse(JSONObject object) throws Exception {
        BankListRequest.BankListResult list = new BankListRequest(context, null, null).parseBankList(object);
        PayTypeListResponse response = new PayTypeListResponse();
        response.payTypes = list.payTypeInfoList;
        JSONObject result = JsonUtils2.getJSONObject(object, "result");
        response.userInfo = UserBankListRequest.parseUserInfo(JsonUtils2.getJSONObject(result, "userInfo"));
        return response;
    }

    public static class PayTypeListResponse {
        public ArrayList<PayTypeInfo> payTypes = new ArrayList<>();
        public UserInfo userInfo;
    }
}
