/*
 * FrameLayout that measures itself to a width:height ratio inside the size its parent offers, then
 * measures its children at that exact size. The fit mode chooses which side is kept; with a zero
 * ratio part, both offered sizes are used unchanged.
 */
package com.jalnelix.android.lib.media.ugckit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AspectRatioLayout extends FrameLayout {

    private int aspectWidth = 0, aspectHeight = 0, fitMode = 0;

    public AspectRatioLayout(Context context) {
        super(context);
    }

    public AspectRatioLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AspectRatioLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AspectRatioLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int w, h;
        boolean widthFull, heightFull;

        widthFull = heightFull = false;

        // Both ratio parts are needed. With either part at 0, both offered sizes are kept, which
        // also avoids dividing by zero.
        if (aspectWidth == 0 || aspectHeight == 0) {
            widthFull = true;
            heightFull = true;
        }

        // Integer division truncates. Example with fitMode 0: offered 1080x1920 at 16:9 gives
        // h=607, which fits, so the result is 1080x607. Offered 1080x1000 at 9:16 gives h=1920,
        // which is over 1000, so the result is 562x1000.
        w = !widthFull ? heightSize * aspectWidth / aspectHeight: widthSize;
        h = !heightFull ? widthSize * aspectHeight / aspectWidth: heightSize;

        // mode 1 keeps the full width, mode 2 the full height, otherwise fit inside the bounds
        if (fitMode != 1 && (fitMode == 2 || h > heightSize)) {
            h = heightSize;
        } else {
            w = widthSize;
        }

        // Both sizes are forced to EXACTLY whatever mode the parent passed, and they come from
        // getSize, so an unspecified size of 0 ends up as 0.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Each setter triggers a new measure pass.
     */
    public void setAspectWidth(int w) {
        this.aspectWidth = w;
        requestLayout();
    }

    public void setAspectHeight(int h) {
        this.aspectHeight = h;
        requestLayout();
    }
}
