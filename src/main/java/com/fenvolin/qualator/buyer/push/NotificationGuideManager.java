/*
 * Decides whether to show a notification-permission guide for a scene and, after the user leaves
 * the app and comes back, checks whether notifications were turned on. A single shared instance
 * holds three kinds of state: a per-session map of scenes already shown, the pending-scene flags,
 * and a frequency manager stored through file-backed key-value storage. tryShowScene runs its
 * checks and opens a dialog activity. A caller then sets a pending scene. The app-status callback
 * marks when the app goes to the background, and on return it schedules a delayed permission check
 * that shows a toast and resets the reject count.
 */
package com.fenvolin.qualator.buyer.push;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.jalnelix.android.lib.ut.core.manager.AppStatusManager;
import com.jalnelix.android.wdb.business.tool.FileUtils;
import com.jalnelix.android.wdb.business.tool.NotificationsUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 通知引导管理器
 *
 * 流程：
 * 1. 尝试展示 → 检查通知权限、单会话去重、频控 → 显示弹窗
 * 2. 设置待检查场景 → setPendingScene(scene)
 * 3. App进入后台再返回前台 → 延迟检查通知权限
 * 4. 权限已开启 → Toast 并重置拒绝计数
 */
public class NotificationGuideManager {

    private static final String LOG_TAG = "NotificationGuideManager";
    private static final Logger logger = Logger.getLogger(LOG_TAG);

    /**
     * Created lazily by getInstance under the class lock and then kept for the process.
     */
    private static NotificationGuideManager instance;

    /**
     * Handles both frequency limits and reject counts, persisted through FileStorage, so its
     * counts outlive this in-memory instance.
     */
    private final NotificationGuideFrequencyManager throttle;

    // 等待用户返回App后检查权限
    private PushGuideScene pendingScene;           // 待检查的场景
    /**
     * Set only by setPendingScene and cleared in showPendingOnForeground, so a foreground event
     * without a pending request does nothing.
     */
    private boolean awaitingResume = false;         // 是否等待返回
    /**
     * Becomes true only on a background event while awaitingResume holds, so the user must
     * actually leave the app after setPendingScene.
     */
    private boolean leftApp = false;               // 是否已离开App
    /**
     * Used twice in a row: the foreground callback waits this long, then scheduleResumeCheck waits
     * again, so the permission check runs about 1000 ms after the app returns.
     */
    private static final long DELAY_MS = 500;

    // 记录本次会话已展示的场景
    private final Map<PushGuideScene, Boolean> shownScenes = new HashMap<>();
    /**
     * Keeps the app-status callback from being added more than once.
     */
    private boolean registered = false;

    private NotificationGuideManager() {
        KeyValueStore storage = new FileStorage();
        this.throttle = new NotificationGuideFrequencyManager(storage);
        // Registration happens here only when the app context is an Application; otherwise a
        // caller must call registerAppStatusCallback.
        if (AppUtil.getAppContext() instanceof Application) {
            registerAppStatusCallback((Application) AppUtil.getAppContext());
        }
    }

    public static synchronized NotificationGuideManager getInstance() {
        if (instance == null) {
            instance = new NotificationGuideManager();
        }
        return instance;
    }

    /**
     * 注册应用状态回调，监听App返回前台事件
     */
    public void registerAppStatusCallback(Application app) {
        if (app == null || this.registered) {
            return;
        }
        this.registered = true;
        AppStatusManager.getInstance().addAppStatusCallback(new AppStatusManager.AppStatusCallback() {
            @Override
            public void onApplicationForeground() {
                // App返回前台 → 检查权限
                if (awaitingResume && leftApp && pendingScene != null) {
                    // All three conditions must hold, so a plain foreground event without a prior
                    // background while awaiting is ignored.
                    new Handler(Looper.getMainLooper()).postDelayed(this::showPendingOnForeground, DELAY_MS);
                }
            }

            private void showPendingOnForeground() {
                Activity top = AppUtil.getTopActivity();
                // With no top activity the flags and pendingScene stay set, so the next foreground
                // event retries, even without a new background event.
                if (top == null) return;

                // Flags are cleared before the check so repeated foreground events don't schedule
                // a second one.
                awaitingResume = false;
                leftApp = false;

                // 检查权限状态
                scheduleResumeCheck(top);
            }

            @Override
            public void onApplicationBackground() {
                if (awaitingResume) {
                    leftApp = true;  // 标记用户离开App
                }
            }

            @Override
            public void onBackground() {}

            @Override
            public void onForeground() {}
        });
    }

    /**
     * 尝试触发通知引导
     *
     * @param scene 场景枚举
     * @param activity Activity 上下文
     */
    public void tryShowScene(PushGuideScene scene, Activity activity) {
        // A finishing activity can't host the dialog, and nothing is recorded in that case.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        try {
            // 系统通知权限已开启 → 跳过
            if (NotificationsUtils.isNotificationEnabled(activity)) {
                logger.d(LOG_TAG + ": 通知已开启，跳过引导: scene=" + scene.getSceneName());
                return;
            }

            // 单会话已展示 → 跳过
            if (Boolean.TRUE.equals(shownScenes.get(scene))) {
                logger.d(LOG_TAG + ": 单会话已展示，跳过: scene=" + scene.getSceneName());
                return;
            }

            // 频控检查
            if (!throttle.canShow(scene)) {
                logger.d(LOG_TAG + ": 频控拦截: scene=" + scene.getSceneName());
                return;
            }

            // 触发引导 - 根据 layoutStyle 选择展示样式
            if (scene.getLayoutStyle() == PushGuideScene.LayoutStyle.BOTTOM_SHEET) {
                PushTipBottomDialogActivity.show(activity, scene);
            } else {
                PushTipDialogActivity.show(activity, scene);
            }
            // Recorded only after the dialog launch returns; if the launch throws, the catch skips
            // both records, so the scene can be tried again.
            throttle.markShown(scene);
            shownScenes.put(scene, true);
            logger.i(LOG_TAG + ": 触发通知引导: scene=" + scene.getSceneName());

        } catch (Exception e) {
            logger.e(LOG_TAG + ": tryShow异常: scene=" + scene.getSceneName(), e);
        }
    }

    /**
     * 延迟检查待处理场景的通知权限并提示
     *
     * @param activity 当前顶部 Activity
     */
    public void scheduleResumeCheck(Activity activity) {
        // 只有存在 pendingScene 才触发检查
        if (pendingScene == null) {
            return;
        }

        if (activity == null || activity.isFinishing()) {
            return;
        }

        // 取出并清空待检查场景
        final PushGuideScene pending = pendingScene;
        pendingScene = null;

        final Activity target = activity;
        // The activity and scene are captured now; the check runs DELAY_MS later on the main
        // thread.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            checkPermissionOnResume(target, pending);
        }, DELAY_MS);
    }

    /**
     * 回到App后检查权限
     */
    private void checkPermissionOnResume(Activity activity, PushGuideScene scene) {
        try {
            if (NotificationsUtils.isNotificationEnabled(activity)) {
                // 通知已开启 → Toast
                if (!activity.isFinishing()) {
                    Toast.makeText(activity, "通知已开启，您将及时收到重要消息", Toast.LENGTH_SHORT).show();
                }
                throttle.resetRejectCount(scene);
                logger.i(LOG_TAG + ": 通知已开启，重置拒绝计数: scene=" + scene.getSceneName());
            } else {
                // 权限未开启，不提示"通知已开启"
                logger.d(LOG_TAG + ": 返回App但通知未开启: scene=" + scene.getSceneName());
            }
        } catch (Exception e) {
            logger.e(LOG_TAG + ": checkPermissionOnResume异常", e);
        }
    }

    /**
     * 设置待检查的场景，等待用户离开并返回App
     */
    public void setPendingScene(PushGuideScene scene) {
        if (scene == null) {
            return;
        }
        // leftApp is reset so that a background event from before this call doesn't count; only
        // leaving the app afterwards arms the foreground check.
        this.pendingScene = scene;
        this.awaitingResume = true;
        this.leftApp = false;
    }

    /**
     * 通过推送类型设置待检查场景
     */
    public void setPendingByType(String pushType) {
        // An empty or unknown type leaves any earlier pending scene unchanged.
        PushGuideScene scene = findSceneByType(pushType);
        if (scene != null) {
            setPendingScene(scene);
        }
    }

    /**
     * 用户拒绝时调用
     */
    public void onUserReject(PushGuideScene scene) {
        if (scene == null) {
            return;
        }
        try {
            // The throttle's reject count drops back only when a later resume check finds
            // notifications enabled.
            throttle.incrementRejectCount(scene);
            logger.i(LOG_TAG + ": 用户拒绝: scene=" + scene.getSceneName());
        } catch (Exception e) {
            logger.e(LOG_TAG + ": onUserReject异常", e);
        }
    }

    /**
     * 通过 type 通知用户拒绝
     */
    public void onUserRejectByType(String type) {
        if (TextUtils.isEmpty(type)) {
            return;
        }
        try {
            PushGuideScene scene = findSceneByType(type);
            if (scene == null) {
                return;
            }
            onUserReject(scene);
        } catch (Exception e) {
            logger.e(LOG_TAG + ": onUserReject异常: type=" + type, e);
        }
    }

    /**
     * 尝试展示通知引导（通过 PushTipType）
     */
    public void tryShowByTipType(com.fenvolin.qualator.buyer.push.open.PushTipType tipType, Activity activity) {
        if (tipType == null) {
            return;
        }
        tryShowByType(tipType.getType(), activity);
    }

    /**
     * 尝试展示通知引导（通过推送类型字符串）
     *
     * 映射到对应的 PushGuideScene 后复用 tryShowScene() 的频控和去重逻辑。
     */
    public void tryShowByType(String type, Activity activity) {
        if (TextUtils.isEmpty(type)) {
            logger.w(LOG_TAG + ": tryShowByType type为空");
            return;
        }
        try {
            // Returns null for a type missing from the known map, which is logged and ignored.
            com.fenvolin.qualator.buyer.push.open.PushTipType tipType = com.fenvolin.qualator.buyer.push.open.PushTipType.Companion.getTipTypes().get(type);
            if (tipType == null) {
                logger.w(LOG_TAG + ": 未知的 PushTipType: " + type);
                return;
            }

            PushGuideScene scene = PushGuideScene.fromPushTipType(tipType);
            if (scene == null) {
                logger.w(LOG_TAG + ": PushTipType 无法映射到 PushGuideScene: " + type);
                return;
            }

            // 复用 tryShowScene 的完整逻辑（频控、去重、样式选择）
            tryShowScene(scene, activity);
            // tryShowScene returns silently when it skips, so this line logs a successful mapping
            // even when no dialog was shown.
            logger.i(LOG_TAG + ": tryShowByType 映射成功: type=" + type + " → scene=" + scene.getSceneName());

        } catch (Exception e) {
            logger.e(LOG_TAG + ": tryShowByType异常: type=" + type, e);
        }
    }

    /**
     * 通过 type 查找场景
     */
    private PushGuideScene findSceneByType(String type) {
        // An empty type returns null without a lookup; otherwise the map result, possibly null, is
        // passed straight to fromPushTipType.
        if (TextUtils.isEmpty(type)) {
            return null;
        }
        return PushGuideScene.fromPushTipType(
                com.fenvolin.qualator.buyer.push.open.PushTipType.Companion.getTipTypes().get(type));
    }

    /**
     * 基于 FileUtils 的存储实现
     */
    private static class FileStorage implements KeyValueStore {

        @Override
        public String getString(String key) {
            try {
                // Any Throwable from loading is turned into null, which the numeric getters treat
                // as missing.
                return FileUtils.loadString(AppUtil.getAppContext(), key);
            } catch (Throwable e) {
                logger.e(LOG_TAG + ": FileUtilsStorage.getString异常: key=" + key, e);
                return null;
            }
        }

        @Override
        public void putString(String key, String value) {
            try {
                FileUtils.saveString(AppUtil.getAppContext(), key, value);
            } catch (Throwable e) {
                logger.e(LOG_TAG + ": FileUtilsStorage.putString异常: key=" + key + ", value=" + value, e);
            }
        }

        @Override
        public int getInt(String key, int defaultValue) {
            // Missing or empty values give the default, and so do unparsable ones: a stored "abc"
            // makes parseInt throw, so defaultValue is returned.
            String val = getString(key);
            if (TextUtils.isEmpty(val)) {
                return defaultValue;
            }
            try {
                return Integer.parseInt(val);
            } catch (NumberFormatException e) {
                logger.e(LOG_TAG + ": FileUtilsStorage.getInt parse failed key=" + key + ", raw=" + val + ", defaultValue=" + defaultValue, e);
                return defaultValue;
            }
        }

        @Override
        public void putInt(String key, int value) {
            // For example, 3 is stored as the string "3" and read back by getInt through parseInt.
            putString(key, String.valueOf(value));
        }

        @Override
        public long getLong(String key, long defaultValue) {
            String val = getString(key);
            if (TextUtils.isEmpty(val)) {
                return defaultValue;
            }
            try {
                return Long.parseLong(val);
            } catch (NumberFormatException e) {
                logger.e(LOG_TAG + ": FileUtilsStorage.getLong parse failed key=" + key + ", raw=" + val + ", defaultValue=" + defaultValue, e);
                return defaultValue;
            }
        }

        @Override
        public void putLong(String key, long value) {
            putString(key, String.valueOf(value));
        }
    }
}
