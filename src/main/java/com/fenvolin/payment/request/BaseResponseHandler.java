/*
 * Turns the raw JSON and failure callbacks of JsonResponseHandler into typed results. onSuccess
 * runs the subclass's parseResponse and passes non-null data, wrapped in a ResponseEntity, to
 * onRequestSuccess. A null result or any exception becomes a RequestError2 with code 200 and goes
 * through sendRequestFail, the same route transport failures take. Both entry points are final, so
 * subclasses supply only parsing and the two outcome handlers.
 */
package com.fenvolin.payment.request;

import org.json.JSONObject;

import melrelor.net2.JsonResponseHandler;
import melrelor.net2.RequestError2;
import melrelor.request.Request2;

public abstract class BaseResponseHandler<T> extends JsonResponseHandler {



    @Override
    public final void onFailure(Request2 request, RequestError2 error) {
        sendRequestFail(request, error);
    }

    @Override
    public final void onSuccess(Request2 request, JSONObject responseObj) {
        try {
            T data = parseResponse(responseObj);
            if (data != null) {
                ResponseEntity<T> responseEntity = new ResponseEntity<T>();
                responseEntity.data = data;
                onRequestSuccess(responseEntity);
            } else {
                // A successful response that parses to null counts as a failure, and the raw JSON
                // is kept in the exception message.
                sendRequestFail(request, new RequestError2(request, 200,
                        new RuntimeException("Request was successful, but parse the response data returned empty，data[" + responseObj.toString() + "]")));
            }
        } catch (Exception e) {
            sendRequestFail(request, new RequestError2(request, 200, e));
        }
    }

    protected abstract T parseResponse(JSONObject responseObj) throws Exception;

    protected abstract void onRequestFail(RequestError2 error);

    protected abstract void onRequestSuccess(ResponseEntity<T> responseEntity);

    /**
     * The subclass is notified first, and only a non-null error is then logged.
     */
    private void sendRequestFail(Request2 request, RequestError2 error) {
        onRequestFail(error);
        if (error != null) {
            logger.e(error.toString());
        }
    }

    public static class ResponseEntity<ResponseType> {
        public ResponseType data;
        public String message;
    }

    public static class FailureInfo {
        public AbsPaymentRequest request;
        public RequestError2 error;
    }
}
