/*
 * Sends native-side calls to script code as a vd.jsb.nativeInvoke event and matches the script's
 * vd.jsb.nativeResponse events back to the waiting callback by request id. start() must run first
 * to attach the response listener. invoke() then stores the callback in pending, arms a 5 s
 * timeout on the main looper and dispatches the payload. A response, the timeout or a dispatch
 * failure finishes each request, and each path removes the id from pending so only one of them
 * uses the callback. stop() detaches the listener and drops pending callbacks without calling
 * them.
 */
package com.cocos.lib.jalnelix.jsb.jsbridge;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.cocos.lib.JsbBridgeWrapper;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public final class CocosNativeInvoker {
    private static final String TAG = "CocosNativeInvoker";
    private static final String EVENT_NATIVE_INVOKE = "vd.jsb.nativeInvoke";
    private static final String EVENT_NATIVE_RESPONSE = "vd.jsb.nativeResponse";
    private static final String REQ_PREFIX = "ni_";
    private static final long TIMEOUT_MS = 5000;
    private static volatile CocosNativeInvoker sInstance;

    /**
     * Callbacks and timeouts created here run on the main thread through this handler.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Maps requestId to its waiting callback; whichever path removes an entry first is the one
     * that completes it.
     */
    private final Map<String, ICallback> pending = new ConcurrentHashMap<>();
    /**
     * Maps requestId to its armed timeout Runnable, kept so a response or cancel can unschedule
     * it.
     */
    private final Map<String, Runnable> timeouts = new ConcurrentHashMap<>();
    /**
     * Source of request ids: the first is ni_1, then ni_2, and so on.
     */
    private final AtomicInteger seq = new AtomicInteger(1);
    private volatile boolean started = false;
    /**
     * Held as a single field so stop() removes the same listener object that start() added.
     */
    private final JsbBridgeWrapper.OnScriptEventListener responseListener = payload -> CocosNativeInvoker.this.onNativeResponse(payload);

    private CocosNativeInvoker() {
    }

    public static CocosNativeInvoker getInstance() {
        if (sInstance == null) {
            synchronized (CocosNativeInvoker.class) {
                if (sInstance == null) {
                    sInstance = new CocosNativeInvoker();
                }
            }
        }
        return sInstance;
    }

    /**
     * Idempotent: a second call only logs. It is synchronized with stop() so the listener and the
     * flag change together.
     */
    public synchronized void start() {
        if (started) {
            Log.i(TAG, "start ignored already started pending=" + pending.size());
            return;
        }
        JsbBridgeWrapper.getInstance().addScriptEventListener(EVENT_NATIVE_RESPONSE, responseListener);
        started = true;
        Log.i(TAG, "start registered response listener dispatchEnabled="
                + JsbBridgeWrapper.getInstance().isScriptDispatchEnabled());
    }

    /**
     * Pending callbacks are discarded without onFail, so their callers get no answer. The flag is
     * cleared last, so later invoke calls are rejected.
     */
    public synchronized void stop() {
        Log.i(TAG, "stop begin started=" + started + " pending=" + pending.size() + " timeouts=" + timeouts.size());
        JsbBridgeWrapper.getInstance().removeScriptEventListener(EVENT_NATIVE_RESPONSE, responseListener);
        for (Runnable timeout : timeouts.values()) {
            mainHandler.removeCallbacks(timeout);
        }
        timeouts.clear();
        pending.clear();
        started = false;
        Log.i(TAG, "stop end");
    }

    public void invoke(final String identifier, JSONObject params, final ICallback callback) {
        // Without a callback there is nowhere to report, so nothing is sent and no id is used.
        if (callback == null) {
            Log.w(TAG, "invoke ignored callback is null identifier=" + identifier);
            return;
        }
        if (!started) {
            Log.w(TAG, "invoke rejected not started identifier=" + identifier + " pending=" + pending.size());
            // The failure is posted rather than called directly, so the callback runs on the main
            // thread after invoke returns.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFail("E_BRIDGE_UNAVAILABLE: invoker not started");
                }
            });
            return;
        }

        // The callback is stored before dispatch so a response that arrives quickly still finds
        // it.
        final String requestId = REQ_PREFIX + seq.getAndIncrement();
        pending.put(requestId, callback);
        Log.i(TAG, "invoke begin identifier=" + identifier
                + " requestId=" + requestId
                + " paramsKeys=" + NativeInvokeProtocol.describeKeys(params)
                + " pending=" + pending.size()
                + " dispatchEnabled=" + JsbBridgeWrapper.getInstance().isScriptDispatchEnabled());

        // Runs 5000 ms later on the main thread; if a response or cancel already removed the id,
        // cb is null and nothing happens.
        Runnable timeout = new Runnable() {
            @Override
            public void run() {
                ICallback cb = pending.remove(requestId);
                timeouts.remove(requestId);
                if (cb != null) {
                    Log.w(TAG, "invoke timeout identifier=" + identifier
                            + " requestId=" + requestId
                            + " pending=" + pending.size());
                    cb.onFail("E_TIMEOUT: native invoke timeout for " + identifier);
                }
            }
        };
        timeouts.put(requestId, timeout);
        mainHandler.postDelayed(timeout, TIMEOUT_MS);

        // The payload is JSON with identifier, requestId and params, for example identifier x,
        // requestId ni_7 and an empty params object.
        String payload = NativeInvokeProtocol.buildInvokePayload(identifier, requestId, params);
        try {
            JsbBridgeWrapper.getInstance().dispatchEventToScript(EVENT_NATIVE_INVOKE, payload);
            Log.i(TAG, "invoke dispatched identifier=" + identifier
                    + " requestId=" + requestId
                    + " payloadLength=" + payload.length());
        } catch (final Throwable t) {
            Log.e(TAG, "dispatch nativeInvoke failed", t);
            // Removes both the callback and its timer so the timeout cannot fire a second failure
            // for the same request.
            cancel(requestId);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFail("E_BRIDGE_UNAVAILABLE: " + (t.getMessage() != null ? t.getMessage() : t.getClass().getSimpleName()));
                }
            });
        }
    }

    /**
     * Drops a request without notifying its callback; invoke calls it only after a failed dispatch
     * and reports the failure itself.
     */
    private void cancel(String requestId) {
        Log.i(TAG, "cancel requestId=" + requestId + " pendingBefore=" + pending.size());
        pending.remove(requestId);
        Runnable timeout = timeouts.remove(requestId);
        if (timeout != null) {
            mainHandler.removeCallbacks(timeout);
        }
    }

    /**
     * Called by JsbBridgeWrapper for each nativeResponse event; completion is posted to the main
     * handler rather than run on the calling thread.
     */
    private void onNativeResponse(String payload) {
        Log.i(TAG, "nativeResponse received payloadLength=" + (payload != null ? payload.length() : -1));
        final NativeInvokeProtocol.Response parsed = NativeInvokeProtocol.parseResponse(payload);
        // parseResponse leaves requestId null for unparsable JSON or a missing or empty id, so
        // such payloads cannot be matched.
        if (parsed.requestId == null) {
            Log.w(TAG, "nativeResponse ignored missing requestId");
            return;
        }

        // Removing the entry from pending claims the request; a late response after a timeout
        // finds no callback and is dropped.
        final ICallback callback = pending.remove(parsed.requestId);
        Runnable timeout = timeouts.remove(parsed.requestId);
        if (timeout != null) {
            mainHandler.removeCallbacks(timeout);
        }
        if (callback == null) {
            Log.w(TAG, "nativeResponse ignored callback missing requestId=" + parsed.requestId
                    + " pending=" + pending.size());
            return;
        }
        Log.i(TAG, "nativeResponse matched requestId=" + parsed.requestId
                + " isError=" + parsed.isError()
                + " resultKeys=" + NativeInvokeProtocol.describeKeys(parsed.result)
                + " pending=" + pending.size());

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (parsed.isError()) {
                    Log.w(TAG, "nativeResponse callback fail requestId=" + parsed.requestId
                            + " code=" + parsed.errorCode);
                    // For example, error code E_X with message boom gives onFail("E_X: boom"); an
                    // error without a code still counts as an error and yields ": boom".
                    callback.onFail(parsed.errorCode + ": " + parsed.errorMessage);
                } else {
                    Log.i(TAG, "nativeResponse callback success requestId=" + parsed.requestId);
                    callback.onSuccess(parsed.result);
                }
            }
        });
    }
}
