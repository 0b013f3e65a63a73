/*
 * Parses a decoded text body as JSON and sends it to the JSONObject or JSONArray onSuccess
 * overload. Otherwise it calls onFailure with the text and an exception. Empty text, non-JSON text
 * and malformed JSON all reach onFailure, each with its own exception type, so subclasses can tell
 * them apart. The private onRequest methods are the only exits from onSuccess.
 */
package melrelor.net2;

import android.text.TextUtils;

import com.fenvolin.payment.net.excepiton.JsonFormatError;
import com.fenvolin.payment.net.excepiton.ProxyEmptyError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import melrelor.request.Request2;

public class JsonTextHandler extends BaseTextResponseHandler {

    @Override
    public final void onSuccess(Request2 request, int statusCode, String responseBody) {
        // The typed callbacks run inside this try. As a result, an Exception or Error thrown by a
        // subclass's onSuccess override is also reported through onFailure, together with the
        // original text.
        try
        {
            if(TextUtils.isEmpty(responseBody))
            {
                throw  new ProxyEmptyError("Request was successful, but parse the response data returned empty");
            }
            Object jo =  parse2JsonaObj(responseBody);
            if(jo == null)
            {
                throw  new JsonFormatError("Response cannot be parsed as JSON data，data["+responseBody+"]");
            }else if(jo instanceof JSONObject)
            {
                onRequestSuccess(request,statusCode,(JSONObject)jo);
            }else if(jo instanceof JSONArray)
            {
                onRequestSuccess(request,statusCode,(JSONArray)jo);
            }else  if(jo instanceof String)
            {
                // Text that does not start with { or [ comes back as a String (for example "OK").
                // It is reported as a JSONException that carries that text.
                onRequestFailure(request, statusCode, (String)jo, new JSONException("Response cannot be parsed as JSON data，data[" + jo + "]"));
            }
            else
            {
                onRequestFailure(request, statusCode, responseBody, new JSONException("Unexpected response type " + jo.getClass().getName()));
            }
        }catch (Exception e) {
            onRequestFailure(request, statusCode, responseBody, e);
        } catch (Error e) {
            onRequestFailure(request, statusCode, responseBody, e);
        }
    }

    // Returns the parsed JSON value, or the untrimmed text when it does not look like JSON
    private Object parse2JsonaObj(String jsonString) throws JSONException
    {
        Object result = jsonString;
        if(TextUtils.isEmpty(jsonString))
        {
            return null;
        }
        // The trim affects only the brace check and the parse, so a body like " {...}" with
        // leading whitespace still parses. Malformed JSON after a brace throws a JSONException,
        // which onSuccess catches.
        jsonString = jsonString.trim();
        if(jsonString.startsWith("{") || jsonString.startsWith("["))
        {
            result = new JSONTokener(jsonString).nextValue();
        }
        return  result != null?result:jsonString;
    }

    @Override
    public void onFailure(Request2 request, int statusCode, String errorResponse, Throwable e) {

    }

    public void onSuccess(Request2 request, int statusCode, JSONObject response) {

    }

    public void onSuccess(Request2 request, int statusCode, JSONArray response) {

    }

    private void onRequestSuccess(Request2 request, int statusCode, JSONObject response) {
        onSuccess(request, statusCode, response);
    }

    private void onRequestSuccess(Request2 request, int statusCode, JSONArray response) {
        onSuccess(request, statusCode, response);
    }



    private void onRequestFailure(Request2 request, int statusCode, String entryString, Throwable error) {
        onFailure(request, statusCode, entryString, error);

    }

}
