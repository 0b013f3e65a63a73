/*
 * Starts a fast payment through RenderLoop.fastPay and parses the reply into a FastPayInfo. Four
 * independent top-level blocks are optional: riskInfo, payResult, fastPay and fastPayPopup. Each
 * creates its sub-model only when its key exists, so a reply may fill any mix of them. The popup
 * block is the deepest, because besides its own text and type fields it may hold one commonButton
 * object and a buttonList array, both mapped to FastPayInfo.ButtonInfo.
 */
package melrelor.payrequest;

import com.fenvolin.payment.api.PayThorApi;
import com.fenvolin.payment.model.FastPayInfo;
import com.fenvolin.payment.model.PayResultInfo;
import com.fenvolin.payment.model.RiskInfo;
import com.fenvolin.payment.util.JsonUtils2;
import com.jalnelix.android.lib.client.core.cancellable.Cancellable;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FastPayRequest extends ItemSpacingDecoration {

    public FastPayRequest(PayThorApi api, Map params) {
        super(api, params);
    }

    @Override
    protected Cancellable doRequest(Map params, ThorCallback callback) {
        return RenderLoop.fastPay(params, callback);
    }

    @Override
    protected Object parseResult(String result) throws JSONException {
        return parseFastPayInfo(result);
    }

    protected FastPayInfo parseFastPayInfo(String result) throws JSONException {
        JSONObject resultObj = new JSONObject(result);
        FastPayInfo fastPay = new FastPayInfo();
        // The risk block reads riskLevel as an int, and the phone number comes from the telphone
        // key.
        if (resultObj.has("riskInfo")) {

            fastPay.riskInfo = new RiskInfo();
            JSONObject riskInfoObj = JsonUtils2.getJSONObject(resultObj, "riskInfo");
            fastPay.riskInfo.riskLevel = (JsonUtils2.getInt(riskInfoObj, "riskLevel"));
            fastPay.riskInfo.description = (JsonUtils2.getString(riskInfoObj, "description"));
            fastPay.riskInfo.telePhone = (JsonUtils2.getString(riskInfoObj, "telphone"));
        }

        // Unlike the pay result checks, this parser creates a fresh PayResultInfo itself, so
        // payResultInfo stays as FastPayInfo sets it when payResult is absent.
        if (resultObj.has("payResult")) {
            fastPay.payResultInfo = new PayResultInfo();
            JSONObject payResultObj = JsonUtils2.getJSONObject(resultObj, "payResult");
            fastPay.payResultInfo.setResultStatus(JsonUtils2.getString(payResultObj, "payStatusCode"));
            fastPay.payResultInfo.notifyToken = JsonUtils2.getString(payResultObj, "notifyToken");
            fastPay.payResultInfo.errorCode = JsonUtils2.getInt(payResultObj, "errorCode");
            fastPay.payResultInfo.errorDesc = JsonUtils2.getString(payResultObj, "errorDesc");
            fastPay.payResultInfo.extra = JsonUtils2.getString(payResultObj, "merchartNotifyUrl");
        }

        // The fastPay object fills FastPayNewInfo. jumpType, showTime and urlType are read as
        // ints, and the rest as strings.
        if (resultObj.has("fastPay")) {

            fastPay.fastPayNewInfo = new FastPayInfo.FastPayNewInfo();
            JSONObject fastPayInfoObj = JsonUtils2.getJSONObject(resultObj, "fastPay");
            fastPay.fastPayNewInfo.jumpType = JsonUtils2.getInt(fastPayInfoObj, "jumpType");
            fastPay.fastPayNewInfo.cashierUrl = JsonUtils2.getString(fastPayInfoObj, "cashierUrl");
            fastPay.fastPayNewInfo.icon = JsonUtils2.getString(fastPayInfoObj, "icon");
            fastPay.fastPayNewInfo.showText = JsonUtils2.getString(fastPayInfoObj, "showText");
            fastPay.fastPayNewInfo.showTime = JsonUtils2.getInt(fastPayInfoObj, "showTime");
            fastPay.fastPayNewInfo.url = JsonUtils2.getString(fastPayInfoObj, "url");
            fastPay.fastPayNewInfo.urlType = JsonUtils2.getInt(fastPayInfoObj, "urlType");

        }

        // The popup's scalar fields are copied first, then its optional button data.
        if (resultObj.has("fastPayPopup")) {

            fastPay.fastPayPopupInfo = new FastPayInfo.FastPayPopupInfo();
            JSONObject fastPayPopup = JsonUtils2.getJSONObject(resultObj, "fastPayPopup");
            fastPay.fastPayPopupInfo.button = JsonUtils2.getString(fastPayPopup, "button");
            fastPay.fastPayPopupInfo.desc = JsonUtils2.getString(fastPayPopup, "desc");
            fastPay.fastPayPopupInfo.title = JsonUtils2.getString(fastPayPopup, "title");
            fastPay.fastPayPopupInfo.url = JsonUtils2.getString(fastPayPopup, "url");
            fastPay.fastPayPopupInfo.popupType = JsonUtils2.getInt(fastPayPopup, "popupType");
            fastPay.fastPayPopupInfo.urlType = JsonUtils2.getInt(fastPayPopup, "urlType");
            fastPay.fastPayPopupInfo.newPopup = JsonUtils2.getBoolean(fastPayPopup, "newPopup");
            fastPay.fastPayPopupInfo.newDesc = JsonUtils2.getString(fastPayPopup, "newDesc");
            fastPay.fastPayPopupInfo.newTitle = JsonUtils2.getString(fastPayPopup, "newTitle");

            JSONObject commonButton = JsonUtils2.getJSONObject(fastPayPopup, "commonButton");
            // commonButton is filled only when the helper returns a non-null object, so a popup
            // without it leaves commonButton as FastPayInfo sets it.
            if (commonButton != null) {
                fastPay.fastPayPopupInfo.commonButton = new FastPayInfo.ButtonInfo();
                fastPay.fastPayPopupInfo.commonButton = new FastPayInfo.ButtonInfo();
                fastPay.fastPayPopupInfo.commonButton.buttonName = JsonUtils2.getString(commonButton, "buttonName");

                fastPay.fastPayPopupInfo.commonButton.memo = JsonUtils2.getString(commonButton, "memo");

                fastPay.fastPayPopupInfo.commonButton.url = JsonUtils2.getString(commonButton, "url");

            }

            JSONArray buttonList = JsonUtils2.getJSONArray(fastPayPopup, "buttonList");
            // extendbuttons is allocated only for a non-empty array, so an empty or absent
            // buttonList leaves the list as FastPayInfo sets it. Items keep array order: a
            // two-entry array gives a list of two ButtonInfo objects at indices 0 and 1.
            if (buttonList != null && buttonList.length() > 0) {
                fastPay.fastPayPopupInfo.extendbuttons = new ArrayList<>();

                for (int i = 0; i < buttonList.length(); ++i) {
                    // getJSONObject throws JSONException when an entry is not an object, which
                    // aborts the whole parse rather than skipping that entry.
                    JSONObject itemobj = buttonList.getJSONObject(i);

                    FastPayInfo.ButtonInfo item = new FastPayInfo.ButtonInfo();
                    item.buttonName = JsonUtils2.getString(itemobj, "buttonName");
                    item.memo = JsonUtils2.getString(itemobj, "memo");
                    item.url = JsonUtils2.getString(itemobj, "url");

                    fastPay.fastPayPopupInfo.extendbuttons.add(item);
                }
            }
        }

        return fastPay;
    }
}
