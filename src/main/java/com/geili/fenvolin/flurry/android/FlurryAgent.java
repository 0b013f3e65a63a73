package com.geili.fenvolin.flurry.android;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.Map;

/**
 * Usage sessions, counted by activity starts and stops: a session begins with the first
 * {@link #onStartSession} while none is open and ends once every started context has called
 * {@link #onEndSession}. A new start within {@link #setContinueSessionMillis} of the end
 * continues the old session. Session and event notices go to the listener (and to the log when
 * logging is on); the analytics back end is whatever the listener forwards to.
 */
public final class FlurryAgent {

    /** Receives the session and event notices. */
    public interface Listener {
        void onSessionStarted(String apiKey, long sessionId);

        void onSessionEnded(String apiKey, long sessionId, long durationMillis);

        void onEvent(String eventId, Map<String, String> params);
    }

    private static final String TAG = "FlurryAgent";

    private static int activeCount;
    private static long sessionId;
    private static long sessionStart;
    private static long lastEnd = -1;
    private static long continueSessionMillis = 10_000L;
    private static String apiKey;
    private static boolean logEnabled;
    private static Listener listener;

    private FlurryAgent() {
    }

    public static synchronized void setListener(Listener l) {
        listener = l;
    }

    public static synchronized void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    /** How long after the last end a new start still belongs to the same session; 10 s by default. */
    public static synchronized void setContinueSessionMillis(long millis) {
        continueSessionMillis = Math.max(0, millis);
    }

    /** Call from onStart of each activity. */
    public static synchronized void onStartSession(Context context, String key) {
        apiKey = key;
        long now = SystemClock.elapsedRealtime();
        if (activeCount == 0) {
            boolean continued = lastEnd >= 0 && now - lastEnd <= continueSessionMillis && sessionId != 0;
            if (!continued) {
                sessionId = System.currentTimeMillis();
                sessionStart = now;
                log("session start " + sessionId);
                if (listener != null) {
                    listener.onSessionStarted(key, sessionId);
                }
            }
        }
        activeCount++;
    }

    /** Call from onStop of each activity. */
    public static synchronized void onEndSession(Context context) {
        if (activeCount == 0) {
            return;
        }
        activeCount--;
        if (activeCount == 0) {
            lastEnd = SystemClock.elapsedRealtime();
            long duration = lastEnd - sessionStart;
            log("session end " + sessionId + " after " + duration + "ms");
            if (listener != null) {
                listener.onSessionEnded(apiKey, sessionId, duration);
            }
        }
    }

    public static synchronized void logEvent(String eventId) {
        logEvent(eventId, null);
    }

    public static synchronized void logEvent(String eventId, Map<String, String> params) {
        log("event " + eventId + (params == null ? "" : " " + params));
        if (listener != null) {
            listener.onEvent(eventId, params);
        }
    }

    /** The open session's id, or 0 before the first session. */
    public static synchronized long getSessionId() {
        return sessionId;
    }

    private static void log(String msg) {
        if (logEnabled) {
            Log.i(TAG, msg);
        }
    }
}
