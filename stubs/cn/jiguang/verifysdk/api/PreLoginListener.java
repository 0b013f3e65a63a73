// Stand-in for the JiGuang verification SDK: the result of fetching the phone number in advance.
package cn.jiguang.verifysdk.api;

import org.json.JSONObject;

public interface PreLoginListener {
    void onResult(int code, String message, JSONObject extra);
}
