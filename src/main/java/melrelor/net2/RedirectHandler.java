package melrelor.net2;

import com.jalnelix.android.lib.client.core.Response;

import melrelor.request.Request2;

/**
 * Decides how a redirect response is followed and how many redirects may be chained.
 */
public interface RedirectHandler {

    /**
     * Builds the request that follows a redirect response.
     *
     * @param response The response to build the redirect request from.
     * @return the new redirected request or {@code null} if the response
     *         carries no Location header.
     */
    Request2 buildRedirect(Response response);

    /**
     * Gets the max redirect limit.
     *
     * @return The max redirect limit.
     */
    int getMaxRedirects();

}
