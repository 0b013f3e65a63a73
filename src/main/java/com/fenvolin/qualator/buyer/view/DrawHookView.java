/*
 * Animates a circle being drawn and then a check mark inside it. Each onDraw moves the progress
 * fields forward by a fixed step and then calls invalidate, so the view redraws all the time. The
 * progress fields only grow and nothing shown resets them, so the animation plays once per
 * instance. All positions come from the width, with the centre at (centerX, centerX).
 */
package com.fenvolin.qualator.buyer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.fenvolin.qualator.buyer.R;

/**
 * 打勾提示动画
 */
public class DrawHookView extends View {

    private Paint paint;
    private int centerX;
    private int startX;
    private int radius;
    /**
     * Circle progress in percent, 5 per frame, so the circle closes after 20 frames.
     */
    private int sweepProgress = 0;
    private int firstStrokeLength = 0;
    private int firstStrokeDy = 0;
    private int secondStrokeDx = 0;
    private int secondStrokeDy = 0;
    private int tipY = 0;
    private int tipX = 0;
    private int turnX = 0;
    private int turnY = 0;
    private int endX;
    private int endY;

    RectF arcBounds = new RectF();

    public DrawHookView(Context context) {
        this(context, null);
    }

    public DrawHookView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawHookView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setColor(getResources().getColor(com.fenvolin.qualator.buyer.R.color.arc_blue));
        paint.setStrokeWidth(6f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        centerX = getWidth() / 2;
        // The first stroke starts a fifth of the width left of the centre. For a width of 200,
        // that is x 60.
        startX = centerX - getWidth() / 5;
        // The circle sits 5 px inside the edge, leaving room for the 6 px stroke.
        radius = (getWidth() / 2) - 5;

        sweepProgress += 5;
        arcBounds.left = centerX - radius - 1;
        arcBounds.top = centerX - radius - 1;
        arcBounds.right = centerX + radius + 1;
        arcBounds.bottom = centerX + radius + 1;

        // radius / 30 is integer division, so k is already whole before rounding; a radius of 95
        // gives 3.
        int k = Math.round(radius / 30);
        // Example for a width of 200: centerX 100, radius 95, k 3, end point (182, 48).
        endX = centerX + radius + k * 5 - (radius - (int) (Math.sqrt(2) * radius / 2));
        endY = centerX - radius + k * 5 + (radius - (int) (Math.sqrt(2) * radius / 2));

        //绘制圆圈
        canvas.drawArc(arcBounds, 235, -360 * sweepProgress / 100, false, paint);

        // Once the circle is closed, the first stroke grows 5 px right and 5 px down per frame
        // until it reaches radius / 3.
        if (sweepProgress >= 100) {
            if (firstStrokeLength < radius / 3) {
                firstStrokeLength += 5;
                firstStrokeDy += 5;
                //勾的第一笔
                canvas.drawLine(startX, centerX, startX + firstStrokeLength, centerX + firstStrokeDy, paint);

                // This is reached only when radius / 3 is a multiple of 5, for example a radius of
                // 45 gives 15. The extra 1 is taken back in turnX.
                if (firstStrokeLength == radius / 3) {
                    firstStrokeLength ++;
                    firstStrokeDy ++;
                }
                //斜线起点坐标
                turnX = startX + firstStrokeLength - 1;
                turnY = centerX + firstStrokeDy;
            } else {
                // The first stroke is drawn in full each frame while the second grows by a
                // twentieth of the x and y distance from the turn point to the end point.
                canvas.drawLine(startX, centerX, turnX + 1, turnY, paint);
                secondStrokeDx += (endX - turnX) / 20;
                secondStrokeDy -= (turnY - endY) / 20;

                // The tip moves only while it is still below endY, so it stops at the last step
                // before the end point.
                if((turnY + secondStrokeDy) > endY ){
                    tipY = turnY + secondStrokeDy;
                    tipX = turnX + secondStrokeDx;
                }
                canvas.drawLine(turnX, turnY, tipX, tipY, paint);
            }
        }

        // invalidate runs on every draw, so drawing never stops while the view is shown.
        invalidate();

    }
}
