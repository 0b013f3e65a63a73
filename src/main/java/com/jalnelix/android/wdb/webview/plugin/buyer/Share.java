/*
 * Forwards the JS Share.showOption call to the page's load listener, which receives the share
 * options and is then told that share info arrived. The JS side gets onSuccess with result 0 or
 * -1, and gets onFail only if building that reply throws.
 */
package com.jalnelix.android.wdb.webview.plugin.buyer;

import com.jalnelix.android.wdb.webview.impl.WDBLoadListener;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;
import com.qualator.lib.wdjsbridge.interfaces.IPlugin;
import com.qualator.lib.webview.external.listener.ILoadListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 分享对接
 */

public class Share implements IPlugin {

    private ILoadListener mLoadListener;

    public Share(ILoadListener listener){
        mLoadListener = listener;
    }

    @Override
    public List<String> identifiers() {
        List<String> identifiers = new ArrayList<>();
        identifiers.add("showOption");
        return identifiers;
    }

    @Override
    public String module() {
        return "Share";
    }

    @Override
    public void handle(String identify, JSONObject arg, ICallback callback) {
        JSONObject data = new JSONObject();
        boolean res = true;
        try {
            // A listener of any other type is skipped silently, and the reply still carries result
            // 0.
            if (mLoadListener instanceof WDBLoadListener){
                ((WDBLoadListener) mLoadListener).showOption(arg);
                ((WDBLoadListener) mLoadListener).shareInfoGotCallback();
            }
        } catch (Exception e) {
            e.printStackTrace();
            res = false;
        }

        try {
            // res is false only when showOption or shareInfoGotCallback threw.
            if (!res) {                                         //错误返回 -1
                data.putOpt("result", -1);
            } else {                                           //正确返回返回 0
                data.putOpt("result", 0);
            }
            callback.onSuccess(data);                        //返回给js
        } catch (Exception e1) {
            e1.printStackTrace();
            callback.onFail(e1.getMessage());                    //返回给js
        }
    }
}
