// Stand-in for the Qiyu customer-service SDK (com.qiyukf.unicorn): no customer-service server here; sent messages are kept in order in memory.
package com.qiyukf.unicorn.api.msg;

import com.qiyukf.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MessageService {

    private static final List<IMMessage> SENT = Collections.synchronizedList(new ArrayList<IMMessage>());

    public static void sendMessage(IMMessage message) {
        if (message != null) {
            SENT.add(message);
        }
    }

    /** Messages sent in this process, oldest first. */
    public static List<IMMessage> getSentMessages() {
        synchronized (SENT) {
            return new ArrayList<IMMessage>(SENT);
        }
    }
}
