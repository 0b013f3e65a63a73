package com.jalnelix.android.wdb.buyertip.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The praise button of the item feed cover: selected while praised, with a short bounce when a
 * praise is given.
 */
public class ThumbsUpView extends AppCompatImageView {
    public boolean praised;

    public ThumbsUpView(Context context) {
        super(context);
    }

    public ThumbsUpView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the state without animation.
     */
    public void setPraised(boolean praised) {
        this.praised = praised;
        setSelected(praised);
    }

    /**
     * Praises with the bounce; already praised stays as it is.
     */
    public void praise() {
        if (!praised) {
            toggle();
        }
    }

    /**
     * Flips the state; only a new praise bounces.
     */
    public void toggle() {
        setPraised(!praised);
        if (praised) {
            animate().cancel();
            setScaleX(0.6f);
            setScaleY(0.6f);
            animate().scaleX(1f).scaleY(1f).setDuration(200).start();
        }
    }
}
