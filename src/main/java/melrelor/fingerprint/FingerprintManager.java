/*
 * Lazily created singleton that sets up the SmAntiFraud SDK and hands callers its device
 * identifier. configure must come before init: init runs SDK setup once and skips it when
 * organization or appId is missing, and any later init call returns at once. During setup a server
 * callback caches the returned box id under lock. fetchFingerprintDataList uses that cached id if
 * present, otherwise asks the SDK synchronously. deliverResult then reports through the caller's
 * callback on the calling thread and resets all request state.
 */
package melrelor.fingerprint;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ishumei.smantifraud.SmAntiFraud;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 数美设备指纹管理
 */
public class FingerprintManager {
    private static final String TAG = "FingerprintManager";
    private static final int TIMEOUT_MS = 5000; // 5秒超时

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly built
     * instance to another thread.
     */
    private static volatile FingerprintManager instance;

    private Context context;
    private boolean initialized = false;

    // SDK 配置
    private String organization;
    private String appId;
    private String publicKey; // 可选

    // SDK 初始化状态
    private volatile boolean smSdkReady = false;

    // 请求相关
    private final Object lock = new Object();
    /**
     * Null means the id is not yet resolved for the current request, and an empty string means
     * resolving failed; deliverResult puts it back to null.
     */
    private volatile String pendingDeviceId = null;
    private volatile FingerprintCallback callback = null;
    private volatile boolean fetching = false;
    /**
     * Written only by the SDK success callback; smCallbackReceived also turns true on an error
     * callback, so the flag can be set while this stays null.
     */
    private volatile String cachedShumeiId = null;
    private volatile boolean smCallbackReceived = false;

    public interface FingerprintCallback {
        void onSuccess(List<FingerprintData> fingerprintDataList);
        void onError(String error);
    }

    private FingerprintManager() {
    }

    public static FingerprintManager getInstance() {
        if (instance == null) {
            synchronized (FingerprintManager.class) {
                if (instance == null) {
                    instance = new FingerprintManager();
                }
            }
        }
        return instance;
    }

    /**
     * 获取指纹数据（只获取数美设备指纹）
     */
    public void fetchFingerprintDataList(FingerprintCallback callback) {
        Log.i(TAG, "getFingerprintDataListAsync: start, smCallbackReceived=" + smCallbackReceived);

        // Only one fetch may run at a time: a second caller gets onError("already fetching") at
        // once, and the stored callback of the running fetch is not replaced.
        synchronized (lock) {
            if (fetching) {
                Log.w(TAG, "getFingerprintDataListAsync: already fetching, skip");
                if (callback != null) {
                    callback.onError("already fetching");
                }
                return;
            }
            fetching = true;
            this.callback = callback;

            // 如果已有缓存结果，直接使用
            if (smCallbackReceived && cachedShumeiId != null && !cachedShumeiId.isEmpty()) {
                Log.i(TAG, "getFingerprintDataListAsync: using cached shumei result");
                pendingDeviceId = cachedShumeiId;
            }
        }

        // 没有缓存结果时，通过 SDK 同步获取数美设备指纹
        synchronized (lock) {
            // Still null here means the cache was not used; an empty or failed SDK result is
            // stored as an empty string, so deliverResult reports an error instead of retrying.
            if (pendingDeviceId == null) {
                try {
                    String syncDeviceId = SmAntiFraud.getDeviceId();
                    if (syncDeviceId != null && !syncDeviceId.isEmpty()) {
                        Log.i(TAG, "getFingerprintDataListAsync: shumei sync getDeviceId success, deviceId=" + maskDeviceId(syncDeviceId));
                        pendingDeviceId = syncDeviceId;
                    } else {
                        Log.w(TAG, "getFingerprintDataListAsync: shumei sync getDeviceId empty");
                        pendingDeviceId = "";
                    }
                } catch (Throwable t) {
                    Log.e(TAG, "getFingerprintDataListAsync: shumei sync exception=" + t.getMessage());
                    pendingDeviceId = "";
                }
            }

            // Runs while holding lock, so the caller's callback executes inside the lock on this
            // thread and delays any SDK callback waiting to update the cache.
            deliverResult();
        }
    }

    /**
     * 交付最终结果
     */
    private void deliverResult() {
        // The list holds zero or one entry: the id when it is non-empty, otherwise nothing.
        List<FingerprintData> result = new ArrayList<>();
        if (pendingDeviceId != null && !pendingDeviceId.isEmpty()) {
            result.add(new FingerprintData(FingerprintData.SHUMEI_TYPE, pendingDeviceId));
        }

        Log.i(TAG, "deliverResult: result count=" + result.size());

        // State is cleared before the callback is invoked, so a callback that starts a new fetch
        // does not hit the already-fetching guard.
        FingerprintCallback cb = callback;
        fetching = false;
        callback = null;
        pendingDeviceId = null;

        if (cb != null) {
            if (!result.isEmpty()) {
                cb.onSuccess(result);
            } else {
                cb.onError("shumei fingerprint is empty");
            }
        }
    }

    /**
     * 配置数美 SDK 参数
     * organization 或 appId 为空时不初始化 SDK
     */
    public FingerprintManager configure(String organization, String appId, String publicKey) {
        // Only stores the values and returns this for chaining; the SDK reads them just once, in
        // initSmSdk from the first init call.
        this.organization = organization;
        this.appId = appId;
        this.publicKey = publicKey;
        return this;
    }

    /**
     * 初始化指纹管理器
     * <p>
     * 保存应用上下文并初始化数美 SDK
     */
    public void init(Context context) {
        if (initialized) {
            Log.d(TAG, "init: already initialized, skip");
            return;
        }

        Log.i(TAG, "init: start initializing FingerprintManager");

        // Keeps the application context so the singleton does not hold on to an Activity passed in
        // here.
        this.context = context.getApplicationContext();

        initSmSdk();

        // Set even when SDK setup was skipped or failed, so a later configure followed by init
        // will not set up the SDK.
        initialized = true;
        Log.i(TAG, "init: FingerprintManager initialized, smSdk=" + smSdkReady);
    }

    /**
     * 脱敏 deviceId 日志输出
     */
    private String maskDeviceId(String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            return "null";
        }

        // Keeps the first and last four characters: a 10-character id "abcdefghij" logs as
        // "abcd***ghij", and a 6-character "abcdef" logs as "ab***".
        int length = deviceId.length();
        if (length <= 8) {
            return deviceId.substring(0, 2) + "***";
        }

        String start = deviceId.substring(0, 4);
        String end = deviceId.substring(length - 4);
        return start + "***" + end;
    }

    /**
     * 初始化数美 SDK
     * <p>
     * - organization 或 appId 未配置 -> 不初始化
     * - 已配置 -> 使用 organization/appId/publicKey 初始化
     */
    private void initSmSdk() {
        if (smSdkReady) {
            Log.d(TAG, "initSmSdk: already initialized, skip");
            return;
        }
        if (context == null) {
            Log.w(TAG, "initSmSdk: appContext is null, skip");
            return;
        }

        if (TextUtils.isEmpty(organization) || TextUtils.isEmpty(appId)) {
            Log.w(TAG, "initSmSdk: config not set, skip (organization=" + organization
                    + ", appId=" + appId + ")");
            return;
        }

        try {
            Log.i(TAG, "initSmSdk: initializing with organization=" + organization + ", appId=" + appId);

            // 注册服务端boxId回调
            SmAntiFraud.registerServerIdCallback(new SmAntiFraud.IServerSmidCallback() {
                @Override
                public void onSuccess(String boxId) {
                    Log.i(TAG, "initSmSdk callback: onSuccess, boxId=" + maskDeviceId(boxId));
                    // 缓存 SDK 返回的指纹，供后续请求使用
                    synchronized (lock) {
                        // Both fields change under lock, so a fetch reading the cache sees either
                        // the old state or the new state as a whole.
                        cachedShumeiId = boxId;
                        smCallbackReceived = true;
                    }
                }

                @Override
                public void onError(int errCode) {
                    Log.w(TAG, "initSmSdk callback: onError, errCode=" + errCode);
                    synchronized (lock) {
                        // An error marks the callback as received but leaves the cache empty, so
                        // later fetches use the synchronous getDeviceId path.
                        smCallbackReceived = true;
                    }
                }
            });

            // 创建SDK配置
            SmAntiFraud.SmOption option = new SmAntiFraud.SmOption();
            option.setOrganization(organization);
            option.setAppId(appId);
            if (!TextUtils.isEmpty(publicKey)) {
                option.setPublicKey(publicKey);
            }

            // 配置不采集项
            Set<String> notCollect = new HashSet<>();
            // Asks the SDK not to collect the "oaid" item.
            notCollect.add("oaid");
            option.setNotCollect(notCollect);

            SmAntiFraud.create(context, option);
            // Set only after create returns without throwing; on failure it stays false and,
            // because init still marks itself done, no retry happens.
            smSdkReady = true;
            Log.i(TAG, "initSmSdk: success");

        } catch (Throwable t) {
            Log.e(TAG, "initSmSdk: failed, exception=" + t.getMessage(), t);
        }
    }
}
