/*
 * Submits a captcha through RenderLoop.captchaCheck and parses the JSON reply into a
 * CheckBankcardCodeResultModel that carries a pass flag and a ticket string. The constructor only
 * forwards api and params to the superclass.
 */
package melrelor.payrequest;

import com.fenvolin.payment.api.PayThorApi;
import com.fenvolin.payment.model.CheckBankcardCodeResultModel;
import com.fenvolin.payment.util.JsonUtils2;
import com.jalnelix.android.lib.client.core.cancellable.Cancellable;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CaptchaCheckRequest extends ItemSpacingDecoration {

    public CaptchaCheckRequest(PayThorApi api, Map params) {
        super(api, params);
    }

    @Override
    protected Cancellable doRequest(Map params, ThorCallback callback) {
        return RenderLoop.captchaCheck(params, callback);
    }

    @Override
    protected Object parseResult(String result) throws JSONException {
        return parseCaptchaCheckResult(result);
    }

    /**
     * Only the top-level keys pass and ticket are read, and any other keys in the reply are
     * ignored.
     */
    protected CheckBankcardCodeResultModel parseCaptchaCheckResult(String result) throws JSONException {
        JSONObject resultObj = new JSONObject(result);
        CheckBankcardCodeResultModel model = new CheckBankcardCodeResultModel();
        model.isPass = JsonUtils2.getBoolean(resultObj,"pass");
        model.ticket = JsonUtils2.getString(resultObj,"ticket");
        return model;
    }
}
