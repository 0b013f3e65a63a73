package melrelor.payrequest;

import com.fenvolin.payment.api.PayThorApi;
import com.fenvolin.payment.model.ModifyPwdFreeResult;
import com.fenvolin.payment.util.JsonUtils2;
import com.jalnelix.android.lib.client.core.cancellable.Cancellable;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Changes the password-free limit (or turns it on or off) and reads the state that results.
 */
public class ModifyPwdFreeRequest extends ItemSpacingDecoration {

    public ModifyPwdFreeRequest(PayThorApi api, Map params) {
        super(api, params);
    }

    @Override
    protected Cancellable doRequest(Map params, ThorCallback callback) {
        return RenderLoop.modifyPwdFree(params, callback);
    }

    @Override
    protected Object parseResult(String result) throws JSONException {
        JSONObject resultObj = new JSONObject(result);
        ModifyPwdFreeResult modifyResult = new ModifyPwdFreeResult();
        modifyResult.enableFreePwd = JsonUtils2.getBoolean(resultObj, "enableFreePwd");
        modifyResult.currentAmount = JsonUtils2.getInt(resultObj, "currentAmount");
        modifyResult.freePwdDesc = JsonUtils2.getString(resultObj, "freePwdDesc");
        return modifyResult;
    }
}
