/*
 * Renders a string as a QR code bitmap, optionally with a logo centred on top. The shorter
 * createQRImage overloads all funnel into the six-argument one, filling in black modules and
 * error-correction level L. That method encodes with ZXing at the requested pixel size and copies
 * the matrix into an ARGB pixel array. It then passes the bitmap to addLogo when a logo is given.
 */
package com.jalnelix.android.wdb.business.tool;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

/**
 * QRCodeUtil
 *
 */
public class QRCodeUtil {
	/**
	 * 生成二维码,中间填充LOGO
	 */
	public static Bitmap createQRImage(String content, int width, int height, Bitmap logo) {
		return createQRImage(content, width, height, logo, ErrorCorrectionLevel.L);
	}
	
	public static Bitmap createQRImage(String content, int width, int height, int color, Bitmap logo) {
		return createQRImage(content, width, height, color, logo, ErrorCorrectionLevel.L);
	}
	
	public static Bitmap createQRImage(String content, int width, int height, Bitmap logo, ErrorCorrectionLevel level) {
		return createQRImage(content,width,height,0xff000000,logo,level);
	}
	
	public static Bitmap createQRImage(String content, int qrWidth, int qrHeight, int color, Bitmap logo, ErrorCorrectionLevel level) {
		try {
			// Null or empty content yields null without encoding.
			if (content == null || "".equals(content)) {
				return null;
			}
			// 配置参数
			Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			// 容错率 L 7%
			// 容错级别，对应值H,容错率为30%
			if(logo != null){
				// A logo covers the middle modules, so level H is forced whatever level was
				// passed; without a logo the caller's level applies.
				hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
			}else{
				hints.put(EncodeHintType.ERROR_CORRECTION, level);
			}
			
			// With margin 0 the encoder adds no quiet zone, so the modules reach the bitmap edges.
			hints.put(EncodeHintType.MARGIN, 0);

			// 生成二维矩阵,编码时指定大小,不要生成了图片以后再进行缩放,这样会模糊导致识别失败
			BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, qrWidth, qrHeight, hints);

			int width = qrWidth;
			int height = qrHeight;

			// 二维矩阵转为一维像素数组,也就是一直横着排了
			int[] pixels = new int[width * height];
			// Fills the array row by row at index y*width+x; with width 300, the module at x 10, y
			// 2 goes to index 610. Set modules take the colour and the others become opaque white.
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					if (matrix.get(x, y)) {
						pixels[y * width + x] = color;
					} else {
						pixels[y * width + x] = 0xffffffff;
					}
				}
			}

			// 生成二维码图片的格式，使用ARGB_8888
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

			// Logo 属于非必须元素，生成二维码直接把null传进去就好了
			if (logo != null) {
				bitmap = addLogo(bitmap, logo);
			}
			return bitmap;
		} catch (Throwable e) {
			// Any Throwable, such as an encoder error or out-of-memory, is printed and ends in a
			// null result.
			e.printStackTrace();
		}
		return null;
	}

	private static Bitmap addLogo(Bitmap qrBitmap, Bitmap logo) {
		if (qrBitmap == null) {
			return null;
		}
		if (logo == null) {
			return qrBitmap;
		}
		//qr的宽高
		int qrWidth = qrBitmap.getWidth();
		int qrHeight = qrBitmap.getHeight();
		Bitmap newQrBitmap = qrBitmap;
		//logo的宽高
		int logoWidth = logo.getWidth();
		int logoHeight = logo.getHeight();
		// A zero-size QR bitmap yields null; a zero-size logo leaves the QR unchanged.
		if (qrWidth == 0 || qrHeight == 0)
			return null;
		if (logoWidth == 0 || logoHeight == 0)
			return qrBitmap;
		//logo要显示的比例
		int showTime = 5;
		// Scales the logo so its height becomes one fifth of the QR height. A 500 px QR with a 200
		// px logo gives 500/5/200 = 0.5, so the logo is drawn 100 px tall, and its width uses the
		// same factor.
		float scaleFactor =  (float)qrHeight / showTime / logoHeight;
		Bitmap newMap = Bitmap.createBitmap(newQrBitmap.getWidth(), newQrBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		try {
			Canvas canvas = new Canvas(newMap);
			canvas.drawBitmap(newQrBitmap, 0, 0, null);
			// The logo's centre lies at qrWidth/2, qrHeight/2 in canvas coordinates. That point is
			// the scale pivot, so scaling leaves the logo centred on the code.
			canvas.scale(scaleFactor, scaleFactor, qrWidth / 2, qrHeight / 2);
			canvas.drawBitmap(logo, (qrWidth - logoWidth) / 2, (qrHeight - logoHeight) / 2, null);

			canvas.save();
			canvas.restore();
		} catch (Exception e) {
			newMap = null;
			e.getStackTrace();
		}
		return newMap;
	}
}
