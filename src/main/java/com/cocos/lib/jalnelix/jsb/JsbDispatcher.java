/*
 * Routes script-to-native calls to module handlers and sends their replies back as script events.
 * Two bridge listeners, for invoke and tracker events, are installed once per process. They
 * forward each event to whichever dispatcher instance is on top of a shared stack, and that
 * instance parses the JSON on the main thread, looks up the handler registered for the module and
 * calls it. Handler replies go through the static send methods, which wrap them in a response
 * envelope keyed by requestId. The class lock guards the stack and the installed flag; start or
 * activate pushes an instance and destroy removes it.
 */
package com.cocos.lib.jalnelix.jsb;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.cocos.lib.JsbBridgeWrapper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsbDispatcher {

    private static final String TAG = "JsbDispatcher";
    private static final String EVENT_INVOKE = "vd.jsb.invoke";
    private static final String EVENT_RESPONSE = "vd.jsb.response";
    private static final String EVENT_TRACKER = "vd.ut.fire";
    /**
     * Every parsed event and every reply is posted here, so handlers run and responses go out on
     * the main thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    // The most recently activated dispatcher receives script events.
    private static final ReferenceStack<JsbDispatcher> dispatchers = new ReferenceStack<>();
    /**
     * Kept as static fields so removeScriptEventListener gets the same instances that were added.
     */
    private static final JsbBridgeWrapper.OnScriptEventListener invokeListener =
            JsbDispatcher::dispatchInvokeEvent;
    private static final JsbBridgeWrapper.OnScriptEventListener trackerListener =
            JsbDispatcher::dispatchTrackerEvent;

    private final Map<String, JsbModuleHandler> handlers = new HashMap<>();
    private final TrackerHandler trackerHandler = new TrackerHandler();
    /**
     * Guarded by the class lock; true while both bridge listeners are registered.
     */
    private static boolean globalListenerInstalled;

    public void registerModule(String moduleName, JsbModuleHandler handler) {
        // One handler per module name; registering a name again replaces the earlier handler.
        handlers.put(moduleName, handler);
    }

    public void start() {
        synchronized (JsbDispatcher.class) {
            if (!globalListenerInstalled) {
                JsbBridgeWrapper.getInstance().addScriptEventListener(
                        EVENT_INVOKE, invokeListener);
                JsbBridgeWrapper.getInstance().addScriptEventListener(
                        EVENT_TRACKER, trackerListener);
                globalListenerInstalled = true;
            }
        }
        activate();
    }

    public void activate() {
        synchronized (JsbDispatcher.class) {
            dispatchers.push(this);
            // Turns script dispatch back on, since teardown of an earlier runtime may have
            // switched it off.
            JsbBridgeWrapper.getInstance().setScriptDispatchEnabled(true);
        }
    }

    public void disableScriptDispatchForRuntimeTeardown() {
        synchronized (JsbDispatcher.class) {
            // Only the top dispatcher may switch dispatch off, so tearing down an older instance
            // can't silence a newer active one.
            if (dispatchers.isTop(this)) {
                JsbBridgeWrapper.getInstance().setScriptDispatchEnabled(false);
            }
        }
    }

    public void onRuntimeReleased() {
        // Releases only the tracker handler; module handlers and the stack position are kept.
        trackerHandler.destroy();
    }

    public void destroy() {
        synchronized (JsbDispatcher.class) {
            dispatchers.remove(this);
            // The bridge listeners are removed only when the last dispatcher leaves the stack.
            if (dispatchers.isEmpty() && globalListenerInstalled) {
                JsbBridgeWrapper.getInstance().removeScriptEventListener(EVENT_INVOKE, invokeListener);
                JsbBridgeWrapper.getInstance().removeScriptEventListener(EVENT_TRACKER, trackerListener);
                globalListenerInstalled = false;
            }
        }
        cleanupHandlers();
        trackerHandler.destroy();
    }

    public void cleanupHandlers() {
        // Image handlers get cleanup and notification handlers get destroy; others are only
        // dropped, and afterwards every module lookup fails with E_MODULE_NOT_FOUND.
        for (JsbModuleHandler h : handlers.values()) {
            if (h instanceof ImageHandler) {
                ((ImageHandler) h).cleanup();
            } else if (h instanceof NotificationHandler) {
                ((NotificationHandler) h).destroy();
            }
        }
        handlers.clear();
    }

    private void onInvoke(String json) {
        mainHandler.post(() -> {
            // Checked again on the main thread because another dispatcher may have been pushed
            // after this one was chosen; the event is then dropped without a reply.
            if (!isActive()) {
                return;
            }
            try {
                JSONObject invoke = new JSONObject(json);
                String module = invoke.optString("module", "");
                String method = invoke.optString("method", "");
                String requestId = invoke.optString("requestId", "");
                JSONObject params = invoke.optJSONObject("params");

                JsbModuleHandler handler = handlers.get(module);
                if (handler == null) {
                    sendError(requestId, "E_MODULE_NOT_FOUND", "module not found: " + module);
                    return;
                }

                // Missing params are replaced by an empty object, so handlers never see null.
                handler.handle(method, requestId, params != null ? params : new JSONObject());
            } catch (JSONException e) {
                Log.e(TAG, "onInvoke parse error", e);
            }
        });
    }

    private static void dispatchInvokeEvent(String json) {
        final JsbDispatcher active;
        synchronized (JsbDispatcher.class) {
            // Only the lookup is locked; onInvoke is called outside the lock and itself only posts
            // to the main thread.
            active = dispatchers.peek();
        }
        if (active == null) {
            return;
        }
        active.onInvoke(json);
    }

    private static void dispatchTrackerEvent(String json) {
        final JsbDispatcher active;
        synchronized (JsbDispatcher.class) {
            active = dispatchers.peek();
        }
        if (active != null) {
            active.onTrackerEvent(json);
        }
    }

    private void onTrackerEvent(String json) {
        mainHandler.post(() -> {
            if (!isActive()) {
                return;
            }
            try {
                JSONObject event = new JSONObject(json);
                trackerHandler.handle(
                        event.optString("method", ""),
                        event.optJSONObject("params"));
            } catch (JSONException e) {
                Log.e(TAG, "tracker event parse error", e);
            }
        });
    }

    private boolean isActive() {
        synchronized (JsbDispatcher.class) {
            return dispatchers.isTop(this);
        }
    }

    public static void sendSuccess(String requestId, JSONObject result) {
        // Example: requestId r1 with a null result sends {"requestId":"r1","result":null} as a
        // response event.
        mainHandler.post(() -> {
            try {
                JSONObject envelope = new JSONObject();
                envelope.put("requestId", requestId);
                envelope.put("result", result != null ? result : JSONObject.NULL);
                JsbBridgeWrapper.getInstance().dispatchEventToScript(EVENT_RESPONSE, envelope.toString());
            } catch (JSONException e) {
                Log.e(TAG, "sendSuccess error", e);
            }
        });
    }

    /**
     * Same envelope as sendSuccess, but with an array result.
     */
    public static void sendSuccessArray(String requestId, JSONArray result) {
        mainHandler.post(() -> {
            try {
                JSONObject envelope = new JSONObject();
                envelope.put("requestId", requestId);
                envelope.put("result", result != null ? result : JSONObject.NULL);
                JsbBridgeWrapper.getInstance().dispatchEventToScript(EVENT_RESPONSE, envelope.toString());
            } catch (JSONException e) {
                Log.e(TAG, "sendSuccess error", e);
            }
        });
    }

    public static void sendError(String requestId, String code, String message) {
        // Example: sendError("r1", "E_NO_ACTIVITY", msg) sends
        // {"requestId":"r1","error":{"code":"E_NO_ACTIVITY","message":msg}}; org.json drops a key
        // whose value is null, so a null message is left out.
        mainHandler.post(() -> {
            try {
                JSONObject error = new JSONObject();
                error.put("code", code);
                error.put("message", message);

                JSONObject envelope = new JSONObject();
                envelope.put("requestId", requestId);
                envelope.put("error", error);
                JsbBridgeWrapper.getInstance().dispatchEventToScript(EVENT_RESPONSE, envelope.toString());
            } catch (JSONException e) {
                Log.e(TAG, "sendError error", e);
            }
        });
    }
}
