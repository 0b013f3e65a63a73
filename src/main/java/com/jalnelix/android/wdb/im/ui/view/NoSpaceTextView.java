/*
 * Text view that trims the empty space above and below its glyphs. It turns off font padding,
 * scrolls the content up by the gap between the font's top and ascent before each draw, and
 * shrinks the measured height by that top gap plus the gap between descent and bottom. Text with
 * none of g, y, j or p loses a further tenth of the text size, since no descender needs the room.
 */
package com.jalnelix.android.wdb.im.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

public class NoSpaceTextView extends AppCompatTextView {

    public NoSpaceTextView(Context context) {
        super(context);
        initView();
    }

    public NoSpaceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public NoSpaceTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        // Vertical centering is OR-ed into the gravity the layout already set, so horizontal
        // gravity is kept.
        setGravity(getGravity() | Gravity.CENTER_VERTICAL);//居中显示
        setIncludeFontPadding(false);//去掉字体内边距，底部多出的距离在onMeasure()中处理
    }

    @Override
    public void onDraw(Canvas canvas) {
        final TextPaint paint = getPaint();
        Paint.FontMetrics metrics = paint.getFontMetrics();
        if (metrics != null) {
            // Font metrics grow upward as negative values and top sits above ascent, so ascent
            // minus top is positive. For example, top -40 and ascent -35 give a scroll of 5 px,
            // which pulls the glyphs up into the removed top gap.
            int NewScrollY = (int) (metrics.ascent - metrics.top);
            if (getScrollY() != NewScrollY) setScrollY(NewScrollY);
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        TextPaint paint = getPaint();
        Paint.FontMetrics metrics = paint.getFontMetrics();
        if (metrics != null) {
            // Example: top -40, ascent -35, descent 9 and bottom 11 remove 5 + 2 = 7 px. Each part
            // is truncated to int separately.
            int heightOffset = (int) Math.abs(metrics.top - metrics.ascent) + (int) Math.abs(metrics.bottom - metrics.descent);
            int measureWidth = getMeasuredWidth();
            int measureHeight = getMeasuredHeight();
            // Only lowercase g, y, j and p count. The check is case-sensitive and scans the whole
            // text.
            if (getText().toString().contains("g") || getText().toString().contains("y")
                    || getText().toString().contains("j") || getText().toString().contains("p")) {
                setMeasuredDimension(measureWidth, measureHeight - heightOffset);
            } else {
                //不含g，y，p，j字符时，再额外减去字号的十分之一
                setMeasuredDimension(measureWidth, measureHeight - heightOffset - (int) (getTextSize() * 0.1));
            }
        }
    }

}
