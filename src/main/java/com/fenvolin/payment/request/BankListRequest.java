/*
 * Fetches the bank and payment-channel list with a GET to the getBankList.do path on
 * Protocol.HOST, and parses the response's "result" object into a BankListResult. The class
 * extends AbsPaymentRequest without a type argument, so parseResponse returns Object and the
 * callback receives the BankListResult untyped. Each element of "bankList" becomes a
 * PayChanelTypeInfo or a BankCardTypeInfo, depending on whether it carries "bankCardId". The
 * fields both share are then filled, and the results keep the server's order.
 */
package com.fenvolin.payment.request;

import android.content.Context;

import com.fenvolin.payment.Protocol;
import com.fenvolin.payment.model.BankCardTypeInfo;
import com.fenvolin.payment.model.PayChanelTypeInfo;
import com.fenvolin.payment.model.PayTypeInfo;
import com.fenvolin.payment.model.UserInfo;
import com.fenvolin.payment.util.JsonUtils2;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BankListRequest extends AbsPaymentRequest{
    public BankListRequest(Context context, Map<String, String> params, ResponseCallback callback) {
        super(context, params, callback);
    }

    @Override
    protected String createRequestHost() {
        return Protocol.HOST+"getBankList.do";
    }

    @Override
    protected boolean isGetMethod() {
        return true;
    }

    @Override
    public Object parseResponse(JSONObject object) throws Exception {
        return parseBankList(object);
    }

    public static final String TOKEN = "token";

    public BankListResult parseBankList(JSONObject object) throws Exception {
        // Reparses the response from its string form into a separate JSONObject before reading
        // "result".
        JSONObject result = JsonUtils2.getJSONObject(new JSONObject(object.toString()), "result");
        BankListResult bankListResult = new BankListResult();
        // userInfo stays null when the result carries no "userInfo" object, and only the user name
        // is copied.
        if (result.has("userInfo")) {
            JSONObject userInfoJson = JsonUtils2.getJSONObject(result, "userInfo");
            bankListResult.userInfo = new UserInfo();
            bankListResult.userInfo.name = JsonUtils2.getString(userInfoJson, "userName");
        }
        JSONArray bankList = JsonUtils2.getJSONArray(result, "bankList");
        int size = bankList.length();
        for (int i = 0; i < size; i++) {
            JSONObject jsonObject = bankList.getJSONObject(i);
            PayTypeInfo payTypeInfo;
            // Only the presence of the key counts, not its value. An element such as
            // {"instCode":"X","instId":3} becomes a channel entry, and {"bankCardId":"7"} becomes
            // a card entry.
            if (!jsonObject.has("bankCardId")) {
                PayChanelTypeInfo target = new PayChanelTypeInfo();
                target.code = JsonUtils2.getString(jsonObject, "instCode");
                target.id = JsonUtils2.getInt(jsonObject, "instId");
                target.label = JsonUtils2.getString(jsonObject, "showName");
                target.isPluralBank = JsonUtils2.getBoolean(jsonObject, "isPluralBank");
                // Only this flag has an explicit fallback of false when the key is absent; the
                // other booleans rely on getBoolean.
                target.isDefaultWxChannel = JsonUtils2.getBooleanOrDefault(jsonObject, "defaultWxChannel", false);
                payTypeInfo = target;
            } else {
                BankCardTypeInfo target = new BankCardTypeInfo();
                target.bankCardId = JsonUtils2.getString(jsonObject, "bankCardId");
                target.bankNo = JsonUtils2.getString(jsonObject, "bankNo");
                target.bankName = JsonUtils2.getString(jsonObject, "showName");
                target.dbcrDesc = JsonUtils2.getString(jsonObject, "dbcrDesc");
                // The server's names differ from the fields: "invalid" goes to outdate, "freePwd"
                // to enablePwdFree and "recomPayType" to recommendPayType.
                target.outdate = JsonUtils2.getBoolean(jsonObject, "invalid");
                target.enablePwdFree = JsonUtils2.getBoolean(jsonObject, "freePwd");
                target.recommendPayType = JsonUtils2.getInt(jsonObject, "recomPayType");
                payTypeInfo = target;
            }
            // 通用的。
            payTypeInfo.dbcr = JsonUtils2.getString(jsonObject, "dbcr");
            payTypeInfo.status = JsonUtils2.getInt(jsonObject, "status");
            payTypeInfo.payMode = JsonUtils2.getString(jsonObject, "payMode");
            payTypeInfo.payDesc = JsonUtils2.getString(jsonObject, "payDesc");
            payTypeInfo.promotionCode = JsonUtils2.getString(jsonObject, "promotionCode");
            // The promotion amounts are kept as the server's display strings ("promotionPriceStr",
            // "promotionFinalAmountStr"), not parsed as numbers.
            payTypeInfo.promotionPrice = JsonUtils2.getString(jsonObject, "promotionPriceStr");
            payTypeInfo.discountFinalPriceText = JsonUtils2.getString(jsonObject, "promotionFinalAmountStr");
            payTypeInfo.logo = JsonUtils2.getString(jsonObject, "logo");

            bankListResult.payTypeInfoList.add(payTypeInfo);
        }
        return bankListResult;
    }

    /**
     * The buyer's bound cards and payment profile (getUserBankList.do), filled by
     * UserBankListRequest; the screens read the list as bankCardList or bankCards.
     */
    public static class BankCardListResult {
        public ArrayList<BankCardTypeInfo> bankCardList = new ArrayList<>();
        /**
         * Starts as the same list object as bankCardList, so adding to either shows in both;
         * assigning a new list to one field does not change the other.
         */
        public ArrayList<BankCardTypeInfo> bankCards = bankCardList;
        public UserInfo userInfo;
    }

    /**
     * Equality and hash depend on userInfo and the list contents, so they rely on the equals of
     * UserInfo and of each PayTypeInfo.
     */
    public static class BankListResult {
        public ArrayList<PayTypeInfo> payTypeInfoList = new ArrayList<>();
        public UserInfo userInfo;


        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof BankListResult)) return false;

            BankListResult that = (BankListResult) o;

            if (userInfo != null ? !userInfo.equals(that.userInfo) : that.userInfo != null)
                return false;
            return payTypeInfoList != null ? payTypeInfoList.equals(that.payTypeInfoList) : that.payTypeInfoList == null;

        }

        @Override
        public int hashCode() {
            int result = userInfo != null ? userInfo.hashCode() : 0;
            result = 31 * result + (payTypeInfoList != null ? payTypeInfoList.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            return "PayTypeListBean{" +
                    "payTypeInfoList=" + payTypeInfoList +
                    ", userInfo=" + userInfo +
                    '}';
        }
    }
}
