/*
 * Bridges these push callbacks into PushHelper, tagging each call with PushType.XIAOMI. Message
 * payloads are forwarded as push data, and click and arrival events go out as clicked and shown
 * events. Command results drive token reporting and tag bookkeeping. When a register command
 * returns a non-empty first argument, that value is reported as the token and then passed, with
 * the topic from getTopic, to d.b. Later subscribe and delete results use the same first argument
 * as the tag name, and failed ones are handed back to PushHelper.
 */
package com.fenvolin.lib.mipush;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.fenvolin.lib.push.PushConstants;
import com.fenvolin.lib.push.PushHelper;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.xiaomi.mipush.sdk.d;

import java.util.List;

public class XiaomiPushReceiver extends PushMessageReceiver {
    private static Logger logger = LoggerFactory.getLogger("mipush");

    /**
     * 接收服务器发来的透传消息
     */
    @Override
    public void a(Context context, MiPushMessage miPushMessage) {
        logger.d("[XM]onReceivePassThroughMessage-" + miPushMessage.getContent());
        // The isNotified flag is forwarded as received. The Meizu receiver instead fixes it to
        // false for pass-through and true for clicks.
        PushHelper.onReceivePushData(context, PushConstants.PushType.XIAOMI, miPushMessage.getContent(), miPushMessage.isNotified());
    }

    /**
     * 接收服务器推送的通知消息，用户点击后触发
     */
    @Override
    public void b(Context context, MiPushMessage miPushMessage) {
        logger.d("[XM]onNotificationMessageClicked-" + miPushMessage.getContent() + "-" + miPushMessage.isNotified());
        // A click is reported in two steps: first as a click event, then the same content is
        // delivered as push data.
        PushHelper.onPushMessageClicked(context, PushConstants.PushType.XIAOMI, miPushMessage.getContent());
        PushHelper.onReceivePushData(context,PushConstants.PushType.XIAOMI, miPushMessage.getContent(), miPushMessage.isNotified());
    }

    /**
     * 接收到服务器推送的通知消息，消息到达客户端时触发
     */
    @Override
    public void c(Context context, MiPushMessage miPushMessage) {
        logger.d("[XM]onNotificationMessageArrived-" + miPushMessage.getContent() + "-" + miPushMessage.isNotified());
        // Arrival only reports the shown event; the payload is not delivered as push data here.
        PushHelper.onPushMessageShown(context, PushConstants.PushType.XIAOMI, miPushMessage.getContent());
    }

    /**
     * 接收注册结果，只做日志记录
     */
    @Override
    public void a(Context context, MiPushCommandMessage miPushCommandMessage) {
        logger.d("[XM]onReceiveRegisterResult-" + miPushCommandMessage.getCommand() + "-" + miPushCommandMessage.getResultCode());
    }

    /**
     * 用来接收客户端向服务器发送命令后的响应结果
     */
    @Override
    public void b(Context context, MiPushCommandMessage miPushCommandMessage) {
        String command = miPushCommandMessage.getCommand();
        List<String> arguments = miPushCommandMessage.getCommandArguments();
        // Commands with no arguments are ignored entirely, including the log lines below, because
        // the first argument serves as the token or tag name.
        if (arguments != null && arguments.size() > 0) {
            String token = arguments.get(0);
            // For register, the first argument is the token. An empty one is still logged but is
            // neither reported nor followed by d.b.
            if ("register".equals(command)) {
                if (!TextUtils.isEmpty(token)) {
                    PushHelper.onReceivePushToken(context, PushConstants.PushType.XIAOMI, token);
                    // Runs only after the token has been reported, passing the topic resolved by
                    // getTopic.
                    d.b(context, getTopic(context), null);
                }
                logger.d("receive new token：" + token);
            } else if ("subscribe-topic".equals(command)) {
                // Result code 0 counts as success. Any other code hands the tag back to
                // PushHelper: removeFailTag after a failed subscribe, putFailTag after a failed
                // delete.
                if (miPushCommandMessage.getResultCode() == 0L) {
                    logger.d("mi-set tag success：[" +  token + "]");
                } else {
                    PushHelper.removeFailTag(context, PushConstants.PushType.XIAOMI, token);
                    logger.d("mi-set tag fail：[" +  token + "]");
                }
            } else if ("unsubscibe-topic".equals(command)) {
                if (miPushCommandMessage.getResultCode() == 0L) {
                    logger.d("mi-delete tag success：[" +  token + "]");
                } else {
                    PushHelper.putFailTag(context, PushConstants.PushType.XIAOMI, token);
                    logger.d("mi-delete tag fail：[" +  token + "]");
                }
            }
        }
    }

    @Override
    public void d(Context context, MiPushMessage miPushMessage) {
    }

    /**
     * 获取小米topic，未配置时使用包名
     */
    public static String getTopic(Context context) {
        // Stays null when the metadata bundle is absent or the lookup throws; the return line
        // turns that into the package name.
        String topic = null;
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo.metaData != null) {
                topic = applicationInfo.metaData.getString("XIAOMI_TOPIC");
            }
        } catch (PackageManager.NameNotFoundException e) {
            logger.e("Obtain XIAOMI_TOPIC error", e);
        }

        // Example: with no XIAOMI_TOPIC entry, or an empty one, a package named com.example.app
        // yields "com.example.app".
        return TextUtils.isEmpty(topic) ? context.getPackageName() : topic;
    }
}
