/*
 * A horizontal row, centered vertically, that reads its avatar sizes and spacings from dimension
 * resources and tracks whether it is attached to a window.
 */
package com.fenvolin.qualator.buyer.view.feed;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.fenvolin.qualator.buyer.R;

public class TweetUserAvatarSingleRow extends LinearLayout {
    private int itemSpacing;
    private int borderWidth;
    private boolean detached;
    private int strokeWidth;
    private int avatarSize;
    private int avatarGap;
    private int scrollOffset;
    private int lastIndex;

    /**
     * Only the XML-inflation constructor exists, so the row is built from a layout file.
     */
    public TweetUserAvatarSingleRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        readDimens(context);
    }

    /**
     * getDimensionPixelSize rounds each dp resource to whole pixels. itemSpacing and avatarGap
     * share the 10dp resource, and borderWidth and strokeWidth share the 2dp one.
     */
    private void readDimens(Context context) {
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        Resources resources = context.getResources();
        itemSpacing = resources.getDimensionPixelSize(R.dimen.wdb_dp10);
        borderWidth = resources.getDimensionPixelSize(R.dimen.wdb_dp02);
        strokeWidth = resources.getDimensionPixelSize(R.dimen.wdb_dp02);
        avatarSize = resources.getDimensionPixelSize(R.dimen.wdb_dp31);
        avatarGap = resources.getDimensionPixelSize(R.dimen.wdb_dp10);
    }

    /**
     * A temporary detach resets scrollOffset and lastIndex to 0 but leaves detached alone; only
     * the window attach and detach callbacks below change it.
     */
    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        scrollOffset = 0;
        lastIndex = 0;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        detached = true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        detached = false;
    }
}
