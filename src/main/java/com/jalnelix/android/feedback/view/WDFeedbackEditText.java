/*
 * Tints the bottom bar of an AppCompat edit field with a color taken from styled attributes. Each
 * constructor passes its attributes to applyBarColor, which reads the Lib_Feedback styleable and
 * falls back to a library default color. It then applies the color to the background drawable with
 * SRC_ATOP.
 */
package com.jalnelix.android.feedback.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import androidx.appcompat.widget.AppCompatEditText;
import android.util.AttributeSet;

import com.jalnelix.android.feedback.R;

public class WDFeedbackEditText extends AppCompatEditText{


    public WDFeedbackEditText(Context context) {
        super(context);
        applyBarColor(context, null, 0);
    }

    public WDFeedbackEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyBarColor(context, attrs, 0);
    }

    public WDFeedbackEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyBarColor(context, attrs, defStyleAttr);
    }

    private void applyBarColor(Context context, AttributeSet attrs, int defStyleAttr){
        // Stays 0, fully transparent, if reading the attributes throws; SRC_ATOP with a
        // transparent source leaves the background as drawn.
        int color = 0;

        try {
            TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs,
                    R.styleable.Lib_Feedback, defStyleAttr, 0);
            if (attributes != null) {
                color = attributes.getColor(R.styleable.Lib_Feedback_wdfeedback_edit_bar_bottom_color,
                        getResources().getColor(R.color.wdfeedback_edit_bar_default));
                // A TypedArray must be recycled once its values are read.
                attributes.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // A view without a background gets null here; the exception that follows is caught
            // below and no tint is applied.
            Drawable background = getBackground();
            background.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            // API 17 and above use setBackground; API 16 and below use the deprecated setter.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                setBackground(background);
            } else {
                //noinspection deprecation
                setBackgroundDrawable(background);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
