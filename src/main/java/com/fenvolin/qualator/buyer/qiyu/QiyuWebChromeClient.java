/*
 * Intercepts JavaScript prompt calls and treats a message that URL-decodes to a kdbridge URL as a
 * command. When module and identifier are both "qiyu", the param query value is read as JSON. An
 * optype of "close" finishes the activity. An optype of "sendmsg" sends msgbody as a text message
 * in the current session and then finishes. Any prompt whose message decodes to a non-empty string
 * is consumed here, even when it is not a command. Empty or undecodable messages go to the default
 * handler.
 */
package com.fenvolin.qualator.buyer.qiyu;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.qiyukf.nimlib.sdk.msg.model.IMMessage;
import com.qiyukf.unicorn.api.msg.MessageService;
import com.qiyukf.unicorn.api.msg.UnicornMessageBuilder;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class QiyuWebChromeClient extends WebChromeClient {
    private Activity activity;

    public QiyuWebChromeClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
    }

    @Override
    public boolean onJsPrompt(WebView webView, String s, String s1, String s2, JsPromptResult jsPromptResult) {
        Uri uri = null;
        String decoded = null;
        // Decoding errors are swallowed, such as a null message or malformed percent escapes,
        // which make URLDecoder throw. decoded then stays null and the prompt falls through to
        // super.onJsPrompt.
        try {
            decoded = URLDecoder.decode(s1, "utf-8");
            uri = Uri.parse(decoded);
        } catch (Exception e) {
        }

        if (!TextUtils.isEmpty(decoded) && uri != null) {
            if ("kdbridge".equals(uri.getScheme())) {
                String module = uri.getQueryParameter("module");
                String identifier = uri.getQueryParameter("identifier");
                String param = uri.getQueryParameter("param");
                if ("qiyu".equals(module) && "qiyu".equals(identifier)) {
                    String optype = getJsonString(param, "optype");
                    if ("close".equals(optype)) {
                        activity.finish();
                    } else if ("sendmsg".equals(optype)) {
                        String msgBody = getJsonString(param, "msgbody");
                        // An empty or missing msgbody sends nothing, but the activity is still
                        // finished.
                        if (!TextUtils.isEmpty(msgBody)) {
                            MessageService.sendMessage(createTextMessage(msgBody));
                        }
                        activity.finish();
                    }
                }
            }
            // Cancelling the result and returning true marks the prompt as handled, so no prompt
            // dialog appears for any decoded message.
            jsPromptResult.cancel();
            return true;
        } else {
            return super.onJsPrompt(webView, s, s1, s2, jsPromptResult);
        }
    }

    /**
     * Returns "" for an empty json string, unparsable JSON, or a missing key, since getString
     * throws JSONException in the last two cases. A number value is returned coerced to its string
     * form.
     */
    private String getJsonString(String json, String name) {
        if (TextUtils.isEmpty(json)) {
            return "";
        }
        String value = "";
        try {
            JSONObject jsonObject = new JSONObject(json);
            value = jsonObject.getString(name);
        } catch (JSONException e) {
        }
        return value;
    }

    /**
     * Addresses the message to the session id that the SDK reports at send time.
     */
    private final IMMessage createTextMessage(String text) {
        return UnicornMessageBuilder.buildTextMessage(UnicornMessageBuilder.getSessionId(), text);
    }
}
