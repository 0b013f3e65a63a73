/*
 * Immutable pair of the chosen lottery activity id and the number of running activities.
 */
package com.jalnelix.android.wdb.melrelor.lottery;

import java.io.Serializable;

/**
 * Consolidates the selected lottery activity and running count.
 */
public final class LotteryActivitySelection implements Serializable {

    private final String activityId;
    private final int runningActivityCount;

    LotteryActivitySelection(String activityId, int runningActivityCount) {
        this.activityId = activityId;
        this.runningActivityCount = runningActivityCount;
    }

    /**
     * Null and the empty string both count as no activity; the count is stored as given and is not
     * checked against the id.
     */
    public boolean hasActivity() {
        return activityId != null && !activityId.isEmpty();
    }

    public String getActivityId() {
        return activityId;
    }

    public int getRunningActivityCount() {
        return runningActivityCount;
    }
}
