/*
 * Connects a page's "screenshotCapture" request to the app's screenshot event: handle only stores
 * the page callback, after checking storage-read permission, and the answer comes later.
 * Registering with WDMessager lets screenShotHappened run when "event_screenshot_happened" is
 * posted. That method passes a share callback through the sharer's throttle-with-timeout. When a
 * callback comes back, it asks the page through the bridge's callH5 for "screenshotCaptureShare"
 * and forwards the page's reply. A reply with a "url" opens the share poster, and its outcome, the
 * timeout or any failure answers the stored callback once through respondSuccess or respondCancel.
 */
package com.jalnelix.android.wdb.webview.plugin.buyer;

import android.content.Context;
import android.util.Log;

import com.fenvolin.compat.permission.WDPermissionChecker;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.messager_annotation.WDSubscribe;
import com.jalnelix.android.wdb.business.common.util.ScreenShotShareUtil;
import com.jalnelix.android.wdb.webview.WDBJSBridge;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;
import com.qualator.lib.wdjsbridge.plugin.AbsPlugin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ScreenshotPlugin extends AbsPlugin {

    /**
     * Throttles screenshot handling and applies the timeout, and is reused for every screenshot
     * event this instance receives.
     */
    private ScreenShotShareUtil.ScreenShotToSharer sharer;
    private WDBJSBridge bridge;
    /**
     * Pending page callback: set by handle, and nulled once answered so that a callback gets at
     * most one answer.
     */
    private ICallback callback;

    public ScreenshotPlugin(Context context, WDBJSBridge bridge) {
        super(context);
        try {
            sharer = new ScreenShotShareUtil.ScreenShotToSharer();
            this.bridge = bridge;
        } finally {
            // Registration sits in finally, so it is attempted even if building the sharer throws.
            WDMessager.getInstance().register(this);
        }
    }

    @Override
    public List<String> identifiers() {
        List<String> identifiers = new ArrayList<>();
        identifiers.add("screenshotCapture");
        return identifiers;
    }

    @Override
    public void handle(String identifier, JSONObject paramJson, ICallback paramICallback) {
        // A new request replaces any callback still pending, and the earlier one is then never
        // answered.
        this.callback = paramICallback;
        if (!WDPermissionChecker.checkPermission(getActivity(), "android.permission.READ_EXTERNAL_STORAGE")) {
            // Without storage-read permission the request fails at once and the pending slot is
            // cleared.
            callback.onFail("no permission!");
            callback = null;
        }

    }

    @WDSubscribe(route = "event_screenshot_happened")
    public void screenShotHappened() {
        Log.e("ScreenshotPlugin", "happened");
        ICallback cb = new ICallback() {
            @Override
            public void onSuccess(JSONObject result) {
                String url = null;
                try {
                    // A reply lacking "url" ends the flow with an empty success.
                    url = result.getString("url");
                } catch (JSONException e) {
                    // 容错
                    respondSuccess();
                    return;
                }

                ScreenShotShareUtil.jumpToShotSharePosterAsync(getActivity(), url, new ScreenShotShareUtil.ResultCallback() {
                    @Override
                    public void onResult(boolean shareSuccess) {
                        // A completed share is answered as cancel, and an unsuccessful one as
                        // empty success.
                        if (shareSuccess) {
                            respondCancel();
                        } else {
                            respondSuccess();
                        }
                    }
                });
            }

            @Override
            public void onFail(String s) {
                respondSuccess();
            }

            @Override
            public void onCancel() {
                respondSuccess();
            }
        };

        // The Runnable answers success if the timeout fires; a null return means no page
        // round-trip is made for this event.
        ICallback shareCallback = sharer.throttleShotToShareWithTimeOut(getActivity(), cb, new Runnable() {
            @Override
            public void run() {
                respondSuccess();
            }
        });
        if (shareCallback != null) {
            JSONObject obj = new JSONObject();
            // The page's answer is relayed to the throttled callback, which in turn reaches cb
            // above.
            bridge.callH5("WDJSBridge", "screenshotCaptureShare", obj, new ICallback() {
                @Override
                public void onSuccess(JSONObject result) {
                    Log.e("ScreenshotPlugin","testListener onSuccess " + result.toString());
                    if (shareCallback != null) {
                        shareCallback.onSuccess(result);
                    }
                }

                @Override
                public void onFail(String s) {
                    Log.e("ScreenshotPlugin", "testListener onFail:" + s);
                    if (shareCallback != null) {
                        shareCallback.onFail(s);
                    }
                }

                @Override
                public void onCancel() {
                    Log.e("ScreenshotPlugin", "testListener onCancel");
                    if (shareCallback != null) {
                        shareCallback.onCancel();
                    }
                }
            });
        }
    }

    /**
     * Both respond methods answer only while a callback is pending and then clear it, so later
     * events, timeouts or duplicate results are ignored.
     */
    private void respondSuccess() {
        if (callback != null) {
            callback.onSuccess(new JSONObject());
            callback = null;
        }
    }

    private void respondCancel() {
        if (callback != null) {
            callback.onCancel();
            callback = null;
        }
    }

    @Override
    public String module() {
        return "WDJSBridge";
    }
}
