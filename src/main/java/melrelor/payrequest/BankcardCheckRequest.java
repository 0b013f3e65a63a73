/*
 * Sends a bank card check through RenderLoop.bankcardCheck and turns the JSON reply into an
 * SmsResult that holds the phone number, its cipher form and a pass flag. The constructor only
 * forwards api and params to ItemSpacingDecoration, and doRequest and parseResult are the two
 * overrides this class supplies.
 */
package melrelor.payrequest;

import com.fenvolin.payment.api.PayThorApi;
import com.fenvolin.payment.model.SmsResult;
import com.fenvolin.payment.util.JsonUtils2;
import com.jalnelix.android.lib.client.core.cancellable.Cancellable;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BankcardCheckRequest extends ItemSpacingDecoration {

    public BankcardCheckRequest(PayThorApi api, Map params) {
        super(api, params);
    }

    @Override
    protected Cancellable doRequest(Map params, ThorCallback callback) {
        // Hands the params and callback straight to RenderLoop and returns its Cancellable
        // unchanged.
        return RenderLoop.bankcardCheck(params, callback);
    }

    @Override
    protected Object parseResult(String result) throws JSONException {
        return parseSmsResult(result);
    }

    /**
     * Reads three top-level keys; new JSONObject throws JSONException on text that is not a JSON
     * object, and that exception leaves through parseResult.
     */
    protected SmsResult parseSmsResult(String result) throws JSONException {
        JSONObject resultObj = new JSONObject(result);
        SmsResult smsResult = new SmsResult();
        smsResult.telephone = JsonUtils2.getString(resultObj,"telephone");
        smsResult.telephoneCipher = JsonUtils2.getString(resultObj,"telephoneCipher");
        smsResult.pass = JsonUtils2.getBoolean(resultObj,"pass");
        return smsResult;
    }
}
