/*
 * Text view for a tab. When selected, it paints its text with a diagonal pink-to-red gradient and
 * uses FontUtils style 1; when unselected, it clears the shader and goes back to style 0. The
 * gradient depends on the view's size, so it is rebuilt in onSizeChanged.
 */
package com.jalnelix.android.wdb.search.adapter.holder.history;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.jalnelix.android.wdb.business.tool.FontUtils;

public class HistoryGradientTextView extends AppCompatTextView {

    int[] gradientColors = new int[]{0xFFFF5BD1, 0xFFFF1F50};
    LinearGradient gradient;

    public HistoryGradientTextView(Context context) {
        super(context);
        applyFont();
    }

    public HistoryGradientTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public HistoryGradientTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont();
    }

    private void applyFont(){
        FontUtils.changeViewFont(this, 0);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Runs from the top-left to the bottom-right corner. Null positions spread the two colours
        // evenly, and CLAMP holds the end colours past the line.
        gradient = new LinearGradient(0, 0, w, h, gradientColors, null, Shader.TileMode.CLAMP);
        if(isSelected()){
            getPaint().setShader(gradient);
        }
    }

    @Override
    protected void dispatchSetSelected(boolean selected) {
        super.dispatchSetSelected(selected);
        if (selected) {
            // Before the first size change there is no gradient yet, so only the font changes
            // here. onSizeChanged adds the shader later if the view is still selected.
            if(gradient != null) {
                getPaint().setShader(gradient);
            }
            FontUtils.changeViewFont(this, 1);
        } else {
            getPaint().setShader(null);
            FontUtils.changeViewFont(this, 0);
        }
    }
}
