/*
 * Applies the server's status conventions to parsed JSON and reports the result either as JSON
 * callbacks or as a RequestError2 failure. JsonTextHandler parses the text and calls the final
 * overloads that take a status code. An object is judged by its "status" child, and an array by
 * whether its first element has a "code" key. Each outcome passes through onRequestSuccess or
 * onRequestFailure, which log and then call the overridable onSuccess(request, json) or
 * onFailure(request, RequestError2). Parse failures coming from JsonTextHandler are first mapped
 * to RequestError2 codes in onFailure.
 */
package melrelor.net2;

import android.text.TextUtils;

import com.fenvolin.lib.log.LoggerConfig;
import com.fenvolin.payment.net.excepiton.JsonFormatError;
import com.fenvolin.payment.net.excepiton.ProxyEmptyError;

import org.json.JSONArray;
import org.json.JSONObject;

import melrelor.request.Request2;

public class JsonResponseHandler extends JsonTextHandler {


    @Override
    public byte[] prepareResponseData(Request2 request, byte[] responseBody) throws Exception {
        return super.prepareResponseData(request, responseBody);
    }


    /**
     * Subclass hooks. They receive only JSON that passed the status checks, or the mapped error.
     */
    public void onSuccess(Request2 request, JSONObject json) {}
    public void onSuccess(Request2 request, JSONArray json) {}
    public void onFailure(Request2 request, RequestError2 error) {}

    private void onRequestSuccess(Request2 request, JSONObject json) {
        // Success bodies are logged only when logging is enabled, while onRequestFailure logs
        // failures unconditionally.
        if (LoggerConfig.isEnable()) {
            printLog(request.getUrl(), json == null?"":json.toString(), false);
        }
        onSuccess(request, json);
    }

    private void onRequestSuccess(Request2 request, JSONArray json) {
        if (LoggerConfig.isEnable()) {
            printLog(request.getUrl(), json == null?"":json.toString(), false);
        }

        onSuccess(request, json);
    }

    public final void onRequestFailure(Request2 request, String entryString, RequestError2 error) {
        // Logs the raw body when there is one, and otherwise the error's one-line detail message.
        String errorMsg = TextUtils.isEmpty(entryString)?error.getDetailMessage():entryString;
        printLog(request.getUrl(), errorMsg, true);
        onFailure(request, error);
    }

    @Override
    public final void onFailure(Request2 request, int errorCode, String entryString,Throwable error) {

        // Empty-body and malformed-JSON causes become server-style errors with
        // ERROR_EMPTY_RESPONSE and ERROR_JSON_FORMAT. Any other cause is kept together with the
        // status code, and RequestError2 classifies it later from its exception type.
        if(error != null && error instanceof ProxyEmptyError)
        {
            RequestError2 innerError = new RequestError2(request, RequestError2.ERROR_EMPTY_RESPONSE,
                    error == null?"Request was successful, but parse the response data returned empty":error.getMessage());
            onRequestFailure(request, entryString, innerError);
        }else if(error != null && error instanceof JsonFormatError){
            RequestError2 innerError = new RequestError2(request, RequestError2.ERROR_JSON_FORMAT,
                    error == null?"Response cannot be parsed as JSON data":error.getMessage());
            onRequestFailure(request, entryString, innerError);
        } else {
            RequestError2 innerError = new RequestError2(request, errorCode, error);
            onRequestFailure(request, entryString, innerError);
        }
    }

    @Override
    public final void onSuccess(Request2 request, int statusCode, JSONArray firstObj) {
        try
        {
            JSONObject firstObject = firstObj.getJSONObject(0);

            int errorCode;
            String errorMsg;

            // Any "code" key in the first element, even 0, is reported as a failure with that code
            // and the "message". An empty array, or a first element that is not an object, throws.
            // That failure is reported with status 200 and the exception, which RequestError2 maps
            // to ERROR_JSON_PARSE when it is a JSONException.
            if (!firstObject.has("code")) {
                onRequestSuccess(request, firstObj);
                return;
            }

            errorCode = firstObject.optInt("code");
            errorMsg = firstObject.optString("message");
            RequestError2 error = new RequestError2(request, errorCode, errorMsg);
            onRequestFailure(request, firstObj.toString(), error);

        } catch (Exception e) {
            RequestError2 error = new RequestError2(request, 200, e);
            onRequestFailure(request, firstObj == null?"":firstObj.toString(), error);
        }
    }

    @Override
    public final void onSuccess(Request2 request, int statusCode, JSONObject json) {
        try {
            JSONObject status = json.optJSONObject("status");
            int errorCode;
            String errorMsg;
            // A missing status is logged with the URL and treated as code 0, so the body counts as
            // a success.
            if (status == null) {
                logger.e("Format is not correct, there is no status field，url：[" + request.getUrl() +"]");
                status = new JSONObject();
                status.put("code", 0);
            }

            // optInt and optString return 0 and "" for absent keys, so either naming scheme works.
            // For example, {"status_code":401,"status_reason":"x"} gives code 401 and message "x".
            // When both code keys are present, their values are added.
            errorCode = status.optInt("code") + status.optInt("status_code");
            errorMsg = status.optString("description") + status.optString("status_reason");
            if (errorCode != 0) {
                RequestError2 error = new RequestError2(request, errorCode, errorMsg);
                onRequestFailure(request, json.toString(), error);
            } else {
                onRequestSuccess(request, json);
            }
        } catch (Exception e) {
            RequestError2 error = new RequestError2(request, 200, e);
            onRequestFailure(request, (json == null?"":json.toString()), error);
        }
    }

    private void printLog(String url, String response, boolean logError) {
        if (TextUtils.isEmpty(response)) {
            logger.e("request[" + url + "] response=[]");
            return;
        }

        // Long bodies are logged in 3072-character chunks, with only the first prefixed by the
        // URL. For 7000 characters the chunks are [0,3072), [3072,6144) and, once len is clipped,
        // [6144,7000). The next start, 9216, lies past the clipped end and stops the loop.
        int maxPrintSize = 3072;
        int startIndex = 0;
        int endIndex = response.length();
        int count = 0;
        int len = maxPrintSize;
        while (true) {
            if (len > endIndex) {
                len = endIndex;
            }
            if (startIndex >= len) {
                return;
            }
            String logStr = response.substring(startIndex, len);
            if (count == 0) {
                if (logError) {
                    logger.e("request[" + url + "] response=" + logStr);
                } else {
                    logger.d("request[" + url + "] response=" + logStr);
                }
            } else {
                if (logError) {
                    logger.e(logStr);
                } else {
                    logger.d(logStr);
                }
            }
            count ++;
            startIndex = maxPrintSize * count;
            len = maxPrintSize * (count + 1);
        }

    }

}
