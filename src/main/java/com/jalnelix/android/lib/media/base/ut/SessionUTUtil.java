package com.jalnelix.android.lib.media.base.ut;

import java.util.UUID;

/**
 * The id of the current creation session, shared by all events of one pick/edit/publish run.
 * A new id is made on first use after a clear.
 */
public final class SessionUTUtil {
    private static String sessionId;
    private static String snapAutoSessionId;

    private SessionUTUtil() {
    }

    public static synchronized String getSessionId() {
        if (sessionId == null) {
            sessionId = UUID.randomUUID().toString();
        }
        return sessionId;
    }

    public static synchronized void clearSessionId() {
        sessionId = null;
    }

    public static synchronized String getSnapAutoSessionId() {
        if (snapAutoSessionId == null) {
            snapAutoSessionId = UUID.randomUUID().toString();
        }
        return snapAutoSessionId;
    }
}
