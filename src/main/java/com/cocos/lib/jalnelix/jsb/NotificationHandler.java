/*
 * Connects the JS notification module to WDMessager. on stores the JS callbackId and params for a
 * message name and registers this handler; off forgets them and unregisters; post forwards data
 * under a name. Incoming messages arrive at onNotificationCallback, the method named at
 * registration. It looks up the stored entry by route and pushes a vd.jsb.event to script with
 * identifier notification:<name>. The two maps are the shared state: on must run before messages
 * for a name are delivered, and destroy unregisters every name still stored.
 */
package com.cocos.lib.jalnelix.jsb;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.cocos.lib.JsbBridgeWrapper;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.messager.core.WDMessage;
import com.jalnelix.android.messager_annotation.ThreadMode;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Notification 模块处理器
 * 封装 WDMessager 能力（on/off/post）
 *
 * <p>JS 侧参数示例：
 * <pre>
 * // 监听消息
 * notification.on({name: 'vd.message.shop.coupon'})
 *
 * // 取消监听
 * notification.off({name: 'vd.message.shop.coupon'})
 *
 * // 发送消息
 * notification.post({name: 'vd.message.shop.coupon', data: {}})
 * </pre>
 */
public class NotificationHandler implements JsbModuleHandler {

    private static final String TAG = "NotificationHandler";

    /** on 请求时绑定的 callbackId，按消息名存放 */
    private final Map<String, String> requestIdMap = new HashMap<>();

    /** on 请求时的原始参数，用于构造回调数据 */
    private final Map<String, JSONObject> paramsMap = new HashMap<>();

    private final Context context;

    public NotificationHandler(Context context) {
        this.context = context;
    }

    /**
     * 处理 JS 侧 notification 调用
     *
     * @param method     API 方法名（on / off / post）
     * @param callbackId 回调 ID
     * @param params     JS 侧传入的参数（包含 name 等）
     */
    @Override
    public void handle(String method, String callbackId, JSONObject params) {
        switch (method) {
            case "on":
                handleOn(callbackId, params);
                break;
            case "off":
                handleOff(callbackId, params);
                break;
            case "post":
                handlePost(callbackId, params);
                break;
            default:
                JsbDispatcher.sendError(callbackId, "E_UNKNOWN_METHOD", "unknown method: " + method);
                break;
        }
    }

    /**
     * 处理 notification.on 调用
     * 按消息名注册监听（如 "vd.message.shop.coupon"）
     */
    private void handleOn(String callbackID, JSONObject params) {
        String name = params.optString("name", "");
        if (TextUtils.isEmpty(name)) {
            JsbDispatcher.sendError(callbackID, "E_INVALID_PARAMS", "name is required");
            return;
        }

        // Success is answered at once. Later messages travel as vd.jsb.event events rather than as
        // replies to this callbackId.
        try {
            // 保存 callbackId 和参数，供回调时使用
            requestIdMap.put(name, callbackID);
            // A second on for the same name overwrites both entries, so later messages for that
            // name carry only the newest callbackId and params.
            paramsMap.put(name, params);

            // 以 this 为 target 注册，消息到达时在主线程回调 onNotificationCallback
            WDMessager.getInstance().registerIfAbsent(this, name, ThreadMode.MAIN,
                    "onNotificationCallback", WDMessage.class);

            // 直接返回成功，不等待消息
            JsbDispatcher.sendSuccess(callbackID, new JSONObject());
        } catch (Exception e) {
            Log.e(TAG, "handleOn error", e);
            JsbDispatcher.sendError(callbackID, "E_HANDLER_THROW", e.getMessage());
        }
    }

    /**
     * 处理 notification.off 调用
     * 取消消息监听
     */
    private void handleOff(String callbackID, JSONObject params) {
        String name = params.optString("name", "");
        if (TextUtils.isEmpty(name)) {
            JsbDispatcher.sendError(callbackID, "E_INVALID_PARAMS", "name is required");
            return;
        }

        // The entries are removed before unregistering, so a message that still arrives afterwards
        // is ignored by onNotificationCallback's map check.
        try {
            // 取消注册
            requestIdMap.remove(name);
            paramsMap.remove(name);
            WDMessager.getInstance().unregister(this, name);

            // 直接返回成功
            JsbDispatcher.sendSuccess(callbackID, new JSONObject());
        } catch (Exception e) {
            Log.e(TAG, "handleOff error", e);
            JsbDispatcher.sendError(callbackID, "E_HANDLER_THROW", e.getMessage());
        }
    }

    /**
     * 处理 notification.post 调用
     * 发送广播消息
     */
    private void handlePost(String callbackID, JSONObject params) {
        String name = params.optString("name", "");
        if (TextUtils.isEmpty(name)) {
            JsbDispatcher.sendError(callbackID, "E_INVALID_PARAMS", "name is required");
            return;
        }

        try {
            // opt returns null when data is absent. Otherwise the value is posted as whatever JSON
            // type JS sent, such as a JSONObject or a string.
            Object data = params.opt("data");

            // 发送后直接返回成功
            WDMessager.getInstance().post(name, data);
            JsbDispatcher.sendSuccess(callbackID, new JSONObject());
        } catch (Exception e) {
            Log.e(TAG, "handlePost error", e);
            JsbDispatcher.sendError(callbackID, "E_HANDLER_THROW", e.getMessage());
        }
    }

    /**
     * WDMessage 消息回调方法（注册时按方法名指定）
     *
     * @param message 消息内容
     */
    public void onNotificationCallback(WDMessage message) {
        try {
            String messageName = message.getRoute();
            // A route with no stored entry, for example after off, is dropped without any event.
            if (messageName == null || !requestIdMap.containsKey(messageName)) {
                return;
            }

            String callbackID = requestIdMap.get(messageName);
            // This is the stored params object from on, not a copy. The result written below goes
            // into it and replaces the previous result on each message, so the event data carries
            // the original on params plus result.
            JSONObject callbackParams = paramsMap.get(messageName);

            if (callbackID != null) {
                // 构造回调数据
                if (callbackParams == null) {
                    callbackParams = new JSONObject();
                }

                // 将消息数据添加到 result 字段
                callbackParams.put("result", message.getValue());

                // 通过 identifier 将消息派发到 JS 层
                JSONObject eventData = new JSONObject();
                // Example: a message routed as vd.message.shop.coupon is dispatched with
                // identifier "notification:vd.message.shop.coupon" and data holding the on params
                // plus result.
                eventData.put("identifier", "notification:" + messageName);
                eventData.put("data", callbackParams);
                JsbBridgeWrapper.getInstance().dispatchEventToScript("vd.jsb.event", eventData.toString());
            }
        } catch (JSONException e) {
            // Only failures while building the JSON are caught; the event is then skipped and only
            // logged.
            Log.e(TAG, "onNotificationCallback error", e);
        }
    }

    /**
     * 清理所有注册
     */
    public void destroy() {
        // The keys are iterated before the maps are cleared, so every name registered through on
        // and not yet removed by off gets unregistered.
        for (String name : requestIdMap.keySet()) {
            WDMessager.getInstance().unregister(this, name);
        }
        requestIdMap.clear();
        paramsMap.clear();
    }
}
