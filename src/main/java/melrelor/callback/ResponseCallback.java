package melrelor.callback;

/**
 * Outcome of one request of the liveness SDK's config service.
 */
public interface ResponseCallback {

    /**
     * @param response the response body
     */
    void onSuccess(String response);

    /**
     * @param statusCode the HTTP status, or a negative value when no response came
     * @param response the raw body of the error response (may be empty)
     */
    void onFailure(int statusCode, byte[] response);
}
