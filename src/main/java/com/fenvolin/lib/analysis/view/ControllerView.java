/*
 * Draws a round marker, a solid inner disc under a translucent outer ring, that starts at the
 * screen centre and can be tapped or dragged. A touch that starts within the outer radius claims
 * the gesture. Once the finger has moved at least that radius from the down point, the marker
 * jumps to follow it. Lifting within that radius counts as a click and is reported to the
 * listener. The down position and the drag flag are shared between the touch handler and its two
 * helpers.
 */
package com.fenvolin.lib.analysis.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fenvolin.lib.statistics.AnalysisCommonHeader;

public class ControllerView extends View {
    /**
     * The outer ring uses the same green at alpha 100 of 255 and is drawn over the inner disc.
     */
    private static final int COLOR_DEFAULT = Color.argb(255,54,186,17);
    private static final int COLOR_OUTSIDE = Color.argb(100,54,186,17);
    /**
     * Radii are in pixels, not dp. RADIUS_OUTER also serves as the hit radius and as the threshold
     * that separates a drag from a click.
     */
    private static final int RADIUS_INNER = 65;
    private static final int RADIUS_OUTER = 85;

    private Paint mControllerPaint;
    private Context mContext;
    /**
     * Marker centre in this view's coordinates, starting at half the screen size.
     */
    private float mCenterMarkerX;
    private float mCenterMarkerY;
    private boolean mIsPressOnDrag;
    /**
     * Where the current gesture started; movement is measured from here, not from the marker.
     */
    private float mXPos0;
    private float mYPos0;
    private ControllerClickListener mControllerClickListener;

    public interface ControllerClickListener{
        void onClick(View controllerView);
    }

    public void setControllerClickListener(ControllerClickListener listener){
        mControllerClickListener = listener;
    }

    public ControllerView(Context context){
        this(context, null);
    }

    public ControllerView(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public ControllerView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        mContext = context;
        mControllerPaint = new Paint();
        mControllerPaint.setAntiAlias(true);
        mControllerPaint.setStrokeWidth(5);
        // Halves of the screen size as given by AnalysisCommonHeader, so the marker begins
        // mid-screen.
        mCenterMarkerX = AnalysisCommonHeader.getScreenWidth(mContext) / 2;
        mCenterMarkerY = AnalysisCommonHeader.getScreenHeight(mContext) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas){
        mControllerPaint.setColor(COLOR_DEFAULT);
        canvas.drawCircle(mCenterMarkerX, mCenterMarkerY, RADIUS_INNER, mControllerPaint);
        mControllerPaint.setColor(COLOR_OUTSIDE);
        canvas.drawCircle(mCenterMarkerX, mCenterMarkerY, RADIUS_OUTER, mControllerPaint);
        super.onDraw(canvas);
    }

    @Override
    public void layout(int l, int t, int r, int b){
        super.layout(l, t, r, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width, height;
        // Without an exact size the view asks for the outer diameter plus 25 pixels and padding,
        // that is 2*85+25 = 195 pixels before padding.
        if(widthMode != MeasureSpec.EXACTLY){
            width = 2 * RADIUS_OUTER + 25 + getPaddingLeft() + getPaddingRight();
        }else{
            width = widthSize;
        }

        if(heightMode != MeasureSpec.EXACTLY){
            height = 2 * RADIUS_OUTER + 25 + getPaddingTop() + getPaddingBottom();
        }else{
            height = heightSize;
        }

        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event){
        final float xPos = event.getX();
        final float yPos = event.getY();

        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                mXPos0 = xPos;
                mYPos0 = yPos;
                // Example: with the marker at (540,960), a press at (600,960) is 60 pixels away,
                // inside 85, so the gesture becomes a drag.
                float distance1 = (float) Math.sqrt(Math.pow(xPos - mCenterMarkerX, 2) + Math.pow(yPos - mCenterMarkerY, 2));
                if(distance1 <= RADIUS_OUTER){
                    mIsPressOnDrag = true;
                }else{
                    mIsPressOnDrag = false;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                move(xPos, yPos);
                break;

            case MotionEvent.ACTION_UP:
                moveActionUp(xPos, yPos);
                mIsPressOnDrag = false;
                break;
        }

        // Returning false on a down outside the marker lets the touch fall through, and the rest
        // of that gesture is not delivered here. After an up the flag is false again.
        return mIsPressOnDrag;
    }

    private void move(float xPos, float yPos){
        float distance2 = (float) Math.sqrt(Math.pow(xPos - mXPos0, 2) + Math.pow(yPos - mYPos0, 2));

        // Movements under 85 pixels from the down point leave the marker in place, so a shaky tap
        // is not taken as a drag.
        if(distance2 >= RADIUS_OUTER){
            if(mIsPressOnDrag){
                // Coordinates are truncated to whole pixels before the redraw.
                mCenterMarkerX = (int)xPos;
                mCenterMarkerY = (int)yPos;
                invalidate();
            }
        }
    }

    private void moveActionUp(float xPos, float yPos){
        float distance3 = (float) Math.sqrt(Math.pow(xPos - mXPos0, 2) + Math.pow(yPos - mYPos0, 2));

        // A click needs the finger to lift within 85 pixels of where it went down. An up only
        // arrives here when the down hit the marker.
        if(distance3 < RADIUS_OUTER){
            if(mControllerClickListener != null){
                mControllerClickListener.onClick(this);
            }
        }
    }
}
