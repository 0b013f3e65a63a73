/*
 * Persists the metadata of the resource package in use as four SharedPreferences entries and
 * rebuilds it on load.
 */
package melrelor.resource;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalnelix.android.spine.model.LocalResourceMeta;

/**
 * 本地持久化存储
 *
 * 使用 SharedPreferences 存储当前使用的资源包版本信息。
 */
public class ResourceMetaStore {

    private static final String PREFS_NAME = "spine_resource_meta";
    private static final String KEY_VERSION = "version";
    private static final String KEY_CDN_URL = "cdn_url";
    private static final String KEY_SHA256 = "sha256";
    private static final String KEY_DOWNLOAD_TIME = "download_time";

    private final SharedPreferences prefs;

    public ResourceMetaStore(Context context) {
        this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 保存当前使用的资源包元信息
     */
    public void save(LocalResourceMeta meta) {
        // apply writes to disk asynchronously, so a crash right after save may lose the change,
        // but a load in the same process sees it at once.
        prefs.edit()
                .putString(KEY_VERSION, meta.version)
                .putString(KEY_CDN_URL, meta.cdnUrl)
                .putString(KEY_SHA256, meta.sha256)
                .putLong(KEY_DOWNLOAD_TIME, meta.downloadTimestamp)
                .apply();
    }

    /**
     * 读取当前使用的资源包元信息。
     * 任一字段缺失返回 null（视为无本地资源）。
     */
    public LocalResourceMeta load() {
        // version, cdnUrl and sha256 are required, checked in that order; a missing download time
        // reads as 0.
        String version = prefs.getString(KEY_VERSION, null);
        if (version == null) return null;
        String cdnUrl = prefs.getString(KEY_CDN_URL, null);
        if (cdnUrl == null) return null;
        String sha256 = prefs.getString(KEY_SHA256, null);
        if (sha256 == null) return null;
        long downloadTime = prefs.getLong(KEY_DOWNLOAD_TIME, 0);
        return new LocalResourceMeta(version, cdnUrl, sha256, downloadTime);
    }

    /**
     * 清空所有元数据
     */
    public void clear() {
        // Removes every key in this preferences file, after which load returns null.
        prefs.edit().clear().apply();
    }
}
