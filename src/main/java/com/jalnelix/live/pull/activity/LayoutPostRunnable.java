package com.jalnelix.live.pull.activity;

/**
 * After the first layout: the bottom panel's height is how far it slides, and it starts pushed
 * down, as onBackPressed leaves it.
 */
final class LayoutPostRunnable implements Runnable {
    private final PlayVideoActivity activity;

    LayoutPostRunnable(PlayVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.slideHeight = activity.bottomLayout.getHeight();
        activity.bottomLayout.setTranslationY(activity.slideHeight * 0.6f);
    }
}
