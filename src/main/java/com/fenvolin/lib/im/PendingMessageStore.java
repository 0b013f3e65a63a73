package com.fenvolin.lib.im;

import java.util.ArrayList;
import java.util.List;

import melrelor.imdb.ImStorage;

/**
 * 等着自动重发的消息：本地库里重发时限（EnterConfig.resendMsgTimeout 毫秒）之内发送失败、且标了 isNeedResend 的单聊消息
 */
public class PendingMessageStore {

    public static List<IMMessage> getPendingMessages() {
        List<IMMessage> result = new ArrayList<IMMessage>();
        long timeout = IMClientConfManager.EnterConfig.resendMsgTimeout;
        if (timeout <= 0) {
            return result;
        }
        List<IMMessage> failed = ImStorage.listMessagesByType(0, System.currentTimeMillis() - timeout);
        if (failed == null) {
            return result;
        }
        for (IMMessage message : failed) {
            if (message.mMsgContent != null
                    && message.mMsgContent.getBooleanAttributeFromDetail("isNeedResend", false)) {
                result.add(message);
            }
        }
        return result;
    }
}
