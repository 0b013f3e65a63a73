/*
 * Burns stickers into a full-resolution bitmap by mapping their on-screen positions back to image
 * pixels. composeStickers first works out where the image sat inside the view under a CENTER fit,
 * using retrieveRectFAfterMatrixScale. It then scales each sticker bitmap by the image-to-view
 * ratio and places it with drawOver, which paints onto a copy. Each sticker is layered on the
 * result of the previous one, so originBitmap itself is never drawn on.
 */
package melrelor.bitmap2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import com.jalnelix.android.lib.media.image.ui.widget.PicElement;
import com.jalnelix.android.lib.media.ugckit.sticker.StickerElement;

import java.util.List;

public class BitmapComposer {

	/**
	 * 根据scale尺寸复原原图片位置，并之后的所有操作都基于原图片上。
	 * @param viewSizeWidth imageview 或者canvas的宽
	 * @param viewSizeHeight imageview 或者canvas的高
	 * @param originBitmap 待加贴纸的原图片
	 * @param allStickers 原图片所加贴纸
	 */
	public static Bitmap composeStickers(int viewSizeWidth, int viewSizeHeight, Bitmap originBitmap, List<StickerElement> allStickers) {
		if (originBitmap == null) {
			return null;
		}
		Bitmap lastMergedBitmap = null;
		int imageOriginWidth = originBitmap.getWidth();
		int imageOriginHeight = originBitmap.getHeight();

		// 求出原图片贴入limit尺寸后等比例缩放的尺寸(可能是width宽或者height宽)
		float ratioWidth = imageOriginWidth*1.0f/viewSizeWidth;
		float ratioHeight= imageOriginHeight*1.0f/viewSizeHeight;
		RectF resRect = retrieveRectFAfterMatrixScale(imageOriginWidth, imageOriginHeight, viewSizeWidth, viewSizeHeight);

		float offsetX = 0f;
		float offsetY = 0f;
		float changeTimes = 1f;
		Bitmap stickerBitmap = null;//贴纸待变换的图片

		//1.根据原图片的变化和贴纸的位置，还原贴纸的位置

		if (ratioWidth > ratioHeight) {
			offsetX = 0;
			offsetY = (int) resRect.top;
			changeTimes = ratioWidth;
		} else {
			offsetX = (int) resRect.left;
			offsetY = 0;
			changeTimes = ratioHeight;
		}

		// 2.以原图片为基础，画贴纸
		if (allStickers != null) {
			int len = allStickers.size();
			for (int i = 0; i < len; i++) {
				StickerElement item = allStickers.get(i);
				if (item instanceof PicElement) {
					continue;//这里不需要处理PicElement
				}

				stickerBitmap = item.getElementBitmap();
				RectF rect = item.getFrameRect();
				RectF dstRect = new RectF(rect);
				// The frame is rotated about its centre, and mapRect replaces dstRect with the
				// axis-aligned bounds of the rotated frame; the top-left corner of those bounds
				// becomes the draw position.
				Matrix rotateMatrix = new Matrix();
				rotateMatrix.setRotate(item.getRotation(), rect.centerX(), rect.centerY());
				rotateMatrix.mapRect(dstRect);

				//3.1 缩放贴纸图片
				Matrix scaleMatrix =new Matrix();
				scaleMatrix.postScale(changeTimes,changeTimes);
				stickerBitmap =
						Bitmap.createBitmap(stickerBitmap,0,0,stickerBitmap.getWidth(),stickerBitmap.getHeight(),scaleMatrix,true);

				//3.2 贴贴纸
				float dstLeft  = (dstRect.left - offsetX)* changeTimes;
				float dstTop  = (dstRect.top  - offsetY) * changeTimes;

				if(lastMergedBitmap!=null) {
					lastMergedBitmap = drawOver(lastMergedBitmap, stickerBitmap, dstLeft, dstTop);
				}else {
					lastMergedBitmap = drawOver(originBitmap, stickerBitmap, dstLeft, dstTop);
				}
			}
		}
		// Reached when allStickers is null or holds only PicElement items, or when the last
		// drawOver returned null.
		if(lastMergedBitmap ==null) {
			lastMergedBitmap = originBitmap;
		}
		return lastMergedBitmap;
	}

	private static Bitmap drawOver(Bitmap currentBitmap, Bitmap linkedBitmap, float l, float t) {
		if (currentBitmap == null || linkedBitmap == null) {
			return null;
		}
		if(currentBitmap.isRecycled()){
			return null;
		}
		if(linkedBitmap.isRecycled()){
			return currentBitmap;
		}
		Bitmap bitmap = currentBitmap.copy(currentBitmap.getConfig(), true);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawBitmap(linkedBitmap, l, t, paint);
		return bitmap;
	}

	/**
	 * Finds where a srcW x srcH image is shown when centred and scaled to fit a viewW x viewH
	 * area; the int casts truncate its edges to whole pixels.
	 */
	private static RectF retrieveRectFAfterMatrixScale(int srcW, int srcH, int viewW, int viewH) {
		Matrix matrix = new Matrix();
		RectF src = new RectF(0f, 0f, srcW, srcH);
		RectF dst = new RectF(0f, 0f, viewW, viewH);
		matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);

		//计算图片显示的矩形
		RectF resRectF = new RectF();
		matrix.mapRect(resRectF, src);
		resRectF = new RectF( (int)resRectF.left,  (int) resRectF.top,  (int) resRectF.right,  (int) resRectF.bottom);
		return resRectF;
	}

}
