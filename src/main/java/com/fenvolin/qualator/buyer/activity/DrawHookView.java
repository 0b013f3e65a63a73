/*
 * Animates a checkmark inside a circle. Each onDraw grows the arc by 5 percent until the circle
 * closes, then extends the hook's first stroke, then its second. invalidate() at the end of every
 * draw requests the next frame. All animation progress lives in fields and only ever moves
 * forward, so the drawing plays once per instance. The geometry is recomputed from the view width
 * on every frame.
 */
package com.fenvolin.qualator.buyer.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.android.internal.util.Predicate;
import com.fenvolin.qualator.buyer.R;

public class DrawHookView extends View {
	private Paint paint;
	// 画笔开始的X坐标
	private int leftX;
	// 圆心X坐标
	private int centerX;
	// 圆心 半径
	private int radius;

	// 画圆的步长（长度等间隔平均分解）
	private int progress = 0;

	// 第一笔长度 第一笔Y坐标起点
	private int firstStrokeLength = 0;
	private int firstStrokeDy = 0;
	// 第二笔X坐标起点
	private  int secondStrokeDx = 0;
	// 第二笔Y坐标起点
	private int secondStrokeDy = 0;
	/**
	 * tailX and tailY hold the current end of the second stroke and stop changing once that stroke
	 * reaches endY.
	 */
	private int tailY = 0;
	private int tailX = 0;
	/**
	 * pointX and pointY hold the end of the first stroke, which is also where the second stroke
	 * starts.
	 */
	private int pointX = 0;
	// 第一笔终点Y坐标 第一笔终点和第二笔起点相同
	private int pointY = 0;

	// 勾勾中 第二笔终点X坐
	private int endX;
	// 第二笔终点Y坐标
	private int endY;

	// Never executes; only keeps a reference to Predicate
	static {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}

	public DrawHookView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initPaint();
	}

	public DrawHookView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DrawHookView(Context context) {
		this(context, null);
	}

	private void initPaint() {
		paint = new Paint();
		paint.setColor(getResources().getColor(R.color.arc_blue));
		paint.setStrokeWidth(6);
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// All sizes come from the width alone, and centerX also serves as the vertical centre, so
		// the drawing sits in the top width-by-width square. For a width of 300: centerX is 150,
		// leftX is 90 and radius is 145.
		centerX = getWidth() / 2;
		leftX = centerX - getWidth() / 5;
		radius = getWidth() / 2 - 5;

		// The sweep is -3.6 degrees per progress point, starting at 235 degrees. Progress 5 draws
		// -18 degrees, and the circle closes at 100 after 20 frames. Past 100 the sweep exceeds
		// 360, so the full circle keeps being drawn. Also for a width of 300: offset is 145/30 =
		// 4, endX is 315 - (145 - 102) = 272, and endY is 20 + 5 + 43 = 68.
		progress += 5;
		// 画圆弧
		RectF oval = new RectF(centerX - radius - 1, centerX - radius - 1, centerX + radius + 1, centerX + radius + 1);
		// 获取出第二笔的终点坐标
		int offset = Math.round(radius / 30);
		//终点X坐标
		endX = centerX + radius + offset * 5 - (radius - (int) (Math.sqrt(2) * radius / 2));
		//终点Y坐标
		endY = offset * 5 + (centerX - radius) + (radius - (int) (Math.sqrt(2) * radius / 2));
        //正式开始画圆弧
		canvas.drawArc(oval, 235, progress * -360 / 100, false, paint);
		
		// The first stroke grows by 5 pixels per frame and is drawn only while shorter than
		// radius/3. For radius 145 the limit is 48, so the length goes 45, then 50, and the next
		// frame switches to the second stroke.
		if (progress >= 100) { // 当画圆结束时候开始画勾
			// 第三、四象限处理
			if (firstStrokeLength < (radius / 3)) {
				// 第一笔长度
				firstStrokeLength += 5;
				firstStrokeDy += 5;
				//画第一笔
				canvas.drawLine(leftX, centerX, leftX + firstStrokeLength, centerX + firstStrokeDy, paint);
				// The length lands exactly on radius/3 only when that value is a multiple of 5. It
				// then gets one extra pixel, so pointX = leftX + length - 1 still ends on the same
				// column as in the other case.
				if (firstStrokeLength == radius / 3) {
					firstStrokeLength += 1;
					firstStrokeDy += 1;
				}
				//第一笔的终结点坐标
				pointX = leftX + firstStrokeLength - 1;
				pointY = centerX + firstStrokeDy;
			} else {
				// 勾的第二笔起点Y 一直在变
				canvas.drawLine(leftX, centerX, pointX + 1, pointY , paint);
				// Each frame moves the tail by a twentieth of the remaining span. With pointX 139,
				// pointY 200, endX 272 and endY 68, the tail steps 6 right and 6 up per frame.
				secondStrokeDx += (endX - pointX) / 20;
				secondStrokeDy -= (pointY - endY) / 20;

				// The tail is updated only while it stays below endY. In the example above it
				// stops after 21 steps at (265, 74), because the 22nd step would reach 68 exactly.
				if (pointY + secondStrokeDy > endY) { // Y轴一直向上移
					tailY = pointY + secondStrokeDy;
					tailX = pointX + secondStrokeDx;
				}
				
				canvas.drawLine(pointX, pointY, tailX, tailY, paint);// 勾的第二笔
			}
		}
		// Because the canvas is repainted on every frame, each frame redraws the arc and the
		// completed strokes along with the growing part.
		invalidate();
	}
	
}
