/*
 * Vertical index bar that draws the 27 entries of indexLetters in equal rows and maps touches to a
 * row. onDraw centres each label in its row and makes the selected one fake-bold.
 * dispatchTouchEvent turns the touch y into a row index, reports a changed row to the listener,
 * shows it in the optional hint TextView and redraws. selectedIndex is the state both methods
 * share, and lifting the finger resets it to -1.
 */
package com.fenvolin.qualator.buyer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;

/**
 * 侧边栏索引排序组件
 */
public class IndexSideBar extends View {

    //热门及26个字母
    public static String[] indexLetters = new String[] {"热门","A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S","T", "U", "V", "W", "X", "Y", "Z"};
    private int selectedIndex = -1; //选中字母的下标
    private Paint paint = new Paint();
    private TextView hintTextView; //假如要在ListView中间定位一个TextView
    private OnTouchingLetterChangedListener listener;

    public IndexSideBar(Context context) {
        super(context);
    }

    public IndexSideBar(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public IndexSideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 给组件设置中间位置的TextView对象
     *
     * @param textView
     */
    public void setTextView(TextView textView) {
        hintTextView = textView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();	//得到组件的高度
        int width = getWidth();
        // Integer division: a height of 540 gives 27 rows of 20 px each, and any remainder is left
        // blank at the bottom.
        int perHeight = height / indexLetters.length;
        for(int i = 0; i < indexLetters.length; i++) {
            paint.setColor(Color.parseColor("#808080"));
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setAntiAlias(true);
            paint.setTextSize(getResources().getDimension(R.dimen.wdb_sp04));
            // The paint is reset at the end of each pass, so fake bold applies only to the
            // selected row.
            if(i == selectedIndex) {
                paint.setFakeBoldText(true);
            }
            //x位置
            float xPos = width / 2 - paint.measureText(indexLetters[i]) / 2;
            //y位置
            float yPos = perHeight * i + perHeight;
            canvas.drawText(indexLetters[i], xPos, yPos, paint);
            paint.reset();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float y = event.getY();
        int oldSelectedIndex = selectedIndex;
        OnTouchingLetterChangedListener listener = this.listener;
        // For example, height 540 and y 100 give 100 / 540 * 27 = 5, which is "E". An index
        // outside 0..26, such as 27 from a y at the bottom edge, is ignored below.
        int newSelectedIndex = (int)(y/getHeight() * indexLetters.length);
        switch (action) {
            // Lifting the finger clears the selection and hides the hint. ACTION_CANCEL and every
            // other action go through the default branch.
            case MotionEvent.ACTION_UP:
                selectedIndex = -1;
                invalidate();
                if(hintTextView!=null){
                    hintTextView.setVisibility(View.INVISIBLE);
                }
                break;

            default:
                // The listener and the hint react only when the row changes, so moving within one
                // row reports it once.
                if(oldSelectedIndex != newSelectedIndex) {
                    if(newSelectedIndex >= 0 && newSelectedIndex < indexLetters.length) {
                        if(listener != null) {
                            listener.onTouchingLetterChanged(indexLetters[newSelectedIndex]);
                        }
                        if(hintTextView != null) {
                            hintTextView.setText(indexLetters[newSelectedIndex]);
                            hintTextView.setVisibility(View.VISIBLE);
                        }

                        selectedIndex = newSelectedIndex;
                        invalidate();
                    }
                }
                break;
        }
        // Returning true consumes every event, so the bar keeps receiving the rest of the gesture.
        return true;
    }

    /**
     * 向外公开的方法
     * @param listener
     */
    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    /**
     * 接口
     */
    public interface OnTouchingLetterChangedListener {
        public void onTouchingLetterChanged(String s);
    }
}
