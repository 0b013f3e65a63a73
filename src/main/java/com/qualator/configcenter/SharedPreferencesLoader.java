package com.qualator.configcenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mmkv.MMKV;
import com.jalnelix.android.lib.executor.VExecutorManager;
import com.jalnelix.android.lib.instrument.thread.ShadowExecutors;

import framework.ix.JsonParser;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * A wrapper for shared preferences
 * <p>An instance contains an executor for getValue operations.</p>
 */
class SharedPreferencesLoader {

    /**
     * Work is handed to this executor, so loadAsync never reads the store on the calling thread.
     */
    private Executor executor;

    private static final String cryptKey = "YOUR_CRYPT_KEY";

    /**
     * applied for multi-thread cache, set the initialCapacity to 1
     */
    private static final Hashtable<String, MMKV> instances = new Hashtable<String, MMKV>(1);

    /**
     * Catches Throwable so that any failure to get the shared executor, including a linkage error,
     * still leaves a working executor.
     */
    public SharedPreferencesLoader() {
        try {
            executor = VExecutorManager.INSTANCE.single();
        } catch (Throwable e) {
            executor = ShadowExecutors.newSingleThreadExecutor("\u200bcom.qualator.configcenter.SharedPreferencesLoader");
        }
    }

    /**
     * reduce the initialization cost
     */
    private static synchronized MMKV getMMKVInstance(String name) {
        // The method is synchronized, so each store name opens at most one MMKV instance per
        // process. Later calls return the cached one.
        if (instances.containsKey(name)) return instances.get(name);
        MMKV mmkv;
        // An IllegalStateException here is treated as MMKV not being initialized yet.
        // Initialization is retried once with the ConfigCenter context. If the retry fails, that
        // exception reaches the caller.
        try {
            mmkv = MMKV.mmkvWithID(name, MMKV.SINGLE_PROCESS_MODE, cryptKey);
        } catch (IllegalStateException e) {
            Context context = ConfigCenter.getInstance().mContext;
            // With no context MMKV cannot be initialized. The original message and cause are
            // rethrown unchecked.
            if (context == null) {
                // if component call ConfigCenter to get initial value before initialization of
                // CorePlugin
                throw new RuntimeException(e.getMessage(), e.getCause());
            } else {
                // initialize MMKV manually at this time
                MMKV.initialize(context);
                mmkv = MMKV.mmkvWithID(name, MMKV.SINGLE_PROCESS_MODE, cryptKey);
            }
        }
        instances.put(name, mmkv);
        return mmkv;
    }

    /**
     * Returns null, not an empty map, when the store has no keys. Every value is read back as a
     * string, whatever type was written.
     */
    public Map<String, ?> getAll(Context context, String fileName) {
        MMKV store = getMMKVInstance(fileName);
        String[] keys = store.allKeys();
        Map<String, Object> map = null;
        if (keys != null && keys.length >= 1) {
            map = new HashMap<String, Object>(keys.length);
            for (String key : keys) {
                map.put(key, store.decodeString(key));
            }
        }
        return map;
    }

    /**
     * read the config value asynchronously
     * <p>the listener will be notified in main thread</p>
     *
     * @param context     context to initialize
     * @param fileName    the store name
     * @param key         key of the value to get
     * @param clz         class of the value
     * @param valueLoaded the listener to notify
     * @param <T>         type of the value
     * @return a future object to get the task result
     */
    public <T> Future<T> loadAsync(Context context, String fileName, String key, Class<T> clz, OnValueLoadedListener valueLoaded) {
        // The listener defaults to the main thread. The future yields the parsed object when a
        // listener and class are given, and the raw string otherwise.
        LoadTask task = new LoadTask(context, fileName, key, clz, valueLoaded);
        FutureTask<T> future = new FutureTask<T>(task);
        executor.execute(future);
        return future;
    }

    /**
     * read the config value asynchronously
     *
     * @param context      context to initialize
     * @param fileName     the store name
     * @param key          key of the value to get
     * @param clz          class of the value
     * @param valueLoaded  the listener to notify
     * @param onMainThread true-notify in main thread | false-in other thread
     * @param <T>          type of the value
     * @return a future object to get the task result
     */
    public <T> Future<T> loadAsync(Context context, String fileName, String key, Class<T> clz, OnValueLoadedListener valueLoaded, boolean onMainThread) {
        LoadTask task = new LoadTask(context, fileName, key, clz, valueLoaded, onMainThread);
        FutureTask<T> future = new FutureTask<T>(task);
        executor.execute(future);
        return future;
    }

    /**
     * read the config value synchronously
     *
     * @param context  context to initialize
     * @param fileName the store name
     * @param key      key of the value to get
     * @param clz      class of the value
     * @param <T>      type of the value
     * @return the value obtained
     */
    public <T> T loadPreferencesValue(Context context, String fileName, String key, Class<T> clz) {
        // Context is only checked for null. The store itself is looked up by name alone.
        if (context == null)
            throw new NullPointerException("should init first");

        MMKV store = getMMKVInstance(fileName);
        String config = store.decodeString(key);
        T outPut = null;
        // With a null class or String.class the stored string is returned unparsed. Parse errors
        // are printed and the method returns null instead of throwing.
        if (clz != null) {
            try {
                if (clz == String.class) {
                    outPut = (T) config;
                } else
                    outPut = (T) JsonParser.parse(config, clz);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            outPut = (T) config;
        }
        return outPut;
    }

    /**
     * clear the cached items
     *
     * @param context  context to initialize
     * @param fileName the store name
     * @return true-successfully erased | false-failed
     */
    public boolean clear(Context context, String fileName) {
        // A null context or name returns false without touching any store. Otherwise clearAll runs
        // and the result is always true.
        if (context == null || fileName == null)
            return false;
        MMKV store = getMMKVInstance(fileName);
        store.clearAll();
        return true;
    }

    /**
     * save the value
     *
     * @param fileName the store name
     * @param key      the key to put
     * @param value    the value to associate with the key
     */
    static boolean putString(String fileName, String key, String value) {
        MMKV store = getMMKVInstance(fileName);
        // MMKV encode method will apply the changes automatically
        return store.encode(key, value);
    }

    static String getString(String fileName, String key) {
        MMKV store = getMMKVInstance(fileName);
        return store.decodeString(key);
    }

    /**
     * The handler is bound to the main looper when the task is built, so tasks can be created on
     * any thread.
     */
    public static abstract class MainThreadCallable<T> implements Callable {

        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        protected void postToMainThread(Runnable task) {
            mainHandler.post(task);
        }
    }

    private static class LoadTask extends MainThreadCallable<Object> {

        private final Context context;
        private final String fileName;
        private final OnValueLoadedListener listener;
        private final String key;
        private final Class<?> clz;
        private final boolean callInMainThread;

        public LoadTask(Context context, String fileName, String key, Class<?> clz, OnValueLoadedListener valueLoadedListener) {
            this(context, fileName, key, clz, valueLoadedListener, true);
        }

        public LoadTask(Context context, String fileName, String key, Class<?> clz, OnValueLoadedListener valueLoadedListener, boolean callInMainThread) {
            this.context = context;
            this.fileName = fileName;
            this.listener = valueLoadedListener;
            this.key = key;
            this.clz = clz;
            this.callInMainThread = callInMainThread;
        }

        @Override
        public Object call() {

            // An exception thrown here reaches the caller through Future.get as an
            // ExecutionException, and the listener is never called.
            if (context == null) throw new NullPointerException("should init first");

            String json = SharedPreferencesLoader.getString(fileName, key);

            // Without a listener nothing is parsed, even if a class is given. With a class, a
            // parse exception propagates through the future and the listener is skipped.
            if (listener != null) {
                if (clz != null) {
                    final Object value = JsonParser.parse(json, clz);
                    notifyListener(value);
                    return value;
                } else {
                    notifyListener(json);
                }
            }
            return json;
        }

        private void notifyListener(Object value) {
            // A null value is never passed to the listener on either path. When main-thread
            // delivery is off, the listener runs on the executor thread.
            if (!callInMainThread) {
                if (value != null) {
                    listener.onValueLoaded(value);
                }
                return;
            }
            postToMainThread(new Runnable() {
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
