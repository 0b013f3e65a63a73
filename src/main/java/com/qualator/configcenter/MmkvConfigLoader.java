/*
 * Reads and writes string-valued config entries in MMKV stores, one store per name. Each store is
 * opened in single-process mode with a fixed crypt key and cached for reuse. Synchronous reads go
 * through get, getAll and getString. The get method and the async path parse non-String types from
 * JSON with JsonUtils2. Async loads are wrapped in a FutureTask and run on the executor. Their
 * results reach the listener either on that executor's thread or posted to the main looper, and
 * the first store lookup initializes MMKV from ConfigCenter's context if MMKV is not yet
 * initialized.
 */
package com.qualator.configcenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mmkv.MMKV;
import com.jalnelix.android.lib.executor.VExecutorManager;
import com.jalnelix.android.lib.instrument.thread.ShadowExecutors;
import melrelor.json2.JsonUtils2;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

class MmkvConfigLoader {
    private static final String ENCRYPT_KEY = "<mmkv-crypt-key>";
    /**
     * Shared by every loader instance and only touched inside the synchronized getMmkv, so each
     * name maps to one MMKV handle for the life of the process.
     */
    private static final Hashtable<String, MMKV> mmkvCache = new Hashtable<>(1);
    private Executor executor;

    public MmkvConfigLoader() {
        try {
            executor = VExecutorManager.INSTANCE.single();
        } catch (Throwable e) {
            // Reached on any Throwable from the shared lookup, Errors included; this fallback
            // executor runs loads one at a time in submission order.
            executor = ShadowExecutors.newSingleThreadExecutor("\u200bcom.qualator.configcenter.SharedPreferencesLoader");
        }
    }

    private static synchronized MMKV getMmkv(String name) {
        if (mmkvCache.containsKey(name)) {
            return mmkvCache.get(name);
        } else {
            MMKV mmkv;
            try {
                mmkv = MMKV.mmkvWithID(name, MMKV.SINGLE_PROCESS_MODE, ENCRYPT_KEY);
            } catch (IllegalStateException e) {
                // MMKV not initialized yet: initialize with the config center's context and retry
                Context context = ConfigCenter.getInstance().mContext;
                if (context == null) {
                    // Without a context the failure is rethrown unchecked, carrying the original
                    // message and cause but not the exception itself, and nothing is cached for
                    // this name.
                    throw new RuntimeException(e.getMessage(), e.getCause());
                }
                MMKV.initialize(context);
                mmkv = MMKV.mmkvWithID(name, MMKV.SINGLE_PROCESS_MODE, ENCRYPT_KEY);
            }
            mmkvCache.put(name, mmkv);
            return mmkv;
        }
    }

    public Map<String, ?> getAll(Context context, String name) {
        MMKV mmkv = getMmkv(name);
        String[] keys = mmkv.allKeys();
        // A store with no keys yields null rather than an empty map, so callers must null-check
        // the result.
        if (keys == null || keys.length < 1) {
            return null;
        }
        Map<String, String> res = new HashMap<>(keys.length);
        for (String key : keys) {
            // Values are read with decodeString, so the map holds strings only and no JSON parsing
            // is applied here.
            res.put(key, mmkv.decodeString(key));
        }
        return res;
    }

    public <T> Future<T> loadAsync(Context context, String name, String key, Class<T> valueType, OnValueLoadedListener listener) {
        Callable<T> task = new LoadValueTask(context, name, key, valueType, listener);
        FutureTask<T> future = new FutureTask<>(task);
        // The future's get blocks until the task has run; a JSON parse failure inside the task
        // surfaces there as an ExecutionException instead of being swallowed as in get below.
        executor.execute(future);
        return future;
    }

    /**
     * Same as the overload above, but the caller chooses where the listener runs: posted to the
     * main looper when async is true (the default), or directly on the executor thread when false.
     */
    public <T> Future<T> loadAsync(Context context, String name, String key, Class<T> valueType, OnValueLoadedListener listener, boolean async) {
        Callable<T> task = new LoadValueTask(context, name, key, valueType, listener, async);
        FutureTask<T> future = new FutureTask<>(task);
        executor.execute(future);
        return future;
    }

    public <T> T get(Context context, String name, String key, Class<T> valueType) {
        Objects.requireNonNull(context, "should init first");
        MMKV mmkv = getMmkv(name);
        String val = mmkv.decodeString(key);
        T res;
        // A null valueType or String.class returns the stored string unchanged; any other type is
        // parsed from JSON, and a parse exception is printed and turned into null.
        if (valueType != null) {
            try {
                if (valueType == String.class) {
                    //noinspection unchecked
                    res = (T) val;
                } else {
                    res = JsonUtils2.parseObject(val, valueType);
                }
            } catch (Exception e) {
                e.printStackTrace();
                res = null;
            }
        } else {
            //noinspection unchecked
            res = (T) val;
        }
        return res;
    }

    public boolean clear(Context context, String name) {
        if (context == null || name == null) {
            return false;
        }
        // Removes every key from the named store, opening and caching the store first if it was
        // not yet open.
        MMKV mmkv = getMmkv(name);
        mmkv.clearAll();
        return true;
    }

    /**
     * These package-level helpers skip the context check, so they work before a context is passed
     * in as long as the store can be opened.
     */
    static boolean put(String name, String key, String val) {
        return getMmkv(name).encode(key, val);
    }

    static String getString(String name, String key) {
        return getMmkv(name).decodeString(key);
    }

    public abstract static class MainThreadTask<T> implements Callable {
        /**
         * Bound to the main looper at construction, so a task can be created on any thread and
         * still deliver on the main thread.
         */
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        protected void runOnMain(Runnable runnable) {
            mainHandler.post(runnable);
        }
    }

    private static class LoadValueTask extends MainThreadTask<Object> {
        private final Context context;
        private final String name;
        private final String key;
        private final Class<?> valueType;
        private final OnValueLoadedListener listener;
        private final boolean async;

        public LoadValueTask(Context context, String name, String key, Class<?> valueType, OnValueLoadedListener listener) {
            this(context, name, key, valueType, listener, true);
        }

        public LoadValueTask(Context context, String name, String key, Class<?> valueType, OnValueLoadedListener listener, boolean async) {
            this.context = context;
            this.name = name;
            this.listener = listener;
            this.key = key;
            this.valueType = valueType;
            this.async = async;
        }

        @Override
        public Object call() {
            Objects.requireNonNull(context, "should init first");
            String val = MmkvConfigLoader.getString(name, key);
            if (listener != null) {
                // Parsing happens only when a listener is set; with no listener the raw stored
                // string is returned whatever valueType says.
                if (valueType != null && valueType != String.class) {
                    Object res = JsonUtils2.parseObject(val, valueType);
                    notifyListener(res);
                    return res;
                }
                notifyListener(val);
            }
            return val;
        }

        private void notifyListener(final Object value) {
            // Null results are never delivered; with async false the listener runs on the executor
            // thread before call returns, otherwise it is posted and may run after the future has
            // completed.
            if (!async) {
                if (value != null) {
                    listener.onValueLoaded(value);
                }
                return;
            }
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    if (value != null) {
                        listener.onValueLoaded(value);
                    }
                }
            });
        }
    }
}
