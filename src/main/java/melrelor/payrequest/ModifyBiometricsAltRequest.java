/*
 * Sends a biometrics change through RenderLoop.modifyBiometrics, the same call
 * ModifyBiometricsRequest makes, and parses the reply to the Boolean held in its bioStatus key.
 */
package melrelor.payrequest;

import com.fenvolin.payment.api.PayThorApi;
import com.fenvolin.payment.util.JsonUtils2;
import com.jalnelix.android.lib.client.core.cancellable.Cancellable;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyBiometricsAltRequest extends ItemSpacingDecoration {
    public ModifyBiometricsAltRequest(PayThorApi api, Map params) {
        super(api, params);
    }

    @Override
    protected Cancellable doRequest(Map params, ThorCallback callback) {
        return RenderLoop.modifyBiometrics(params, callback);
    }

    @Override
    protected Object parseResult(String result) throws JSONException {
        return parseBiometricsStatusAlt(result);
    }

    /**
     * Only bioStatus is read, and new JSONObject throws JSONException for text that is not a JSON
     * object.
     */
    protected Boolean parseBiometricsStatusAlt(String result) throws JSONException {
        JSONObject resultObj = new JSONObject(result);
        return JsonUtils2.getBoolean(resultObj,"bioStatus");
    }
}
