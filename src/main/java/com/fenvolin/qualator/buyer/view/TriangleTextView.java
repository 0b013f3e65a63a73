/*
 * Draws a filled right triangle in the wdb_content_red_light color over the top-left half of the
 * view, with corners at the top-left, bottom-left and top-right. It then draws its centered text
 * turned by -45 degrees, so the text follows the triangle's slanted edge.
 */
package com.fenvolin.qualator.buyer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;

public class TriangleTextView extends TextView {

	private Paint paint;

	private Path path;

	public TriangleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		paint = new Paint();
		paint.setColor(context.getResources().getColor(R.color.wdb_content_red_light));
		paint.setStyle(Style.FILL);

		path = new Path();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		try {
			path.reset();
			path.moveTo(0, 0);
			path.lineTo(0, getHeight());
			path.lineTo(getWidth(), 0);
			// 绘制这个三角形
			canvas.drawPath(path, paint);
			
			// The canvas is shifted left by half the width and turned about the top-center point
			// before the text is drawn. It is then turned and shifted back in reverse order, so
			// later drawing on this canvas is not left rotated.
			float translateX = getWidth() / 2f;
			//移动center
			canvas.translate(-translateX, 0);
			canvas.rotate(-45, translateX, 0);
			super.onDraw(canvas);
			canvas.rotate(45, translateX, 0);
			canvas.translate(translateX, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
