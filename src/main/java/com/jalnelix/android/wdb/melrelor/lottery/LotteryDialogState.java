/*
 * Immutable, serialisable view model for the lottery dialog: prize details, countdown parts,
 * conditions and the state of the single primary button. The constructor normalises nulls: texts
 * become empty, countdown parts become "00", the type becomes NONE and the conditions become an
 * empty list. It copies the conditions into an unmodifiable list. The two with… methods return a
 * copy in which only the button fields change, so the button can move through loading, eligible
 * and feedback states while the rest stays as it was.
 */
package com.jalnelix.android.wdb.melrelor.lottery;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LotteryDialogState implements Serializable {

    private final boolean visible;
    private final String activityId;
    private final String itemId;
    private final String prizeImageUrl;
    private final String prizeName;
    private final String prizeQuantityText;
    private final long awardTimeMillis;
    private final String countdownMinutes;
    private final String countdownSeconds;
    private final List<LotteryConditionState> conditions;
    private final String participationHintText;
    // Dynamic button state
    private final String primaryActionText;
    private final boolean primaryActionEnabled;
    private final boolean primaryActionLoading;
    /**
     * Set only by the constructor; every with… copy carries it over unchanged.
     */
    private final boolean eligible;
    private final LotteryActionRequest.Type primaryActionType;
    /**
     * Passed through unchanged, and may be null.
     */
    private final String primaryActionValue;

    LotteryDialogState(boolean visible, String activityId, String itemId,
                       String prizeImageUrl, String prizeName, String prizeQuantityText,
                       long awardTimeMillis, String countdownMinutes, String countdownSeconds,
                       List<LotteryConditionState> conditions, String participationHintText,
                       String primaryActionText, boolean primaryActionEnabled,
                       boolean primaryActionLoading, boolean eligible,
                       LotteryActionRequest.Type primaryActionType, String primaryActionValue) {
        this.visible = visible;
        this.activityId = activityId;
        this.itemId = itemId;
        this.prizeImageUrl = prizeImageUrl == null ? "" : prizeImageUrl;
        this.prizeName = prizeName == null ? "" : prizeName;
        this.prizeQuantityText = prizeQuantityText == null ? "" : prizeQuantityText;
        this.awardTimeMillis = awardTimeMillis;
        this.countdownMinutes = countdownMinutes == null ? "00" : countdownMinutes;
        this.countdownSeconds = countdownSeconds == null ? "00" : countdownSeconds;
        // Copying first keeps later changes to the caller's list out of this state, and
        // getConditions hands out a read-only view.
        this.conditions = Collections.unmodifiableList(
                conditions == null ? Collections.<LotteryConditionState>emptyList()
                        : new ArrayList<>(conditions));
        this.participationHintText = participationHintText == null ? "" : participationHintText;
        this.primaryActionText = primaryActionText == null ? "" : primaryActionText;
        this.primaryActionEnabled = primaryActionEnabled;
        this.primaryActionLoading = primaryActionLoading;
        this.eligible = eligible;
        this.primaryActionType = primaryActionType == null
                ? LotteryActionRequest.Type.NONE : primaryActionType;
        this.primaryActionValue = primaryActionValue;
    }

    /**
     * All texts are empty and the countdown is "00":"00"; the button is disabled, not loading and
     * of type NONE.
     */
    public static LotteryDialogState hidden() {
        return new LotteryDialogState(false, null, null, "", "", "",
                0L, "00", "00", Collections.<LotteryConditionState>emptyList(), "", "",
                false, false, false, LotteryActionRequest.Type.NONE, null);
    }

    public boolean isVisible() { return visible; }
    public String getActivityId() { return activityId; }
    public String getItemId() { return itemId; }
    public String getPrizeImageUrl() { return prizeImageUrl; }
    public String getPrizeName() { return prizeName; }
    public String getPrizeQuantityText() { return prizeQuantityText; }
    public long getAwardTimeMillis() { return awardTimeMillis; }
    public String getCountdownMinutes() { return countdownMinutes; }
    public String getCountdownSeconds() { return countdownSeconds; }
    public List<LotteryConditionState> getConditions() { return conditions; }
    public String getParticipationHintText() { return participationHintText; }
    public String getPrimaryActionText() { return primaryActionText; }
    public boolean isPrimaryActionEnabled() { return primaryActionEnabled; }
    public boolean isPrimaryActionLoading() { return primaryActionLoading; }
    public boolean isEligible() { return eligible; }
    public LotteryActionRequest.Type getPrimaryActionType() { return primaryActionType; }
    public String getPrimaryActionValue() { return primaryActionValue; }

    /**
     * Picks the button text by priority: loading first, then eligible, then a default for the
     * action type. Example: type JOIN with loading false and eligible true gives the eligible
     * text, whose wording depends on whether conditions is empty.
     */
    LotteryDialogState withPrimaryAction(boolean enabled, boolean loading) {
        // Three loading texts: one for FOLLOW, one for OPEN_PASSPHRASE and one for every other
        // type.
        String loadingText = primaryActionType == LotteryActionRequest.Type.FOLLOW
                ? "\u5173\u6ce8\u4e2d..."
                : primaryActionType == LotteryActionRequest.Type.OPEN_PASSPHRASE
                ? "\u53d1\u9001\u4e2d..." : "\u53c2\u4e0e\u4e2d...";
        String defaultText;
        // FOLLOW, JOIN, OPEN_PASSPHRASE and OPEN_SHARE have fixed defaults. Any other type keeps
        // the current primaryActionText, which may be a text set earlier by
        // withPrimaryActionFeedback.
        if (primaryActionType == LotteryActionRequest.Type.FOLLOW) {
            defaultText = "\u5173\u6ce8\u5e97\u94fa\u53c2\u4e0e\u62bd\u5956";
        } else if (primaryActionType == LotteryActionRequest.Type.JOIN) {
            defaultText = "\u53c2\u4e0e\u62bd\u5956";
        } else if (primaryActionType == LotteryActionRequest.Type.OPEN_PASSPHRASE) {
            defaultText = "\u53d1\u9001\u8bc4\u8bba\u53c2\u4e0e\u62bd\u5956";
        } else if (primaryActionType == LotteryActionRequest.Type.OPEN_SHARE) {
            defaultText = "\u9080\u8bf7\u597d\u53cb\u5e76\u53c2\u4e0e\u62bd\u5956";
        } else {
            defaultText = primaryActionText;
        }
        // One of two texts, chosen by whether there are any conditions.
        String eligibleText = conditions.isEmpty()
                ? "\u53c2\u4e0e\u6210\u529f\uff0c\u8bf7\u7b49\u5f85\u5f00\u5956"
                : "\u53c2\u4e0e\u6210\u529f\uff0c\u8bf7\u7559\u5728\u76f4\u64ad\u95f4\u7b49\u5f85\u5f00\u5956";
        String text = loading ? loadingText
                : eligible ? eligibleText : defaultText;
        // Only the text, enabled and loading change; eligible, type and value carry over.
        return new LotteryDialogState(visible, activityId, itemId,
                prizeImageUrl, prizeName, prizeQuantityText, awardTimeMillis,
                countdownMinutes, countdownSeconds, conditions,
                participationHintText, text,
                enabled, loading, eligible,
                primaryActionType, primaryActionValue);
    }

    /**
     * Shows the given text on a disabled, non-loading button, and the constructor turns a null
     * text into an empty one. A later withPrimaryAction replaces it for the four typed actions.
     */
    LotteryDialogState withPrimaryActionFeedback(String text) {
        return new LotteryDialogState(visible, activityId, itemId,
                prizeImageUrl, prizeName, prizeQuantityText, awardTimeMillis,
                countdownMinutes, countdownSeconds, conditions,
                participationHintText, text, false, false, eligible,
                primaryActionType, primaryActionValue);
    }
}
