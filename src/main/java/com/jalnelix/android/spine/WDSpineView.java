/*
 * Shows an avatar either as a preview image or as a Spine animation, and switches between the two
 * through a six-value state machine. setAvatarInfo and updateAvatar start the flow: loadResources
 * takes the first required resource, reuses a cached directory from SpineResourceManager or
 * downloads it, then loadSpineAsync parses the atlas and skeleton on a single-thread executor and
 * posts the result back to the view's queue, where a new SpineView is built. Skins come from the
 * avatar's wearing items, or from a list of random suits rotated every three seconds; they are
 * merged into one custom skin and then tinted. A shared AtomicInteger token is bumped by every new
 * load, skin update and reset, and each asynchronous step checks it before touching the view, so a
 * stale request cannot overwrite newer state. Listeners hear each real state change synchronously
 * from setState.
 */
package com.jalnelix.android.spine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.android.SpineView;
import com.esotericsoftware.spine.android.exceptions.ImageLoadException;
import com.esotericsoftware.spine.android.h;
import com.esotericsoftware.spine.r;
import com.esotericsoftware.spine.s;
import com.jalnelix.android.lib.instrument.thread.ShadowExecutors;
import com.jalnelix.android.spine.model.RequiredResource;
import com.jalnelix.android.spine.model.SpineAvatarInfo;
import com.jalnelix.android.spine.model.WearingItem;
import com.qualator.wdimage.imagelib.view.WdImageView;
import melrelor.spine.AvatarInfoComparator;
import melrelor.spine.ColorHexUtils;
import melrelor.spine.EventTracker;
import melrelor.spine.FileSearch;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Spine 动画 View
 *
 * 支持状态：
 * - IDLE: 普通状态（未下载资源）
 * - DOWNLOADING: 下载中
 * - LOADING: 解析中
 * - READY: 可播放动画
 * - ERROR: 错误状态 显示预览图
 * - DISABLED: Spine 不可用（兜底）
 */
public class WDSpineView extends FrameLayout {

    private static final String TAG = "WDSpineView";

    /**
     * Delay between random suit switches; the first switch also waits this long after
     * startRandomSuitSwitching, so each suit stays on screen for 3 seconds.
     */
    private static final long SWITCH_INTERVAL_MS = 3000L;

    // ==================== 状态枚举 ====================

    /**
     * Spine 显示状态
     */
    public enum State {
        /** 普通状态（未激活）- 显示预览图 */
        IDLE,
        /** 下载中 - 显示预览图 */
        DOWNLOADING,
        /** 解析中 - 显示预览图 */
        LOADING,
        /** 可播放 - 显示 SpineView */
        READY,
        /** 错误状态 - 显示预览图 */
        ERROR,
        /** Spine 不可用 - 显示预览图 */
        DISABLED
    }

    /**
     * 状态变化监听器
     */
    public interface StateListener {
        /**
         * Called synchronously from setState only when the state really changes, so oldState never
         * equals newState; an exception thrown here is logged and does not stop the other
         * listeners.
         */
        void onStateChanged(State oldState, State newState);
    }

    // ==================== 视图组件 ====================

    private WdImageView previewImage;
    /**
     * Replaced rather than reused each time a parse is accepted; createSpineView removes the old
     * instance first. It is null until the first accepted load, so every visibility update checks
     * it.
     */
    private SpineView spineView;
    /**
     * Changed only through setState, and it decides which of the preview image and the SpineView
     * is visible.
     */
    private State state = State.IDLE;

    // ==================== 数据 ====================

    private SpineAvatarInfo avatarInfo;
    /**
     * Result of the newest load accepted on the main queue; updateAvatar uses its presence to
     * decide whether a skin-only update can replace a full reload.
     */
    private com.esotericsoftware.spine.android.b spineData;

    // ==================== 监听器 ====================

    private final List<StateListener> stateListeners = new ArrayList<>();

    // ==================== 线程 & 资源加载 ====================

    private Handler handler = new Handler(Looper.getMainLooper());

    // 随机装扮切换
    private int suitIndex = 0;
    /**
     * Self-reposting runnable on the main-looper handler, kept so stopRandomSuitSwitching can
     * remove it; null while no rotation runs.
     */
    private Runnable suitSwitchTask;

    // 串行加载线程池
    private ExecutorService loadExecutor;
    // 开关
    private final boolean spineEnabled = false;

    /**
     * Synchronized on this, the same lock onDetachedFromWindow holds while shutting the executor
     * down. A missing or shut-down executor is created again lazily, so a view that loads after a
     * detach still gets a working thread. With one thread, parse jobs run one at a time in
     * submission order.
     */
    private synchronized ExecutorService getLoadExecutor() {
        if (loadExecutor == null || loadExecutor.isShutdown()) {
            loadExecutor = ShadowExecutors.newSingleThreadExecutor("\u200bcom.jalnelix.android.spine.WDSpineView");
        }
        return loadExecutor;
    }

    // 用于取消“旧请求”
    private final AtomicInteger loadToken = new AtomicInteger(0);

    // ==================== 构造 ====================

    public WDSpineView(Context context) {
        this(context, null);
    }

    public WDSpineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WDSpineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
    }

    // ==================== SpineView 创建 ====================

    private void createSpineView() {
        // The lambda is handed to the controller passed to SpineView.a below and routes to
        // playAnimation.
        h skeletonController = new h(controller -> playAnimation(controller));

        // A new SpineView is built on every accepted load, so the previous one is removed to keep
        // only one in the layout.
        if (spineView != null) {
            removeView(spineView);
        }

        spineView = SpineView.a(spineData, getContext(), skeletonController);
        spineView.setBoundsProvider(new com.jalnelix.android.spine.UIBoundsProvider());

        // MATCH_PARENT in both directions so the animation fills this FrameLayout.
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
        );
        addView(spineView, params);
    }

    private void playAnimation(h controller) {
        String animationName = getAnimationName();
        // Returns without playing when no ANIMATION item is found for the current items, or when
        // the loaded data has no animation by that name.
        if (animationName == null || animationName.isEmpty()) {
            return;
        }

        // 检查动画是否存在
        if (controller.c().e().e(animationName) == null) {
            return;
        }

        // 播放动画并循环
        controller.e().a(0, animationName, true);
    }

    // ==================== 数据设置 ====================

    /**
     * 设置 AvatarInfo 数据
     * <p>
     * - show 为 true：更新预览图并调用 {@link #loadResources()} 加载资源
     * - 否则：执行 {@link #resetToIdle()}
     *
     * @param avatarInfo SpineAvatarInfo 数据
     */
    public void setAvatarInfo(SpineAvatarInfo avatarInfo) {
        // Stored before branching, so the download callbacks, which compare avatarInfo with their
        // captured request, drop results that belong to any earlier info.
        this.avatarInfo = avatarInfo;

        // A null info or show == false falls back to IDLE; setState(IDLE) runs first, so
        // resetToIdle's own setState then returns at its equality check.
        if (avatarInfo != null && avatarInfo.show) {
            updatePreviewImage();
            // Only reached with a non-null avatarInfo, which loadResources dereferences without a
            // check.
            loadResources();
        } else {
            setState(State.IDLE);
            resetToIdle();
        }
    }

    /**
     * 更新装扮
     *
     * @param newAvatarInfo 新的 AvatarInfo 数据
     */
    public void updateAvatar(SpineAvatarInfo newAvatarInfo) {
        // 如果 AvatarInfo 没有变化，不执行更新操作
        if (!AvatarInfoComparator.needsUpdate(this.avatarInfo, newAvatarInfo)
                && spineData != null && state != State.ERROR) {
            // Taken when the comparator reports no change, parsed data exists and the view is not
            // in ERROR; an ERROR state always falls through to a reload, so a failed load can be
            // retried with the same info.
            Log.d(TAG, "AvatarInfo has not changed, skip reload");

            // 安全地更新 spineView
            // 1. 检查 View 是否已经 attach 到窗口
            if (!isAttachedToWindow()) {
                // A detached view keeps its current state untouched.
                Log.w(TAG, "WDSpineView is detached, skip update");
                return;
            }

            // A state other than READY is kept as it is.
            if (state != State.READY) {
                return;
            }

            // 2. 检查 spineView 和 spineData 是否有效
            if (spineView != null && spineData != null) {
                try {
                    setState(State.READY);
                } catch (Exception e) {
                    // 捕获可能的异常（如 View 已 detached）
                    Log.e(TAG, "Failed to update spineView, it may be detached: " + e.getMessage());
                    setState(State.ERROR);
                }
            } else {
                // Reached when the state is READY but spineView is null; marking ERROR makes the
                // next updateAvatar reload instead of taking this branch again.
                setState(State.ERROR);
            }
            return;
        }

        // The comparator reports a change, but parsed data exists and the animation is showing, so
        // only skins are reapplied on the existing skeleton, without downloading or parsing again.
        // The info is swapped before scheduling because applySkins and getAnimationName read
        // this.avatarInfo.
        if (AvatarInfoComparator.isAvatarChanged(this.avatarInfo, newAvatarInfo)
                && spineData != null && state == State.READY) {
            Log.d(TAG, "Only skin items changed, update skins only");
            this.avatarInfo = newAvatarInfo;
            scheduleSkinUpdate();
            return;
        }

        // 需要重新加载资源
        Log.d(TAG, "AvatarInfo has changed, reloading resources");
        // Every other case, for example new info while LOADING or in ERROR, takes the full
        // setAvatarInfo path.
        setAvatarInfo(newAvatarInfo);
    }

    /**
     * 更新预览图
     * 根据 hasAvatar 字段判断使用哪个预览图
     */
    private void updatePreviewImage() {
        // Returns early when there is no info or no preview view to update.
        if (avatarInfo == null || previewImage == null) {
            return;
        }

        String previewUrl = null;
        // The avatar preview wins only when hasAvatar is set and its URL is non-empty. For
        // example, hasAvatar true with an empty avatarPreviewUrl uses defaultPreviewUrl, and if
        // that is empty too the image is hidden.
        if (avatarInfo.hasAvatar && !android.text.TextUtils.isEmpty(avatarInfo.avatarPreviewUrl)) {
            previewUrl = avatarInfo.avatarPreviewUrl;
        } else {
            previewUrl = avatarInfo.defaultPreviewUrl;
        }

        if (!android.text.TextUtils.isEmpty(previewUrl)) {
            previewImage.setImageURI(previewUrl);
            previewImage.setVisibility(View.VISIBLE);
        } else {
            previewImage.setVisibility(View.GONE);
        }
    }

    // ==================== 状态管理 ====================

    private void  setState(@NonNull State newState) {
        // Repeated states are dropped here, so listeners hear only real transitions and visibility
        // is not redone.
        if (this.state == newState) {
            return;
        }

        State oldState = this.state;
        this.state = newState;

        Log.d(TAG, "State changed to: " + newState);

        // 通知监听器
        notifyStateChanged(oldState, newState);

        // 更新视图显示
        switch (newState) {
            // Every state except READY shows the preview and hides the animation, so the preview
            // is the fallback for loading, failure and disabled cases.
            case IDLE:
            case DOWNLOADING:
            case ERROR:
            case DISABLED:
            case LOADING:
                // 显示预览图，隐藏 SpineView
                if (previewImage != null) {
                    previewImage.setVisibility(View.VISIBLE);
                }
                if (spineView != null) {
                    spineView.setVisibility(View.GONE);
                }
                break;

            case READY:
                // 隐藏预览图，显示 SpineView
                if (previewImage != null) {
                    previewImage.setVisibility(View.GONE);
                }
                if (spineView != null) {
                    spineView.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Listeners run in registration order on the calling thread, and each sits in its own try, so
     * one failing listener does not block the rest.
     */
    private void notifyStateChanged(State oldState, State newState) {
        for (StateListener listener : stateListeners) {
            try {
                listener.onStateChanged(oldState, newState);
            } catch (Exception e) {
                Log.e(TAG, "Error in state change listener: " + e.getMessage(), e);
            }
        }
    }

    /**
     * 获取当前状态
     */
    @NonNull
    public State getCurrentState() {
        return state;
    }

    /**
     * 添加状态监听器
     */
    public void addStateListener(@Nullable StateListener listener) {
        // Null and already registered listeners are ignored, so each listener is notified once per
        // change.
        if (listener != null && !stateListeners.contains(listener)) {
            stateListeners.add(listener);
        }
    }

    /**
     * 移除状态监听器
     */
    public void removeStateListener(@Nullable StateListener listener) {
        // Removing null or an unknown listener leaves the list unchanged.
        stateListeners.remove(listener);
    }

    /**
     * 清除所有状态监听器
     */
    public void clearStateListeners() {
        stateListeners.clear();
    }

    // ==================== 资源加载 ====================

    private void loadResources() {
        // 检查是否有资源
        List<RequiredResource> resources = avatarInfo.requiredResources;
        // A missing or empty resource list counts as an error rather than idle, so the preview
        // stays visible.
        if (resources == null || resources.isEmpty()) {
            Log.w(TAG, "No required resources in avatarInfo");
            setState(State.ERROR);
            return;
        }

        // 获取第一个资源的下载地址和 SHA-256
        RequiredResource resource = resources.get(0);
        // Only the first resource is used; any further entries are ignored.
        String zipUrl = resource.zipUrl;
        String sha256 = resource.sha256;

        if (zipUrl == null || zipUrl.isEmpty()) {
            Log.e(TAG, "zipUrl is empty");
            setState(State.ERROR);
            return;
        }

        // 优先使用已缓存的资源
        File cachedResources = SpineResourceManager.getInstance().getResourceFile(zipUrl);
        // A cached directory skips DOWNLOADING and goes straight to parsing.
        if (cachedResources != null) {
            loadSpineAsync(cachedResources);
            return;
        }

        // 下载资源并校验 SHA-256
        setState(State.DOWNLOADING);
        // Snapshot of the info for this request. Callbacks compare it by reference, so a later
        // setAvatarInfo with any other object, even an equal one, makes this download's result be
        // dropped.
        final SpineAvatarInfo requestInfo = avatarInfo;
        SpineResourceManager.getInstance().downloadResource(zipUrl, sha256, new DownloadCallback() {
            @Override
            public void onProgress(long total, long totalProgress, float progress) {
                DownloadCallback.super.onProgress(total, totalProgress, progress);
                Log.e(TAG, "Resource onProgress percent:" + progress);
            }

            @Override
            public void onSuccess(File file, String sha256) {
                // The callback thread is not assumed to be the main one, so the work is posted to
                // the view's queue before any state is touched.
                WDSpineView.this.post(() -> {
                    // Only the latest request still waiting on its download goes on. For example,
                    // if setAvatarInfo ran meanwhile, avatarInfo != requestInfo and the file is
                    // ignored.
                    if (avatarInfo == requestInfo && state == State.DOWNLOADING) {
                        loadSpineAsync(file);
                    }
                });
            }

            @Override
            public void onDisabled() {
                Log.d(TAG, "Spine feature disabled");
                Map<String, Object> extra = new HashMap<>(1);
                extra.put("from", "loadResources_onDisabled");
                EventTracker.trackEvent("spine_download", extra);
                // Unlike success and failure, DISABLED is applied without checking the request or
                // the state, so it overrides whatever state the view has at that moment.
                WDSpineView.this.post(() -> setState(State.DISABLED));
            }

            @Override
            public void onFailure(int resultCode, String errorMessage) {
                Log.e(TAG, "Resource download failed: [" + resultCode + "] " + errorMessage);
                Map<String, Object> extra = new HashMap<>(2);
                extra.put("msg", errorMessage);
                // 资源下载失败
                extra.put("from", "loadResources_onFailure");
                EventTracker.trackEvent("spine_download", extra);
                // 下载失败，切换到错误状态
                WDSpineView.this.post(() -> {
                    // Same guard as on success: a failure from a superseded request does not move
                    // the current one to ERROR.
                    if (avatarInfo == requestInfo && state == State.DOWNLOADING) {
                        setState(State.ERROR);
                    }
                });
            }
        });
    }

    /**
     * 异步加载 Spine 资源（串行 single thread + token 取消旧请求）
     */
    private void loadSpineAsync(File resourceDir) {
        // Incrementing the token invalidates any parse that is running or queued, because their
        // later token checks no longer match.
        final int token = loadToken.incrementAndGet();
        final long t0 = System.currentTimeMillis();

        // LOADING is set on the calling thread before the job is queued, so the preview stays
        // visible while parsing.
        setState(State.LOADING);

        ExecutorService executor = getLoadExecutor();

        // Jobs queue on the single thread, so an older parse finishes before a newer one starts,
        // and the older one then discards its result at the token check.
        executor.execute(() -> loadSpineFromDir(resourceDir, token, t0));
    }

    /**
     * Runs on the load executor thread. Every view change is posted back, and each post is guarded
     * by the token, so only the newest request can set state.
     */
    private void loadSpineFromDir(File resourceDir, int token, long t0) {
        long ts1 = System.currentTimeMillis();
        File atlasFile = FileSearch.findFileBySuffix(resourceDir, ".atlas");
        // A .skel skeleton is preferred; .json is searched only when no .skel file is found.
        File skeletonFile = FileSearch.findFileBySuffix(resourceDir, ".skel");
        if (skeletonFile == null) {
            skeletonFile = FileSearch.findFileBySuffix(resourceDir, ".json");
        }
        Log.d(TAG, "[Perf] findFiles cost: " + (System.currentTimeMillis() - ts1) + "ms");

        if (atlasFile == null || skeletonFile == null) {
            Log.e(TAG, "Spine files not found in dir: " + resourceDir.getAbsolutePath()
                    + " (atlas=" + atlasFile + ", skeleton=" + skeletonFile + ")");
            // A missing atlas or skeleton file is reported as ERROR only if this request is still
            // the newest.
            if (loadToken.get() == token) {
                post(() -> setState(State.ERROR));
            }
            return;
        }

        try {
            long ts2 = System.currentTimeMillis();
            com.esotericsoftware.spine.android.b loadedData =
                    com.esotericsoftware.spine.android.b.b(atlasFile, skeletonFile);
            Log.d(TAG, "[Perf] fromFile  cost: " + (System.currentTimeMillis() - ts2) + "ms");

            long ts3 = System.currentTimeMillis();
            // Skins are applied to the freshly parsed data before it is published to spineData and
            // before the new SpineView is built from it.
            boolean skinsApplied = applySkins(loadedData);
            Log.d(TAG, "[Perf] applySkins cost: " + (System.currentTimeMillis() - ts3) + "ms");

            // Checked here to skip posting for a superseded request, and again inside the posted
            // block because a newer request may start between the two checks.
            if (loadToken.get() != token) {
                return;
            }

            post(() -> {
                if (loadToken.get() != token) {
                    // UI 回调前再校验一次，避免旧请求的回调覆盖新状态
                    return;
                }

                // spineData is assigned only on the main queue and after the token check, so the
                // skin-update paths read data from an accepted load.
                this.spineData = loadedData;

                long ts4 = System.currentTimeMillis();
                createSpineView();

                // When applySkins returns false (no items, or no SKIN keys), the animation view is
                // still created, but the state becomes DISABLED, which keeps the preview shown.
                if (skinsApplied) {
                    setState(State.READY);
                } else {
                    setState(State.DISABLED);
                }
                Log.d(TAG, "[Perf] createSpineView cost: " + (System.currentTimeMillis() - ts4) + "ms");

                // Restarted after every accepted parse; it returns false and schedules nothing
                // when hasAvatar is set.
                startRandomSuitSwitching();
                Log.d(TAG, "[Perf] loadSpineFromDir total cost: " + (System.currentTimeMillis() - t0) + "ms");
            });

        } catch (ImageLoadException e) {
            // ImageLoadException is caught before the generic handler so that its image path and
            // reason are tracked as separate fields.
            Log.e(TAG, "Image load failed: " + e.getImagePath() + " - " + e.getReason(), e);
            Map<String, Object> extra = new HashMap<>(3);
            extra.put("msg", e.getMessage());
            extra.put("imagePath", e.getImagePath());
            extra.put("reason", e.getReason().name());
            // 异步加载失败
            extra.put("from", "loadSpineFromDir");
            EventTracker.trackEvent("spine_download", extra);
            if (loadToken.get() == token) {
                post(() -> setState(State.ERROR));
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to load Spine: " + e.getMessage(), e);
            Map<String, Object> extra = new HashMap<>(2);
            extra.put("msg", e.getMessage());
            // 异步加载失败
            extra.put("from", "loadSpineFromDir");
            EventTracker.trackEvent("spine_download", extra);
            // Tracked for every failure, but the state moves to ERROR only if no newer request has
            // taken over.
            if (loadToken.get() == token) {
                post(() -> setState(State.ERROR));
            }
        }
    }

    // ==================== 随机装扮切换 ====================

    @Nullable
    private List<WearingItem> getCurrentRandomSuitItems() {
        // Returns null when there are no suits.
        if (avatarInfo == null || avatarInfo.randomSuits == null || avatarInfo.randomSuits.isEmpty()) {
            return null;
        }

        // Wraps a stale index back to 0, which can happen when new info has fewer suits than the
        // old one; for example, suitIndex 4 with 3 suits reads suit 0.
        if (suitIndex >= avatarInfo.randomSuits.size()) {
            suitIndex = 0;
        }

        SpineAvatarInfo.RandomSuit randomSuit = avatarInfo.randomSuits.get(suitIndex);
        return randomSuit != null ? randomSuit.applyItems : null;
    }

    private void switchRandomSuit() {
        if (avatarInfo == null || avatarInfo.randomSuits == null || avatarInfo.randomSuits.isEmpty()) {
            return;
        }

        // Advances cyclically: with 3 suits the index goes 0, 1, 2, 0. The skin change itself runs
        // later on the main queue through scheduleSkinUpdate.
        suitIndex = (suitIndex + 1) % avatarInfo.randomSuits.size();
        Log.d(TAG, "Switching to random suit index: " + suitIndex);

        scheduleSkinUpdate();
    }

    /**
     * 启动随机装扮持续切换逻辑
     *
     * @return 是否成功启动
     */
    private boolean startRandomSuitSwitching() {
        // 停止现有的切换任务
        stopRandomSuitSwitching();

        // 检查是否满足条件
        if (avatarInfo == null
                || avatarInfo.hasAvatar
                || avatarInfo.randomSuits == null
                || avatarInfo.randomSuits.isEmpty()) {
            // An own avatar (hasAvatar) keeps fixed wearing items, so rotation runs only for the
            // default look and only with at least one random suit.
            return false;
        }

        Log.d(TAG, "Starting random suit switching, total suits: " + avatarInfo.randomSuits.size());

        // 创建新的切换任务
        suitSwitchTask = new Runnable() {
            @Override
            public void run() {
                switchRandomSuit();
                // This repost is normally removed soon after, because the posted updateSkinsOnly
                // restarts rotation with a new task, timing the next 3 seconds from when the skin
                // was applied. It survives only when updateSkinsOnly returns early on a token
                // mismatch or a detached view.
                handler.postDelayed(this, SWITCH_INTERVAL_MS);
            }
        };

        // 延迟后开始第一次切换
        handler.postDelayed(suitSwitchTask, SWITCH_INTERVAL_MS);
        return true;
    }

    /**
     * 停止随机装扮持续切换
     */
    private void stopRandomSuitSwitching() {
        if (suitSwitchTask != null) {
            // Removes the pending run so the self-reposting loop stops; nulling the field lets a
            // later start create a fresh task.
            handler.removeCallbacks(suitSwitchTask);
            suitSwitchTask = null;
            Log.d(TAG, "Stopped random suit switching");
        }
    }

    // ==================== 皮肤应用 ====================

    private boolean applySkins(com.esotericsoftware.spine.android.b spineData) {
        // Returns false without changes when there is nothing to apply; callers turn false into
        // DISABLED.
        if (spineData == null || avatarInfo == null) {
            return false;
        }

        Skeleton skeleton = spineData.b();

        // 1. 获取 default skin
        r defaultSkin = spineData.c().c("default");
        if (defaultSkin != null) {
            skeleton.a(defaultSkin);
        }

        // 2. 获取需要应用的 SKIN 类型的 spineKey
        List<WearingItem> wearingItems;
        // An own avatar uses its wearing items; otherwise the current random suit supplies them.
        if (avatarInfo.hasAvatar) {
            wearingItems = avatarInfo.wearingItems;
        } else {
            wearingItems = getCurrentRandomSuitItems();
        }

        if (wearingItems == null || wearingItems.isEmpty()) {
            Log.w(TAG, "No wearing items to apply");
            return false;
        }

        // 提取所有 SKIN 类型的 spineKey
        List<String> spineKeys = new ArrayList<>();
        for (WearingItem item : wearingItems) {
            // Only SKIN entries with a non-empty key count here; ANIMATION entries are read
            // separately by getAnimationName.
            if ("SKIN".equals(item.spineKeyKind) && item.spineKey != null && !item.spineKey.isEmpty()) {
                spineKeys.add(item.spineKey);
            }
        }

        if (spineKeys.isEmpty()) {
            Log.w(TAG, "No SKIN type spineKeys found");
            return false;
        }

        // 3. 创建自定义 skin
        r customSkin = new r("custom-skin");

        // 4. 从 SkeletonData 中获取皮肤并应用
        Iterator iterator = spineData.c().d().k();
        // Merges every skin in the data whose name is listed in spineKeys. Keys with no matching
        // skin are skipped without a log, and the merge follows the data's order, not the wearing
        // list's.
        while (iterator.hasNext()) {
            r skin = (r) iterator.next();
            String skinName = skin.e();
            if (spineKeys.contains(skinName)) {
                customSkin.a(skin);
                Log.d(TAG, "Applied skin: " + skinName);
            }
        }

        Log.d(TAG, "Applied getBones: " + spineData.b().toString());
        skeleton.a(customSkin);
        skeleton.d();
        // Tinting runs after the custom skin is set and uses the full wearing list, because the
        // colorHex values live on those items.
        applySkinColors(spineData, wearingItems);
        return true;
    }

    private void applySkinColors(com.esotericsoftware.spine.android.b spineData, List<WearingItem> wearingItems) {
        if (spineData == null || wearingItems == null) {
            return;
        }

        for (WearingItem item : wearingItems) {
            // 只处理带 colorHex 的 SKIN 类型
            if ("SKIN".equals(item.spineKeyKind)
                    && item.spineKey != null && !item.spineKey.isEmpty()
                    && item.colorHex != null
                    && !item.colorHex.isEmpty()) {

                int parsedColor = ColorHexUtils.parseColorHex(item.colorHex);
                // A parsed value of 0 is taken as a failure and skipped, so 0 itself can never be
                // applied as a tint.
                if (parsedColor == 0) {
                    Log.w(TAG, "Invalid colorHex for skin: " + item.spineKey
                            + ", colorHex: " + item.colorHex);
                    continue;
                }
                tintSkin(spineData, item.spineKey, parsedColor);
            }
        }
    }

    private void tintSkin(com.esotericsoftware.spine.android.b spineData, String skinName, int colorHex) {
        // Looks the skin up by name in the loaded data, not in the merged custom skin.
        r targetSkin = spineData.c().c(skinName);
        if (targetSkin == null) {
            Log.w(TAG, "警告: 未找到皮肤 '" + skinName + "'");
            return;
        }

        // Unpacks ARGB into 0..1 floats: for 0xFF336699, red is 0x33/255 = 0.2, green is 0x66/255
        // = 0.4, blue is 0x99/255 = 0.6 and alpha is 1.0. The & 0xff masks the sign extension of
        // >> so alpha is right for negative ints.
        float red = ((colorHex >> 16) & 0xff) / 255f;      // Red
        float green = ((colorHex >> 8) & 0xff) / 255f;     // Green
        float blue = (colorHex & 0xff) / 255f;             // Blue
        float alpha = ((colorHex >> 24) & 0xff) / 255f;    // Alpha

        // 获取皮肤下的Attachments
        com.badlogic.gdx.utils.b attachments = targetSkin.a();

        Log.d(TAG, "皮肤 '" + skinName + "' 包含 " + attachments.b_3 + " 个插槽");

        // 遍历这些附件
        Skeleton mSkeleton = spineData.b();
        Iterator iterator = attachments.k();
        while (iterator.hasNext()) {
            r.a key = (r.a) iterator.next();
            // 如果 attachment 对应的 slot 在当前骨架中存在，则修改颜色
            if (key.a() < mSkeleton.i().b_3) {
                s slot = (s) mSkeleton.i().a(key.a());
                // Colours are written per slot, so when two coloured items reach the same slot,
                // the item later in the wearing list wins.
                slot.d().a(red, green, blue, alpha);
            }
        }
    }

    // ==================== 动画名获取 ====================

    @Nullable
    private String getAnimationName() {
        if (avatarInfo == null) {
            return null;
        }

        List<WearingItem> wearingItems;
        if (avatarInfo.hasAvatar) {
            wearingItems = avatarInfo.wearingItems;
        } else {
            wearingItems = getCurrentRandomSuitItems();
        }

        // Returns the first non-empty ANIMATION key in list order; later ANIMATION items are
        // ignored.
        if (wearingItems != null) {
            for (WearingItem item : wearingItems) {
                if ("ANIMATION".equals(item.spineKeyKind)
                        && item.spineKey != null
                        && !item.spineKey.isEmpty()) {
                    return item.spineKey;
                }
            }
        }

        return null;
    }

    // ==================== 重置状态 ====================

    /**
     * 重置到普通状态
     * <p>
     * 执行内容：
     * 1. 取消所有随机换装任务
     * 2. 使旧的加载请求失效
     * 3. 更新状态为 IDLE
     */
    private void resetToIdle() {
        // 停止随机换装任务
        stopRandomSuitSwitching();

        // Bumping the token makes any queued parse or pending skin update drop its result, so a
        // late load cannot move the view out of IDLE.
        loadToken.incrementAndGet();

        // 更新状态
        setState(State.IDLE);
    }

    // ==================== 其他 ====================

    private void scheduleSkinUpdate() {
        // Takes a new token, so a second update cancels a first one still waiting in the queue,
        // and a parse that is still running is cancelled too.
        final int token = loadToken.incrementAndGet();
        final long t0 = System.currentTimeMillis();

        // 在主线程更新皮肤
        post(() -> updateSkinsOnly(token, t0));
    }

    /**
     * 仅更新皮肤，不重新创建 SpineView（主线程调用）
     */
    private void updateSkinsOnly(int token, long t0) {
        try {
            // A newer load, skin update or reset has taken over, so this one does nothing.
            if (loadToken.get() != token) {
                return;
            }

            // A detached view is left as it is; the state and the rotation are not touched.
            if (!isAttachedToWindow()) {
                Log.w(TAG, "WDSpineView is detached during updateSkinsOnly");
                return;
            }

            long ts1 = System.currentTimeMillis();
            // Reapplies skins on the existing skeleton data, so the SpineView is kept rather than
            // rebuilt.
            boolean skinsApplied = applySkins(spineData);
            Log.d(TAG, "[Perf] updateSkinsOnly applySkins cost: " + (System.currentTimeMillis() - ts1) + "ms");

            if (spineView != null) {
                String animationName = getAnimationName();
                h controller = spineView.getController();
                if (animationName != null
                        && !animationName.isEmpty()) {

                    // Switches only when a controller exists and the data contains an animation of
                    // that name; otherwise the current animation keeps playing.
                    if (controller != null
                            && controller.e() != null
                            && controller.c().e().e(animationName) != null) {
                        try {
                            com.badlogic.gdx.utils.b current = controller.e().g();
                            // The call is skipped when the first current entry already has the
                            // requested name, so an unchanged animation keeps its running loop
                            // instead of restarting.
                            if (current == null || current.b_3 <= 0 || !((AnimationState.d) current.a(0)).b().c().equals(animationName)) {
                                controller.e().a(0, animationName, true);
                            }
                            Log.d(TAG, "Updated animation to: " + animationName);
                        } catch (Exception e) {
                            Log.e(TAG, "Failed to update animation: " + e.getMessage(), e);
                        }
                    }
                }

                // Invalidated even when the animation is unchanged, because new skins and tints
                // need a redraw.
                spineView.invalidate();
            }

            // Same mapping as after a full load: false from applySkins gives DISABLED, which shows
            // the preview again.
            if (skinsApplied) {
                setState(State.READY);
            } else {
                setState(State.DISABLED);
            }


            // Restarting here times the next switch 3 seconds from this update; it is skipped when
            // hasAvatar is set.
            if (avatarInfo != null && !avatarInfo.hasAvatar) {
                startRandomSuitSwitching();
            }

            Log.d(TAG, "[Perf] updateSkinsOnly total cost: " + (System.currentTimeMillis() - t0) + "ms");

        } catch (Exception e) {
            Log.e(TAG, "Failed to updateSkinsOnly: " + e.getMessage(), e);
            Map<String, Object> extra = new HashMap<>(2);
            extra.put("msg", e.getMessage());
            // 更新皮肤失败
            extra.put("from", "updateSkinsOnly");
            EventTracker.trackEvent("spine_download", extra);
            // The failure moves the view to ERROR only if no newer request has taken over.
            if (loadToken.get() == token) {
                setState(State.ERROR);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // 停止随机换装切换任务
        stopRandomSuitSwitching();

        // 释放串行线程池
        synchronized (this) {
            // shutdown() only stops new submissions, so parse jobs already queued still run;
            // getLoadExecutor creates a new executor if loading starts again.
            if (loadExecutor != null && !loadExecutor.isShutdown()) {
                loadExecutor.shutdown();
            }
        }
    }
}
