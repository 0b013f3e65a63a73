// Stand-in for the Qiyu customer-service SDK (com.qiyukf.nimlib): a message of a customer-service session.
package com.qiyukf.nimlib.sdk.msg.model;

public class IMMessage {

    private final String sessionId;
    private final String content;
    private final long time;

    public IMMessage(String sessionId, String content) {
        this.sessionId = sessionId;
        this.content = content;
        this.time = System.currentTimeMillis();
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getContent() {
        return content;
    }

    public long getTime() {
        return time;
    }
}
