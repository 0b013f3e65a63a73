/*
 * Reads "isSupport" from "softResizeEnable" and passes it to setSupportInputModeResize only when
 * the hosting context is a TransparentWebViewActivity; other hosts ignore the call, and the
 * callback is never answered.
 */
package com.jalnelix.android.wdb.webview.plugin.buyer;

import android.content.Context;
import android.text.TextUtils;

import com.jalnelix.android.wdb.webview.TransparentWebViewActivity;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;
import com.qualator.lib.wdjsbridge.plugin.AbsPlugin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 是否支持键盘弹起时，Activity内容自动收缩。
 */
public class SoftResizePlugin extends AbsPlugin {
    public SoftResizePlugin(Context context) {
        super(context);
    }

    @Override
    public List<String> identifiers() {
        List<String> identifiers = new ArrayList<>();
        identifiers.add("softResizeEnable");
        return identifiers;
    }

    @Override
    public void handle(String identifier, final JSONObject params, ICallback callback) {
        try {
            if (identifier.equals("softResizeEnable")) {
                // 是否支持软键盘自动resize，该方法只对透明Activity有效。
                if (params.has("isSupport") && !TextUtils.isEmpty(params.getString("isSupport"))) {
                    // optBoolean is true only for boolean true or the string "true" in any case;
                    // "yes" or 1 give false and turn resizing off.
                    boolean isSupport = params.optBoolean("isSupport");
                    if (getContext() instanceof TransparentWebViewActivity) {
                        ((TransparentWebViewActivity)getContext()).setSupportInputModeResize(isSupport);
                    }
                }
            }
        } catch (JSONException e) {
            // A JSONException is rethrown unchecked, not reported through the callback.
            throw new RuntimeException(e);
        }
    }

    @Override
    public String module() {
        return "WDJSBridge";
    }
}
