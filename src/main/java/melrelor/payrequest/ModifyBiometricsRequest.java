/*
 * Requests a biometrics change via RenderLoop.modifyBiometrics and returns the bioStatus flag from
 * the JSON reply as a Boolean, just as ModifyBiometricsAltRequest does.
 */
package melrelor.payrequest;

import com.fenvolin.payment.api.PayThorApi;
import com.fenvolin.payment.util.JsonUtils2;
import com.jalnelix.android.lib.client.core.cancellable.Cancellable;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyBiometricsRequest extends ItemSpacingDecoration {

    public ModifyBiometricsRequest(PayThorApi api, Map params) {
        super(api, params);
    }

    @Override
    protected Cancellable doRequest(Map params, ThorCallback callback) {
        return RenderLoop.modifyBiometrics(params, callback);
    }

    @Override
    protected Object parseResult(String result) throws JSONException {
        return parseBiometricsStatus(result);
    }

    /**
     * Any other key in the reply is ignored. A reply that is not a JSON object makes the
     * constructor throw JSONException out of parseResult.
     */
    protected Boolean parseBiometricsStatus(String result) throws JSONException {
        JSONObject resultObj = new JSONObject(result);
        return JsonUtils2.getBoolean(resultObj,"bioStatus");
    }

}
