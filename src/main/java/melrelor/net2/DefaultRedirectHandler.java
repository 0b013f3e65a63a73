/*
 * Builds the follow-up request for a redirect response. It returns null when the Location header
 * is missing or empty.
 */
package melrelor.net2;

import android.net.Uri;
import android.text.TextUtils;

import com.jalnelix.android.lib.client.core.Request;
import com.jalnelix.android.lib.client.core.Response;

import melrelor.request.Request2;
import melrelor.request.RequestBuilder;

/**
 * Follows the Location header and, when it stays on the same host, forwards the Set-Cookie name
 * and value as a Cookie header on the new request.
 */
public class DefaultRedirectHandler implements RedirectHandler {

    private static final int MAX_REDIRECTS = 5;

    @Override
    public Request2 buildRedirect(Response response) {
        if (!TextUtils.isEmpty(response.getHeader("Location"))) {
            String url = response.getHeader("Location");
            if(!TextUtils.isEmpty(url))
            {
                RequestBuilder nr = new RequestBuilder(null,url);
                String setCookie = response.getHeader("Set-Cookie");
                String host = Uri.parse(url).getHost();
                Request origin = response.getRequest();
                // The cookie is forwarded only when the Location has no host (a relative URL) or
                // its host matches the original request's host, ignoring case. split keeps just
                // the leading name=value, so "sid=abc; Path=/" becomes "sid=abc".
                if (!TextUtils.isEmpty(setCookie) && (host == null || origin != null
                        && host.equalsIgnoreCase(Uri.parse(origin.getUrl()).getHost()))) {
                    nr.addHeader("Cookie", setCookie.split(";", 2)[0].trim());
                }
                return  nr;
            } else
            {
                return null;
            }
        }
        return null;
    }

    @Override
    public int getMaxRedirects() {
        return 5;
    }
}
