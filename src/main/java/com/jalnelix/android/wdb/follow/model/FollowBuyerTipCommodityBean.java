package com.jalnelix.android.wdb.follow.model;

/**
 * An item of a guess-you-like card; when a buyer's tip is about it, experienceId names the tip
 * (null when there is none).
 */
public class FollowBuyerTipCommodityBean extends FollowCommodityBean {
    public Long experienceId;

    public Long getExperienceId() {
        return experienceId;
    }
}
