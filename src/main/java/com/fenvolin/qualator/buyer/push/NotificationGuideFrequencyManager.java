/*
 * Decides, per guide scene, whether the notification-permission prompt may be shown, using three
 * values kept in the injected store under keys built by the scene: the last shown date string, a
 * reject count and a cooldown end timestamp. canShow reads the clock once and refuses while now is
 * before a positive cooldown end. It clears the count and timestamp once that end has passed, then
 * allows display only if today's formatted date differs from the stored show date. markShown
 * writes today's date, and incrementRejectCount sets a cooldown end seven days ahead once the
 * count reaches three. The manager keeps no per-scene fields; all state lives in the store.
 */
package com.fenvolin.qualator.buyer.push;

import com.fenvolin.lib.log.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 通知权限引导频控管理器
 *
 * 提供场景粒度的同日限1次 + 累计拒绝3次触发7天冷冻的频控逻辑。
 *
 * 所有持久化读写通过 {@link KeyValueStore} 接口执行，
 * 时间获取通过 {@link Clock} 接口注入。
 *
 * @see KeyValueStore
 * @see PushGuideScene
 */
public class NotificationGuideFrequencyManager {

    private static final String TAG = "NotificationGuideFrequencyManager";
    private static final Logger logger = Logger.getLogger(TAG);

    /** 最大拒绝次数 */
    private static final int MAX_REJECT_COUNT = 3;

    /** 冷冻天数 */
    private static final long COOLDOWN_DAYS = 7L;

    /** 冷冻天数对应的毫秒数 */
    private static final long COOLDOWN_MILLIS = COOLDOWN_DAYS * 24L * 60L * 60L * 1000L;

    /** 键值存储 */
    private final KeyValueStore store;

    /** 时间提供者 */
    private final Clock clock;

    /** 日期格式化器 */
    private final DateFormatter dateFormatter;

    /**
     * 简化构造方法：使用 System.currentTimeMillis() 作为时间源
     *
     * @param store 键值存储实现
     */
    public NotificationGuideFrequencyManager(KeyValueStore store) {
        // Default date strings are yyyy-MM-dd in the device's default time zone, so "same day"
        // means the same local calendar date; any injected formatter must give equal strings for
        // times within one day for the same-day rule to hold.
        this(store, System::currentTimeMillis, millis -> formatDate(millis));
    }

    /**
     * 完整构造方法：时间源和日期格式化器可注入
     *
     * @param store         键值存储实现
     * @param clock         时间提供者
     * @param dateFormatter 日期格式化器
     */
    public NotificationGuideFrequencyManager(KeyValueStore store, Clock clock,
                                              DateFormatter dateFormatter) {
        this.store = store;
        this.clock = clock;
        this.dateFormatter = dateFormatter;
    }

    /**
     * 检查是否允许展示指定场景的通知权限引导弹窗
     *
     * 频控规则：
     * 1. 检查 7 天冷冻期：处于冷冻期则不允许展示
     * 2. 检查同日限制：今天已弹出过则不允许展示
     *
     * @param scene 业务场景
     * @return true 表示允许展示，false 表示跳过
     */
    public boolean canShow(PushGuideScene scene) {
        try {
            // Reading the clock once keeps the cooldown check, the expiry reset and the date
            // comparison tied to a single instant.
            long now = clock.now();

            if (isInCooldown(scene, now)) {
                return false;
            }

            // 冷冻期已过：清零拒绝次数与冷冻时间戳
            long savedCooldownTs = store.getLong(scene.getCooldownTimestampKey(), 0L);
            // Reached only when isInCooldown was false, so a positive timestamp here has already
            // expired. For example, an end of 1000 with now at 1000 resets the count and timestamp
            // to 0, which gives the scene a fresh three rejections. Zero means no cooldown is set.
            if (savedCooldownTs > 0 && now >= savedCooldownTs) {
                store.putInt(scene.getRejectCountKey(), 0);
                store.putLong(scene.getCooldownTimestampKey(), 0L);
            }

            // 检查同日限制
            String today = dateFormatter.format(now);
            String lastShowDate = store.getString(scene.getShowDateKey());
            // A missing show date yields null, which never equals today's string, so a scene never
            // shown is allowed, and so is one last shown on an earlier day.
            return !today.equals(lastShowDate);
        } catch (Exception e) {
            // 频控读取异常时不允许展示
            logger.e("NotificationGuideFrequencyManager: canShow异常: scene=" + scene, e);
            // Any store, clock or formatter error suppresses the prompt instead of showing it.
            return false;
        }
    }

    /**
     * 标记指定场景今日已展示
     *
     * @param scene 业务场景
     */
    public void markShown(PushGuideScene scene) {
        try {
            long now = clock.now();
            String today = dateFormatter.format(now);
            // canShow does not record a display itself; callers must call this after showing, or
            // the same-day limit never takes effect.
            store.putString(scene.getShowDateKey(), today);
        } catch (Exception e) {
            // 频控写入异常，静默处理
        }
    }

    /**
     * 增加拒绝次数，达到阈值时触发 7 天冷冻
     *
     * @param scene 业务场景
     */
    public void incrementRejectCount(PushGuideScene scene) {
        try {
            String countKey = scene.getRejectCountKey();
            // An absent count starts at 0. For example, a stored 2 becomes 3, which meets
            // MAX_REJECT_COUNT and sets the cooldown end to now plus 604,800,000 ms.
            int currentCount = store.getInt(countKey, 0);
            int newCount = currentCount + 1;
            store.putInt(countKey, newCount);

            // Because the test is >= rather than ==, each further rejection at or above three
            // moves the cooldown end forward again, measured from the current time.
            if (newCount >= MAX_REJECT_COUNT) {
                long freezeEnd = clock.now() + COOLDOWN_MILLIS;
                store.putLong(scene.getCooldownTimestampKey(), freezeEnd);
            }
        } catch (Exception e) {
            logger.e("NotificationGuideFrequencyManager: incrementRejectCount异常: scene=" + scene, e);
        }
    }

    /**
     * 重置拒绝次数与冷冻状态
     *
     * @param scene 业务场景
     */
    public void resetRejectCount(PushGuideScene scene) {
        try {
            // Clearing both keys lifts any active cooldown at once; the show date is untouched, so
            // the same-day limit still applies.
            store.putInt(scene.getRejectCountKey(), 0);
            store.putLong(scene.getCooldownTimestampKey(), 0L);
        } catch (Exception e) {
            logger.e("NotificationGuideFrequencyManager: resetRejectCount异常: scene=" + scene, e);
        }
    }

    // ==================== 内部辅助方法 ====================

    /**
     * 判断当前时间是否处于指定场景的冷冻期
     *
     * @param scene 业务场景
     * @param now   当前时间戳（毫秒）
     * @return true 表示处于冷冻期
     */
    private boolean isInCooldown(PushGuideScene scene, long now) {
        long cooldownTimestamp = store.getLong(scene.getCooldownTimestampKey(), 0L);
        // Zero is the "no cooldown" marker, and the end instant itself counts as outside the
        // cooldown, which matches the now >= check in canShow.
        return cooldownTimestamp > 0 && now < cooldownTimestamp;
    }

    /**
     * 默认日期格式化实现
     */
    private static String formatDate(long timestamp) {
        // A new SimpleDateFormat per call avoids sharing that non-thread-safe class between
        // threads.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return sdf.format(new Date(timestamp));
    }

    /**
     * 时间提供者接口
     */
    @FunctionalInterface
    public interface Clock {
        /**
         * 获取当前时间戳（毫秒）
         *
         * @return 当前时间戳
         */
        long now();
    }

    /**
     * 日期格式化接口
     */
    @FunctionalInterface
    public interface DateFormatter {
        /**
         * 将时间戳格式化为日期字符串
         *
         * @param timestamp 时间戳（毫秒）
         * @return 格式化后的日期字符串
         */
        String format(long timestamp);
    }
}
