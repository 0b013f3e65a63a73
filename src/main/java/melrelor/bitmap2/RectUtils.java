/*
 * Computes where an image of a given size is shown inside a view under a CENTER fit, scaled to fit
 * both sides, aspect kept and centred. Example: 800x400 in a 1080x1920 view scales by 1.35 to
 * 1080x540, giving (0,690,1080,1230). For a WdImageView the edges are rounded to whole pixels by
 * adding 0.5 before the int cast; other views keep fractional edges.
 */
package melrelor.bitmap2;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.qualator.wdimage.imagelib.view.WdImageView;

public class RectUtils {

	/**
	 * 根据bitmap的尺寸计算其在view上显示时的rect（只支持CENTER缩放的情况）
	 */
	public static RectF computeImageRect(Bitmap image, View imageView) {
		// Null input, like a null view below, gives an empty RectF rather than null. A view not
		// yet laid out has width and height 0.
		if (image == null || imageView == null) {
			return new RectF();
		}
		int originWidth = image.getWidth();
		int originHeight = image.getHeight();
		int viewSizeWidth = imageView.getWidth();
		int viewSizeHeight = imageView.getHeight();

		Matrix matrix = new Matrix();
		RectF src = new RectF(0f, 0f, originWidth, originHeight);
		RectF dst = new RectF(0f, 0f, viewSizeWidth, viewSizeHeight);
		matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);

		//计算图片显示的矩形
		RectF resRectF = new RectF();
		matrix.mapRect(resRectF, src);
		if (imageView instanceof WdImageView) {
			// WdImageView 上算出的矩形四舍五入取整
			resRectF = new RectF((int) (resRectF.left + 0.5f), (int) (resRectF.top + 0.5f),
					(int) (resRectF.right + 0.5f), (int) (resRectF.bottom + 0.5f));
		}
		return resRectF;
	}

	/**
	 * 根据给定的尺寸计算适配到给定view上的显示区域（只支持CENTER缩放的情况）
	 */
	public static RectF computeRectForView(int originWidth, int originHeight,
	                                       View imageView) {
		if(imageView==null) {
			return new RectF();
		}
		int viewSizeWidth = imageView.getWidth();
		int viewSizeHeight = imageView.getHeight();

		Matrix matrix = new Matrix();
		RectF src = new RectF(0f, 0f, originWidth, originHeight);
		RectF dst = new RectF(0f, 0f, viewSizeWidth, viewSizeHeight);
		matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);

		//计算图片显示的矩形
		RectF resRectF = new RectF();
		matrix.mapRect(resRectF, src);
		if (imageView instanceof WdImageView) {
			resRectF = new RectF((int) (resRectF.left + 0.5f), (int) (resRectF.top + 0.5f),
					(int) (resRectF.right + 0.5f), (int) (resRectF.bottom + 0.5f));
		}
		return resRectF;
	}

	/**
	 * Converts integer edges to floats, or gives an empty RectF for null.
	 */
	public static RectF toRectF(Rect rect) {
		if (rect != null)
			return new RectF(rect.left, rect.top, rect.right, rect.bottom);
		else
			return new RectF();
	}

}
