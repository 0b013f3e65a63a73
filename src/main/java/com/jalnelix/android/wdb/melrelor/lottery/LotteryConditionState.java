/*
 * Immutable snapshot of one lottery participation condition: its type and content, display texts,
 * whether it is met, and progress toward a target amount.
 */
package com.jalnelix.android.wdb.melrelor.lottery;

import java.io.Serializable;

public final class LotteryConditionState implements Serializable {

    private final int conditionType;
    private final String conditionContent;
    private final String title;
    private final String statusText;
    private final boolean satisfied;
    private final int currentAmount;
    private final int targetAmount;

    LotteryConditionState(int conditionType, String conditionContent, String title,
                          String statusText, boolean satisfied,
                          int currentAmount, int targetAmount) {
        this.conditionType = conditionType;
        this.conditionContent = conditionContent;
        // Null title and status text become empty strings, while conditionContent stays nullable.
        this.title = title == null ? "" : title;
        this.statusText = statusText == null ? "" : statusText;
        this.satisfied = satisfied;
        this.currentAmount = currentAmount;
        this.targetAmount = targetAmount;
    }

    public int getConditionType() {
        return conditionType;
    }

    public String getConditionContent() {
        return conditionContent;
    }

    public String getTitle() {
        return title;
    }

    public String getStatusText() {
        return statusText;
    }

    public boolean isSatisfied() {
        return satisfied;
    }

    public int getCurrentAmount() {
        return currentAmount;
    }

    public int getTargetAmount() {
        return targetAmount;
    }

    /**
     * Integer percentage limited to 0..100. A zero or negative target gives 0, and a negative
     * current amount counts as 0. Example: current 3 and target 8 give 300 / 8 = 37, while current
     * 12 and target 8 give 150, which is capped to 100.
     */
    public int getProgressPercent() {
        if (targetAmount <= 0) return 0;
        return Math.min(100, Math.max(0, currentAmount) * 100 / targetAmount);
    }
}
