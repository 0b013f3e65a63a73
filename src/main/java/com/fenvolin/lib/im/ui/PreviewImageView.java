/*
 * An image view that draws its bitmap rotated for an EXIF orientation and scaled to fit, centred
 * in the view. onDraw rebuilds the image matrix before each draw from the current bitmap, the view
 * size and the orientation.
 */
package com.fenvolin.lib.im.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PreviewImageView extends ImageView {
	
	/**
	 * The EXIF orientation code; 1 is the normal upright value, which means no rotation.
	 */
	private int orientation = 1;
	
	public PreviewImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}
	
	public void setOrientation(int orientation) {
		// The new value takes effect only on the next onDraw; nothing here asks for a redraw.
		if (this.orientation != orientation) {
			this.orientation = orientation;
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		boolean changed = false;
		Drawable drawable = getDrawable();
		if (drawable != null && drawable instanceof BitmapDrawable) {
			BitmapDrawable bitmapDrawable = (BitmapDrawable)drawable;
			Bitmap bitmap = bitmapDrawable.getBitmap();
			if (bitmap != null) {
				changed = true;
				float canvasWidth = getWidth();
				float canvasHeight = getHeight();
				float bitmapWidth = bitmap.getWidth();
				float bitmapHeight = bitmap.getHeight();
				// EXIF codes 6 and 8 are the 90 and 270 degree rotations, so the width and height
				// swap for fitting.
				if (orientation == 6 || orientation == 8) {
					bitmapWidth = bitmap.getHeight();
					bitmapHeight = bitmap.getWidth();
				}
				// Fits the whole image in the view. A 4000x3000 bitmap with code 6 counts as
				// 3000x4000. In a 1080x1920 view the scale is min(0.36, 0.48) = 0.36, which shows
				// 1080x1440.
				float scale = Math.min(canvasWidth / bitmapWidth, canvasHeight / bitmapHeight);
				float angle = exifToDegrees(orientation);
				Matrix matrix = new Matrix();
				// Moves the bitmap's centre to the origin, so rotating and scaling happen about
				// that centre. The last translate then puts it at the view's centre.
				matrix.postTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
				matrix.postRotate(angle);
				matrix.postScale(scale, scale);
				matrix.postTranslate(canvasWidth / 2f, canvasHeight / 2f);
				setImageMatrix(matrix);
			}
		}
		if (!changed) {
			// A missing or non-bitmap drawable gets the identity matrix.
			setImageMatrix(null);
		}
		super.onDraw(canvas);
	}
	
	private static int exifToDegrees(int exifOrientation) {
		int rotate = 0;
		switch (exifOrientation) {
			case ExifInterface.ORIENTATION_ROTATE_90: rotate = 90;break;
			case ExifInterface.ORIENTATION_ROTATE_180: rotate = 180;break;
			case ExifInterface.ORIENTATION_ROTATE_270: rotate = 270;break;
		}
		return rotate;
	}
}
