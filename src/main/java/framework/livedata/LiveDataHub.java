/*
 * Keeps one process-wide map from string key to MutableLiveData, so every caller asking for the
 * same key gets the same instance, created on first request. The single hub is built lazily with
 * double-checked locking, and lookups lock on the hub so two threads cannot create two instances
 * for one key.
 */
package framework.livedata;

import androidx.lifecycle.MutableLiveData;

import java.util.HashMap;
import java.util.Map;

/**
 * 用于存储所有 LiveData。
 *
 * <p>所有 LiveData 按 key 统一管理，减少冗余构造。
 *
 */
public final class LiveDataHub {

    /**
     * volatile is what lets the unlocked first check in getInstance see a fully constructed hub.
     */
    private static volatile LiveDataHub instance;

    private final Map<String, MutableLiveData<Object>> liveDataMap = new HashMap<>();

    private LiveDataHub() {}

    public static LiveDataHub getInstance() {
        if (instance == null) {
            synchronized (LiveDataHub.class) {
                if (instance == null) {
                    instance = new LiveDataHub();
                }
            }
        }
        return instance;
    }

    /**
     * The type argument is only used for casts: an existing instance for a key is returned
     * whatever type was first used for it.
     */
    public synchronized <T> MutableLiveData<T> getLiveData(String key, Class<T> type) {
        MutableLiveData<T> liveData;
        if (!liveDataMap.containsKey(key)) {
            liveData = new MutableLiveData<>();
            liveDataMap.put(key, (MutableLiveData<Object>) liveData);
        }

        return (MutableLiveData<T>) liveDataMap.get(key);
    }

    public MutableLiveData<Object> getLiveData(String key) {
        return getLiveData(key, Object.class);
    }
}
