package com.fenvolin.payment.request;

import android.content.Context;

import com.fenvolin.payment.Protocol;
import com.fenvolin.payment.model.BankCardTypeInfo;
import com.fenvolin.payment.model.PayTypeInfo;
import com.fenvolin.payment.model.UserInfo;
import com.fenvolin.payment.util.JsonUtils2;

import java.util.Map;

import org.json.JSONObject;

/**
 * Signed query to getUserBankList.do for the buyer's bound cards and payment profile. The cards
 * have the shape of getBankList.do's bankList.
 */
public class UserBankListRequest extends RequestCallbacks<UserBankListRequest.BankCardListResult> {

    public UserBankListRequest(Context context, Map<String, String> params, RequestCallback<? super BankCardListResult> callback) {
        super(context, params, callback);
    }

    @Override
    protected String getUrl() {
        return Protocol.HOST + "getUserBankList.do";
    }

    @Override
    public BankCardListResult parseResponse(JSONObject object) throws Exception {
        BankListRequest.BankListResult list = new BankListRequest(context, null, null).parseBankList(object);
        BankCardListResult result = new BankCardListResult();
        for (PayTypeInfo info : list.payTypeInfoList) {
            if (info instanceof BankCardTypeInfo) {
                result.bankCardList.add((BankCardTypeInfo) info);
            }
        }
        result.userInfo = parseUserInfo(JsonUtils2.getJSONObject(JsonUtils2.getJSONObject(object, "result"), "userInfo"));
        return result;
    }

    /** The buyer's payment profile as the answers carry it under "userInfo", or null. */
    public static UserInfo parseUserInfo(JSONObject obj) {
        if (obj == null || obj.length() == 0) {
            return null;
        }
        UserInfo userInfo = new UserInfo();
        userInfo.name = JsonUtils2.getString(obj, "userName");
        userInfo.publicKey = JsonUtils2.getString(obj, "publicKey");
        userInfo.hasPassword = JsonUtils2.getBoolean(obj, "hasPassword");
        userInfo.showFreePwd = JsonUtils2.getBoolean(obj, "showFreePwd");
        userInfo.enablePwdFree = JsonUtils2.getBoolean(obj, "enablePwdFree");
        userInfo.pwdFreeMoney = JsonUtils2.getInt(obj, "pwdFreeMoney");
        userInfo.freePwdDesc = JsonUtils2.getString(obj, "freePwdDesc");
        userInfo.freePwdUrl = JsonUtils2.getString(obj, "freePwdUrl");
        userInfo.fingerprintUrl = JsonUtils2.getString(obj, "fingerprintUrl");
        userInfo.fingerPrintSwitch = JsonUtils2.getBoolean(obj, "fingerPrintSwitch");
        userInfo.fingerPrintEnable = JsonUtils2.getBoolean(obj, "fingerPrintEnable");
        return userInfo;
    }

    /** The bank card screens read the same list as bankCardList or bankCards. */
    public static class BankCardListResult extends BankListRequest.BankCardListResult {
    }
}
