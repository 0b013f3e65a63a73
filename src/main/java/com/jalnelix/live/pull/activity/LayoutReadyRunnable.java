package com.jalnelix.live.pull.activity;

/**
 * After the first layout: the bottom panel's height is the offset the goods panel slides by, and
 * the panel starts pushed down (collapsed), as onBackPressed leaves it.
 */
final class LayoutReadyRunnable implements Runnable {
    private final PullStreamActivity activity;

    LayoutReadyRunnable(PullStreamActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.bottomOffset = activity.bottomLayout.getHeight();
        activity.bottomLayout.setTranslationY(0.6f * activity.bottomOffset);
    }
}
