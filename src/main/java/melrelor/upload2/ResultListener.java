/*
 * Receives uploads reported as JSON. onStart fires before queueing, and errors carry a code, a
 * message and a trace id.
 */
package melrelor.upload2;

import com.alibaba.fastjson.JSONObject;

public interface ResultListener {

    void onStart();

    void onSuccess(JSONObject urlMap);

    void onProgress(float progress);
    void onError(int errorCode, String message, String extra);

}
