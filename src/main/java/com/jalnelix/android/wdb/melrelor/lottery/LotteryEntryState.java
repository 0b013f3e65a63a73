/*
 * Immutable state for the lottery entry badge: visibility, countdown text, and two flags telling
 * the caller whether to schedule another tick and whether to refresh status.
 */
package com.jalnelix.android.wdb.melrelor.lottery;

import java.io.Serializable;

public final class LotteryEntryState implements Serializable {

    private final boolean visible;
    private final String countdownText;
    private final boolean scheduleNextTick;
    private final boolean refreshStatus;

    LotteryEntryState(boolean visible, String countdownText,
                      boolean scheduleNextTick, boolean refreshStatus) {
        this.visible = visible;
        this.countdownText = countdownText == null ? "" : countdownText;
        this.scheduleNextTick = scheduleNextTick;
        this.refreshStatus = refreshStatus;
    }

    public static LotteryEntryState hidden() {
        return new LotteryEntryState(false, "", false, false);
    }

    public boolean isVisible() { return visible; }
    public String getCountdownText() { return countdownText; }
    /**
     * Removes every occurrence of a fixed substring from the countdown text; a text without it
     * comes back unchanged.
     */
    public String getCompactCountdownText() {
        return countdownText.replace("\u540e\u5f00\u5956", "");
    }
    public boolean shouldScheduleNextTick() { return scheduleNextTick; }
    public boolean shouldRefreshStatus() { return refreshStatus; }
}
