/*
 * Draws a horizontal ruler of axisCount + 1 evenly spaced tick lines, where every axisInterval-th
 * tick uses the main tick size, plus a red cursor line the user drags sideways. Tick sizes and the
 * tick count come from XML attributes read once in the constructor. Horizontal scrolls reported by
 * the GestureDetector shift cursorPos and trigger a redraw. onDraw then clamps cursorPos to the
 * drawable range and paints the cursor on top of the ticks. The cursor starts on the middle tick,
 * which is set during the first draw once the width is known.
 */
package com.jalnelix.android.lib.media.image.ucrop.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.jalnelix.android.lib.media.imagebox.R;

/**
 * 角度调节标尺
 */
public class SeekAngleView extends View {
    private static final String TAG = "SeekAngleView";

    //标刻配置
    private float mainAxisWidth = 0;//主刻度宽度
    private float mainAxisHeight = 0;//主刻度高度
    private float minAxisHeight = 0;//副刻度高度
    private float minAxisWidth = 0;//副刻度宽度

    //组件配置
    private boolean cursorPending = true;//是否初始化游标位置
    private int axisInterval = 5;//每条主刻度占多少条副刻度
    private int axisCount = 1;//副刻度数量
    /**
     * The x coordinate in pixels of the cursor line's centre, changed by scrolling and written
     * back when onDraw clamps it.
     */
    private float cursorPos = 0;//游标位置

    private GestureDetector gestureDetector;

    public SeekAngleView(Context context) {
        this(context, null);
    }
    public SeekAngleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public SeekAngleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // readAttributes recycles the TypedArray, so it must not be used after this call.
        readAttributes(context.obtainStyledAttributes(attrs, R.styleable.u_crop_SeekAngleView));
        initGestureDetector(context);
    }

    private void initGestureDetector(Context context){
        gestureDetector = new GestureDetector(context, new GestureDetector.OnGestureListener() {
            // Returning true claims the down event, so this view keeps receiving the move events
            // that drive onScroll.
            @Override
            public boolean onDown(MotionEvent e) {
                Log.i(TAG, " down: ");
                //按下
                return true;
            }

            @Override
            public void onShowPress(MotionEvent e) {
                //显示按压，长按事件的一种
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                //松开
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                Log.i(TAG, " distance X: " + distanceX + " distanceY: " + distanceY);
                // distanceX is the previous X minus the new X, so a leftward drag is positive and
                // moves the cursor left. Both branches amount to cursorPos -= distanceX. For
                // example, a 12 px drag to the right gives distanceX -12 and raises cursorPos by
                // 12.
                if(distanceX > 0){
                    cursorPos -= distanceX;
                }else {
                    cursorPos += Math.abs(distanceX);
                }
                invalidate();
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                //长按事件
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                //fling手势
                return false;
            }
        });
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event goes to the detector, and its return value decides whether this view
        // consumes the event.
        return gestureDetector.onTouchEvent(event);
    }

    private void readAttributes(TypedArray attributes) {
        if(attributes != null){
            //标刻属性
            mainAxisWidth = attributes.getDimension(R.styleable.u_crop_SeekAngleView_main_axis_width,0);
            mainAxisHeight = attributes.getDimension(R.styleable.u_crop_SeekAngleView_main_axis_height,0);
            minAxisWidth = attributes.getDimension(R.styleable.u_crop_SeekAngleView_min_axis_width,0);
            minAxisHeight = attributes.getDimension(R.styleable.u_crop_SeekAngleView_min_axis_height,0);
            //组件配置
            axisCount = attributes.getInt(R.styleable.u_crop_SeekAngleView_axis_count,1);
            Log.i(TAG, " main axis width: " + mainAxisWidth + " main axis height: " + mainAxisHeight + " min axis width: " + minAxisWidth + " min axis height: " + minAxisHeight);
            attributes.recycle();
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Log.i(TAG, " suggest mini width: " + getSuggestedMinimumWidth() + " measure width: " + (widthMeasureSpec & 0x3FFFFFFF));
        getDefaultSize(getSuggestedMinimumWidth(),widthMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setBackgroundColor(Color.GREEN);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Log.i(TAG, " on draw width: " + getWidth() + " height: " + getHeight() + " cursor pos: " + cursorPos);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        //绘制主刻度和副刻度
        for(int i=0; i<=axisCount;i++){
            float width = mainAxisWidth;
            float high = mainLineStart();
            float end = high + mainAxisHeight;
            if(i%axisInterval != 0){
                width = minAxisWidth;
                high = minLineStart();
                end = high + minAxisHeight;
            }
            paint.setStrokeWidth(width);
            // Tick i sits at width + axisSpacing()*i. With a view width of 300, main width 4 and
            // axisCount 10, the spacing is 29.2, so main tick 5 lands at x 150 and the last tick
            // at 296.
            float x = width;
            if(i != 0){
                //文件起始位置描绘起来刚好，末尾需要向右移动一个width位置
                x += axisSpacing()*i;
            }
            canvas.drawLine(x,high,x,end,paint);
        }
        //绘制游标线(需要在叠层的最上部)
        //终点位置
        if(cursorPending){
            cursorPos = getCursorEnd();
            cursorPending = false;
        }
        //在划线部分，游标停留最靠近左刻度线的位置
        if(cursorPos < mainAxisWidth){
            cursorPos = mainAxisWidth;
        }
        //超过右划线，游标停留在最靠近右刻度线的位置
        if(cursorPos > getWidth()-mainAxisWidth){
            // With a view width of 300 and main width 4, any cursorPos above 296 becomes 300 - 4 -
            // 2 = 290.
            cursorPos = getWidth() - mainAxisWidth - mainAxisWidth/2;
        }
        int position = canvas.save();//记录当前Canvas的状态
        Paint cursorPaint = new Paint();
        cursorPaint.setColor(Color.RED);
        float width = mainAxisWidth;
        float high = mainLineStart();
        float end = high + mainAxisHeight;
        // The cursor is twice as thick as a main tick and spans the same vertical range.
        cursorPaint.setStrokeWidth(width*2);
        float x = cursorPos;
        canvas.drawLine(x,high,x,end,cursorPaint);
        canvas.restoreToCount(position);
    }

    /**
     * @return 游标终点位置
     */
    private float getCursorEnd(){
        // axisCount/2 is integer division, so an odd count rounds down. axisCount 10 puts the
        // cursor on tick 5 (x 150 in the example above), and axisCount 7 puts it on tick 3.
        return (mainAxisWidth)//左侧主刻度
                +axisSpacing()*(axisCount/2);
    }

    /**
     * @return 副刻度间距
     */
    private float axisSpacing(){
        // The width left after two main-tick-width margins, split into axisCount intervals: for
        // example (300 - 2*4)/10 = 29.2.
        return (getWidth() - mainAxisWidth*2) / axisCount;
    }

    /**
     * 副刻度开始位置
     */
    private float minLineStart(){
        // Centres the minor tick vertically. When the view is shorter than the tick, it returns
        // the view height instead.
        return getHeight() < (minAxisHeight) ? getHeight() : ((getHeight() - minAxisHeight)/2);
    }

    /**
     * 主刻度开始位置
     */
    private float mainLineStart(){
        // Applies the same centering to main ticks: a height of 100 with a main height of 40 gives
        // a start of 30, so the tick runs from 30 to 70.
        return getHeight() < (mainAxisHeight) ? getHeight() : ((getHeight() - mainAxisHeight)/2);
    }
}
