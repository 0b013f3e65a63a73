/*
 * Exposes the face liveness check to the JS bridge under one identifier in the service module.
 * handle reads the request fields from the JSON parameters and starts Face.startDetect on the held
 * FragmentActivity. When detection finishes, it posts to the main thread and answers the bridge
 * callback with a code, a message and a result holding the order number, the returned data and any
 * extraData passed in.
 */
package com.qualator.lib.face;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.qualator.lib.wdjsbridge.annotation.JSBridgeInject;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;
import com.qualator.lib.wdjsbridge.interfaces.IPlugin;
import com.qualator.lib.wdjsbridge.plugin.AbsPlugin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@JSBridgeInject
public class FacePlugin extends AbsPlugin implements IPlugin {
    private static final String KEY_MEG_LIVE = "UNISDKMegLiveStillService";
    private static final String KEY_SERVICE = "service";
    private static Logger logger = LoggerFactory.getDefaultLogger();
    /**
     * Needed to request permissions and run detection.
     */
    private FragmentActivity fragmentActivity;

    public FacePlugin(Context context, FragmentActivity fragmentActivity) {
        super(context);
        this.fragmentActivity = fragmentActivity;
    }

    public FacePlugin(FragmentActivity activity) {
        super(activity);
        this.fragmentActivity = activity;
    }

    public FacePlugin(Context context) {
        super(context);
        try {
            // A context that is not a FragmentActivity throws ClassCastException here; it is
            // caught, and fragmentActivity stays null.
            this.fragmentActivity = (FragmentActivity) context;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public List<String> identifiers() {
        List<String> jsBridgeMethodList = new ArrayList<>();
        jsBridgeMethodList.add(KEY_MEG_LIVE);
        return jsBridgeMethodList;
    }

    @Override
    public void handle(String identifier, JSONObject param, final ICallback callback) {
        // Other identifiers are ignored, and their callback is never called.
        if (KEY_MEG_LIVE.equals(identifier)) {
            // optString returns an empty string for a missing key, so an absent language or
            // networkHost still gets Face's defaults.
            final String bizToken = param.optString("bizToken");
            final String orderNo = param.optString("orderNo");
            final String scope = param.optString("scope");
            final String scene = param.optString("scene");
            final String networkHost = param.optString("networkHost");
            final String language = param.optString("language");
            final JSONObject extraData = param.optJSONObject("extraData");

            Face.startDetect(fragmentActivity, bizToken, orderNo, scope, scene,language,networkHost, new Face.FaceCallback() {
                @Override
                public void onDetectFinish(final String requestId, final int code, final String errorMessage, final String data) {
                    // The result may arrive off the main thread, so the reply is posted to the
                    // main looper before the bridge callback runs.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("code", code);
                                jsonObject.put("message", errorMessage);

                                JSONObject result = new JSONObject();
                                result.put("orderNo", orderNo);
                                // data is null on the preparation-failure and permission-error
                                // paths, so base64DataString is then left out of the JSON.
                                result.put("base64DataString", data);
                                if (extraData != null) {
                                    result.put("extraData", extraData);
                                }
                                jsonObject.put("result", result);
                                callback.onSuccess(jsonObject);
                            } catch (Exception e) {
                                // Any JSON error is answered with onFail and a fixed system-error
                                // message instead of onSuccess.
                                callback.onFail("系统错误");
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    public String module() {
        return KEY_SERVICE;
    }
}
