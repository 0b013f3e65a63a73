package melrelor.net2;

import android.text.TextUtils;

import com.jalnelix.android.lib.client.core.Response;

import melrelor.request.Request2;
import melrelor.request.RequestBuilder;

/**
 * Follows the Location header and forwards any Set-Cookie value as a Cookie header on the new
 * request.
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
                if (!TextUtils.isEmpty(response.getHeader("Set-Cookie"))) {
                    nr.addHeader("Cookie", response.getHeader("Set-Cookie"));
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
        // Same value as MAX_REDIRECTS. Change both together.
        return 5;
    }
}
