package melrelor.payrequest;

import com.fenvolin.payment.api.PayThorApi;
import com.fenvolin.payment.model.PwdFreeDetail;
import com.fenvolin.payment.util.JsonUtils2;
import com.jalnelix.android.lib.client.core.cancellable.Cancellable;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the password-free limits a buyer may choose from, the default one and the current one.
 */
public class PwdFreeDetailRequest extends ItemSpacingDecoration {

    public PwdFreeDetailRequest(PayThorApi api, Map params) {
        super(api, params);
    }

    @Override
    protected Cancellable doRequest(Map params, ThorCallback callback) {
        return RenderLoop.getPwdFreeDetail(params, callback);
    }

    @Override
    protected Object parseResult(String result) throws JSONException {
        JSONObject resultObj = new JSONObject(result);
        PwdFreeDetail detail = new PwdFreeDetail();
        JSONArray amounts = JsonUtils2.getJSONArray(resultObj, "amounts");
        detail.amounts = new ArrayList<>();
        if (amounts != null) {
            for (int i = 0; i < amounts.length(); i++) {
                detail.amounts.add(amounts.getInt(i));
            }
        }
        detail.defaultAmount = JsonUtils2.getInt(resultObj, "defaultAmount");
        detail.currentAmount = JsonUtils2.getInt(resultObj, "currentAmount");
        return detail;
    }
}
