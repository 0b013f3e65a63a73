package com.jalnelix.live.pull.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jalnelix.live.pull.R;

/**
 * The like animation: each show() floats a heart of the given size up from the anchor view and
 * fades it out.
 */
public final class FavourTipBuilder {

    private final Activity activity;
    private View anchor;
    private int width;
    private int height;

    private FavourTipBuilder(Activity activity) {
        this.activity = activity;
    }

    public static FavourTipBuilder with(Activity activity) {
        return new FavourTipBuilder(activity);
    }

    public FavourTipBuilder anchor(View anchor) {
        this.anchor = anchor;
        return this;
    }

    public FavourTipBuilder size(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public void show() {
        final ViewGroup root = activity.findViewById(android.R.id.content);
        if (root == null || anchor == null) {
            return;
        }
        int[] anchorPos = new int[2];
        int[] rootPos = new int[2];
        anchor.getLocationInWindow(anchorPos);
        root.getLocationInWindow(rootPos);
        final ImageView heart = new ImageView(activity);
        heart.setImageResource(R.drawable.live_pull_icon_favour);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
        root.addView(heart, lp);
        heart.setX(anchorPos[0] - rootPos[0] + (anchor.getWidth() - width) / 2f);
        heart.setY(anchorPos[1] - rootPos[1] - height);
        heart.animate().translationYBy(-4f * height).alpha(0f).setDuration(1200).withEndAction(new Runnable() {
            @Override
            public void run() {
                root.removeView(heart);
            }
        }).start();
    }
}
