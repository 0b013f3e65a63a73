/*
 * Decodes a QR code from a bitmap with ZXing. It first tries a copy scaled to a third of the
 * width, then the full-size image if that finds nothing. Each attempt builds a luminance plane and
 * tries a hybrid binarizer, then a global-histogram one. A non-empty result is reported as an
 * "im_qrcode_scan" event.
 */
package com.fenvolin.lib.im.util.others;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;
import com.fenvolin.lib.im.util.ImLog;
import com.fenvolin.lib.im.util.IMReportManager;

import java.util.HashMap;
import java.util.Map;

public class QrCodeScanner {

	public static String scanQrCode(Bitmap bitmap, String isScan) {
		// Example: a 900px-wide image is tried at 300px first. Only a null result triggers the
		// 900px pass; an empty string does not.
		String result = decodeBitmap(bitmap, bitmap.getWidth() / 3);
		if(null == result) {
			result = decodeBitmap(bitmap, bitmap.getWidth());
		}
		if(TextUtils.isEmpty(result)) {
			ImLog.debug("can not scan qrcode");
		}
		else {
			ImLog.debug("zxing scan qrcode success :" + result);
			reportScanResult(result, "zxing", isScan);
		}
		return result;
	}
	
	private static void reportScanResult(String result, String type, String isScan) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("link", result);
		map.put("source", type);
		map.put("platform", "Android");
		map.put("scan_action", isScan);
		IMReportManager.getInstance().simpleReportWithoutPage(IMReportManager.getInstance().getInnerEventID(), "im_qrcode_scan", map);
	}

	private static String decodeBitmap(Bitmap bitmap, int limitWidth) {
		String result = null;
		// At full width the bitmap is used as given. Otherwise rotateAndScale makes the reduced
		// copy, and a null copy ends the attempt with null.
		if (limitWidth != bitmap.getWidth()) {
			bitmap = BitmapUtils.rotateAndScale(bitmap, limitWidth, 0, false);
		}
		if (bitmap == null) {
			return result;
		}

		PlanarYUVLuminanceSource source = null;
		BinaryBitmap binaryBitmap;

		try {
			source = new PlanarYUVLuminanceSource(convertToLuminance(bitmap), bitmap.getWidth(), bitmap.getHeight(), 0, 0, bitmap.getWidth(), bitmap.getHeight(), false);
			binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
			MultiFormatReader reader = new MultiFormatReader();
			return reader.decode(binaryBitmap).getText();

		} catch (Throwable t) {

			// nothing
		}

		// source is still null only when building the luminance plane failed, leaving nothing for
		// the second binarizer to work on.
		if (source == null) {
			return result;
		}

		try {
			binaryBitmap = new BinaryBitmap(new GlobalHistogramBinarizer(source));
			MultiFormatReader reader = new MultiFormatReader();
			return reader.decode(binaryBitmap).getText();
		} catch (Throwable t) {

			// nothing
		}
		return result;
	}

	private static byte[] convertToLuminance(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		int size = width * height;
		int[] pixels = new int[size];

		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

		byte[] data = new byte[size * 3 / 2];
		for (int i = 0; i < height; i++) {
			for (int j = 0; j < width; j++) {
				int index = i * width + j;
				int mcu = pixels[index];
				int B = mcu & 0xFF;
				int G = (mcu >> 8) & 0xFF;
				int R = (mcu >> 16) & 0xFF;
				// Fixed-point luma whose weights sum to 220/256, plus 16. For white, (220*255 +
				// 128) >> 8 = 219, plus 16 gives 235; black gives 16.
				int y = (66 * R + 129 * G + 25 * B + 128 >> 8) + 16;
				int u = (-38 * B - 74 * G + 112 * R + 128 >> 8) + 128;
				int v = (112 * B - 94 * G - 18 * R + 128 >> 8) + 128;
				y = y < 16 ? 16 : y > 255 ? 255 : y;
				data[index] = (byte) y;
			}
		}

		return data;
	}
}
