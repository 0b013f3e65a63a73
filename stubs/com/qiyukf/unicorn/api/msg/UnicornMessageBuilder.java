// Stand-in for the Qiyu customer-service SDK (com.qiyukf.unicorn): builds messages of the current customer-service session.
package com.qiyukf.unicorn.api.msg;

import com.qiyukf.nimlib.sdk.msg.model.IMMessage;

public class UnicornMessageBuilder {

    private static volatile String sessionId = "qiyu_session";

    /** The session of the customer-service page that is open. */
    public static String getSessionId() {
        return sessionId;
    }

    public static void setSessionId(String id) {
        sessionId = id;
    }

    public static IMMessage buildTextMessage(String sessionId, String text) {
        return new IMMessage(sessionId, text);
    }
}
