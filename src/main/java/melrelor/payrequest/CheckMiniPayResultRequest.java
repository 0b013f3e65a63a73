/*
 * Asks for the result of a mini payment through RenderLoop.checkMiniPayResult and builds a
 * PayResultModel from the reply. The required payResult object fills model.payResultInfo. Three
 * optional blocks, freePwdRecommendInfo, bioRecommendInfo and fastPayDetail, each produce their
 * own sub-model only when their key is present. Apart from logging the raw reply first, the
 * parsing matches CheckPayResultRequest line for line, so keeping the two reply formats in step
 * means editing both.
 */
package melrelor.payrequest;

import com.fenvolin.lib.log.LoggerFactory;
import com.fenvolin.payment.api.PayThorApi;
import com.fenvolin.payment.model.BioRecommentInfo;
import com.fenvolin.payment.model.FastPayExtraInfo;
import com.fenvolin.payment.model.FreePwdRecommentInfo;
import com.fenvolin.payment.request.PayResultModel;
import com.fenvolin.payment.util.JsonUtils2;
import com.jalnelix.android.lib.client.core.cancellable.Cancellable;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckMiniPayResultRequest extends ItemSpacingDecoration {

    public CheckMiniPayResultRequest(PayThorApi api, Map params) {
        super(api, params);
    }

    @Override
    protected Cancellable doRequest(Map params, ThorCallback callback) {
        return RenderLoop.checkMiniPayResult(params, callback);
    }


    @Override
    protected Object parseResult(String result) throws JSONException {
        return parseMiniPayResult(result);
    }

    protected PayResultModel parseMiniPayResult(String result) throws JSONException {
        // The raw reply is logged at debug level before parsing, so it appears in the log even
        // when the JSON constructor below then throws.
        LoggerFactory.getDefaultLogger().d("CheckMiNiPayResultRequest result:" + result);
        PayResultModel model = new PayResultModel();
        JSONObject resultObj = new JSONObject(result);
        // payResultInfo is written to without being created here, so this relies on new
        // PayResultModel() already supplying it. payStatusCode goes through setResultStatus rather
        // than into a plain field.
        JSONObject payResultObj = JsonUtils2.getJSONObject(resultObj,"payResult");
        model.ticket = JsonUtils2.getString(resultObj,"ticket");
        model.payResultInfo.setResultStatus(JsonUtils2.getString(payResultObj,"payStatusCode"));
        model.payResultInfo.errorCode = JsonUtils2.getInt(payResultObj,"errorCode");
        model.payResultInfo.errorDesc = JsonUtils2.getString(payResultObj,"errorDesc");
        // The merchartNotifyUrl key is kept in the generic extra field.
        model.payResultInfo.extra = JsonUtils2.getString(payResultObj,"merchartNotifyUrl");
        model.payResultInfo.notifyToken = JsonUtils2.getString(payResultObj,"notifyToken");

        // has() only tests for the key. When the key is absent, the sub-model field is left as
        // PayResultModel sets it, so callers must check it before use.
        if (resultObj.has("freePwdRecommendInfo")) {
            JSONObject freePwdRecommendobj = JsonUtils2.getJSONObject(resultObj,"freePwdRecommendInfo");
            model.freePwdRecommentInfo = new FreePwdRecommentInfo();
            model.freePwdRecommentInfo.ticket = JsonUtils2.getString(freePwdRecommendobj,"ticket");
            model.freePwdRecommentInfo.defaultLimit = JsonUtils2.getInt(freePwdRecommendobj,"defaultLimit");
            model.freePwdRecommentInfo.agreementUrl = JsonUtils2.getString(freePwdRecommendobj,"agreementUrl");
            model.freePwdRecommentInfo.recommendStatus = JsonUtils2.getBoolean(freePwdRecommendobj, "recommendStatus");
        }

        if (resultObj.has("bioRecommendInfo")) {
            JSONObject bioRecommendObj = JsonUtils2.getJSONObject(resultObj,"bioRecommendInfo");
            model.bioRecommentInfo = new BioRecommentInfo();
            model.bioRecommentInfo.recommendType = JsonUtils2.getInt(bioRecommendObj,"recommendType");
            model.bioRecommentInfo.ticket = JsonUtils2.getString(bioRecommendObj,"ticket");
            model.bioRecommentInfo.agreementUrl = JsonUtils2.getString(bioRecommendObj,"agreementUrl");
        }

        // fastPayDetail is copied field by field into a new FastPayExtraInfo. urlType and showTime
        // go through getInt, and the two flags go through getBoolean.
        if(resultObj.has("fastPayDetail")){
            JSONObject fastPayObj = JsonUtils2.getJSONObject(resultObj,"fastPayDetail");
            model.fastPayExtraInfo = new FastPayExtraInfo();
            model.fastPayExtraInfo.fastPay = JsonUtils2.getBoolean(fastPayObj, "fastPay");
            model.fastPayExtraInfo.usePromotion = JsonUtils2.getBoolean(fastPayObj, "usePromotion");
            model.fastPayExtraInfo.url = JsonUtils2.getString(fastPayObj, "url");
            model.fastPayExtraInfo.urlType = JsonUtils2.getInt(fastPayObj, "urlType");
            model.fastPayExtraInfo.button = JsonUtils2.getString(fastPayObj, "button");
            model.fastPayExtraInfo.title = JsonUtils2.getString(fastPayObj, "title");
            model.fastPayExtraInfo.desc = JsonUtils2.getString(fastPayObj, "desc");
            model.fastPayExtraInfo.icon = JsonUtils2.getString(fastPayObj, "icon");
            model.fastPayExtraInfo.showTime = JsonUtils2.getInt(fastPayObj, "showTime");
            model.fastPayExtraInfo.showText = JsonUtils2.getString(fastPayObj, "showText");
            model.fastPayExtraInfo.showBankName = JsonUtils2.getString(fastPayObj, "showBankName");
        }
        return model;
    }
}
