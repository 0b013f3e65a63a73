// Stand-in for the JiGuang verification SDK: the result of a one-click login, in its two forms.
package cn.jiguang.verifysdk.api;

import org.json.JSONObject;

public abstract class VerifyListener {

    public void onResult(int code, String content, String operator, JSONObject extra) {
        onResult(code, content, operator);
    }

    public void onResult(int code, String content, String operator) {
    }
}
