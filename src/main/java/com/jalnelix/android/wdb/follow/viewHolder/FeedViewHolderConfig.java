package com.jalnelix.android.wdb.follow.viewHolder;

/**
 * Which parts of a feed card's frame a card shows: the bottom bar, time, like/comment/share
 * buttons, location, relation line, follow button, delete/promote row, and whether it checks for
 * paid promotion. A card starts with all shown and turns off what it has no place for.
 */
public class FeedViewHolderConfig {
    private boolean checkCpm = true;
    private boolean showBottom = true;
    private boolean showCollectBtn = true;
    private boolean showDeleteAndWatch = true;
    private boolean showFunBtn = true;
    private boolean showLocation = true;
    private boolean showRelation = true;
    private boolean showTime = true;

    public boolean isCheckCpm() {
        return checkCpm;
    }

    public FeedViewHolderConfig setCheckCpm(boolean checkCpm) {
        this.checkCpm = checkCpm;
        return this;
    }

    public boolean isShowBottom() {
        return showBottom;
    }

    public FeedViewHolderConfig setShowBottom(boolean showBottom) {
        this.showBottom = showBottom;
        return this;
    }

    public boolean isShowCollectBtn() {
        return showCollectBtn;
    }

    public FeedViewHolderConfig setShowCollectBtn(boolean showCollectBtn) {
        this.showCollectBtn = showCollectBtn;
        return this;
    }

    public boolean isShowDeleteAndWatch() {
        return showDeleteAndWatch;
    }

    public FeedViewHolderConfig setShowDeleteAndWatch(boolean showDeleteAndWatch) {
        this.showDeleteAndWatch = showDeleteAndWatch;
        return this;
    }

    public boolean isShowFunBtn() {
        return showFunBtn;
    }

    public FeedViewHolderConfig setShowFunBtn(boolean showFunBtn) {
        this.showFunBtn = showFunBtn;
        return this;
    }

    public boolean isShowLocation() {
        return showLocation;
    }

    public FeedViewHolderConfig setShowLocation(boolean showLocation) {
        this.showLocation = showLocation;
        return this;
    }

    public boolean isShowRelation() {
        return showRelation;
    }

    public FeedViewHolderConfig setShowRelation(boolean showRelation) {
        this.showRelation = showRelation;
        return this;
    }

    public boolean isShowTime() {
        return showTime;
    }

    public FeedViewHolderConfig setShowTime(boolean showTime) {
        this.showTime = showTime;
        return this;
    }
}
