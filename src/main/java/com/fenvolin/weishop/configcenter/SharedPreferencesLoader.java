/*
 * Reads and writes string config values in named SharedPreferences files, AES-encrypting on write
 * and decrypting on read whenever ConfigCenter's shouldEncrypt flag is set. The synchronous
 * loadValue and saveValue do the work directly. Each async method wraps a Callable task in a
 * FutureTask, runs it on the shared executor and returns the Future. Tasks that take a listener
 * also post their result to the main thread through MainThreadTask's Handler. The async save calls
 * the static saveValue, so both write paths share encryption and error handling, and a value must
 * be read under the same shouldEncrypt setting it was written with.
 */
package com.fenvolin.weishop.configcenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.jalnelix.android.lib.instrument.thread.ShadowExecutors;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import melrelor.util2.JsonUtil2;
import melrelor.util2.SystemInfo;

public class SharedPreferencesLoader {

    // AES key for stored config values; must be 16 bytes long
    private static final String ENCRYPTION_KEY = "<aes-key-16byte>";
    /**
     * All background work from every async method of this instance goes through this one executor.
     */
    private final Executor executor = ShadowExecutors.newSingleThreadExecutor("\u200bcom.fenvolin.weishop.configcenter.SharedPreferencesLoader");

    /**
     * The listener is called on the main thread with the opened preferences, and the same object
     * is available from the returned Future.
     */
    public Future<SharedPreferences> loadPreferences(Context context, String prefsName, OnPreferencesReadyListener listener) {
        PreferencesOpenTask task = new PreferencesOpenTask(context, prefsName, listener);
        Future<SharedPreferences> future = new FutureTask<SharedPreferences>(task);
        // A FutureTask is also a Runnable, so the executor runs it directly. The cast is needed
        // because the variable is typed as Future, and running it stores the task's result or
        // exception for Future.get().
        executor.execute((Runnable) future);
        return future;
    }

    /**
     * The returned map holds every entry already decrypted and converted to strings, as
     * MapLoadTask does.
     */
    public Future<Map<String, ?>> loadAllPreferences(Context context, String prefsName) {
        MapLoadTask task = new MapLoadTask(context, prefsName);
        Future<Map<String, ?> > future = new FutureTask<Map<String, ?>>(task);
        executor.execute((Runnable) future);
        return future;
    }

    public <T> Future<T> loadValueAsync(Context context, String prefsName, String key, Class<T> valueClass, OnValueLoadedListener listener) {
        ValueLoadTask task = new ValueLoadTask(context, prefsName, key, valueClass, listener);
        // ValueLoadTask is a Callable<Object>, so the raw cast lets it fill a Future<T>. The
        // result is not checked against T until the caller uses it.
        Future<T> future = new FutureTask<T>((Callable) task);
        executor.execute((Runnable) future);
        return future;
    }

    /**
     * Reads the stored string, decrypts it when encryption is on, then returns it as is for String
     * or a null class, or parses it as JSON into valueClass. Returns null if anything in that
     * chain throws.
     */
    public <T> T loadValue(Context context, String prefsName, String key, Class<T> valueClass) {
        Objects.requireNonNull(context, "should init first");
        SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        if (null != preferences) {
            // A missing key yields the empty string, which skips decryption because of the isEmpty
            // check below.
            String value = preferences.getString(key, "");
            Object result = value;
            try {
                if (ConfigCenter.getInstance().shouldEncrypt() && !TextUtils.isEmpty(value)) {
                    // decrypt catches its own failures and returns null, so a value that cannot be
                    // decrypted arrives here as null rather than as an exception.
                    value = decrypt(ENCRYPTION_KEY, value);
                    result = value;
                }

                if (valueClass != null) {
                    // String is returned as the decrypted text with no JSON parse, so a stored
                    // "abc" comes back as "abc".
                    if (valueClass == String.class) {
                        return (T) result;
                    }
                    result = JsonUtil2.parseObject(value, valueClass);
                }
                return (T) result;
            } catch (Exception e) {
                e.printStackTrace();
                SystemInfo.log.eu("ConfigCenter", "WDAppConfigAgentLoadError", "error: ", e.getMessage(), "stackTrace", SystemInfo.getStackTraceString(e));
                return null;
            }
        }
        return null;
    }

    /**
     * The Future yields saveValue's result: true on success or for empty content, false when
     * encryption or the commit fails.
     */
    public Future<Boolean> saveValueAsync(Context context, String prefsName, String key, String value) {
        PreferenceWriteTask task = new PreferenceWriteTask(context, prefsName, key, value);
        Future<Boolean> future = new FutureTask<>(task);
        executor.execute((Runnable) future);
        return future;
    }

    public boolean clearPreferences(Context context, String prefsName) {
        if (context == null || prefsName == null) {
            return false;
        }
        SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        if (null == preferences) {
            return false;
        }
        // apply writes asynchronously, so true means the clear was queued, not that it has reached
        // disk.
        preferences.edit().clear().apply();
        return true;
    }

    /**
     * Static so that PreferenceWriteTask can call it from the background thread without an
     * instance.
     */
    public static boolean saveValue(Context context, String prefsName, String key, String content) {
        Objects.requireNonNull(context, "should init first");
        SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // Null or empty content writes nothing and still returns true, leaving any earlier value
        // for the key in place.
        if (!TextUtils.isEmpty(content)) {
            try {
                String value = content;
                if (ConfigCenter.getInstance().shouldEncrypt()) {
                    value = encrypt(ENCRYPTION_KEY, content);
                }
                // commit is synchronous and returns whether the write succeeded, which becomes
                // this method's result.
                return preferences.edit().putString(key, value).commit();
            } catch (Exception e) {
                SystemInfo.log.eu("ConfigCenter", "WDAppConfigAgentWriteError", "error:", key, "stackTrace", SystemInfo.getStackTraceString(e));
                e.printStackTrace();
                // Write failures are also reported through the crash reporter, which the load path
                // does not do.
                ConfigCenterCrashReporter.reportException(context, e);
                return false;
            }
        }
        return true;
    }
    protected static String encrypt(String password, String data) throws Exception {
        // The key bytes come from the platform default charset. AES accepts only 16, 24 or 32 byte
        // keys, otherwise init throws and saveValue returns false.
        byte[] realPasswordBytes = password.getBytes();
        SecretKeySpec scs = new SecretKeySpec(realPasswordBytes, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, scs);
        byte[] tmp = data.getBytes("UTF-8");
        // Base64.DEFAULT wraps long output with line breaks, and decrypt decodes with the same
        // flag so that the round trip matches.
        return Base64.encodeToString(cipher.doFinal(tmp), Base64.DEFAULT);
    }

    /**
     * Reverses encrypt with the same key. Any failure, such as bad Base64 or a wrong key, is
     * printed and null is returned.
     */
    protected static String decrypt(String password, String base64) {
        String result = null;
        try {
            byte[] realPasswordBytes = password.getBytes();
            SecretKeySpec scs = new SecretKeySpec(realPasswordBytes, "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, scs);
            byte[] tmp1 = Base64.decode(base64, Base64.DEFAULT);
            byte[] tmp = cipher.doFinal(tmp1);

            result = new String(tmp, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Opens the named preferences on the executor thread and hands them to the listener on the
     * main thread.
     */
    private static class PreferencesOpenTask extends MainThreadTask<SharedPreferences> {
        private final Context context;
        private final String prefsName;
        private final OnPreferencesReadyListener listener;

        public PreferencesOpenTask(Context context, String prefsName, OnPreferencesReadyListener listener) {
            this.context = context;
            this.prefsName = prefsName;
            this.listener = listener;
        }

        @Override
        public SharedPreferences call() {
            Objects.requireNonNull(context, "should init first");
            SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);

            if (listener != null) {
                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onPreferencesReady(prefs);
                        }
                    }
                });
            }

            return prefs;
        }
    }

    /**
     * Loads every entry and replaces each value with its decrypted string form, so callers never
     * see raw ciphertext or non-string types.
     */
    private static class MapLoadTask extends MainThreadTask<Map<String, ?>> {
        private final Context context;
        private final String prefsName;

        public MapLoadTask(Context context, String prefsName) {
            this.context = context;
            this.prefsName = prefsName;
        }

        @Override
        public Map<String, ?> call() {
            Objects.requireNonNull(context, "should init first");
            SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            Map<String, ?> result = prefs.getAll();
            // Loops over a sorted copy of the keys, so the map's key set is not iterated while its
            // values are replaced. The sort sets only the processing order.
            List<String> keys = new ArrayList<>();
            keys.addAll(result.keySet());
            Collections.sort(keys);
            for (String key : keys) {
                // A null entry becomes "{}". Other types such as an Integer 5 become "5" through
                // toString, and when encryption is on that text is then passed to decrypt.
                String value = "{}";
                if (result.get(key) != null) {
                    value = result.get(key).toString();
                }
                try {
                    if (ConfigCenter.getInstance().shouldEncrypt() && !TextUtils.isEmpty(value)) {
                            value = decrypt(ENCRYPTION_KEY, value);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // replace the stored value with its decrypted string form
                    ((Map<String, Object>) result).put(key, value);
                }
            }
            // This is the same map returned by getAll, now holding strings, or null where
            // decryption failed.
            return result;
        }
    }

    /**
     * Plain Callable with no listener, so no Handler is created. It only runs saveValue on the
     * executor thread.
     */
    private static class PreferenceWriteTask implements Callable<Boolean> {

        private final Context context;
        private final String prefsName;
        private final String key;
        private final String value;

        public PreferenceWriteTask(Context context, String prefsName, String key, String value) {
            this.context    = context;
            this.prefsName  = prefsName;
            this.value      = value;
            this.key        = key;
        }

        @Override
        public Boolean call() {
            return saveValue(context, prefsName, key, value);
        }
    }


    /**
     * Like loadValue, but the decrypted value is parsed and passed to the listener on the main
     * thread. A decrypt failure leaves the value null instead of ending the task.
     */
    private static class ValueLoadTask extends MainThreadTask<Object> {

        private final Context   context;
        private final String    prefsName;
        private final String    key;
        private final Class<?>  valueClass;
        private final OnValueLoadedListener   listener;

        public ValueLoadTask(Context context, String prefsName, String key, Class<?> valueClass, OnValueLoadedListener listener) {
            this.context = context;
            this.prefsName = prefsName;
            this.listener = listener;
            this.key = key;
            this.valueClass = valueClass;
        }

        @Override
        public Object call() {
            Objects.requireNonNull(context, "should init first");
            SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            if (null != preferences) {
                // A missing key gives the empty string, which the isEmpty check leaves
                // unencrypted.
                String value = preferences.getString(key, "");
                try {
                    if (ConfigCenter.getInstance().shouldEncrypt() && !TextUtils.isEmpty(value)) {
                            value = decrypt(ENCRYPTION_KEY, value);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Object result = value;
                if (listener != null) {
                    if (valueClass != null) {
                        // With a class given, the listener receives the parsed object, and the
                        // same object is returned through the Future.
                        result = JsonUtil2.parseObject(value, valueClass);
                        notifyListener(result);
                    } else {
                        notifyListener(value);
                    }
                }
                return result;
            }
            return null;
        }

        /**
         * Posts delivery to the main thread, and a null value is dropped without calling the
         * listener.
         */
        private void notifyListener(final Object value) {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    if (value != null) {
                        listener.onValueLoaded(value);
                    }
                }
            });
        }
    }

    // Background task that can deliver its results on the main thread
    public static abstract class MainThreadTask<T> implements Callable<T> {

        /**
         * The Handler is bound to the main looper when the task is constructed, so the task can be
         * created on any thread.
         */
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        protected void postToMain(Runnable runnable) {
            mainHandler.post(runnable);
        }
    }

    /**
     * Package-private callback used only by loadPreferences.
     */
    interface OnPreferencesReadyListener {
        void onPreferencesReady(SharedPreferences prefs);
    }

}
