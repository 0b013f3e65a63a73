/*
 * Receives callbacks from the Getui push SDK service and routes them into PushHelper, tagged with
 * the GETUI push type. Transmitted payloads, the client id used as the push token, and
 * notification arrivals and clicks are forwarded. Process id, device token and online state are
 * only logged. Command results are logged, and set-tag results are also turned into a readable
 * message that is written to the log.
 */
package com.fenvolin.lib.gtpush;

import android.content.Context;
import android.text.TextUtils;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.igexin.sdk.message.SetTagCmdMessage;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.fenvolin.lib.push.PushConstants;
import com.fenvolin.lib.push.PushHelper;

public class GeTuiIntentService extends GTIntentService {

    private static final Logger logger = LoggerFactory.getLogger("Getui");

    @Override
    public void onReceiveServicePid(Context context, int pid) {
        logger.d("onReceiveServicePid -> " + pid);
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage gtTransmitMessage) {
        logger.d("onReceiveMessageData -> TaskId = " + gtTransmitMessage.getTaskId());
        byte[] data = gtTransmitMessage.getPayload();

        // Payload bytes are decoded with the platform default charset and forwarded as push data
        // with the flag false; a null payload is only logged as an error.
        if (data != null) {
            String strData = new String(data);
            logger.d("onReceiveMessageData -> " + strData);
            PushHelper.onReceivePushData(context, PushConstants.PushType.GETUI, strData, false);
        }

        if (data == null) {
            logger.e("receiver payload = null");
        }
    }

    @Override
    public void onReceiveClientId(Context context, String clientId) {
        logger.d("onReceiveClientId -> clientid = " + clientId);
        // An empty or null client id is logged but never registered as the push token.
        if (!TextUtils.isEmpty(clientId)) {
            PushHelper.onReceivePushToken(context, PushConstants.PushType.GETUI, clientId);
        }
    }

    @Override
    public void onReceiveDeviceToken(Context context, String s) {
        logger.d("onReceiveDeviceToken -> deviceToken = " + s);
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean onlineState) {
        logger.d("onReceiveOnlineState -> " + (onlineState ? "online" : "offline"));
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage gtCmdMessage) {
        logger.d("onReceiveCommandResult -> " + gtCmdMessage);

        // Only action 10009, which is cast to SetTagCmdMessage, gets further handling; every other
        // command result is just logged.
        int action = gtCmdMessage.getAction();

        // 设置标签的结果
        if (action == 10009) {
            setTagResult((SetTagCmdMessage) gtCmdMessage);
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage gtNotificationMessage) {
        logger.d("onNotificationMessageArrived-" + gtNotificationMessage.getContent() + "-" + true);
        // The arrival is reported as shown, and the content string is passed on unparsed.
        PushHelper.onPushMessageShown(context, PushConstants.PushType.GETUI, gtNotificationMessage.getContent());
    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage gtNotificationMessage) {
        logger.d("onNotificationMessageClicked-" + gtNotificationMessage.getContent() + "-" + true);
        PushHelper.onPushMessageClicked(context, PushConstants.PushType.GETUI, gtNotificationMessage.getContent());
        // A click is reported twice: once as a click and once as push data with the last flag
        // true, unlike the false used for transmitted payloads.
        PushHelper.onReceivePushData(context, PushConstants.PushType.GETUI, gtNotificationMessage.getContent(), true);
    }

    /**
     * Maps the result code to a message used only for the log line; nothing is returned or
     * forwarded.
     */
    private void setTagResult(SetTagCmdMessage setTagCmdMsg) {
        String sn = setTagCmdMsg.getSn();
        String code = setTagCmdMsg.getCode();

        String text = "设置标签失败, 未知异常";
        // Integer.valueOf throws NumberFormatException when code is null or not a decimal integer.
        switch (Integer.valueOf(code)) {
            case 0:
                text = "设置标签成功";
                break;

            case 20001:
                text = "设置标签失败, tag数量过大, 最大不能超过200个";
                break;

            case 20002:
                text = "设置标签失败, 频率过快, 两次间隔应大于1s且一天只能成功调用一次";
                break;

            case 20003:
                text = "设置标签失败, 标签重复";
                break;

            case 20004:
                text = "设置标签失败, 服务未初始化成功";
                break;

            case 20005:
                text = "设置标签失败, 未知异常";
                break;

            case 20006:
                text = "设置标签失败, tag 为空";
                break;

            case 20008:
                text = "还未登陆成功";
                break;

            case 20009:
                text = "该应用已经在黑名单中,请联系售后支持!";
                break;

            case 20010:
                text = "已存 tag 超过限制";
                break;

            // Unknown codes keep the generic failure text assigned before the switch.
            default:
                break;
        }

        logger.d("setTag result sn = " + sn + ", code = " + code + ", text = " + text);
    }
}
