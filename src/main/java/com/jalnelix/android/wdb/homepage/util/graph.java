package com.jalnelix.android.wdb.homepage.util;

/**
 * Video state kept for the app's run: whether the mobile-data toast has been shown, so that it
 * shows once until the flag is reset.
 */
public final class graph {

    private static final graph INSTANCE = new graph();

    private volatile boolean flowToastShown;

    private graph() {
    }

    public static graph getInstance() {
        return INSTANCE;
    }

    public boolean isFlowToastShown() {
        return flowToastShown;
    }

    public void setFlowToastShown(boolean flowToastShown) {
        this.flowToastShown = flowToastShown;
    }
}
