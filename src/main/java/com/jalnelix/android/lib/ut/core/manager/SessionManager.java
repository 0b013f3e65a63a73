/*
 * Keeps one process-wide session id and replaces it when the app comes back to the foreground, or
 * the user unlocks the device, after being away for at least the configured refresh interval.
 * start() builds the first id and registers app-status and screen-status callbacks, which share
 * the backgroundTime and screenOffTime timestamps; stop() unregisters them. Every new id, from any
 * path, is passed to the registered SessionListeners before it is stored, so listeners such as
 * page tracking can reset their own state for each session.
 */
package com.jalnelix.android.lib.ut.core.manager;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import melrelor.tracking2.UtConfigs;

public class SessionManager {

    /**
     * 30 * 1000 milliseconds, so 30 seconds.
     */
    public static final int SESSION_TIMEOUT = 30 * 1000;

    private static volatile SessionManager instance;

    private String sessionId;

    private AppStatusManager.AppStatusCallback appStatusCallback;
    private ScreenStatusManager.ScreenStatusListener screenStatusCallback;
    /**
     * 0 in the foreground and 1 after onBackground; it becomes the last field of each generated
     * id.
     */
    private int appState = 0;

    /**
     * Wall-clock time of the last onBackground; 0 means there is nothing to compare, and it is
     * cleared only when a refresh actually happens.
     */
    private long backgroundTime = 0;
    private long screenOffTime = 0;

    private List<SessionListener> listeners = new ArrayList<>();

    private SessionManager() {
    }

    public static SessionManager getInstance() {
        if (instance == null) {
            synchronized (SessionManager.class) {
                if (instance == null) {
                    instance = new SessionManager();
                }
            }
        }
        return instance;
    }

    /**
     * Listeners added after this call are not told about the first id.
     */
    public void start() {
        sessionId = generateSessionId();

        appStatusCallback = new AppStatusManager.AppStatusCallback() {
            @Override
            public void onForeground() {
                appState = 0;
                if (TextUtils.isEmpty(sessionId)) {
                    sessionId = generateSessionId();
                } else {
                    // Math.abs keeps the gap positive if the clock moved backwards. Example: with
                    // a 30000 ms refresh, returning 45000 ms after going to background makes a new
                    // id, while returning after 10000 ms keeps the old one; either way the next
                    // onBackground overwrites backgroundTime.
                    if (backgroundTime > 0 && Math.abs(System.currentTimeMillis() - backgroundTime) >= UtConfigs.getSessionRefreshMillis(UTConfigManager.getInstance().getConfig().config)) {
                        backgroundTime = 0;
                        sessionId = generateSessionId();
                    }
                }
            }

            @Override
            public void onBackground() {
                appState = 1;
                backgroundTime = System.currentTimeMillis();
            }

            @Override
            public void onApplicationForeground() {

            }

            @Override
            public void onApplicationBackground() {

            }
        };

        screenStatusCallback = new ScreenStatusManager.ScreenStatusListener() {


            @Override
            public void onScreenOn() {

            }

            @Override
            public void onScreenOff() {
                // Only the time is recorded here; the id decision waits for onUserPresent, so
                // turning the screen on without unlocking never replaces the id.
                screenOffTime = System.currentTimeMillis();
            }

            @Override
            public void onUserPresent() {
                if (TextUtils.isEmpty(sessionId)) {
                    sessionId = generateSessionId();
                } else {
                    // Same rule as the foreground check, measured from screen-off instead of from
                    // going to background.
                    if (screenOffTime > 0 && Math.abs(System.currentTimeMillis() - screenOffTime) >= UtConfigs.getSessionRefreshMillis(UTConfigManager.getInstance().getConfig().config)) {
                        screenOffTime = 0;
                        sessionId = generateSessionId();
                    }
                }
            }
        };

        AppStatusManager.getInstance().addAppStatusCallback(appStatusCallback);
        ScreenStatusManager.getInstance().addListener(screenStatusCallback);
    }

    public void stop() {
        AppStatusManager.getInstance().removeAppStatusCallback(appStatusCallback);
        ScreenStatusManager.getInstance().removeListener(screenStatusCallback);
    }

    public void addSessionListener(SessionListener listener) {
        if (listener == null) {
            return;
        }
        listeners.add(listener);
    }

    public String getSessionId() {
        if (TextUtils.isEmpty(sessionId)) {
            // While unset, a new id is built and stored, and listeners are notified.
            sessionId = generateSessionId();
        }
        return sessionId;
    }

    private String generateSessionId() {
        // Example: appState 1, a clock of 1234 ms and a random draw of 567 give ks_4_1234_567_1;
        // the random part is an int from 0 to 99999.
        String seed = "ks_4_" + System.currentTimeMillis() + "_" + ((int) (Math.random() * 100000)) + "_" + appState;
        // Listeners are told before the caller stores the return value, so the sessionId field
        // still holds the previous value while they run.
        for (SessionListener listener : listeners) {
            if (listener == null) {
                continue;
            }
            listener.onSessionCreated(seed);
        }
        return seed;
    }

    public interface SessionListener {
        void onSessionCreated(String sessionId);
    }

}
