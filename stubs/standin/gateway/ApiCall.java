// Stand-in gateway (the app's API gateway can't be had): one decoded gateway call.
package standin.gateway;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/**
 * A gateway call as the client sends it: scope, name, version, the "param" (the request bean as
 * JSON), the "context" (device, app and login fields) and the HTTP headers.
 */
public final class ApiCall {
    public final String scope;
    public final String name;
    public final String version;
    public final String paramJson;
    public final JSONObject context;
    public final Map<String, String> form;
    public final Map<String, String> headers;

    ApiCall(String scope, String name, String version, Map<String, String> form, Map<String, String> headers) {
        this.scope = scope;
        this.name = name;
        this.version = version;
        this.form = form;
        this.headers = headers;
        String param = form.get("param");
        this.paramJson = param == null || param.isEmpty() ? "{}" : param;
        String ctx = form.get("context");
        JSONObject parsed = null;
        try {
            parsed = ctx == null || ctx.isEmpty() ? new JSONObject() : JSON.parseObject(ctx);
        } catch (Exception ignore) {
            parsed = new JSONObject();
        }
        this.context = parsed != null ? parsed : new JSONObject();
    }

    /**
     * The request as a JSON object (empty when it was not an object).
     */
    public JSONObject param() {
        Object value = JSON.parse(paramJson);
        return value instanceof JSONObject ? (JSONObject) value : new JSONObject();
    }

    /**
     * The request as parsed JSON: an object, an array or a plain value.
     */
    public Object paramValue() {
        return JSON.parse(paramJson);
    }

    /**
     * The signed-in user's id from the context, or null for a guest.
     */
    public String userId() {
        return "1".equals(context.getString("is_login")) ? context.getString("uid") : null;
    }

    public String key() {
        return scope + "/" + name + "/" + version;
    }
}
