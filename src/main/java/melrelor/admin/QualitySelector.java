/*
 * Holds the quality state for one stream. The constructor parses the address map into levels 1 to
 * 3 and fixes a starting level. The caller then feeds playback samples to recordStats,
 * updateDowngrade and the two tryDowngrade methods, passing its own current level, since
 * currentLevel never changes after construction. The tryDowngrade methods return the next lower
 * level that has an address, or null. They do not record the switch, so the caller must call
 * onLevelAttempt or markAttempt, which sets the retry clock and clears every counter.
 */
package melrelor.admin;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 直播播放清晰度选择：根据可用档位确定初始清晰度，并按播放指标与时间窗口判断是否降档。
 * 档位取值：1=SD, 2=HD, 3=UHD。
 */
public final class QualitySelector {

    public static final int LEVEL_SD = 1;
    public static final int LEVEL_HD = 2;
    public static final int LEVEL_UHD = 3;

    /** 首选档位不可用时优先使用的档位（HD）。 */
    private static final int DEFAULT_LEVEL = 2;

    /** 各档位门槛：码率、帧率、缓冲均达到才归入该档。 */
    private static final int UHD_MIN_BITRATE = 1000;
    private static final int UHD_MIN_FPS = 35;
    private static final int UHD_MIN_BUFFER = 4000;
    private static final int HD_MIN_BITRATE = 500;
    private static final int HD_MIN_FPS = 25;
    private static final int HD_MIN_BUFFER = 2000;
    private static final int SD_MIN_BITRATE = 200;
    private static final int SD_MIN_FPS = 15;
    private static final int SD_MIN_BUFFER = 800;

    /** 弱指标判定：帧率不高于 FPS_WEAK_MAX，或码率/缓冲不高于上限。 */
    private static final int FPS_WEAK_MAX = 10;
    private static final int BITRATE_CAP = 500;
    private static final int BUFFER_CAP = 800;
    /** 降档后恢复所需的最低帧率。 */
    private static final int FPS_RECOVERY_MIN = 12;

    private static final int WEAK_STREAK_LIMIT = 3;
    private static final int DOWNGRADE_STREAK_LIMIT = 3;
    private static final int RECOVERY_STREAK_LIMIT = 3;

    /** 定时降档的计数窗口。 */
    private static final long SWITCH_WINDOW_MS = 60_000L;
    /** 两次切档尝试之间的最小间隔。 */
    private static final long FAILURE_TIMEOUT_MS = 10_000L;

    /** 定时降档窗口内的计数与窗口起点。 */
    private int switchAttempts;
    /**
     * Long.MIN_VALUE marks that no counting window is open.
     */
    private long lastSwitchMs = Long.MIN_VALUE;

    /** 上次记入切档尝试的时间。 */
    private long lastRetryMs = Long.MIN_VALUE;
    /** 当前清晰度 level（1=SD, 2=HD, 3=UHD）。 */
    private final int currentLevel;
    /** level -> 对应地址（key 仅含有地址的档位）。 */
    private final Map<Integer, String> levelLabels;

    /** 连续 WEAK 分类次数。 */
    private int weakStreak;
    /** 连续弱指标次数（用于按指标降档）。 */
    private int downgradeStreak;
    /** 是否处于降档状态。 */
    private boolean downgraded;
    /** 降档后连续强指标次数。 */
    private int recoveryStreak;

    public QualitySelector(int playTypeQuality, Map<String, String> qualityMap) {
        // Labels must be parsed first, because resolveInitialLevel reads them.
        this.levelLabels = parseLabels(qualityMap);
        this.currentLevel = resolveInitialLevel(playTypeQuality);
    }

    public int getCurrentLevel() {
        return currentLevel;
    }

    public String getLabel(int level) {
        // Returns null for a level that has no address.
        return levelLabels.get(level);
    }

    public int getNextLevel(int level) {
        // Returns the next higher level that has an address, skipping gaps, or 0 if there is none.
        // With levels 1 and 3 present, 1 gives 3.
        return nextLevelAbove(level);
    }

    public boolean hasLevels() {
        return !levelLabels.isEmpty();
    }

    /** 按指标归档为 SD/HD/UHD，均不满足则为 WEAK。 */
    public static String classifyStats(Stats stats) {
        // Tiers are tried from UHD down, and all three metrics must reach a tier. Bitrate 800, fps
        // 30 and buffer 5000 miss UHD on bitrate and land in HD.
        if (stats.bitrate >= UHD_MIN_BITRATE && stats.fps >= UHD_MIN_FPS && stats.bufferMs >= UHD_MIN_BUFFER) {
            return levelName(3);
        }
        if (stats.bitrate >= HD_MIN_BITRATE && stats.fps >= HD_MIN_FPS && stats.bufferMs >= HD_MIN_BUFFER) {
            return levelName(2);
        }
        if (stats.bitrate >= SD_MIN_BITRATE && stats.fps >= SD_MIN_FPS && stats.bufferMs >= SD_MIN_BUFFER) {
            return levelName(1);
        }
        return "WEAK";
    }

    /** 上报统计并累加弱计数；返回是否已连续达到弱计数阈值。 */
    public boolean recordStats(Stats stats) {
        // Any non-WEAK sample resets the streak. The third consecutive WEAK sample is the first
        // one to return true.
        if ("WEAK".equals(classifyStats(stats))) {
            weakStreak++;
        } else {
            weakStreak = 0;
        }
        return isWeakPersistent();
    }

    /** 更新降档/恢复状态；返回当前是否处于降档状态。连续强指标达到阈值才退出降档。 */
    public boolean updateDowngrade(Stats stats) {
        // Entering the downgraded state needs either fps of at most 10, or bitrate of at most 500
        // together with buffer of at most 800. tryDowngradeByStats combines these metrics
        // differently.
        boolean lowThroughput = stats.bitrate <= BITRATE_CAP && stats.bufferMs <= BUFFER_CAP;
        if (stats.fps <= FPS_WEAK_MAX || lowThroughput) {
            downgraded = true;
            recoveryStreak = 0;
            return true;
        }
        if (!downgraded) {
            return false;
        }
        // Recovery needs fps of at least 12 plus bitrate or buffer above its cap. A sample with
        // fps 11 and good throughput neither enters nor counts as strong, so it resets the
        // recovery streak and the state stays downgraded.
        boolean strong = stats.fps >= FPS_RECOVERY_MIN
            && (stats.bitrate > BITRATE_CAP || stats.bufferMs > BUFFER_CAP);
        if (!strong) {
            recoveryStreak = 0;
            return true;
        }
        recoveryStreak++;
        // Three consecutive strong samples leave the downgraded state, and the third one returns
        // false.
        if (recoveryStreak >= RECOVERY_STREAK_LIMIT) {
            downgraded = false;
            recoveryStreak = 0;
        }
        return downgraded;
    }

    /**
     * 基于指标的降档判定：弱指标连续达到阈值、弱分类持续且满足切档间隔时返回下一档，否则返回 null。
     */
    public Integer tryDowngradeByStats(int currentLevel, Stats stats, long nowMs) {
        int next = nextLevelBelow(currentLevel);
        // At the lowest available level there is nothing to drop to, so the streak is cleared.
        if (next == 0) {
            downgradeStreak = 0;
            return null;
        }
        // Here a weak sample needs fps of at most 10 and either bitrate or buffer at or below its
        // cap.
        boolean throughputLow = stats.bitrate <= BITRATE_CAP || stats.bufferMs <= BUFFER_CAP;
        boolean weak = stats.fps <= FPS_WEAK_MAX && throughputLow;
        if (!weak) {
            downgradeStreak = 0;
            return null;
        }
        downgradeStreak++;
        // This check reads weakStreak, so the same samples must also go through recordStats. The
        // streak keeps growing while the retry interval runs, so the first call after the interval
        // can return at once. Example: with no prior attempt, and each sample passed to
        // recordStats first and classified WEAK, the third weak sample returns the lower level.
        if (!isWeakPersistent() || downgradeStreak < DOWNGRADE_STREAK_LIMIT || !isRetryDue(nowMs)) {
            return null;
        }
        downgradeStreak = 0;
        return next;
    }

    /** 清晰度中文描述，附带是否当前播放 / 是否有地址的说明。 */
    public static String describeLevel(int level, boolean playing, boolean playable) {
        String desc = levelDescription(level);
        if (desc.length() == 0) {
            return "未知清晰度";
        }
        // The playing flag takes precedence over the playable flag, and an unknown level ignores
        // both.
        return playing ? desc + "（当前播放）" : playable ? desc : desc + "（未下发流地址）";
    }

    /** 是否存在可用档位。 */
    static boolean hasUsableLevels(Map<String, String> qualityMap) {
        // Parses the whole map again on every call.
        return !parseLabels(qualityMap).isEmpty();
    }

    /**
     * 定时降档：窗口内累计尝试次数（弱分类持续时 1 次即可，否则 2 次），满足切档间隔时返回下一档。
     */
    public Integer tryDowngradeByTime(int currentLevel, long nowMs) {
        int next = nextLevelBelow(currentLevel);
        if (next == 0) {
            resetSwitchWindow();
            return null;
        }
        // A window opens on the first attempt and is replaced once more than 60 s have passed
        // since its start. Later attempts do not move the start.
        if (switchAttempts == 0 || nowMs - lastSwitchMs > SWITCH_WINDOW_MS) {
            switchAttempts = 0;
            lastSwitchMs = nowMs;
        }
        switchAttempts++;
        // Example with no prior retry and weak classification not persistent: calls at 0 and 30 s
        // return null and then the lower level. Calls at 0 and 70 s both return null, because the
        // second call opens a new window.
        int threshold = isWeakPersistent() ? 1 : 2;
        // A call blocked only by the retry interval still counts toward the window.
        if (switchAttempts < threshold || !isRetryDue(nowMs)) {
            return null;
        }
        resetSwitchWindow();
        return next;
    }

    /** 切档时记录尝试时间。 */
    public void onLevelAttempt(int newLevel, long nowMs) {
        // newLevel is not used; only the time is recorded.
        markAttempt(nowMs);
    }

    /** 记录尝试时间并重置全部计数状态。 */
    public void markAttempt(long nowMs) {
        lastRetryMs = nowMs;
        // This also clears weakStreak, so after a switch three new WEAK samples are needed before
        // weak classification counts as persistent again.
        resetAll();
    }

    private boolean isRetryDue(long nowMs) {
        // If no attempt has been recorded yet, a switch is allowed immediately.
        return lastRetryMs == Long.MIN_VALUE || nowMs - lastRetryMs >= FAILURE_TIMEOUT_MS;
    }

    private boolean isWeakPersistent() {
        return weakStreak >= WEAK_STREAK_LIMIT;
    }

    public void reset() {
        resetAll();
    }

    public static long backoffMs(int failureCount) {
        // failureCount is clamped, so the delay is 300000 ms for 1 or less, 600000 ms for 2 and
        // 1200000 ms for 3 or more.
        int exponent = Math.max(0, Math.min(failureCount - 1, 2));
        return 300_000L << exponent;
    }

    private void resetAll() {
        resetSwitchWindow();
        weakStreak = 0;
        downgradeStreak = 0;
        downgraded = false;
        recoveryStreak = 0;
    }

    private void resetSwitchWindow() {
        switchAttempts = 0;
        lastSwitchMs = Long.MIN_VALUE;
    }

    private int resolveInitialLevel(int playQuality) {
        // Tries the requested level, then HD, then the highest level with an address, and gives 0
        // when none exists. With levels 1 and 3 and a request for 2, the result is 3.
        if (levelLabels.containsKey(playQuality)) {
            return playQuality;
        }
        if (levelLabels.containsKey(DEFAULT_LEVEL)) {
            return DEFAULT_LEVEL;
        }
        return findFallbackLevel(3);
    }

    private int findFallbackLevel(int top) {
        // Searches downward from top first, then upward through the levels above top.
        for (int i = top; i >= 1; i--) {
            if (levelLabels.containsKey(i)) {
                return i;
            }
        }
        for (int i = top + 1; i <= 3; i++) {
            if (levelLabels.containsKey(i)) {
                return i;
            }
        }
        return 0;
    }

    private int nextLevelAbove(int current) {
        for (int level = current + 1; level <= 3; level++) {
            if (levelLabels.containsKey(level)) {
                return level;
            }
        }
        return 0;
    }

    private int nextLevelBelow(int current) {
        // Skips levels without an address. With levels 1 and 3, 3 gives 1 and 1 gives 0.
        for (int level = current - 1; level >= 1; level--) {
            if (levelLabels.containsKey(level)) {
                return level;
            }
        }
        return 0;
    }

    private static Map<Integer, String> parseLabels(Map<String, String> qualityMap) {
        // Null or empty input yields the shared immutable empty map.
        if (qualityMap == null || qualityMap.isEmpty()) {
            return Collections.emptyMap();
        }
        Map<Integer, String> labels = new HashMap<>();
        for (Map.Entry<String, String> entry : qualityMap.entrySet()) {
            try {
                int level = Integer.parseInt(entry.getKey());
                // Keys must parse as 1 to 3 and values must be non-empty; anything else is dropped
                // silently. {"2":"u","4":"x","a":"y","1":""} yields only 2 -> u.
                if (level >= 1 && level <= 3 && entry.getValue() != null && entry.getValue().length() > 0) {
                    labels.put(level, entry.getValue());
                }
            } catch (NumberFormatException ignored) {
            }
        }
        return labels;
    }

    public static String firstFrameError(boolean firstFrameRendered) {
        // Null means the first frame arrived and there is no error.
        return firstFrameRendered ? null : "first_frame_not_received";
    }

    public static boolean shouldSwitch(int currentLevel, int nextLevel, boolean unavailable) {
        return unavailable && nextLevel != currentLevel;
    }

    public static boolean isTimeoutElapsed(long lastAttemptMs, long nowMs) {
        // Applies the same rule as isRetryDue, but to a timestamp the caller keeps.
        return lastAttemptMs == Long.MIN_VALUE || nowMs - lastAttemptMs >= FAILURE_TIMEOUT_MS;
    }

    public static String levelName(int level) {
        if (level == 1) return "SD";
        if (level == 2) return "HD";
        if (level == 3) return "UHD";
        // classifyStats relies on these names for its SD, HD and UHD results.
        return "UNKNOWN";
    }

    public static String levelDescription(int level) {
        if (level == 1) return "标清";
        if (level == 2) return "高清";
        if (level == 3) return "超清";
        return "";
    }

    /** 播放统计快照：码率、帧率、缓冲。 */
    public static final class Stats {
        /**
         * The enclosing class reads these fields directly; there are no getters.
         */
        private final int bitrate;
        private final int fps;
        private final int bufferMs;

        public Stats(int bitrate, int fps, int bufferMs) {
            this.bitrate = bitrate;
            this.fps = fps;
            this.bufferMs = bufferMs;
        }
    }
}
