package com.jalnelix.android.wdb.melrelor.purple;

/**
 * 紫气值特效队列可识别的页面状态。
 */
public enum PurpleVGiftEffectPageState {
    /** 主直播页。 */
    PRIMARY,
    /** 清屏模式。 */
    CLEAR_SCREEN,
    /** 商品讲解。 */
    PRODUCT_EXPLAIN,
    /** 横屏看播。 */
    LANDSCAPE,
    /** 直播回放。 */
    REPLAY,
    /** 页面进入后台。 */
    BACKGROUND,
    /** 小窗状态。 */
    MINI_WINDOW,
    /** 不可见状态。 */
    INVISIBLE;

    /**
     * 当前页面状态是否允许执行特效播放。
     */
    public boolean allowsPlayback() {
        // Only PRIMARY allows playback; every other state blocks it, including CLEAR_SCREEN.
        return this == PRIMARY;
    }
}
