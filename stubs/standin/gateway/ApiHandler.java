// Stand-in gateway (the app's API gateway can't be had): the answer to one gateway API.
package standin.gateway;

/**
 * Answers one API from the gateway's own data; the returned object becomes "result".
 */
public interface ApiHandler {
    Object handle(ApiCall call) throws ApiError;
}
