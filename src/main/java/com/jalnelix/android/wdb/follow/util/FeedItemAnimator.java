package com.jalnelix.android.wdb.follow.util;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;

/**
 * The detail list's item animator. With an enter animation set, the page's content first grows
 * out of the tapped cover's rect and then fades in; the list's own changes animate as usual.
 */
public class FeedItemAnimator extends DefaultItemAnimator {

    private static final long ENTER_DURATION_MS = 300;

    /**
     * Plays the enter animation on content: from the cover rect (screen coordinates) to its own
     * place, after delayMs.
     */
    public void setEnterAnimation(final Rect coverRect, final View content, final long delayMs) {
        if (coverRect == null || content == null) {
            return;
        }
        content.post(new Runnable() {
            @Override
            public void run() {
                int width = content.getWidth();
                int height = content.getHeight();
                if (width <= 0 || height <= 0) {
                    return;
                }
                int[] location = new int[2];
                content.getLocationOnScreen(location);
                content.setPivotX(0);
                content.setPivotY(0);
                content.setScaleX(coverRect.width() / (float) width);
                content.setScaleY(coverRect.height() / (float) height);
                content.setTranslationX(coverRect.left - location[0]);
                content.setTranslationY(coverRect.top - location[1]);
                content.setAlpha(0.6f);
                content.animate().scaleX(1f).scaleY(1f).translationX(0).translationY(0).alpha(1f)
                        .setStartDelay(delayMs).setDuration(ENTER_DURATION_MS).start();
            }
        });
    }
}
