/*
 * Receives Huawei push callbacks and hands tokens and message payloads to PushHelper, tagged as
 * the HW push type. A non-empty token goes to both PushHelper and HWPushTokenHelper. A tapped
 * notification and a pass-through message take the same path: the text is reduced by
 * extractFirstJsonObject, then passed to PushHelper.onReceivePushData with true. The connection
 * state is only logged.
 */
package com.fenvolin.lib.hwpush;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hms.support.api.push.PushReceiver;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.fenvolin.lib.push.PushConstants;
import com.fenvolin.lib.push.PushHelper;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 华为Push消息接收器
 */
public class HWPushReceiver extends PushReceiver {
    private Logger logger = LoggerFactory.getLogger("hwpush");
    @Override
    public void onToken(Context context, String token, Bundle bundle) {
        //获取token
        if (!TextUtils.isEmpty(token)) {
            // Only a non-empty token is forwarded, but the log line below still runs for a null or
            // empty one.
            PushHelper.onReceivePushToken(context, PushConstants.PushType.HW, token);
            HWPushTokenHelper.onTokenReceived(context);
        }
        String belongId = bundle.getString("belongId");
        logger.d("obtain huawei token:" + token+",belongID:"+belongId);
    }

    @Override
    public void onEvent(Context context, Event event, Bundle extras) {
        // An opened notification and a clicked notification button get the same handling.
        if (Event.NOTIFICATION_OPENED.equals(event) || Event.NOTIFICATION_CLICK_BTN.equals(event)) {
            //对于NOTIFICATION_OPEN，NOTIFICATION_CLICK_BTN两种情况实现方式是一致的
            int notifyId = extras.getInt("pushNotifyId", 0);
            // 0 is the default when "pushNotifyId" is absent, so nothing is cancelled in that
            // case.
            if (notifyId != 0) {
                NotificationManager manager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(notifyId);
            }
            String message = extras.getString("pushMsg");
            message = extractFirstJsonObject(message);
            PushHelper.onReceivePushData(context, PushConstants.PushType.HW, message, true);
        }
    }
    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle extras) {
        boolean ret = true;
        try {
            // If decoding, extraction or forwarding throws, the callback reports false instead of
            // true.
            String content = new String(msg, "UTF-8");
            content = extractFirstJsonObject(content);
            PushHelper.onReceivePushData(context, PushConstants.PushType.HW, content, true);
        } catch (Exception e) {
            ret = false;
        }
        return ret;
    }


    @Override
    public void onPushState(Context context, boolean pushState) {
        logger.i("Push连接状态为:" + pushState);
    }

    /**
     * 消息内容为JSON数组时取出第一个对象，解析失败则原样返回
     */
    private String extractFirstJsonObject(String message) {
        // A null or empty message skips parsing and is returned as given.
        if (!TextUtils.isEmpty(message)) {
            try {
                JSONArray array = new JSONArray(message);
                // For example, "[{\"a\":1},{\"b\":2}]" becomes "{\"a\":1}". A plain object string
                // such as "{\"a\":1}", or an empty array "[]", throws JSONException here and is
                // returned unchanged after the warning.
                message = array.getJSONObject(0).toString();
            } catch (JSONException ex) {
                logger.w(ex.getMessage(),ex);
            }
        }
        return message;
    }
}
