/*
 * Asks RenderLoop.captchaSend to send a captcha and maps the JSON reply into an SmsResult. It
 * reads the same telephone, telephoneCipher and pass keys as the bank card check reply, plus
 * errorDesc, which is stored in the desc field.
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

public class CaptchaSendRequest extends ItemSpacingDecoration {

    public static final int TYPE_FIRST = 1;
    public static final int TYPE_SECOND = 2;

    public CaptchaSendRequest(PayThorApi api, Map params) {
        super(api, params);
    }

    @Override
    protected Cancellable doRequest(Map params, ThorCallback callback) {
        return RenderLoop.captchaSend(params, callback);
    }

    @Override
    protected Object parseResult(String result) throws JSONException {
        return parseCaptchaSendResult(result);
    }

    protected SmsResult parseCaptchaSendResult(String result) throws JSONException {
        JSONObject resultObj = new JSONObject(result);
        SmsResult smsResult = new SmsResult();
        smsResult.telephone = JsonUtils2.getString(resultObj,"telephone");
        smsResult.pass = JsonUtils2.getBoolean(resultObj,"pass");
        // The server's errorDesc key lands in desc, so a reply with pass false can carry its
        // reason text there.
        smsResult.desc = JsonUtils2.getString(resultObj,"errorDesc");
        smsResult.telephoneCipher = JsonUtils2.getString(resultObj,"telephoneCipher");
        return smsResult;
    }
}
