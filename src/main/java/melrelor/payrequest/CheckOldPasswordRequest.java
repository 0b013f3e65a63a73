/*
 * Checks an old password through RenderLoop.checkOldPassword and parses the reply into a
 * CheckOldPwdResultBean with a pass flag, a ticket and an error message.
 */
package melrelor.payrequest;

import com.fenvolin.payment.api.PayThorApi;
import com.fenvolin.payment.model.CheckOldPwdResultBean;
import com.fenvolin.payment.util.JsonUtils2;
import com.jalnelix.android.lib.client.core.cancellable.Cancellable;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckOldPasswordRequest extends ItemSpacingDecoration {

    public CheckOldPasswordRequest(PayThorApi api, Map params) {
        super(api, params);
    }

    @Override
    protected Cancellable doRequest(Map params, ThorCallback callback) {
        return RenderLoop.checkOldPassword(params, callback);
    }

    @Override
    protected Object parseResult(String result) throws JSONException {
        return parseOldPasswordResult(result);
    }

    /**
     * The reply's errorDesc key fills errorMsg, and pass, ticket and errorDesc are all read from
     * the top level of the object.
     */
    protected CheckOldPwdResultBean parseOldPasswordResult(String result) throws JSONException {
        JSONObject resultObj = new JSONObject(result);
        CheckOldPwdResultBean bean = new CheckOldPwdResultBean();
        bean.pass = JsonUtils2.getBoolean(resultObj,"pass");
        bean.ticket = JsonUtils2.getString(resultObj,"ticket");
        bean.errorMsg = JsonUtils2.getString(resultObj,"errorDesc");
        return bean;
    }

}
