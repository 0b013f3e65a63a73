/*
 * Contract for building the animators to play on one item view.
 */
package com.jalnelix.lib.pulltorefresh.recyclerview.adapter.animation;

import android.animation.Animator;
import android.view.View;

public interface BaseAnimation {
    Animator[] getAnimators(View view);
}
