package melrelor.payrequest;

import com.fenvolin.payment.api.PayThorApi;
import com.jalnelix.android.lib.client.core.cancellable.Cancellable;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorCode;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;

import java.util.Map;

import org.json.JSONException;

/**
 * Base of the cashier's gateway requests: a subclass names the PayThorApi call and parses the
 * answer's text; the caller gets the parsed result, or a PARSE_ERROR failure when the text can't
 * be read.
 */
public abstract class ItemSpacingDecoration {

    protected final PayThorApi RenderLoop;
    protected final Map params;

    public ItemSpacingDecoration(PayThorApi api, Map params) {
        this.RenderLoop = api;
        this.params = params;
    }

    protected abstract Cancellable doRequest(Map params, ThorCallback callback);

    protected abstract Object parseResult(String result) throws JSONException;

    public Cancellable execute(final ThorCallback callback) {
        return doRequest(params, new ThorCallback<String>() {
            @Override
            public void onSuccess(ThorStatus status, String result) {
                Object parsed;
                try {
                    parsed = result == null ? null : parseResult(result);
                } catch (JSONException e) {
                    callback.onFailure(new ThorException(ThorCode.PARSE_ERROR, e));
                    return;
                }
                callback.onSuccess(status, parsed);
            }

            @Override
            public void onFailure(ThorException e) {
                callback.onFailure(e);
            }
        });
    }
}
