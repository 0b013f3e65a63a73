/*
 * Provides one shared entry point that yields a ready Spine resource package directory.
 * checkAndDownload sends the stored version and CDN URL to a remote API. handleResourceInfo then
 * either reports the feature disabled, reports an already-ready directory, or passes the work to
 * startDownload. downloadResource skips the API and goes straight to the cache check and then
 * startDownload. startDownload keys in-flight downloaders by CDN URL in downloadTasks, so a second
 * caller for the same URL can attach to a running download. The meta store and file cache are
 * created once in the constructor and used by every call.
 */
package com.jalnelix.android.spine;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.fenvolin.Globals;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.spine.model.LocalResourceMeta;
import com.jalnelix.android.spine.model.ResourcePackageRequest;
import com.jalnelix.android.spine.model.SpineResourceInfo;
import melrelor.api.ResourceApi;
import melrelor.download.ResourceDownloader;
import melrelor.resource.ResourceFileManager;
import melrelor.resource.ResourceMetaStore;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Spine 资源管理器
 * 统一的资源下载入口，所有场景复用。
 * 支持并发请求合并：同一个 URL 的下载只执行一次，多个调用方共享结果。
 *
 * 使用方式：
 * 1. 请求资源包地址：{@link #checkAndDownload(String, String, DownloadCallback)}
 * 2. 下载资源：{@link #downloadResource(String, String, DownloadCallback)}
 */
public class SpineResourceManager {

    private static final String TAG = "SpineResourceManager";
    /**
     * Volatile, so a thread that sees a non-null value in the unlocked check also sees a fully
     * constructed manager.
     */
    private static volatile SpineResourceManager instance;

    private ResourceMetaStore localMetaStore;
    private ResourceFileManager resourceCache;
    /**
     * Maps each CDN URL to its current downloader. Entries are added in startDownload and removed
     * by the wrapping listener on success, failure or disabled. The two-argument remove drops the
     * entry only while it still holds that exact downloader.
     */
    private final ConcurrentHashMap<String, ResourceDownloader> downloadTasks = new ConcurrentHashMap<>();

    private SpineResourceManager() {
        // Both stores are built from the application returned by Globals and are shared by every
        // later call on this instance.
        Application application = Globals.getApplication();
        this.localMetaStore = new ResourceMetaStore(application);
        this.resourceCache = new ResourceFileManager(application);
    }

    public static SpineResourceManager getInstance() {
        // The first check avoids taking the class lock once the instance exists. The second check,
        // inside the lock, stops two threads that both saw null from each creating a manager.
        if (instance == null) {
            synchronized (SpineResourceManager.class) {
                if (instance == null) {
                    instance = new SpineResourceManager();
                }
            }
        }
        return instance;
    }

    /**
     * 检查并下载 Spine 资源包
     *
     * @param scene       场景标识，不传则默认 APP_START
     * @param runtimeVersion    spine runtime 版本
     * @param callback    下载回调
     */
    public void checkAndDownload(String scene, String runtimeVersion, DownloadCallback callback) {
        Log.d("<><>", "checkAndDownload");
        // 1. 读取本地 meta
        LocalResourceMeta localMeta = localMetaStore.load();

        // 2. 构建请求参数并调用 API
        ResourcePackageRequest params = new ResourcePackageRequest();
        // With no stored meta, cachedVersion and cachedCdnUrl stay null, so the request carries
        // only the runtime version and scene.
        if (localMeta != null) {
            params.cachedVersion = localMeta.version;
            params.cachedCdnUrl = localMeta.cdnUrl;
        }
        params.clientVersion = runtimeVersion;
        // Only null is replaced with APP_START; an empty string is sent unchanged.
        params.scene = scene != null ? scene : "APP_START";

        ResourceApi resourceApi = ThorManager.getInstance().getService(ResourceApi.class);
        // The caller's callback is reached only from inside these ThorCallback methods.
        resourceApi.fetchResourcePackage(params, new ThorCallback() {
            @Override
            public void onSuccess(ThorStatus status, Object response) {
                // The response is cast directly, so any other non-null type throws
                // ClassCastException here.
                SpineResourceInfo resourceResponse = (SpineResourceInfo) response;
                handleResponse(status, resourceResponse);
            }

            @Override
            public void onFailure(ThorException thorException) {
                // A null exception is still turned into one onFailure, with code -1 and a generic
                // message.
                int code = thorException != null ? thorException.getCode() : -1;
                String message = thorException != null ? thorException.getMessage() : "API request failed";
                Log.e(TAG, "API call failed: code=" + code + ", message=" + message);
                if (callback != null) {
                    callback.onFailure(code, message);
                }
            }

            void handleResponse(ThorStatus status, SpineResourceInfo resourceResponse) {
                // A null body is reported as failure with code -1, so handleResourceInfo always
                // receives a non-null object and reads its fields without checking.
                if (resourceResponse == null) {
                    if (callback != null) {
                        callback.onFailure(-1, "Empty response from server");
                    }
                    return;
                }

                handleResourceInfo(resourceResponse, callback);

            }

        });
    }

    /**
     * 获取已缓存的资源包目录路径
     * 若资源包未就绪返回 null
     *
     * @param cdnUrl 资源包 CDN 地址
     * @return 资源包目录路径，未就绪返回 null
     */
    public File getResourceFile(String cdnUrl) {
        // Null or empty URLs return null before the cache is consulted.
        if (TextUtils.isEmpty(cdnUrl)) {
            return null;
        }
        // A non-null directory is returned only when the cache reports the package ready for this
        // URL.
        if (!resourceCache.isReady(cdnUrl)) {
            return null;
        }
        return resourceCache.getResourceDir(cdnUrl);
    }

    /**
     * 下载资源包（不调用 API）
     * 使用场景：直接提供 cdnUrl 和 sha256 进行下载
     *
     * @param cdnUrl   资源下载地址
     * @param sha256   资源 SHA-256 校验值
     * @param callback 下载回调
     */
    public void downloadResource(String cdnUrl, String sha256, DownloadCallback callback) {
        // A missing URL fails at once with code -1 and never reaches startDownload.
        if (TextUtils.isEmpty(cdnUrl)) {
            if (callback != null) {
                callback.onFailure(-1, "cdnUrl is empty");
            }
            return;
        }

        //  资源已就绪直接返回
        if (resourceCache.isReady(cdnUrl)) {
            // On a cache hit the callback receives an empty version string, because this path has
            // no version from the API.
            File resourceDir = resourceCache.getResourceDir(cdnUrl);
            Log.d(TAG, "Resource already available: " + resourceDir.getAbsolutePath());
            if (callback != null) {
                callback.onSuccess(resourceDir, "");
            }
            return;
        }

        // 下载资源
        startDownload(cdnUrl, "", sha256 == null ? "" : sha256, callback);
    }

    /**
     * 获取本地记录的版本号
     */
    public String getCachedVersion() {
        // The store is read again on every call, so the result reflects the latest save made in
        // handleResourceInfo.
        LocalResourceMeta meta = localMetaStore.load();
        return meta != null ? meta.version : null;
    }

    /**
     * 获取本地资源元信息
     */
    public LocalResourceMeta getLocalMeta() {
        return localMetaStore.load();
    }

    /**
     * 检查缓存的资源包是否可用
     * 注意：正常的 checkAndDownload 流程中，handleResourceInfo 已内部处理资源就绪判断，无需先调此方法。
     */
    public boolean isCachedResourceAvailable() {
        // Returns false when no meta is stored or its URL is empty. Otherwise the file cache
        // decides readiness for the stored URL.
        LocalResourceMeta meta = localMetaStore.load();
        if (meta == null || TextUtils.isEmpty(meta.cdnUrl)) {
            return false;
        }
        return resourceCache.isReady(meta.cdnUrl);
    }

    /**
     * 判断本地记录的版本号和 CDN 地址是否与给定值一致
     */
    public boolean isUpToDate(String version, String cdnUrl) {
        LocalResourceMeta meta = localMetaStore.load();
        if (meta == null) {
            return false;
        }
        // Both fields must match exactly. equals is called on the stored values, so a null
        // argument yields false.
        return meta.version.equals(version) && meta.cdnUrl.equals(cdnUrl);
    }

    // ==================== 内部方法 ====================

    private void handleResourceInfo(SpineResourceInfo resourceResponse, DownloadCallback callback) {
        // A disabled response stops here: onDisabled is called and neither the meta store nor the
        // cache is touched.
        if (!resourceResponse.enable) {
            Log.d(TAG, "Feature disabled by server");
            if (callback != null) {
                callback.onDisabled();
            }
            return;
        }

        String version = resourceResponse.version;
        String cdnUrl = resourceResponse.cdnUrl;
        String sha256 = resourceResponse.sha256;

        // 更新本地版本元信息
        if (!TextUtils.isEmpty(version) && !TextUtils.isEmpty(cdnUrl) && !TextUtils.isEmpty(sha256)) {
            // Meta is rewritten only when all three fields are non-empty and the version or URL
            // differs from the stored one. A changed sha256 alone leaves the stored record as it
            // is.
            LocalResourceMeta existing = localMetaStore.load();
            if (existing == null || !version.equals(existing.version) || !cdnUrl.equals(existing.cdnUrl)) {
                // The timestamp is taken when the response is handled, before any download for it
                // has finished.
                LocalResourceMeta meta = new LocalResourceMeta(version, cdnUrl, sha256,
                        System.currentTimeMillis());
                localMetaStore.save(meta);
                Log.d(TAG, "Updated local meta from API response: version=" + version);
            }
        }

        // Example: needDownload is false and version is "3", but the cache is not ready for the
        // URL. If cdnUrl and sha256 are both present, the code falls through and starts a download
        // instead of reporting success.
        if (!resourceResponse.needDownload) {
            // 服务器认为版本已是最新，但仍需验证本地资源包是否真正存在且可用
            Log.d(TAG, "No update needed, checking local resource: version=" + version);
            if (!TextUtils.isEmpty(cdnUrl) && resourceCache.isReady(cdnUrl)) {
                File resourceDir = resourceCache.getResourceDir(cdnUrl);
                Log.d(TAG, "Local resource available: path=" + resourceDir.getAbsolutePath());
                if (callback != null) {
                    // A null version reaches the callback as "".
                    callback.onSuccess(resourceDir, version == null ? "" : version);
                }
                return;
            }
            // 本地资源缺失，需要重新下载
            if (TextUtils.isEmpty(cdnUrl)) {
                if (callback != null) {
                    callback.onFailure(-1, "No local resource and no cdnUrl to download");
                }
                return;
            }
            if (TextUtils.isEmpty(sha256)) {
                if (callback != null) {
                    callback.onFailure(-1, "No local resource and missing sha256");
                }
                return;
            }
            Log.d(TAG, "No local resource, start or join download: version=" + version);
            startDownload(cdnUrl, version, sha256, callback);
            return;
        }

        // 需要下载
        if (TextUtils.isEmpty(cdnUrl) || TextUtils.isEmpty(sha256)) {
            if (callback != null) {
                callback.onFailure(-1, "Invalid response: missing cdnUrl/sha256");
            }
            return;
        }

        // 启动下载或复用已有下载任务
        Log.d(TAG, "Need download: version=" + version + ", size=" + resourceResponse.size);
        // This is the same merging path as the local-repair branch above, so both cases share one
        // download per URL.
        startDownload(cdnUrl, version, sha256, callback);
    }

    /**
     * 启动下载（支持并发请求合并）
     * 如果同一 cdnUrl 已有下载任务在执行，则复用该任务并添加回调
     */
    private synchronized void startDownload(String cdnUrl, String version, String sha256,
                                            DownloadCallback callback) {
        // 检查是否已有进行中的下载任务（并发请求合并）
        ResourceDownloader existingDownloader = downloadTasks.get(cdnUrl);

        // The method is synchronized on this manager, so this get and the putIfAbsent below do not
        // interleave with another startDownload call. A stored downloader that is no longer
        // downloading is not joined; a new one is created instead.
        if (existingDownloader != null && existingDownloader.isDownloading()) {
            // 已有相同 URL 的下载任务在执行，将回调添加到已有任务
            Log.d(TAG, "Download in progress for url=" + cdnUrl + ", adding callback");
            // The joining callback is added unwrapped. Removing the map entry is left to the
            // wrapper added by the caller that started the download.
            existingDownloader.addListener(callback);
            return;
        }

        // 创建新的下载任务
        ResourceDownloader downloader = new ResourceDownloader(resourceCache);
        // putIfAbsent stores the new downloader only when the URL has no entry. Otherwise it
        // returns the existing entry and leaves the map unchanged.
        ResourceDownloader previous = downloadTasks.putIfAbsent(cdnUrl, downloader);

        // If the existing entry is downloading, the callback joins it. If it exists but is idle,
        // execution continues with the new downloader, which was not stored.
        if (previous != null && previous.isDownloading()) {
            // 极端竞争：刚放入就发现另一个线程已放入且在下载
            previous.addListener(callback);
            return;
        }

        // 添加回调
        downloader.addListener(new DownloadCallback() {
            @Override
            public void onProgress(long downloaded, long total, float progressValue) {
                if (callback != null) {
                    callback.onProgress(downloaded, total, progressValue);
                }
            }

            @Override
            public void onSuccess(File resourceDir, String version) {
                // Removing the entry before forwarding means a callback that asks for the same URL
                // again starts a fresh task instead of joining a finished one.
                downloadTasks.remove(cdnUrl, downloader);
                if (callback != null) {
                    callback.onSuccess(resourceDir, version);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                // Clearing the entry on failure lets the next request retry the URL rather than
                // find a dead task.
                downloadTasks.remove(cdnUrl, downloader);
                if (callback != null) {
                    callback.onFailure(errorCode, errorMessage);
                }
            }

            @Override
            public void onDisabled() {
                downloadTasks.remove(cdnUrl, downloader);
                if (callback != null) {
                    callback.onDisabled();
                }
            }
        });

        // 启动下载
        downloader.startDownload(cdnUrl, version == null ? "" : version, sha256);
    }
}
