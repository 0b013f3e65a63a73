/*
 * Draws a vertical column of index words, one per evenly sized slot, and reports the word under
 * the finger while the user touches or drags along it. setDataList replaces the words and requests
 * a new layout. onMeasure then derives the slot height and the top padding that centers the
 * column, and onDraw and onTouchEvent both rely on those two values. While the view is pressed, a
 * translucent grey is painted over all of it.
 */
package com.fenvolin.lib.im.ui.groupat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fenvolin.lib.im.util.others.DensityUtils2;

import java.util.ArrayList;
import java.util.List;

public class AtIndexView extends View {
    // 所有的字母
    private List<String> mWordList = new ArrayList<>();
    // view的宽度
    private int mWidth;
    // view的高度
    private int mHeight;
    // 字母的高度
    private int itemHeight;
    // 字母的宽度
    private int itemWidth;
    // 字母列表大小
    private int maxWordSize = 27;
    private Paint mWordsPaint;
    private Paint mWordsBgPaint;
    // 是否按下
    private boolean isPress = false;
    // 手指滑动时的Index
    private int touchIndex = 0;
    // 选择监听
    private OnWordsChangeListener listener;
    // 手指按下时的背景颜色
    private int mBgPressed = Color.parseColor("#55666666");
    // 手指抬起后的背景颜色
    private int mBgPressNormal = Color.parseColor("#00000000");
    // 举例View的顶部与底部的距离
    private float mTextOuterPadding;
    // 最小字母高度
    private float minTextHeight;

    public AtIndexView(Context context) {
        this(context, null);
    }

    public AtIndexView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AtIndexView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        itemWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();
        // Slot height is the measured height split evenly, capped at the 16dp minTextHeight, and
        // the leftover space is split equally above and below. E.g. at 48px for 16dp, 540px over
        // 27 words gives 20px slots and no padding, while 2700px gives 100px, capped to 48px, and
        // (2700 - 1296) / 2 = 702px of padding.
        itemHeight = measuredHeight / maxWordSize;
        if (itemHeight > minTextHeight)
            itemHeight = (int) minTextHeight;
        mTextOuterPadding = (measuredHeight - (itemHeight * maxWordSize)) / 2;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The full size is kept for the background rectangle drawn in onDraw.
        mWidth = w;
        mHeight = h;
    }

    private void init() {
        mWordsPaint = new Paint();
        mWordsPaint.setAntiAlias(true);
        // 设置字体颜色
        mWordsPaint.setColor(Color.parseColor("#4384D8"));
        mWordsPaint.setTextSize(DensityUtils2.dpToPx(getContext(), 14));

        mWordsBgPaint = new Paint();
        mWordsBgPaint.setAntiAlias(true);
        mWordsBgPaint.setColor(mBgPressNormal);
        minTextHeight = DensityUtils2.dpToPx(getContext(), 16);
    }

    public void setDataList(List<String> dataList) {
        // A null or empty list is ignored, leaving the old words and slot count in place.
        if (dataList != null && !dataList.isEmpty()) {
            maxWordSize = dataList.size();
            mWordList.clear();
            mWordList.addAll(dataList);
            requestLayout();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 绘制字母列表
        for (int i = 0; i < mWordList.size(); i++) {
            Rect rect = new Rect();
            // Only the first character is measured, so the horizontal centering is exact only for
            // single-letter words.
            mWordsPaint.getTextBounds(mWordList.get(i), 0, 1, rect);
            int textWidth = rect.width();
            // 获取字体起点

            float x = itemWidth / 2 - textWidth / 2;
            // The baseline sits at the bottom of the word's slot plus 4px, so word i is drawn in
            // slot i counted down from the padding.
            float y = mTextOuterPadding + itemHeight * (i + 1) + 4;
            // 绘制indextion Text
            canvas.drawText(mWordList.get(i), x, y, mWordsPaint);
        }
        // 绘制选择列表背景颜色
        mWordsBgPaint.setColor(isPress ? mBgPressed : mBgPressNormal);
        // The background is drawn after the words, so the pressed grey covers them too; the normal
        // color is fully transparent.
        canvas.drawRect(0, 0, mWidth, mHeight, mWordsBgPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // ACTION_DOWN falls through into ACTION_MOVE, so the first touch already reports a
            // word.
            case MotionEvent.ACTION_DOWN:
                isPress = true;
                invalidate();
            case MotionEvent.ACTION_MOVE:
                float y = event.getY();
                // 判断touch区域
                if (y > mTextOuterPadding - 10) {
                    // 设置选择的Index(放大10越过字母间隙)
                    touchIndex = (int) ((y - (mTextOuterPadding - 10)) / itemHeight);
                    // 如果Index越界取消回调
                    if (listener != null && touchIndex >= 0 && touchIndex <= mWordList.size() - 1)
                        // 选择监听
                        listener.wordsChange(mWordList.get(touchIndex));
                }
                break;
            case MotionEvent.ACTION_UP:
                isPress = false;
                invalidate();
                break;
        }
        // Every event is consumed, so the view keeps receiving the moves of a gesture that started
        // on it.
        return true;
    }

    /**
     * Stores the index of the first word equal to the given one and redraws; an unknown word
     * changes nothing.
     */
    public void setTouchIndex(String word) {
        for (int i = 0; i < mWordList.size(); i++) {
            if (mWordList.get(i).equals(word)) {
                touchIndex = i;
                invalidate();
                break;
            }
        }
    }

    public void setOnWordsChangeListener(OnWordsChangeListener listener) {
        this.listener = listener;
    }

    public interface OnWordsChangeListener {
        void wordsChange(String selectWord);
    }
}
