/*
 * Keeps the process-wide list of face groups for the chat face panel, and turns remote JSON config
 * into groups whose files live in per-scope cache directories. Config from init, updateFaceConfig,
 * refreshFaces or the preference cache goes through applyPanelConfig. That method merges it into
 * mFaceGroupList, reuses installed or unscoped directories where it can, and starts zip downloads
 * for stale groups. Each change ends in publishPanel, which builds a filtered copy of the groups
 * and posts it to listeners on the main thread only when its content signature changed. A random
 * scope token, renewed by bindPanelScope, tags snapshots, refresh runs and download callbacks so
 * that work begun under an earlier identity or connection type is dropped.
 */
package com.fenvolin.lib.im.emoji;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.text.TextUtils;

import com.fenvolin.lib.im.IMClientConfManager;
import com.fenvolin.lib.im.IMHelper;
import com.fenvolin.lib.im.R;
import com.fenvolin.lib.im.emoji.bean.FaceGroup;
import com.fenvolin.lib.im.emoji.bean.FaceItem;
import com.fenvolin.lib.im.emoji.loader.FaceInfoLoadManager;
import com.fenvolin.lib.im.emoji.loader.FaceZipLoadManager;
import com.fenvolin.lib.im.request.IRespCallback;
import com.fenvolin.lib.im.request.http.bean.CustomFaceBean;
import com.fenvolin.lib.im.util.IMReportManager;
import com.fenvolin.lib.im.util.IMUtils;
import com.fenvolin.lib.im.util.ImLog;
import com.fenvolin.lib.im.util.ViewVisibilityPrefs;
import com.fenvolin.lib.im.util.others.AppUtils2;
import com.fenvolin.lib.im.util.others.StorageUtils2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton obtained through getInstance; config parsing and install checks run on one worker
 * thread, and results reach the main thread through mMainHandler.
 */
public class FaceManager {

    private static final String FACE_CUSTOM = "face_custom";
    /**
     * Master list of groups in panel order; built-in groups are inserted only while it is empty,
     * so config groups follow them. Being copy-on-write, it can be iterated by getGroupList
     * callers while it changes.
     */
    private List<FaceGroup> mFaceGroupList = new CopyOnWriteArrayList<>();
    /**
     * Groups found only by legacyUpdateFaceConfig, held until checkMemoryUpdate appends them and
     * clears this list.
     */
    private List<FaceGroup> mMemoryNewFaceList = new ArrayList<>();
    /**
     * Base directory ending in "zipdir/", set by initCacheDir; getCacheDirPath adds the
     * per-connection subdirectory.
     */
    private String mDirAbsolutePath = "";
    private int mClientSourceType;
    private Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set by legacyUpdateFaceConfig when a group version rose; checkMemoryUpdate then unzips
     * groups marked isZipDownNotUpdateInfo and resets it.
     */
    private boolean isMemoryNeedUpdate = false;
    private ExecutorService mExecutor;
    /**
     * Preference key of the unscoped config; it also prefixes the scoped keys and the
     * ":legacy_owner" entry.
     */
    public static final String FACE_CLIENT_CONFIG = "face_client_config";
    private static final String EMOJI_GROUP_NAME = "face_group_emoji";
    /**
     * Preference key holding the first cache path chosen; initCacheDir only logs when a later
     * choice differs.
     */
    public static final String FACE_LOCAL_PATH ="face_save_path";

    private static volatile FaceManager instance;

    private final List<PanelListener> panelListeners = new CopyOnWriteArrayList<>();
    /**
     * Counts published panel changes; it rises only when publishPanel sees a new signature, and a
     * refresh run compares it with its baseline to report UPDATED or UNCHANGED.
     */
    private long panelRevision;
    /**
     * Random token naming the current scope; bindPanelScope replaces it, and snapshots, refresh
     * runs and download callbacks captured under an older token are ignored.
     */
    private String panelScopeToken = UUID.randomUUID().toString();
    /**
     * Identity part of the scope cache key; "device" stays until bindPanelScope is called.
     */
    private String panelIdentity = "device";
    /**
     * Groups of the latest applied config, keyed by name in config order; besides built-in and
     * custom groups, only groups listed here are shown or sendable.
     */
    private final Map<String, FaceGroup> panelConfig = new LinkedHashMap<>();
    /**
     * Signature of the last published snapshot, used to skip publishing when nothing visible
     * changed.
     */
    private String lastPanelSignature;
    /**
     * The refresh in flight, or null; its callbacks complete once its config request and the
     * downloads it started have settled.
     */
    private RefreshRun activeRefresh;
    /**
     * Set when refreshFaces is called during a run, so finishRefresh starts one more run for all
     * queued callbacks.
     */
    private boolean refreshAgain;
    private long refreshGeneration;
    /**
     * Callbacks from refreshFaces calls made during a run; handed to the follow-up run, or
     * completed with SCOPE_CHANGED on rebind.
     */
    private final List<RefreshCallback> queuedRefresh = new ArrayList<>();
    /**
     * Cache key of the last bind; starts empty so the first bind always proceeds.
     */
    private String boundCacheScope = "";

    /**
     * Private so getInstance is the only way to build it; the constructor picks the cache
     * directory and starts the worker thread.
     */
    private FaceManager() {
        initCacheDir();
    }

    /**
     * Builds the preference key for this scope's cached config from the connection type
     * preference, the client source type and the identity. Example: connection type 2, source type
     * 3 and identity "device" give "face_client_config:2:3:device".
     */
    public synchronized String getScopeCacheKey() {
        return FACE_CLIENT_CONFIG + ":" + IMUtils.getPreferenceEntry().getInt("connect_type") + ":" + mClientSourceType + ":" + panelIdentity;
    }

    /**
     * Switches the panel to an identity, which must not be null since equals is called on it. When
     * identity and key both match the last bind it returns. Otherwise it renews the token,
     * completes active and queued refresh callbacks with SCOPE_CHANGED, empties config and custom
     * faces and publishes the emptied panel. Unless the identity starts with "logout:", it then
     * loads the cached config for the new scope.
     */
    public synchronized void bindPanelScope(String identity) {
        String oldIdentity = panelIdentity;
        panelIdentity = identity;
        String legacy = getScopeCacheKey();
        // A changed connection type alters the key even for the same identity, which is how
        // rebindPanelEnvironment forces a rebind.
        if (identity.equals(oldIdentity) && legacy.equals(boundCacheScope)) return;
        boundCacheScope = legacy;
        // Renewing the token first makes posts and downloads already under way see a mismatch and
        // stop.
        panelScopeToken = UUID.randomUUID().toString();
        refreshGeneration++;
        // The run is dropped rather than finished, so its later config or download callbacks fail
        // the activeRefresh check.
        if (activeRefresh != null) { for (RefreshCallback callback : activeRefresh.callbacks) complete(callback, "SCOPE_CHANGED"); activeRefresh = null; }
        for (RefreshCallback callback : queuedRefresh) complete(callback, "SCOPE_CHANGED"); queuedRefresh.clear(); refreshAgain = false;
        panelConfig.clear();
        FaceCustomManager.getInstance().clearScope();
        // Custom items belong to the previous identity; clearing them keeps them out of the
        // snapshot published next.
        for (FaceGroup group : mFaceGroupList) if (group.isCustomFace) group.mFaceItems.clear();
        // Publishing before loading lets listeners see the emptied panel under the new token.
        publishPanel();
        if (!identity.startsWith("logout:")) {
            String config = readScopedOrLegacyConfig();
            if (!TextUtils.isEmpty(config)) applyPanelConfig(config);
        }
    }

    /**
     * Re-runs the bind with the current identity; it does work only when the scope key changed,
     * such as after the connection type preference changed, or when no bind has happened yet.
     */
    public synchronized void rebindPanelEnvironment() {
        bindPanelScope(panelIdentity);
    }

    /**
     * Joins the token, each group's name and version, and each item's file names, URLs and
     * resource id, row by row in brackets, so equal signatures mean listeners would see the same
     * panel. The revision is left out, since it changes on each publish.
     */
    private String panelSignature(PanelSnapshot snapshot) {
        StringBuilder result = new StringBuilder(snapshot.getScopeToken());
        for (FaceGroup group : snapshot.getGroups()) {
            result.append('|').append(group.faceGroupName).append(':').append(group.faceGroupVersion);
            for (List<FaceItem> row : group.mFaceItems) {
                result.append('[');
                for (FaceItem item : row) {
                    result.append(item.fileName).append(':').append(item.fileAnimName).append(':')
                            .append(item.loadUrl).append(':').append(item.loadAnimUrl).append(':')
                            .append(item.emojiResourceId).append(';');
                }
                result.append(']');
            }
        }
        return result.toString();
    }

    /**
     * Builds the snapshot twice: the first only to compare signatures, the second after
     * panelRevision is raised so the posted snapshot carries the new revision. Listeners run on
     * the main thread outside the lock, and a post whose token no longer matches is dropped.
     */
    public synchronized void publishPanel() {
        String signature = panelSignature(buildPanelSnapshot());
        if (signature.equals(lastPanelSignature)) return;
        lastPanelSignature = signature; panelRevision++;
        PanelSnapshot snapshot = buildPanelSnapshot();
        mMainHandler.post(() -> {
            synchronized (FaceManager.this) { if (!panelScopeToken.equals(snapshot.getScopeToken())) return; }
            for (PanelListener listener : panelListeners) listener.onPanelChanged(snapshot);
        });
    }

    /**
     * Returns a fresh copy on each call; its revision lets a caller match it against later
     * onPanelChanged snapshots.
     */
    public synchronized PanelSnapshot getPanelSnapshot() {
        return buildPanelSnapshot();
    }

    /**
     * Null is ignored; the copy-on-write list lets listeners be added or removed while a
     * notification iterates it.
     */
    public void addPanelListener(PanelListener listener) {
        if (listener != null) panelListeners.add(listener);
    }

    public void removePanelListener(PanelListener listener) {
        panelListeners.remove(listener);
    }

    /**
     * Starts a config request unless one is running. During a run the callback is queued and one
     * follow-up is marked, so several calls collapse into a single extra request whose result all
     * queued callbacks share. A null callback still triggers the refresh.
     */
    public synchronized void refreshFaces(RefreshCallback callback) {
        if (activeRefresh != null) {
            refreshAgain = true;
            if (callback != null) queuedRefresh.add(callback);
            return;
        }
        RefreshRun run = new RefreshRun(panelScopeToken);
        if (callback != null) run.callbacks.add(callback);
        run.baselineRevision = panelRevision;
        activeRefresh = run;
        requestRefresh(run);
    }

    /**
     * Asks for the face config; the reply is parsed on the worker thread under the lock, where a
     * run that is no longer active or belongs to another scope is ignored.
     */
    private void requestRefresh(RefreshRun run) {
        IMClientConfManager.requestFaceConfig(new IRespCallback<String>() {
            @Override public void onSuccess(String config) {
                try {
                    executeTaskInWorkThread(() -> {
                        synchronized (FaceManager.this) {
                            if (activeRefresh != run || !run.scope.equals(panelScopeToken)) return;
                            try {
                                // getJSONObject and getJSONArray throw when config or
                                // emoji_collection is missing, so a malformed reply ends as
                                // CONFIG_PARSE before anything is stored.
                                JSONObject root = new JSONObject(exchange(config));
                                JSONObject cfg = root.getJSONObject("config");
                                cfg.getJSONArray("emoji_collection");
                                // Stored only after that check and marked authoritative, so
                                // readScopedOrLegacyConfig returns it as is; the first scope to
                                // store a config also becomes owner of the unscoped entry.
                                IMUtils.getPreferenceEntry().putString(getScopeCacheKey(), config);
                                IMUtils.getPreferenceEntry().putString(getScopeCacheKey() + ":authoritative", "1");
                                if (TextUtils.isEmpty(IMUtils.getPreferenceEntry().getString(FACE_CLIENT_CONFIG + ":legacy_owner"))) IMUtils.getPreferenceEntry().putString(FACE_CLIENT_CONFIG + ":legacy_owner", getScopeCacheKey());
                                // scheduling stays true while applyPanelConfig starts downloads,
                                // so one failing at once cannot finish the run before all are
                                // counted; clearing it and calling finishRefresh then ends the run
                                // at once when nothing is pending.
                                applyPanelConfig(config); run.scheduling = false; finishRefresh(run, null);
                            } catch (Exception ignored) { run.errors.add(new RefreshFailure("CONFIG_PARSE", null)); finishRefresh(run, "FAILED"); }
                        }
                    });
                } catch (RuntimeException ignored) { synchronized (FaceManager.this) { finishRefresh(run, "FAILED"); } }
            }
            // A failed request ends the run as FAILED with a CONFIG_REQUEST entry, under the lock
            // finishRefresh needs.
            @Override public void onError(int errorCode, String errorMsg) { synchronized (FaceManager.this) { run.errors.add(new RefreshFailure("CONFIG_REQUEST", null)); finishRefresh(run, "FAILED"); } }
            @Override public void onProgress(int current) {}
        });
    }

    /**
     * Acts only on the active run of the current scope, and callers hold the lock. With status
     * null it waits until scheduling is over and no download is pending. It then picks
     * PARTIAL_FAILURE if a download failed, UNCHANGED if nothing was published since the run
     * began, else UPDATED. Example: a run with two downloads, one failing, goes pending 2, 1, 0
     * and ends PARTIAL_FAILURE. If refreshFaces was called meanwhile, one new run carrying all
     * queued callbacks starts at once.
     */
    private void finishRefresh(RefreshRun run, String status) { if (activeRefresh != run || !run.scope.equals(panelScopeToken) || (status == null && (run.scheduling || run.pending != 0))) return; if (status == null) status = run.failures > 0 ? "PARTIAL_FAILURE" : panelRevision == run.baselineRevision ? "UNCHANGED" : "UPDATED"; activeRefresh = null; for (RefreshCallback callback : run.callbacks) complete(callback, status, run.errors); if (refreshAgain) { refreshAgain = false; RefreshRun next = new RefreshRun(panelScopeToken); next.callbacks.addAll(queuedRefresh); queuedRefresh.clear(); next.baselineRevision = panelRevision; activeRefresh = next; requestRefresh(next); } }
    private void complete(RefreshCallback callback, String status) { complete(callback, status, Collections.emptyList()); }
    /**
     * Null callbacks are skipped; RefreshResult copies the failure list here, under the caller's
     * lock, and onComplete runs later on the main thread.
     */
    private void complete(RefreshCallback callback, String status, List<RefreshFailure> failures) {
        if (callback == null) return;
        RefreshResult result = new RefreshResult(status, failures);
        mMainHandler.post(() -> callback.onComplete(result));
    }

    /**
     * Merges a config into the group list, appending groups not yet present. A cached directory
     * counts only when the first line of its .installed-version file equals the config version;
     * failing that, an identical group is moved from the unscoped directory. A download starts
     * when neither gives items or the version rose, unless status is 1. Example: config version 4
     * with marker "3" is not loaded, so with no unscoped match the group is downloaded.
     */
    private synchronized void applyPanelConfig(String json) {
        // Built-in groups go in first so config groups are appended after them.
        if (mFaceGroupList.isEmpty()) { insertIPEmojiFace(); insertEmojiFace(); insertCustomFace(); }
        // Cleared on each apply, so a group missing from this config stays in mFaceGroupList but
        // is no longer shown or sendable.
        panelConfig.clear();
        for (FaceGroup incoming : loadNewGroupConfig(json)) {
            panelConfig.put(incoming.faceGroupName, incoming);
            FaceGroup mfg = findGroup(incoming.faceGroupName);
            if (mfg == null) { mFaceGroupList.add(incoming); mfg = incoming; } else panelConfig.put(incoming.faceGroupName, incoming);
            File dir = new File(getCacheDirPath(), incoming.faceGroupName); boolean loaded = false;
            // A missing marker file throws IOException and counts as not loaded, as does a
            // directory FaceInfoLoadManager cannot read.
            try (BufferedReader reader = new BufferedReader(new FileReader(new File(dir, ".installed-version")))) { loaded = Integer.toString(incoming.faceGroupVersion).equals(reader.readLine()); if (loaded) { FaceGroup parsed = FaceInfoLoadManager.getInstance().readDirectory(dir, incoming.faceGroupName); loaded = parsed != null; if (loaded) mfg.mFaceItems = parsed.mFaceItems; } } catch (IOException ignored) { loaded = false; }
            if (!loaded) { FaceGroup legacy = loadLegacyPublicResources(incoming); if (legacy != null) { mfg.mFaceItems = legacy.mFaceItems; loaded = true; } }
            boolean update = !loaded || mfg.mFaceItems.isEmpty() || incoming.faceGroupVersion > mfg.faceGroupVersion;
            mfg.isNeedToUpdate = update; mfg.enableEmojiNames = incoming.enableEmojiNames; mfg.status = incoming.status;
            // URL and version are taken from the config only here, right before the download;
            // updateFaceGroup counts it against the active refresh run.
            if (incoming.status != 1 && update) { mfg.faceGroupUrl = incoming.faceGroupUrl; mfg.faceGroupVersion = incoming.faceGroupVersion; mfg.isNeedToUpdate = true; updateFaceGroup(mfg, true); }
        }
        publishPanel();
    }

    /**
     * Hands an item to action only when the token is current and the group is built-in, custom or
     * configured. The group must also not have status 1, not await a download and allow the key
     * through enable_emoji_names. Items match by file name without its last extension: "smile.png"
     * gives "smile", "a.b.gif" gives "a.b"; the first match wins. action runs under this object's
     * lock, and groupName must not be null.
     */
    public synchronized boolean sendIfAllowed(String token, String groupName, String itemKey, SendAction action) {
        if (itemKey == null || action == null || !panelScopeToken.equals(token)) return false; FaceGroup group = findGroup(groupName);
        if (group == null || !(group.isEmoji || group.isCustomFace || panelConfig.containsKey(groupName)) || group.status == 1 || group.isNeedToUpdate) return false;
        if (group.enableEmojiNames != null && !group.enableEmojiNames.contains(itemKey)) return false;
        for (List<FaceItem> row : group.mFaceItems) for (FaceItem item : row) { String key = item.fileName == null ? null : item.fileName.replaceFirst("\\.[^.]*$", ""); if (itemKey.equals(key)) { action.send(item); return true; } }
        return false;
    }

    /**
     * Linear search by exact name returning the first match; name must not be null.
     */
    private FaceGroup findGroup(String name) { for (FaceGroup group : mFaceGroupList) if (name.equals(group.faceGroupName)) return group; return null; }

    /**
     * Orders visible groups as built-in emoji groups, then config groups with an
     * enable_emoji_names list, then config groups without one, both in config order, then custom
     * groups. Each kept group and item is copied, so listeners get separate objects from
     * mFaceGroupList. Groups awaiting download or with status 1 are left out. A config group left
     * without items is dropped, while built-in and custom groups stay even when empty.
     */
    private PanelSnapshot buildPanelSnapshot() {
        List<FaceGroup> result = new ArrayList<>(), missing = new ArrayList<>();
        for (FaceGroup group : mFaceGroupList) if (group.isEmoji) missing.add(group);
        // The two passes over panelConfig put allowlisted groups first; missingPrefix says which
        // kind each pass takes.
        for (boolean missingPrefix : new boolean[]{true, false}) for (FaceGroup config : panelConfig.values()) { FaceGroup group = findGroup(config.faceGroupName); if (group != null && !group.isEmoji && !group.isCustomFace && (config.enableEmojiNames != null) == missingPrefix) missing.add(group); }
        for (FaceGroup group : mFaceGroupList) if (group.isCustomFace) missing.add(group);
        for (FaceGroup group : missing) {
            if (group.isNeedToUpdate || group.status == 1 || !(group.isEmoji || group.isCustomFace || panelConfig.containsKey(group.faceGroupName))) continue;
            FaceGroup copy = new FaceGroup();
            copy.panelScopeToken = panelScopeToken; copy.faceGroupName = group.faceGroupName; copy.faceGroupUrl = group.faceGroupUrl; copy.faceGroupVersion = group.faceGroupVersion; copy.loadUrl = group.loadUrl; copy.faceSourceGroup = group.faceSourceGroup; copy.isEmoji = group.isEmoji; copy.isCustomFace = group.isCustomFace; copy.emojiResourceId = group.emojiResourceId; copy.enableEmojiNames = group.enableEmojiNames == null ? null : new ArrayList<>(group.enableEmojiNames);
            Set<String> filter = group.enableEmojiNames == null ? null : new LinkedHashSet<>(group.enableEmojiNames);
            List<List<FaceItem>> source = group.mFaceItems;
            // With an allowlist, items follow its order and are re-split into rows of eight.
            // Example: allowlist [b, a] over items a, b, c gives one row [b, a]; eleven allowed
            // items give rows of 8 and 3.
            if (filter != null) {
                List<FaceItem> ordered = new ArrayList<>();
                for (String allowed : filter) for (List<FaceItem> row : group.mFaceItems) for (FaceItem item : row) if (allowed.equals(item.fileName == null ? null : item.fileName.replaceFirst("\\.[^.]*$", ""))) ordered.add(item);
                source = new ArrayList<>();
                for (int i = 0; i < ordered.size(); i += 8) source.add(ordered.subList(i, Math.min(ordered.size(), i + 8)));
            }
            for (List<FaceItem> row : source) {
                List<FaceItem> items = new ArrayList<>();
                for (FaceItem item : row) {
                    String key = item.fileName == null ? null : item.fileName.replaceFirst("\\.[^.]*$", "");
                    if (filter != null && !filter.contains(key)) continue;
                    items.add(copyItem(item));
                }
                if (!items.isEmpty()) copy.mFaceItems.add(items);
            }
            if (!copy.mFaceItems.isEmpty() || copy.isEmoji || copy.isCustomFace) result.add(copy);
        }
        return new PanelSnapshot(panelScopeToken, panelRevision, Collections.unmodifiableList(result));
    }

    /**
     * Copies each field into a new item, so snapshot items are separate objects from the live
     * ones.
     */
    private FaceItem copyItem(FaceItem source) {
        FaceItem item = new FaceItem();
        item.key = source.key; item.fileName = source.fileName; item.fileAnimName = source.fileAnimName; item.isAnim = source.isAnim; item.groupName = source.groupName; item.emojiDes = source.emojiDes; item.faceId = source.faceId; item.sourceGroup = source.sourceGroup; item.isDelEmojiTag = source.isDelEmojiTag; item.isEmoji = source.isEmoji; item.emojiResourceId = source.emojiResourceId; item.loadUrl = source.loadUrl; item.loadAnimUrl = source.loadAnimUrl;
        return item;
    }

    /**
     * Creates the worker executor, reads the client source type and chooses the cache base.
     * Internal storage is used unless it is missing, has under 10 MB free or gives an empty path,
     * in which case the package directory is used. The first chosen path is kept in preferences, a
     * later different one is only logged, and mDirAbsolutePath always follows the current choice.
     * Each call creates a new executor.
     */
    public void initCacheDir() {
        mExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, "IM-FaceManagerTaskThread");
            }
        });
        mClientSourceType = IMUtils.getSourceTypeValue(IMHelper.getInstance().getAppContext());

        //优先保存在内部存储
        File directory = StorageUtils2.getInternalDir(IMHelper.getInstance().getAppContext());
        if (null == directory) {
            //没有内部存储
            ImLog.debug("Face:init dir int /data/data fail~");
            directory = StorageUtils2.getPackageDir(IMHelper.getInstance().getAppContext());
        }
        //存储是否可用，大于10M
        boolean isCanSaveFaceZip = isCanSaveFaceZip(directory);
        if (!isCanSaveFaceZip) {
            //不可使用内部存储，优先包名保存
            directory = StorageUtils2.getPackageDir(IMHelper.getInstance().getAppContext());
        }

        String path = directory.getAbsolutePath();
        if (TextUtils.isEmpty(path)) {
            directory = StorageUtils2.getPackageDir(IMHelper.getInstance().getAppContext());
            path = directory.getAbsolutePath();
        }
        if (!path.endsWith("/")) {
            path = path + "/";
        }
        ImLog.debug("Face:init face gourp path:" + path);
        // Scoped groups sit in a per-connection subdirectory from getCacheDirPath, while
        // loadLegacyPublicResources finds unscoped groups directly under zipdir/.
        mDirAbsolutePath = path + "zipdir" + "/";
        String path_sp = IMUtils.getPreferenceEntry().getString(FACE_LOCAL_PATH);
        if (TextUtils.isEmpty(path_sp)) {
            IMUtils.getPreferenceEntry().putString(FACE_LOCAL_PATH, mDirAbsolutePath);
        } else {
            if (!mDirAbsolutePath.equals(path_sp)) {
                ImLog.debug("Face:int face url,but path has change~");
            }
        }
    }

    /**
     * Free space in MB is available blocks times block size, divided by 1024 twice, and 10 MB or
     * more passes. Example: 2560 free blocks of 4096 bytes is 10485760 bytes, exactly 10 MB, so
     * true. Any exception, such as from a null file or a path StatFs cannot read, gives false.
     */
    private boolean isCanSaveFaceZip(File file) {//内部存储可用
        try {
            StatFs stat = new StatFs(file.getPath());
            long blockSize;
            long availableBlocks;
            // Below API 18 only the int getters exist; their results are widened to long before
            // multiplying, so large volumes do not overflow.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                availableBlocks = stat.getAvailableBlocksLong();
                blockSize = stat.getBlockSizeLong();
            } else {
                availableBlocks = stat.getAvailableBlocks();
                blockSize = stat.getBlockSize();
            }
            long faceZipSize = availableBlocks * blockSize / 1024 / 1024;
            ImLog.debug("Face:init cache dir size-MB:" + faceZipSize);
            return faceZipSize >= 10;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Double-checked locking on the volatile field, so the constructor and its initCacheDir run
     * once per process.
     */
    public static FaceManager getInstance() {
        if (null == instance) {
            synchronized (FaceManager.class) {
                if (null == instance) {
                    instance = new FaceManager();
                }
            }
        }
        return instance;
    }

    /**
     * Records that directory holds a complete install of group gourp. It parses the directory,
     * writes the group's current version to .installed-version and gives the parsed items to the
     * live group. Returns false, with items unchanged, when the group is unknown, the directory
     * cannot be read or the marker cannot be written. Nothing is published here; the items reach
     * listeners on the next publishPanel.
     */
    public synchronized boolean commitInstalledDirectory(File directory, String gourp) {
        FaceGroup groupInfo = findGroup(gourp);
        FaceGroup data = FaceInfoLoadManager.getInstance().readDirectory(directory, gourp);
        if (groupInfo == null || data == null) return false;
        try (FileOutputStream stream = new FileOutputStream(new File(directory, ".installed-version"))) {
            stream.write(Integer.toString(groupInfo.faceGroupVersion).getBytes("UTF-8"));
        } catch (IOException ignored) {
            return false;
        }
        groupInfo.mFaceItems = data.mFaceItems;
        return true;
    }

    /**
     * Reads the connection type on each call, so the path follows preference changes. Example:
     * base ".../zipdir/", connection type 2 and source type 3 give ".../zipdir/2-3/".
     */
    public String getCacheDirPath() {
        int tokenType = IMUtils.getPreferenceEntry().getInt("connect_type");
        return mDirAbsolutePath + tokenType + "-" + mClientSourceType + File.separator;
    }

    private Executor getExecutor() {
        return mExecutor;
    }

    /**
     * Download work goes to AppUtils2.executePacket, not to the face worker thread.
     */
    public void executeTaskInDownLoadThread(Runnable run) {
        AppUtils2.executePacket(run);
    }

    /**
     * The executor has a single thread, so tasks run one at a time in submission order.
     */
    public void executeTaskInWorkThread(Runnable run) {
        getExecutor().execute(run);
    }

    public Handler getMainHandler() {
        return mMainHandler;
    }

    public int getClientSourceType() {
        return mClientSourceType;
    }

    /**
     * localConfig is not read. A non-empty serverConfig is stored as this scope's authoritative
     * config and applied, without the structure check refreshFaces makes. Otherwise the cached
     * config for the scope, or one migrated from the unscoped entry, is applied if present.
     */
    public synchronized void init(String localConfig, String serverConfig) {
        String json = serverConfig;
        if (!TextUtils.isEmpty(json)) {
            IMUtils.getPreferenceEntry().putString(getScopeCacheKey(), json);
            IMUtils.getPreferenceEntry().putString(getScopeCacheKey() + ":authoritative", "1");
            if (TextUtils.isEmpty(IMUtils.getPreferenceEntry().getString(FACE_CLIENT_CONFIG + ":legacy_owner"))) IMUtils.getPreferenceEntry().putString(FACE_CLIENT_CONFIG + ":legacy_owner", getScopeCacheKey());
            applyPanelConfig(json);
        } else { json = readScopedOrLegacyConfig(); if (!TextUtils.isEmpty(json)) applyPanelConfig(json); }
    }

    /**
     * Reuses files installed under the unscoped layout. It takes the first unscoped group with the
     * same name, version and URL, parses its directory under zipdir/, moves it to the scoped path
     * and writes the version marker. Null when there is no match, or when parsing, the free
     * target, the parent directory, the rename or the marker write fails.
     */
    private FaceGroup loadLegacyPublicResources(FaceGroup incoming) {
        String legacy = IMUtils.getPreferenceEntry().getString(FACE_CLIENT_CONFIG);
        if (TextUtils.isEmpty(legacy)) return null;
        for (FaceGroup old : loadFaceGroup(legacy)) {
            if (!old.faceGroupName.equals(incoming.faceGroupName) || old.faceGroupVersion != incoming.faceGroupVersion || !old.faceGroupUrl.equals(incoming.faceGroupUrl)) continue;
            File oldDir = new File(mDirAbsolutePath, old.faceGroupName);
            FaceGroup parsed = FaceInfoLoadManager.getInstance().readDirectory(oldDir, old.faceGroupName);
            File newDir = new File(getCacheDirPath(), old.faceGroupName);
            File parent = newDir.getParentFile();
            if (parsed == null || newDir.exists() || !(parent.isDirectory() || parent.mkdirs()) || !oldDir.renameTo(newDir)) return null;
            try (FileOutputStream stream = new FileOutputStream(new File(newDir, ".installed-version"))) {
                stream.write(Integer.toString(incoming.faceGroupVersion).getBytes("UTF-8"));
            } catch (IOException ignored) {
                return null;
            }
            return parsed;
        }
        return null;
    }

    /**
     * Picks the config for this scope, and an authoritative scoped copy is returned as is. In this
     * class only migrateLegacyPublicConfig writes a scoped copy without that mark. If this scope
     * owns the unscoped entry, or nobody does, and the copy equals the unscoped config minus its
     * allowlisted groups, the migration is redone in full. Without a scoped copy the unscoped
     * entry is migrated.
     */
    private String readScopedOrLegacyConfig() {
        String token = IMUtils.getPreferenceEntry().getString(getScopeCacheKey());
        String legacy = IMUtils.getPreferenceEntry().getString(FACE_CLIENT_CONFIG);
        String owner = IMUtils.getPreferenceEntry().getString(FACE_CLIENT_CONFIG + ":legacy_owner");
        if (!TextUtils.isEmpty(token)) {
            if (!TextUtils.isEmpty(IMUtils.getPreferenceEntry().getString(getScopeCacheKey() + ":authoritative"))) return token;
            if (TextUtils.isEmpty(owner) || getScopeCacheKey().equals(owner)) try {
                JSONObject root = new JSONObject(exchange(legacy));
                JSONObject cfg = root.optJSONObject("config");
                JSONArray array = cfg == null ? null : cfg.optJSONArray("emoji_collection");
                if (array != null) {
                    JSONArray safe = new JSONArray();
                    for (int i = 0; i < array.length(); i++) { JSONObject item = array.optJSONObject(i); if (item != null && !item.has("enable_emoji_names")) safe.put(item); }
                    cfg.put("emoji_collection", safe);
                    // Example: unscoped groups A and B where only B has enable_emoji_names; a
                    // scoped copy holding only A, read by the owning scope, is replaced by a
                    // migration keeping both.
                    if (safe.length() < array.length() && root.toString().equals(new JSONObject(exchange(token)).toString())) return migrateLegacyPublicConfig(legacy);
                }
            } catch (Exception ignored) {}
            // Claims ownership for this scope when nobody holds it yet, even though it keeps the
            // copy it has.
            if (TextUtils.isEmpty(owner)) IMUtils.getPreferenceEntry().putString(FACE_CLIENT_CONFIG + ":legacy_owner", getScopeCacheKey());
            return token;
        }
        return migrateLegacyPublicConfig(legacy);
    }

    /**
     * Copies the unscoped config into this scope's key, not marked authoritative, and returns it;
     * null for empty, malformed or structureless input. The first scope to migrate becomes owner
     * and keeps every group, and other scopes keep only groups without enable_emoji_names. The
     * stored text is the re-serialized object, so any callback wrapper is gone.
     */
    private String migrateLegacyPublicConfig(String legacy) {
        if (TextUtils.isEmpty(legacy)) return null;
        try {
            JSONObject root = new JSONObject(exchange(legacy));
            JSONObject cfg = root.optJSONObject("config");
            if (cfg == null) return null;
            JSONArray array = cfg.optJSONArray("emoji_collection");
            if (array == null) return null;
            String owner = IMUtils.getPreferenceEntry().getString(FACE_CLIENT_CONFIG + ":legacy_owner");
            boolean owned = TextUtils.isEmpty(owner) || getScopeCacheKey().equals(owner);
            if (TextUtils.isEmpty(owner)) IMUtils.getPreferenceEntry().putString(FACE_CLIENT_CONFIG + ":legacy_owner", getScopeCacheKey());
            JSONArray safe = new JSONArray();
            for (int i = 0; i < array.length(); i++) { JSONObject item = array.optJSONObject(i); if (item != null && (owned || !item.has("enable_emoji_names"))) safe.put(item); }
            cfg.put("emoji_collection", safe);
            legacy = root.toString();
            IMUtils.getPreferenceEntry().putString(getScopeCacheKey(), legacy);
            return legacy;
        } catch (JSONException ignored) { return null; }
    }

    /**
     * Same path as init with no local config.
     */
    public void updateFaceConfig(String serverConfig) {
        init(null, serverConfig);
    }

    /**
     * Compares a server config with the in-memory list. Groups with a higher version take the new
     * URL and version, are flagged for update and reset their visibility prefs. Groups not yet in
     * memory are marked isNeedToLoad and parked for checkMemoryUpdate. It then downloads, without
     * reporting, every group in the list already flagged, not only those changed here.
     */
    private void legacyUpdateFaceConfig(String serverConfig) {

        //服务端的表情配置
        List<FaceGroup> serverGroupList = loadNewGroupConfig(serverConfig);

        //新增需要加载的数据
        List<FaceGroup> localNewGroup = new ArrayList<>();
        boolean isNeedToInsert = false;
        for (FaceGroup serverGroup : serverGroupList) {
            if (TextUtils.isEmpty(serverGroup.faceGroupName)) {
                continue;
            }
            for (FaceGroup localGroup : mFaceGroupList) {
                if (serverGroup.faceGroupName.equals(localGroup.faceGroupName)) {
                    if (serverGroup.faceGroupVersion > localGroup.faceGroupVersion) {
                        //需要更新
                        localGroup.faceGroupVersion = serverGroup.faceGroupVersion;
                        localGroup.faceGroupName = serverGroup.faceGroupName;
                        localGroup.faceGroupUrl = serverGroup.faceGroupUrl;
                        localGroup.isNeedToUpdate = true;
                        isMemoryNeedUpdate = true;
                        ViewVisibilityPrefs.resetShowEmojiBottom();
                        ViewVisibilityPrefs.resetShowFaceGroup(localGroup.faceGroupName);
                    }
                    // Set on any name match, so only groups missing from memory reach
                    // localNewGroup.
                    isNeedToInsert = true;
                }
            }
            //本地找不到仅需要加载的数据
            if (!isNeedToInsert) {
                serverGroup.isNeedToLoad = true;
                localNewGroup.add(serverGroup);
            }
            isNeedToInsert = false;
        }
        mMemoryNewFaceList.addAll(localNewGroup);
        updateFaceGroup(mFaceGroupList, false);
    }

    /**
     * Builds the list from two config strings. Without server config it loads local groups.
     * Without local config every server group except built-ins is marked isNeedToLoad, and equal
     * strings load local groups. When they differ, status 1 groups have their zip files cleared
     * and are dropped, higher server versions are downloaded, groups absent locally are marked
     * isNeedToLoad, and every other server group is appended. panelConfig is not touched, so these
     * groups stay out of snapshots until a config is applied.
     */
    public void initFaceConfig(String localConfig, String serverConfig) {
        if (TextUtils.isEmpty(serverConfig)) {
            //加载本地
            ImLog.debug("Face:serverConfig is empty,so load localConfig");
            List<FaceGroup> localGroup = loadLocalGroupConfig(localConfig);
            insertFaceGroupList(localGroup);

        } else {
            if (TextUtils.isEmpty(localConfig)) {
                //加载服务器数据,全部需要加载
                ImLog.debug("Face:localConfig is empty,so load serverConfig,and every group is new to load ");
                List<FaceGroup> newGroupList = loadNewGroupConfig(serverConfig);
                for (FaceGroup faceGroup : newGroupList) {
                    if (!faceGroup.isEmoji && !faceGroup.isCustomFace) {
                        faceGroup.isNeedToLoad = true;
                        ViewVisibilityPrefs.resetShowEmojiBottom();
                        ViewVisibilityPrefs.resetShowFaceGroup(faceGroup.faceGroupName);
                    }
                }
                insertFaceGroupList(newGroupList);

            } else {
                boolean isNeedToInsert = false;
                if (localConfig.equals(serverConfig)) {
                    //加载本地的数据
                    ImLog.debug("Face:serverConfig == localConfig");
                    List<FaceGroup> localGroup = loadLocalGroupConfig(localConfig);
                    insertFaceGroupList(localGroup);

                } else {
                    //加载本地
                    List<FaceGroup> localGroup = loadLocalGroupConfig(localConfig);
                    //服务器
                    List<FaceGroup> newGroupList = loadNewGroupConfig(serverConfig);

                    //需要插入内存的表情组
                    List<FaceGroup> localNewGroup = new ArrayList<>();
                    //更新的数据
                    List<FaceGroup> localUpdateGroup = new ArrayList<>();
                    // 删除不存在的数据
                    List<FaceGroup> localDeleteGroup = new ArrayList<>();
                    for (FaceGroup serverGroup : newGroupList) {
                        if (serverGroup.status == 1) {
                            localDeleteGroup.add(serverGroup);
                            continue;
                        }
                        for (FaceGroup localFaceGroup : localGroup) {
                            if (serverGroup.faceGroupName.equals(localFaceGroup.faceGroupName)) {
                                if (serverGroup.faceGroupVersion > localFaceGroup.faceGroupVersion) {
                                    //需要更新
                                    serverGroup.isNeedToUpdate = true;
                                    localUpdateGroup.add(serverGroup);
                                    ViewVisibilityPrefs.resetShowEmojiBottom();
                                    ViewVisibilityPrefs.resetShowFaceGroup(serverGroup.faceGroupName);
                                }
                                // Matched groups are inserted whether or not their version rose,
                                // as the server copy in place of the local one.
                                localNewGroup.add(serverGroup);
                                isNeedToInsert = true;
                            }
                        }
                        //本地找不到仅需要加载的数据
                        if (!isNeedToInsert) {
                            serverGroup.isNeedToLoad = true;
                            localNewGroup.add(serverGroup);
                        }
                        isNeedToInsert = false;
                    }
                    ImLog.debug("Face:serverConfig != localConfig");
                    ImLog.debug("Face:new groupList size:" + localNewGroup.size());
                    ImLog.debug("Face:update groupList size:" + localUpdateGroup.size());
                    ImLog.debug("Face:delete groupList size:" + localDeleteGroup.size());
                    //删除手机中的数据
                    deleteFaceGroup(localDeleteGroup);
                    //更新表情组,下载压缩包
                    updateFaceGroup(localUpdateGroup, true);
                    insertFaceGroupList(localNewGroup);
                }
            }
        }
    }

    /**
     * Passes only names to clearZipFile; the groups stay in mFaceGroupList.
     */
    private void deleteFaceGroup(List<FaceGroup> needDeleteGroup) {
        List<String> pathList = new ArrayList<>();
        for (FaceGroup group : needDeleteGroup) {
            pathList.add(group.faceGroupName);
        }
        FaceZipLoadManager.getInstance().clearZipFile(pathList);
    }

    /**
     * Starts downloads only for groups flagged isNeedToUpdate.
     */
    private void updateFaceGroup(List<FaceGroup> localNewGroup, boolean isNeedReported) {

        for (FaceGroup faceGroup : localNewGroup) {
            if (faceGroup.isNeedToUpdate) {
                updateFaceGroup(faceGroup, isNeedReported);
            }
        }
    }


    /**
     * Downloads and installs one group. The token and active run are captured first; the run's
     * pending count rises now, falls once when the listener settles, and finishRefresh is retried
     * each time. A result under a newer token changes nothing. With reporting, success is checked
     * by validating the directory on the worker thread and republishing; without it, success is
     * taken as is.
     */
    private void updateFaceGroup(FaceGroup faceGroup, boolean isNeedReported) {
        final String scope = panelScopeToken;
        final RefreshRun run = activeRefresh;
        if (run != null) run.pending++;
        FaceZipLoadManager.getInstance().downloadZipFile(faceGroup.faceGroupName, faceGroup.faceGroupUrl, isNeedReported, new FaceZipLoadManager.FaceZipStateListener() {
            private boolean finished;
            private void finish(boolean success) {
                synchronized (FaceManager.this) {
                    // finished makes repeated listener calls count once, so pending drops only
                    // once per download.
                    if (finished) return; finished = true;
                    if (!scope.equals(panelScopeToken)) return;
                    // A failure leaves the group flagged, which keeps it out of snapshots and
                    // sendIfAllowed.
                    faceGroup.isNeedToUpdate = !success;
                    // Only the run active when the download began is updated; a run replaced
                    // meanwhile is skipped.
                    if (run != null && run == activeRefresh) { run.pending--; if (!success) { run.failures++; run.errors.add(new RefreshFailure("DOWNLOAD_OR_INSTALL", faceGroup.faceGroupName)); } finishRefresh(run, null); }
                }
            }
            @Override public void onSuccess(boolean isNeedReported, String... path) {
                try {
                    executeTaskInWorkThread(() -> {
                        synchronized (FaceManager.this) {
                            if (!scope.equals(panelScopeToken)) return;
                            File dir = new File(getCacheDirPath(), faceGroup.faceGroupName);
                            // This isNeedReported is the listener's own parameter, shadowing the
                            // method argument; when false the directory is not checked.
                            boolean valid = !isNeedReported || FaceInfoLoadManager.getInstance().validateDirectory(dir, faceGroup.faceGroupName);
                            faceGroup.isNeedToUpdate = !valid;
                            // isNeedToUpdate is cleared before publishPanel, so the group appears
                            // in the new snapshot.
                            if (valid && isNeedReported) publishPanel();
                            finish(valid);
                        }
                    });
                } catch (RuntimeException ignored) { finish(false); }
            }
            // Download failure and a rejected worker task both end as a failed install.
            @Override public void onFail(int errorCode) { finish(false); }
            @Override public void onProgress(int current) {}
        });
    }

    /**
     * Appends groups after the built-ins, which are added first when the list is empty, and
     * numbers mGroupIndex from the old size. Example: three built-ins plus two groups give indexes
     * 3 and 4. Then every non-built-in group not marked isNeedToLoad, including earlier ones,
     * reloads its info from local files. Where that fails, its items are cleared and a reported
     * download starts.
     */
    private void insertFaceGroupList(List<FaceGroup> localNewGroup) {
        if (mFaceGroupList.size() <= 0) {
            insertIPEmojiFace();
            insertEmojiFace();
            insertCustomFace();
        }
        int startIndexNum = mFaceGroupList.size();
        for (int i = 0; i < localNewGroup.size(); i++) {
            FaceGroup faceGroup = localNewGroup.get(i);
            faceGroup.mGroupIndex = startIndexNum + i;
            mFaceGroupList.add(faceGroup);
        }
        ImLog.debug("Face:insert group datas and size:" + mFaceGroupList.size());
        for (FaceGroup faceGroup : mFaceGroupList) {

            if (!faceGroup.isEmoji
                    && !faceGroup.isCustomFace
                    && !faceGroup.isNeedToLoad) {
                ImLog.debug("Face:face group need to load config info every item:" + faceGroup.faceGroupName);
                boolean loadSuccess = FaceInfoLoadManager.getInstance().loadInfoFromLocal(faceGroup.faceGroupName);
                if (!loadSuccess) {
                    ImLog.debug("Face:face group load localInfo and to download zip file from server,fail:" + faceGroup.faceGroupName);
                    //进行zip下载、解压
                    faceGroup.mFaceItems.clear();
                    updateFaceGroup(faceGroup, true);
                }
            }
        }
    }

    /**
     * On the worker thread, appends groups parked by legacyUpdateFaceConfig. When an update was
     * flagged, it then unzips each group marked isZipDownNotUpdateInfo and reloads its info on the
     * worker thread. The flag is cleared once unzips are started, not when they finish, and a
     * failed unzip only logs and leaves its mark set.
     */
    public void checkMemoryUpdate() {
        executeTaskInWorkThread(new Runnable() {
            @Override
            public void run() {
                ImLog.debug("Face:begin to check memroy state");
        /*装载新表情*/
                if (mMemoryNewFaceList.size() > 0) {
                    ImLog.debug("Face:check memroy state and has new faceGroup to load,so add info to memory");
                    insertFaceGroupList(mMemoryNewFaceList);
                    mMemoryNewFaceList.clear();
                }
        /*更新表情*/
                if (isMemoryNeedUpdate) {
                    ImLog.debug("Face:check memroy state and has facegroup need to update~");
                    for (FaceGroup faceGroup : mFaceGroupList) {
                        if (faceGroup.isZipDownNotUpdateInfo) {
                            ImLog.debug("Face:check memroy state and has facegroup need to update:" + faceGroup.faceGroupName + ",and this only unzip,zip file has download");
                            FaceZipLoadManager.getInstance().unzipFile(faceGroup.faceGroupName, new FaceZipLoadManager.FaceZipStateListener() {
                                @Override
                                public void onSuccess(boolean isNeedReported, String... path) {
                                    FaceManager.getInstance().executeTaskInWorkThread(() -> {
                                        FaceInfoLoadManager.getInstance().loadInfoFromLocal(faceGroup.faceGroupName);
                                        faceGroup.isZipDownNotUpdateInfo = false;
                                    });
                                }

                                @Override
                                public void onFail(int errorcode) {
                                    ImLog.debug("Face:in FaceManager,unzip file fail, desc:" + getFailDesc(errorcode));
                                }

                                @Override
                                public void onProgress(int progress) {

                                }
                            });

                        }
                    }
                    isMemoryNeedUpdate = false;
                }
            }
        });

    }

    /**
     * Downloads with reporting straight to the caller's listener; unlike updateFaceGroup it
     * neither changes isNeedToUpdate nor counts toward a refresh run.
     */
    public void downloadAndZip(FaceGroup faceGroup, FaceZipLoadManager.FaceZipStateListener listener) {
        FaceZipLoadManager.getInstance().downloadZipFile(faceGroup.faceGroupName, faceGroup.faceGroupUrl, true, listener);
    }

    private List<FaceGroup> loadLocalGroupConfig(String localConfig) {
        return loadFaceGroup(localConfig);
    }

    private List<FaceGroup> loadNewGroupConfig(String serverConfig) {
        return loadFaceGroup(serverConfig);
    }

    /**
     * Parses a config, which must not be null, into new groups. An entry is kept only when its
     * source_group names a type list (buyer_type, seller_type or general_type) containing this
     * client's source type. Example: source type 2 with buyer_type [1, 2] and seller_type [3]
     * keeps only source_group "buyer_type". A body that is not a JSON object, or one lacking
     * config or emoji_collection, gives an empty list.
     */
    private List<FaceGroup> loadFaceGroup(String localConfig) {
        List<FaceGroup> mode = new ArrayList<>();
        String sourceDatas = exchange(localConfig);
        try {
            JSONObject config = new JSONObject(sourceDatas);
            JSONObject cobj = config.optJSONObject("config");
            if (null == cobj) {
                return mode;
            }
            JSONArray ary = cobj.optJSONArray("emoji_collection");
            if (null == ary) {
                return mode;
            }
            List<String> sourceTypes = new ArrayList<>();
            sourceTypes.addAll(checkClientSourceType("buyer_type", parseArray(cobj.optJSONArray("buyer_type"))));
            sourceTypes.addAll(checkClientSourceType("seller_type", parseArray(cobj.optJSONArray("seller_type"))));
            sourceTypes.addAll(checkClientSourceType("general_type", parseArray(cobj.optJSONArray("general_type"))));
            for (int i = 0; i < ary.length(); i++) {
                JSONObject tempObj = ary.optJSONObject(i);
                if (tempObj == null) continue;
                FaceGroup index = new FaceGroup();
                index.faceGroupJson = tempObj.toString();
                index.faceSourceGroup = tempObj.optString("source_group");
                if (!sourceTypes.contains(index.faceSourceGroup)) continue;
                index.faceGroupName = tempObj.optString("emoji_name");
                // Names must be non-empty letters, digits, underscore or hyphen, so they hold no
                // path separator when used as directory names.
                if (!index.faceGroupName.matches("[A-Za-z0-9_-]+")) continue;
                index.faceGroupUrl = tempObj.optString("group_url");
                index.faceGroupVersion = tempObj.optInt("version");
                index.loadUrl = tempObj.optString("thumbnai_url");
                index.status = tempObj.optInt("status");
                // A present enable_emoji_names key always yields a list: strings are kept once
                // each in order, while empty or non-string values are dropped. When the value is
                // no array the list is empty and the group shows and sends nothing. Without the
                // key nothing is set here; a null list means no filter in buildPanelSnapshot and
                // sendIfAllowed.
                if (tempObj.has("enable_emoji_names")) { index.enableEmojiNames = new ArrayList<>(); JSONArray names = tempObj.optJSONArray("enable_emoji_names"); if (names != null) { LinkedHashSet<String> unique = new LinkedHashSet<>(); for (int n = 0; n < names.length(); n++) { Object value = names.opt(n); if (value instanceof String && !TextUtils.isEmpty((String) value) && unique.add((String) value)) index.enableEmojiNames.add((String) value); } } }
                mode.add(index);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ImLog.debug("Face:json error in parse group config info");
        }

        return mode;
    }

    /**
     * Returns a one-element list holding type when any value equals the client source type,
     * otherwise an empty list, so the caller can add it straight to the allowed source groups.
     */
    private List<String> checkClientSourceType(String type, List<Integer> buyerType) {
        List<String> types = new ArrayList<>();
        int clientType = FaceManager.getInstance().getClientSourceType();
        for (Integer bt : buyerType) {
            if (bt == clientType) {
                types.add(type);
                break;
            }
        }
        return types;
    }

    /**
     * Null gives an empty list; optInt turns non-numeric entries into 0, so no element is null
     * when unboxed in checkClientSourceType.
     */
    private List<Integer> parseArray(JSONArray ary) {
        List<Integer> object = new ArrayList<>();
        if (null == ary) {
            return object;
        }
        for (int i = 0; i < ary.length(); i++) {
            object.add(ary.optInt(i));
        }
        return object;
    }

    /**
     * Strips a JSONP-style wrapper. It removes every "im_jsonconf_callback(", then every
     * "callback(" anywhere in the text, and one trailing ")". The longer prefix goes first, since
     * removing "callback(" first would leave "im_jsonconf_" in front. Example: callback({"a":1})
     * becomes {"a":1}. json must not be null.
     */
    private String exchange(String json) {
        String exChange = json.replaceAll("im_jsonconf_callback\\(", "");
        exChange = exChange.replaceAll("callback\\(", "");
        if (exChange.endsWith(")")) {
            exChange = exChange.substring(0, exChange.length() - 1);
        }
        return exChange;
    }

    /**
     * Puts the IP emoji group at the front with index 0, or adds nothing when FaceIPEmojiHelper
     * has no data; callers in this class call it only while the list is empty.
     */
    public synchronized void insertIPEmojiFace() {
        FaceGroup group = new FaceGroup();
        group.faceGroupName = FaceIPEmojiHelper.getInstance().getIPEmojiGroupName();
        group.mGroupIndex = 0;
        group.emojiResourceId = R.drawable.emoji_ip_bottom;
        group.isEmoji = true;
        group.mFaceItems = FaceIPEmojiHelper.getInstance().getIPEmojiData();
        if (null == group.mFaceItems || group.mFaceItems.isEmpty()) {
            return;
        }
        mFaceGroupList.add(0, group);
    }


    /**
     * Puts the standard emoji group second when the list has entries, else first; mGroupIndex is 1
     * either way. Example: [IP] becomes [IP, emoji], and an empty list becomes [emoji].
     */
    public synchronized void insertEmojiFace() {
        FaceGroup group = new FaceGroup();
        group.faceGroupName = EMOJI_GROUP_NAME;
        group.mGroupIndex = 1;
        group.emojiResourceId = R.drawable.emoji_bottom;
        group.isEmoji = true;
        group.mFaceItems = FaceEmojiHelper.getInstance().getPageData();
        if (mFaceGroupList.size() > 0) {
            mFaceGroupList.add(1, group);
        } else {
            mFaceGroupList.add(group);
        }
    }

    /**
     * Rebuilds the custom group from FaceCustomManager and puts it where the old one stood, else
     * at position 2, else last when the list holds one group. An empty list is left alone, so a
     * built-in must be inserted first. Row one starts with the add button.
     */
    public synchronized void insertCustomFace() {
        if (mFaceGroupList.size() == 0) {
            return;
        }
        // Remove the old custom-face entries.
        int index = -1;

        // Removes every custom group, also matched by name, remembering where the first stood; i
        // steps back after each removal so the next entry is not skipped.
        for (int i = 0; i < mFaceGroupList.size(); i++) {
            FaceGroup group = mFaceGroupList.get(i);
            if (group.isCustomFace || FACE_CUSTOM.equals(group.faceGroupName)) {
                if (index < 0) {
                    index = i;
                }
                mFaceGroupList.remove(i);
                i--;
            }
        }

        FaceGroup group = new FaceGroup();
        group.faceGroupName = FACE_CUSTOM;
        group.mGroupIndex = 2;
        group.emojiResourceId = R.drawable.lib_im_ic_custom_face_tab;
        group.isEmoji = false;
        group.isCustomFace = true;

        List<CustomFaceBean> customFaceList = FaceCustomManager.getInstance().getCustomFaceList();
        if (customFaceList != null && customFaceList.size() > 0) {
            List<FaceItem> faceItems = null;
            for (int i = 0; i < customFaceList.size() + 1; i++) {
                if (faceItems == null) {
                    faceItems = new ArrayList<>();
                    group.mFaceItems.add(faceItems);
                }
                if (i == 0) {
                    FaceItem item = new FaceItem();
                    item.key = "添加表情";
                    item.isEmoji = true;
                    item.emojiResourceId = R.drawable.lib_im_ic_custom_face_add;
                    faceItems.add(item);
                } else {
                    CustomFaceBean customFaceBean = customFaceList.get(i - 1);
                    FaceItem item = new FaceItem();
                    item.faceId = customFaceBean.faceId;
                    item.key = "表情";
                    // faceType 2 marks an animated face, whose URL goes to loadAnimUrl; other
                    // types use loadUrl.
                    item.isAnim = customFaceBean.faceType == 2;
                    if (item.isAnim) {
                        item.loadAnimUrl = customFaceBean.faceUrl;
                    } else {
                        item.loadUrl = customFaceBean.faceUrl;
                    }
                    item.groupName = FACE_CUSTOM;
                    faceItems.add(item);
                }
                // A new row starts after each tenth item. Example: 12 faces make 13 items, the
                // button plus 9 faces, then 3 faces.
                if (i % 10 == 9) {
                    faceItems = null;
                }
            }
        }

        if (index >= 0 && index <= mFaceGroupList.size()) {
            mFaceGroupList.add(index, group);
        } else {
            if (mFaceGroupList.size() > 1) {
                mFaceGroupList.add(2, group);
            } else {
                mFaceGroupList.add(group);
            }
        }
    }

    /**
     * On the worker thread, reloads the cached config for the current scope through init, then
     * adds the emoji group if the list is still empty.
     */
    public void checkMemoryDataFull() {
        executeTaskInWorkThread(() -> {
            init(null, null);
            if (mFaceGroupList.isEmpty()) insertEmojiFace();
        });
    }

    /**
     * Returns the list itself, not a copy; being copy-on-write, it can be iterated while other
     * threads change it.
     */
    public List<FaceGroup> getGroupList() {
        return mFaceGroupList;
    }

    /**
     * Returns the first group with exactly this name, or null; groups whose name is null are
     * reported and skipped while searching.
     */
    public FaceGroup getFixFaceGroup(String name) {
        for (FaceGroup group : mFaceGroupList) {
            if (null == group.faceGroupName) {
                reportFaceGroup(group);
            } else {
                if (group.faceGroupName.equals(name)) {
                    return group;
                }
            }
        }
        return null;
    }

    /**
     * Returns a random int from 0 to range minus 1; range must be positive, or Random.nextInt
     * throws.
     */
    public int getIntValue(int range) {
        Random r = new Random();
        return r.nextInt(range);
    }

    /**
     * Does nothing when any group exists; otherwise adds the emoji group so the panel is not
     * empty.
     */
    public synchronized void checkInChatFragmentCreate() {
        if (null != mFaceGroupList && !mFaceGroupList.isEmpty()) {
            return;
        }
        insertEmojiFace();
    }

    /**
     * Sends the group's index, name, URL, raw JSON, flags and item count as one JSON string; a
     * JSONException only leaves later fields out of the report.
     */
    private void reportFaceGroup(FaceGroup group) {
        Map<String, String> params = new HashMap<>();
        JSONObject object = new JSONObject();
        try {
            object.put("mGroupIndex", group.mGroupIndex);
            object.put("faceGroupName", group.faceGroupName);
            object.put("faceGroupUrl", group.faceGroupUrl);
            object.put("faceGroupJson", group.faceGroupJson);
            object.put("isEmoji", group.isEmoji);
            object.put("isCustomFace", group.isCustomFace);
            object.put("itemCount", group.getItemCount());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        params.put("faceGroup", object.toString());
        IMReportManager.getInstance().simpleReportWithoutPage("3059", "im_data_bean_error", params);
    }

    /**
     * Text for zip listener codes 1001 and 1002, used in log lines; other codes give an empty
     * string.
     */
    public String getFailDesc(int code) {
        if (code == 1001) {
            return "zip file download fail~";
        } else if (code == 1002) {
            return "zip file unzip fail~";
        }
        return "";
    }

    /**
     * Called on the main thread with each published snapshot whose token is still current.
     */
    public interface PanelListener { void onPanelChanged(PanelSnapshot snapshot); }
    /**
     * Receives the outcome on the main thread; status is UPDATED, UNCHANGED, PARTIAL_FAILURE,
     * FAILED or SCOPE_CHANGED.
     */
    public interface RefreshCallback { void onComplete(RefreshResult result); }
    /**
     * Receives the live matched item, not a copy, while the manager's lock is held.
     */
    public interface SendAction { void send(FaceItem item); }
    /**
     * State of one refresh: its starting token, callbacks to complete, failures, starting
     * revision, open downloads, whether downloads are still being scheduled, and failed download
     * count.
     */
    private static final class RefreshRun { final String scope; final List<RefreshCallback> callbacks = new ArrayList<>(); final List<RefreshFailure> errors = new ArrayList<>(); long baselineRevision; int pending; boolean scheduling = true; int failures; RefreshRun(String scope) { this.scope = scope; } }
    /**
     * stage is CONFIG_REQUEST, CONFIG_PARSE or DOWNLOAD_OR_INSTALL; groupName is set only for
     * download failures.
     */
    public static class RefreshFailure { public final String stage; public final String groupName; public RefreshFailure(String stage, String groupName) { this.stage = stage; this.groupName = groupName; } }
    /**
     * Copies the failure list into an unmodifiable list, so later additions to a run's error list
     * do not show.
     */
    public static class RefreshResult { public final String status; public final List<RefreshFailure> failures; public RefreshResult(String status) { this(status, Collections.emptyList()); } public RefreshResult(String status, List<RefreshFailure> failures) { this.status = status; this.failures = Collections.unmodifiableList(new ArrayList<>(failures)); } }
    /**
     * Built only by buildPanelSnapshot, holding the token, the revision current when built, and an
     * unmodifiable list of copied groups.
     */
    public static class PanelSnapshot { private final String scopeToken; private final long revision; private final List<FaceGroup> groups; private PanelSnapshot(String scopeToken, long revision, List<FaceGroup> groups) { this.scopeToken = scopeToken; this.revision = revision; this.groups = groups; } public String getScopeToken() { return scopeToken; } public long getRevision() { return revision; } public List<FaceGroup> getGroups() { return groups; } }
}
