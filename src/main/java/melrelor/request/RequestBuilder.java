package melrelor.request;

import android.content.Context;

import com.fenvolin.payment.net.NetContext;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds a payment request: parameters go into the query of a GET or the url-encoded body of a
 * POST. A request made for a screen is tagged with that screen, so closing it can cancel them.
 */
public class RequestBuilder extends Request2 {
    private final Map<String, String> params = new LinkedHashMap<>();
    private final String baseUrl;

    public RequestBuilder(Context context, String url) {
        this(context, GET, url);
    }

    public RequestBuilder(Context context, int method, String url) {
        super(url);
        this.baseUrl = url;
        this.method = method == POST ? POST : GET;
        if (context != null) {
            setTag(NetContext.getContextKey(context));
        }
        rebuild();
    }

    public RequestBuilder addParams(Map<String, String> values) {
        if (values != null) {
            for (Map.Entry<String, String> entry : values.entrySet()) {
                if (entry.getKey() != null) {
                    params.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
                }
            }
        }
        rebuild();
        return this;
    }

    public RequestBuilder addParam(String name, String value) {
        if (name != null) {
            params.put(name, value == null ? "" : value);
        }
        rebuild();
        return this;
    }

    private void rebuild() {
        String encoded = encode(params);
        if (method == POST) {
            url = baseUrl;
            contentType = "application/x-www-form-urlencoded; charset=utf-8";
            try {
                body = encoded.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                body = encoded.getBytes();
            }
        } else {
            url = encoded.isEmpty() || baseUrl == null ? baseUrl
                    : baseUrl + (baseUrl.contains("?") ? "&" : "?") + encoded;
            body = null;
            contentType = null;
        }
    }

    private static String encode(Map<String, String> values) {
        StringBuilder out = new StringBuilder();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            if (out.length() > 0) {
                out.append('&');
            }
            try {
                out.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return out.toString();
    }
}
