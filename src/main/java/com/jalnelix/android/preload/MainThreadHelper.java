package com.jalnelix.android.preload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the preload results by id and the callbacks waiting for running ones. Results reach the
 * callbacks on the main thread; a callback queued by takeResult consumes the result.
 */
final class MainThreadHelper {

    private static final MainThreadHelper INSTANCE = new MainThreadHelper();

    private final Map<String, PreloadResult> results = new HashMap<String, PreloadResult>();
    private final Map<String, List<PreloadCallback<?>>> waiting = new HashMap<String, List<PreloadCallback<?>>>();

    static MainThreadHelper getInstance() {
        return INSTANCE;
    }

    /** A load for the id has started; its result is pending until {@link #putResult}. */
    synchronized void markPending(String id) {
        PreloadResult result = results.get(id);
        if (result == null) {
            result = ResultPool.getInstance().obtain();
            results.put(id, result);
        }
        result.value = PendingResult.class;
        result.params = null;
        result.extra = null;
    }

    synchronized boolean hasResult(String id) {
        return results.containsKey(id);
    }

    synchronized PreloadResult getResult(String id) {
        return results.get(id);
    }

    synchronized void addCallback(String id, PreloadCallback<?> callback) {
        List<PreloadCallback<?>> list = waiting.get(id);
        if (list == null) {
            list = new ArrayList<PreloadCallback<?>>();
            waiting.put(id, list);
        }
        list.add(callback);
    }

    /** Drops the id's result; callbacks still waiting for it get onCancel. */
    void removeResult(String id) {
        final List<PreloadCallback<?>> cancelled;
        synchronized (this) {
            results.remove(id);
            cancelled = waiting.remove(id);
        }
        if (cancelled != null && !cancelled.isEmpty()) {
            ThreadUtil.runOnMain(new Runnable() {
                @Override
                public void run() {
                    for (PreloadCallback<?> callback : cancelled) {
                        callback.onCancel();
                    }
                }
            });
        }
    }

    /** Stores the finished result and hands it to the waiting callbacks on the main thread. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    void putResult(final String id, final Object value, final Map<Object, Object> params, final Object extra) {
        final List<PreloadCallback<?>> callbacks;
        final PreloadResult result;
        synchronized (this) {
            result = results.containsKey(id) ? results.get(id) : ResultPool.getInstance().obtain();
            result.value = value;
            result.params = params;
            result.extra = extra;
            results.put(id, result);
            callbacks = waiting.remove(id);
        }
        if (callbacks == null || callbacks.isEmpty()) {
            return;
        }
        ThreadUtil.runOnMain(new Runnable() {
            @Override
            public void run() {
                boolean consume = false;
                for (PreloadCallback callback : callbacks) {
                    callback.complete();
                    callback.result(value, params, extra);
                    if (!callback.isSaveResult()) {
                        consume = true;
                    }
                }
                if (consume) {
                    synchronized (MainThreadHelper.this) {
                        if (results.get(id) == result && result.value == value
                                && result.params == params && result.extra == extra) {
                            results.remove(id);
                        }
                    }
                }
            }
        });
    }
}
