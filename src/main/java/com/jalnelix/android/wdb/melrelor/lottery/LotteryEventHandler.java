package com.jalnelix.android.wdb.melrelor.lottery;

/**
 * A snapshot of the room that the lottery entry depends on, taken by the room fragment whenever
 * one of these changes. The entry runs only in portrait with no goods being explained (the
 * supported context), after the basic info check and while the room is not loading or in the
 * active-status state that hides customer counts.
 */
public class LotteryEventHandler implements LiveSession {
    private final boolean basicInfoCheckCompleted;
    private final boolean portrait;
    private final boolean followed;
    private final boolean customerCountsMissing;
    private final boolean goodsExplaining;
    private final boolean loading;

    public LotteryEventHandler(boolean basicInfoCheckCompleted, boolean portrait, boolean followed,
                               boolean customerCountsMissing, boolean goodsExplaining, boolean loading) {
        this.basicInfoCheckCompleted = basicInfoCheckCompleted;
        this.portrait = portrait;
        this.followed = followed;
        this.customerCountsMissing = customerCountsMissing;
        this.goodsExplaining = goodsExplaining;
        this.loading = loading;
    }

    public boolean isSupportedContext() {
        return portrait && !goodsExplaining;
    }

    @Override
    public boolean isActive() {
        return basicInfoCheckCompleted && isSupportedContext() && !loading && !customerCountsMissing;
    }

    public boolean isFollowed() {
        return followed;
    }
}
