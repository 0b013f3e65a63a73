// Stand-in for the Cocos Creator engine runtime (com.cocos.lib), an engine not rebuilt here.
package com.cocos.lib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Event bridge between native code and game script. With no script engine, events the native side
 * dispatches are kept in order for the script side to take; script events reach the listeners
 * through dispatchScriptEvent.
 */
public class JsbBridgeWrapper {

    public interface OnScriptEventListener {
        void onScriptEvent(String arg);
    }

    private static final JsbBridgeWrapper INSTANCE = new JsbBridgeWrapper();

    private final Map<String, List<OnScriptEventListener>> listeners = new HashMap<>();
    private final List<String[]> dispatched = new ArrayList<>();
    private boolean scriptDispatchEnabled = true;

    public static JsbBridgeWrapper getInstance() {
        return INSTANCE;
    }

    public synchronized void addScriptEventListener(String eventName, OnScriptEventListener listener) {
        List<OnScriptEventListener> list = listeners.get(eventName);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(eventName, list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public synchronized void removeScriptEventListener(String eventName, OnScriptEventListener listener) {
        List<OnScriptEventListener> list = listeners.get(eventName);
        if (list != null) {
            list.remove(listener);
        }
    }

    public synchronized void setScriptDispatchEnabled(boolean enabled) {
        scriptDispatchEnabled = enabled;
    }

    public synchronized boolean isScriptDispatchEnabled() {
        return scriptDispatchEnabled;
    }

    /**
     * Native to script; dropped while dispatch is disabled.
     */
    public synchronized void dispatchEventToScript(String eventName, String arg) {
        if (scriptDispatchEnabled) {
            dispatched.add(new String[]{eventName, arg});
        }
    }

    /**
     * Script to native: what the engine calls when the game script sends an event.
     */
    public void dispatchScriptEvent(String eventName, String arg) {
        List<OnScriptEventListener> copy;
        synchronized (this) {
            List<OnScriptEventListener> list = listeners.get(eventName);
            copy = list == null ? new ArrayList<OnScriptEventListener>() : new ArrayList<>(list);
        }
        for (OnScriptEventListener listener : copy) {
            listener.onScriptEvent(arg);
        }
    }

    /**
     * The native events the script side has not taken yet, oldest first; taking them clears them.
     */
    public synchronized List<String[]> takeDispatchedEvents() {
        List<String[]> copy = new ArrayList<>(dispatched);
        dispatched.clear();
        return copy;
    }
}
