/*
 * Loads a device fingerprint in the background, keeps it in memory, saves it to SharedPreferences
 * when it changes, and reports each freshly fetched value to the backend. init checks the
 * configuration and then calls loadFingerprintAsync, which queues a task that sleeps three
 * seconds, claims the isLoading flag under lock and asks FingerprintManager for the data. On
 * success, processFingerprint picks the value, updates the shared fields under lock, persists
 * changes and calls FingerprintReporter.report outside the lock. On error, the persisted value
 * fills an empty cache. getFingerprint and getFingerprintDataList read the volatile fields without
 * taking the lock.
 */
package com.jalnelix.android.lib.protocol.thor.fingerprint;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.jalnelix.android.lib.instrument.thread.ShadowExecutors;
import com.jalnelix.android.lib.protocol.thor.ThorManager;

import java.util.List;
import java.util.concurrent.ExecutorService;

import melrelor.fingerprint.FingerprintData;
import melrelor.fingerprint.FingerprintManager;

/**
 * 指纹数据持有者 (单例)
 * <p>
 * 负责:
 * 1. 应用启动不阻塞，通过 SDK 异步加载指纹
 * 2. 指纹变化时保存到 SharedPreferences
 * 3. 从 SharedPreferences 读取本地缓存指纹（SDK获取失败时使用）
 * 4. 加载到指纹后进行指纹上报
 * <p>
 * 异步方案：
 * - 延迟3秒后在异步线程加载指纹+上报
 * - SDK获取成功：使用原始指纹值并存储本地
 * - SDK获取失败：使用SharedPreferences本地存储的指纹（上次缓存）
 */
public class FingerprintHolder {

    private static final String TAG = "FingerprintHolder";
    // SharedPreferences 存储（用于持久化保存指纹）
    private static final String PREFS_NAME = "thor_fingerprint";
    private static final String KEY_FINGERPRINT = "cached_fingerprint";
    // 启动后延迟加载时间（3秒）
    private static final long FINGERPRINT_LOAD_DELAY_MS = 3000;
    /**
     * Volatile so that the unlocked first check in getInstance sees a fully constructed object
     * once another thread has published it.
     */
    private static volatile FingerprintHolder instance;
    // 缓存的指纹数据（SDK原始返回）
    private volatile List<FingerprintData> cachedFingerprintDataList = null;
    // 存储的指纹值（原始值，不做特殊处理）- 供外部获取使用
    private volatile String cachedFingerprint = null;
    // 是否正在加载
    private volatile boolean isLoading = false;
    // 同步锁
    private final Object lock = new Object();
    // 异步线程池
    private final ExecutorService executor = ShadowExecutors.newSingleThreadExecutor("\u200bcom.jalnelix.android.lib.protocol.thor.fingerprint.FingerprintHolder");

    private FingerprintHolder() {
    }

    public static FingerprintHolder getInstance() {
        // Double-checked locking: the outer check skips the lock after creation, and the inner
        // check stops two threads that both saw null from each building an instance.
        if (instance == null) {
            synchronized (FingerprintHolder.class) {
                if (instance == null) {
                    instance = new FingerprintHolder();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化指纹
     * <p>
     * 此方法快速返回，耗时操作都在 executor 异步线程中执行
     */
    public void init() {
        Log.i(TAG, "init: start");
        // A null configuration counts as disabled, so nothing is scheduled and getFingerprint
        // keeps returning null.
        if (ThorManager.getInstance().getConfiguration() == null
                || !ThorManager.getInstance().getConfiguration().isFingerprintEnabled()) {
            Log.i(TAG, "init: fingerprint disabled, skip");
            return;
        }
        Log.i(TAG, "init: fingerprint enabled, start async loading");

        loadFingerprintAsync();
    }

    /**
     * 异步加载指纹数据（延迟3秒执行）
     * <p>
     * - 检查是否正在加载，避免重复加载
     * - 在异步线程延迟3秒后调用 FingerprintManager
     * - 利用 FingerprintData.hasValue() 和 getValue() 获取有效指纹值
     */
    private void loadFingerprintAsync() {
        // Returns at once. Every call from init or refreshFingerprint queues its own task, and the
        // isLoading check below decides which of them actually fetches.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // 延迟3秒后再加载
                try {
                    Log.i(TAG, "loadFingerprintAsync: waiting " + FINGERPRINT_LOAD_DELAY_MS + "ms before loading");
                    // The delay comes before the isLoading check, so two quick calls both wait
                    // three seconds. An interrupt here returns without touching isLoading.
                    Thread.sleep(FINGERPRINT_LOAD_DELAY_MS);
                } catch (InterruptedException e) {
                    Log.w(TAG, "loadFingerprintAsync: interrupted during delay");
                    return;
                }

                // 同步检查，避免重复加载
                synchronized (lock) {
                    // Setting the flag under lock lets only one fetch be in flight. A task that
                    // finds it set drops its request instead of waiting. The flag is cleared in
                    // processFingerprint's finally block or in onError.
                    if (isLoading) {
                        Log.d(TAG, "loadFingerprintAsync: already loading, skip");
                        return;
                    }
                    isLoading = true;
                }

                Log.i(TAG, "loadFingerprintAsync: start loading fingerprint async");

                // Passed into processFingerprint, so its totalCost covers the fetch, the
                // persistence step and the report with all its retries.
                final long startTime = System.currentTimeMillis();

                // Both callbacks take lock before writing the shared fields, since they may run on
                // a different thread from this executor task.
                FingerprintManager.getInstance().fetchFingerprintDataList(new FingerprintManager.FingerprintCallback() {
                    @Override
                    public void onSuccess(List<FingerprintData> fingerprintDataList) {
                        long cost = System.currentTimeMillis() - startTime;
                        Log.i(TAG, "loadFingerprintAsync: async fingerprint loaded, count=" + fingerprintDataList.size() + ", cost=" + cost + "ms");
                        processFingerprint(fingerprintDataList, startTime);
                    }

                    @Override
                    public void onError(String error) {
                        long cost = System.currentTimeMillis() - startTime;
                        Log.w(TAG, "loadFingerprintAsync: async fingerprint failed, error=" + error + ", cost=" + cost + "ms");
                        // 尝试使用本地持久化数据作为降级方案
                        String persisted = loadPersistedFingerprint();
                        // The persisted value is used only when memory is still empty, so a value
                        // from an earlier successful load wins. isLoading is cleared here because
                        // this path never reaches processFingerprint's finally block.
                        synchronized (lock) {
                            if (cachedFingerprint == null && persisted != null) {
                                cachedFingerprint = persisted;
                                Log.i(TAG, "loadFingerprintAsync: using persisted fingerprint as fallback, masked=" + maskFingerprint(persisted));
                            }
                            isLoading = false;
                        }
                    }
                });
            }
        });
    }

    /**
     * 处理指纹数据（异步线程执行）
     * <p>
     * - 利用 FingerprintData.hasValue() 和 getValue() 判断有效指纹
     * - SDK 获取成功：使用 FingerprintData.getValue() 原始值作为指纹
     * - SDK获取失败：使用SharedPreferences本地存储的指纹（上次缓存）
     * - 只有指纹变化时才保存 SharedPreferences（避免频繁写入IO）
     */
    private void processFingerprint(List<FingerprintData> fingerprintDataList, long startTime) {
        try {
            // 1. 获取 SDK 返回的指纹原始值
            String value = null;
            if (fingerprintDataList != null && !fingerprintDataList.isEmpty()) {
                // Only the first entry is read. An empty list, a null entry, or an entry without a
                // value leaves value null and leads to the fallback branch.
                FingerprintData fingerprintData = fingerprintDataList.get(0);
                if (fingerprintData != null && fingerprintData.hasValue()) {
                    value = fingerprintData.getValue();
                }
            }
            synchronized (lock) {
                // The list is stored even when it has no usable value, so getFingerprintDataList
                // can return this list while getFingerprint still returns an older or persisted
                // value.
                cachedFingerprintDataList = fingerprintDataList;

                String oldFingerprint = cachedFingerprint;
                // 2. SDK 获取成功：使用原始值作为指纹
                if (value != null && !value.isEmpty()) {
                    cachedFingerprint = value;
                    Log.i(TAG, "processFingerprint: using raw fingerprint, length=" + value.length());

                    // 3. 指纹变化才保存到 SharedPreferences（避免频繁写入）
                    if (!value.equals(oldFingerprint)) {
                        // Written only on change. For example, the first load returns
                        // "abcd1234xyz" while memory is null, so it is saved; a later refresh
                        // returning the same string skips the write.
                        saveFingerprint(value);
                        Log.i(TAG, "processFingerprint: fingerprint changed, saved to persistence");
                    } else {
                        Log.d(TAG, "processFingerprint: fingerprint unchanged, skip save");
                    }
                } else {
                    // 4. SDK获取失败：使用本地持久化的指纹（上次缓存）
                    if (cachedFingerprint == null) {
                        // An in-memory value from an earlier load is kept over the persisted one,
                        // and the disk is read only when memory is empty.
                        String persisted = loadPersistedFingerprint();
                        if (persisted != null) {
                            cachedFingerprint = persisted;
                            Log.i(TAG, "processFingerprint: no valid fingerprint, using persisted as fallback");
                        } else {
                            Log.w(TAG, "processFingerprint: no valid fingerprint and no persisted data available");
                        }
                    } else {
                        Log.w(TAG, "processFingerprint: keeping existing cached fingerprint");
                    }
                }
            }
            // 5. 上报指纹到后端（同步执行，内部失败重试）
            if (value != null && !value.isEmpty()) {
                // Runs outside the lock so that its sleeps do not block onError or other lock
                // holders. Only a freshly fetched value is reported, never the persisted fallback.
                // isLoading stays true until reporting ends, so refreshes during the retries are
                // skipped.
                FingerprintReporter.report(value);
            }
            long cost = System.currentTimeMillis() - startTime;
            Log.i(TAG, "processFingerprint: complete, masked=" + maskFingerprint(cachedFingerprint)
                    + ", totalCost=" + cost + "ms");
        } catch (Throwable e) {
            // Catching Throwable keeps any failure, including one from report, from reaching
            // FingerprintManager's callback caller. The finally block still releases isLoading.
            long cost = System.currentTimeMillis() - startTime;
            Log.e(TAG, "processFingerprint: exception=" + e.getMessage() + ", cost=" + cost + "ms", e);
        } finally {
            synchronized (lock) {
                isLoading = false;
            }
        }
    }

    /**
     * 获取指纹值（原始值）
     *
     * @return 指纹原始值，可能为 null（尚未加载，或SDK获取失败且无本地缓存）
     */
    public String getFingerprint() {
        // Read once into a local so that the null check, the log and the return all see the same
        // value even if a load replaces it meanwhile.
        String fingerprint = cachedFingerprint;
        if (fingerprint != null) {
            Log.d(TAG, "getFingerprint: length=" + fingerprint.length() + ", masked=" + maskFingerprint(fingerprint));
        } else {
            Log.d(TAG, "getFingerprint: fingerprint is null (not loaded yet or failed)");
        }
        return fingerprint;
    }

    /**
     * 获取缓存的指纹数据列表（可能为 null）
     *
     * @return 指纹数据列表
     */
    public List<FingerprintData> getFingerprintDataList() {
        return cachedFingerprintDataList;
    }

    /**
     * 手动刷新指纹
     */
    public void refreshFingerprint() {
        Log.i(TAG, "refreshFingerprint: triggered");
        loadFingerprintAsync();
    }

    /**
     * 保存指纹到 SharedPreferences（指纹变化时调用，避免频繁写入）
     * <p>
     * 持久化存储用于：SDK获取失败时的降级方案
     */
    private void saveFingerprint(String fingerprint) {
        // Without a Context the value is only kept in memory, and loadPersistedFingerprint will
        // find nothing after a restart.
        Context context = ThorManager.getInstance().getContext();
        if (context == null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // apply() updates the in-memory preferences immediately and writes to disk asynchronously,
        // so the caller does not wait for IO while holding lock.
        prefs.edit()
                .putString(KEY_FINGERPRINT, fingerprint)
                .apply();
    }

    /**
     * 从 SharedPreferences 读取本地缓存指纹（降级方案使用）
     * <p>
     * 缓存格式：SharedPreferences 中存储 key="cached_fingerprint" 的字符串
     *
     * @return 缓存的指纹，可能为 null（无缓存）
     */
    private String loadPersistedFingerprint() {
        Context context = ThorManager.getInstance().getContext();
        if (context == null) {
            // Null here means no fallback, so the callers leave cachedFingerprint unchanged.
            return null;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getString(KEY_FINGERPRINT, null);
    }

    /**
     * 脱敏处理：只显示前4位和后4位
     */
    public static String maskFingerprint(String fingerprint) {
        // Strings of eight characters or fewer are fully hidden, since showing the first and last
        // four would reveal all of them. For example, "0123456789" becomes "0123****6789".
        if (fingerprint == null || fingerprint.length() <= 8) {
            return "****";
        }
        return fingerprint.substring(0, 4) + "****" + fingerprint.substring(fingerprint.length() - 4);
    }
}
