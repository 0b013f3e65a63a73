/*
 * Displays one aspect ratio option as centered text, either its title or "X:Y" built from the two
 * ratio values. While the view is selected it also draws a filled dot near the bottom. The ratio
 * comes from XML attributes at inflation or later from setAspectRatio, and both paths compute the
 * same quotient, which is zero when either side is zero. getRatio(true) flips the two sides in
 * place before returning, so repeated calls alternate the orientation. setActiveColor repaints the
 * dot and the selected text color together.
 */
package com.jalnelix.android.lib.media.image.ucrop.view.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.jalnelix.android.lib.media.image.ucrop.model.AspectRatio;
import com.jalnelix.android.lib.media.imagebox.R;

import java.util.Locale;

public class AspectRatioTextView extends AppCompatTextView {
    private String ratioTitle;
    private float ratioX;
    private float ratioY;
    /**
     * X divided by Y, or 0 when either side is 0; 0 marks a free ratio and also keeps swapSizes
     * from dividing.
     */
    private float aspectRatio;
    /**
     * Multiplier on dotSize that sets how far above the clip bottom the dot's center sits.
     */
    private final float dotScale = 1.5f;
    private final Rect clipRect = new Rect();
    private Paint dotPaint;
    private int dotSize;

    public AspectRatioTextView(Context context) {
        this(context, null);
    }

    public AspectRatioTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AspectRatioTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Styled attributes are read once here, and readAttributes recycles the array when it is
        // done.
        readAttributes(context.obtainStyledAttributes(attrs, R.styleable.ucrop_AspectRatioTextView));
    }

    public AspectRatioTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
        readAttributes(context.obtainStyledAttributes(attrs, R.styleable.ucrop_AspectRatioTextView));
    }

    public void setActiveColor(@ColorInt int color) {
        applyColor(color);
        invalidate();
    }

    /**
     * 比例对象
     * @param aspectRatio
     */
    public void setAspectRatio(@NonNull AspectRatio aspectRatio) {
        ratioTitle = aspectRatio.getAspectRatioTitle();
        ratioX = aspectRatio.getAspectRatioX();
        ratioY = aspectRatio.getAspectRatioY();
        if (ratioX != 0F && ratioY != 0F) {
            // For example, sides 16 and 9 give about 1.78.
            this.aspectRatio = ratioX / ratioY;
        } else {
            this.aspectRatio = 0F;
        }
        updateText();
    }

    /**
     * @param swap 宽高比例反转
     */
    public float getRatio(boolean swap) {
        if (swap) {
            swapSizes();
            updateText();
        }

        return aspectRatio;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isSelected()) {
            canvas.getClipBounds(clipRect);
            float cX = (clipRect.right - clipRect.left) / 2F;

            float cY = clipRect.bottom - clipRect.top / 2F;
            // Lifts the dot center by one and a half dot sizes.
            cY -= dotSize * dotScale;
            canvas.drawCircle(cX, cY, dotSize / 2F, dotPaint);
        }
    }

    private void readAttributes(@NonNull TypedArray atts) {
        setGravity(Gravity.CENTER_HORIZONTAL);

        ratioTitle = atts.getString(R.styleable.ucrop_AspectRatioTextView_ucrop_artv_ratio_title);
        ratioX = atts.getFloat(R.styleable.ucrop_AspectRatioTextView_ucrop_artv_ratio_x, 0F);
        ratioY = atts.getFloat(R.styleable.ucrop_AspectRatioTextView_ucrop_artv_ratio_y, 0F);

        if (ratioX != 0F && ratioY != 0F) {
            aspectRatio = ratioX / ratioY;
        } else {
            aspectRatio = 0F;
        }

        dotSize = getContext().getResources().getDimensionPixelSize(R.dimen.ucrop_size_dot_scale_text_view);
        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setStyle(Paint.Style.FILL);
        updateText();

        // The color is applied after dotPaint exists, so the dot and the text share the active
        // color from the start.
        applyColor(getResources().getColor(R.color.ucrop_color_widget_active));
        atts.recycle();
    }

    private void applyColor(@ColorInt int color) {
        if (dotPaint != null) {
            dotPaint.setColor(color);
        }

        // The first matching state set wins, so the selected entry must come first; the empty set
        // matches every other state and gives the inactive widget color.
        setTextColor(new ColorStateList(new int[][]{new int[]{android.R.attr.state_selected}, new int[]{0}}, new int[]{color, ContextCompat.getColor(getContext(), R.color.ucrop_color_widget)}));
    }

    /**
     * 交换宽高比例
     */
    private void swapSizes() {
        // A free ratio (0) has no sides to swap and stays as it is.
        if (aspectRatio != 0F) {
            float tempX = ratioX;
            float tempY = ratioY;
            ratioX = tempY;
            ratioY = tempX;
            aspectRatio = ratioX / ratioY;
        }
    }

    private void updateText() {
        if (!TextUtils.isEmpty(ratioTitle)) {
            setText(ratioTitle);
        } else {
            // The int cast drops fractions, so sides 3.5 and 2 show as "3:2".
            setText(String.format(Locale.US, "%d:%d", (int) ratioX, (int) ratioY));
        }
    }

}
