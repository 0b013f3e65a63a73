/*
 * Holds the immutable state of the draw-result popup, built only through three factories: a shared
 * hidden instance, a winning state with prize details, and a losing state with the prize fields
 * empty. The constructor turns each null string into "", so no getter ever returns null. Title and
 * button text are fixed by each factory rather than passed in.
 */
package com.jalnelix.android.wdb.melrelor.lottery;

import java.io.Serializable;

/**
 * 中奖结果弹框业务状态。
 */
public final class LotteryResultState implements Serializable {
    /**
     * Shared instance with visible and winning both false and every string empty; hidden() returns
     * this same object on each call.
     */
    private static final LotteryResultState HIDDEN =
            new LotteryResultState(false, false, "", "", "", "", "", "", "");

    private final boolean visible;
    private final boolean winning;
    private final String liveId;
    private final String activityId;
    private final String title;
    private final String primaryActionText;
    private final String prizeName;
    private final String prizeImageUrl;
    private final String claimLink;

    /**
     * Private, so states come only from the factories below; each string argument passes through
     * valueOrEmpty.
     */
    private LotteryResultState(boolean visible, boolean winning, String liveId,
                               String activityId, String title, String primaryActionText,
                               String prizeName, String prizeImageUrl, String claimLink) {
        this.visible = visible;
        this.winning = winning;
        this.liveId = valueOrEmpty(liveId);
        this.activityId = valueOrEmpty(activityId);
        this.title = valueOrEmpty(title);
        this.primaryActionText = valueOrEmpty(primaryActionText);
        this.prizeName = valueOrEmpty(prizeName);
        this.prizeImageUrl = valueOrEmpty(prizeImageUrl);
        this.claimLink = valueOrEmpty(claimLink);
    }

    public static LotteryResultState hidden() {
        return HIDDEN;
    }

    /**
     * Builds a visible winning state; any null id or prize argument is stored as "".
     */
    public static LotteryResultState winning(String liveId, String activityId, String prizeName,
                                             String prizeImageUrl, String claimLink) {
        return new LotteryResultState(
                true,
                true,
                liveId,
                activityId,
                "恭喜你，中奖了!",
                "立即领奖",
                prizeName,
                prizeImageUrl,
                claimLink
        );
    }

    /**
     * Visible but not winning, with prizeName, prizeImageUrl and claimLink left empty, so a losing
     * state carries no prize data.
     */
    public static LotteryResultState losing(String liveId, String activityId) {
        return new LotteryResultState(
                true,
                false,
                liveId,
                activityId,
                "很遗憾，本轮未中奖",
                "继续观看",
                "",
                "",
                ""
        );
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isWinning() {
        return winning;
    }

    public String getLiveId() {
        return liveId;
    }

    public String getActivityId() {
        return activityId;
    }

    public String getTitle() {
        return title;
    }

    public String getPrimaryActionText() {
        return primaryActionText;
    }

    public String getPrizeName() {
        return prizeName;
    }

    public String getPrizeImageUrl() {
        return prizeImageUrl;
    }

    public String getClaimLink() {
        return claimLink;
    }

    /**
     * Only null is replaced; empty and whitespace-only strings are kept as given.
     */
    private static String valueOrEmpty(String value) {
        return value == null ? "" : value;
    }
}
