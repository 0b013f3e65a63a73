package com.jalnelix.android.wdb.homepage.util;

import android.view.View;

/**
 * The like and unlike animations of a comment's like button: those of PraiseAnimator, under the
 * names the comment lists call.
 */
public class LikeAnimator extends PraiseAnimator {

    public static void playLike(View view) {
        playPraiseAnimation(view);
    }

    public static void playUnlike(View view) {
        playUnpraiseAnimation(view);
    }

    public static void playLikeAnimation(View view) {
        playPraiseAnimation(view);
    }

    public static void playUnlikeAnimation(View view) {
        playUnpraiseAnimation(view);
    }
}
