/*
 * Clips its children and its own drawing to a rounded rectangle. Per-corner on/off flags and radii
 * are read from XML attributes. When the size changes, the radii array and clip path are rebuilt,
 * and every draw clips to that path. allRound is the master switch: when it is false, nothing is
 * clipped.
 */
package com.jalnelix.android.lib.raisewidget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalnelix.android.lib.raisewidget.R;

import java.util.Arrays;

public class RoundFrameLayout extends FrameLayout {

    /**
     * Rebuilt only in onSizeChanged, so attribute fields changed after layout do not take effect
     * until the size changes again.
     */
    final Path roundPath = new Path();
    /**
     * x/y radius pairs in Path.addRoundRect order: top-left, top-right, bottom-right, bottom-left.
     */
    final float[] cornerRadii = new float[8];

    /**
     * Defaults to true. When it is false, every radius stays zero and draw skips the clip.
     */
    boolean allRound = true;
    /**
     * A null flag means the attribute was not set, and the corner is treated as rounded.
     */
    Boolean roundLeftTop;
    Boolean roundRightTop;
    Boolean roundLeftBottom;
    Boolean roundRightBottom;

    /**
     * A null size means the corner uses the default radius of half the smaller side.
     */
    Integer leftTopSize;
    Integer rightTopSize;
    Integer leftBottomSize;
    Integer rightBottomSize;

    public RoundFrameLayout(@NonNull Context context) {
        super(context);
        initAttributes(null, 0, 0);
    }

    public RoundFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs, 0, 0);
    }

    public RoundFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs, defStyleAttr, 0);
    }

    public RoundFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(attrs, defStyleAttr, defStyleRes);
    }

    private void initAttributes(@Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Lets the framework call the overridden draw on this ViewGroup instead of skipping it as
        // a view that draws nothing.
        setWillNotDraw(false);
        if (attrs != null) {
            TypedArray a =
                    getContext().obtainStyledAttributes(
                            attrs, R.styleable.RoundFrameLayout, defStyleAttr, defStyleRes
                    );
            if (a.hasValue(R.styleable.RoundFrameLayout_allRound)) {
                allRound = a.getBoolean(R.styleable.RoundFrameLayout_allRound, false);
            }

            if (a.hasValue(R.styleable.RoundFrameLayout_leftTopRound)) {
                roundLeftTop = a.getBoolean(R.styleable.RoundFrameLayout_leftTopRound, false);
            }
            if (a.hasValue(R.styleable.RoundFrameLayout_rightTopRound)) {
                roundRightTop = a.getBoolean(R.styleable.RoundFrameLayout_rightTopRound, false);
            }
            if (a.hasValue(R.styleable.RoundFrameLayout_leftBottomRound)) {
                roundLeftBottom = a.getBoolean(R.styleable.RoundFrameLayout_leftBottomRound, false);
            }
            if (a.hasValue(R.styleable.RoundFrameLayout_rightBottomRound)) {
                roundRightBottom = a.getBoolean(R.styleable.RoundFrameLayout_rightBottomRound, false);
            }

            if (a.hasValue(R.styleable.RoundFrameLayout_leftTopSize)) {
                // -1 is the default for a missing dimension and is mapped back to null, so the
                // corner falls back to the default radius.
                leftTopSize = a.getDimensionPixelSize(R.styleable.RoundFrameLayout_leftTopSize, -1);
                if (leftTopSize == -1) {
                    leftTopSize = null;
                }
            }
            if (a.hasValue(R.styleable.RoundFrameLayout_rightTopSize)) {
                rightTopSize = a.getDimensionPixelSize(R.styleable.RoundFrameLayout_rightTopSize, -1);
                if (rightTopSize == -1) {
                    rightTopSize = null;
                }
            }
            if (a.hasValue(R.styleable.RoundFrameLayout_leftBottomSize)) {
                leftBottomSize = a.getDimensionPixelSize(R.styleable.RoundFrameLayout_leftBottomSize, -1);
                if (leftBottomSize == -1) {
                    leftBottomSize = null;
                }
            }
            if (a.hasValue(R.styleable.RoundFrameLayout_rightBottomSize)) {
                rightBottomSize = a.getDimensionPixelSize(R.styleable.RoundFrameLayout_rightBottomSize, -1);
                if (rightBottomSize == -1) {
                    rightBottomSize = null;
                }
            }
            a.recycle();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Example: a 200×80 view gives a default radius of 40, so unsized corners become
        // half-circles on the short side.
        final float defalutRadii = Math.min(getWidth(), getHeight()) / 2f;
        roundPath.reset();
        // Zeroing first ensures that a disabled corner stays square even when earlier sizes left
        // radii in the array.
        Arrays.fill(cornerRadii, 0);
        if (allRound) {
            if ((roundLeftTop == null || roundLeftTop)) {
                cornerRadii[0] = cornerRadii[1] = leftTopSize == null ? defalutRadii : leftTopSize;
            }
            if (roundRightTop == null || roundRightTop) {
                cornerRadii[2] = cornerRadii[3] = rightTopSize == null ? defalutRadii : rightTopSize;
            }
            if (roundRightBottom == null || roundRightBottom) {
                cornerRadii[4] = cornerRadii[5] = rightBottomSize == null ? defalutRadii : rightBottomSize;
            }
            if (roundLeftBottom == null || roundLeftBottom) {
                cornerRadii[6] = cornerRadii[7] = leftBottomSize == null ? defalutRadii : leftBottomSize;
            }
        }

        roundPath.reset();
        roundPath.addRoundRect(0, 0, getWidth(), getHeight(), cornerRadii, Path.Direction.CW);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        if (allRound) {
            canvas.clipPath(roundPath);
        }
        super.draw(canvas);
        canvas.restore();
    }
}
