/*
 * Renders a string as a black-on-white QR bitmap of the requested size with ZXing. It uses UTF-8,
 * the caller's error-correction level and no quiet margin, and can stamp a logo in the middle.
 * createQRImage copies the BitMatrix into an ARGB pixel array. addLogo draws that code onto a new
 * bitmap and then draws the logo on top at one fifth of the code's width. An empty input, or any
 * error during encoding or drawing, gives null.
 */
package com.fenvolin.qualator.buyer.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

public class QRCodeUtil {

    public static Bitmap createQRImage(String url, final int width, final int height, Bitmap logo, ErrorCorrectionLevel level) {
        Bitmap bitmap = null ;
        try {
            //判断URL合法性
            if (url == null || "".equals(url)) {
                return null;
            }
            Map<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            //容错级别
            hints.put(EncodeHintType.ERROR_CORRECTION, level);
            //设置空白边距的宽度
            hints.put(EncodeHintType.MARGIN, 0);
            // Passing the target width and height makes the matrix match the pixel array exactly,
            // so every (x, y) below is in range.
            BitMatrix qrCodeMatrix = new com.google.zxing.qrcode.QRCodeWriter().encode(url, BarcodeFormat.QR_CODE,
                    width, height, hints);

            // Row-major layout: for width 100, module (3, 2) lands at index 2*100+3 = 203.
            int[] pixels = new int[width * height];
             //下面这里按照二维码的算法，逐个生成二维码的图片，
            //两个for循环是图片横列扫描的结果
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (qrCodeMatrix.get(x, y)) {
                        ///此处可以修改二维码的颜色，可以分别制定二维码和背景的颜色；
                        pixels[y * width + x] = 0xff000000;
                    } else {
                        pixels[y * width + x] = 0xffffffff;
                    }
                }
            }
            // ARGB_8888 holds the fully opaque black and white values written above.
            bitmap = Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            if(logo != null) {
                bitmap = addLogo(bitmap, logo);
            }
        }catch (Throwable throwable){
            throwable.printStackTrace();
            bitmap = null;
        }
        return bitmap;
    }

    private static Bitmap addLogo(Bitmap qr,Bitmap logo){
        Bitmap bitmap = null ;
        if(qr != null) {
            if(logo == null){
                bitmap = qr;
            }else {
                //获取图片的宽高
                int qrWidth = qr.getWidth();
                int qrHeight = qr.getHeight();

                int logoWidth = logo.getWidth();
                int logoHeight = logo.getHeight();

                // bitmap is still null here, so a zero-size code yields null.
                if(qrWidth == 0 || qrHeight == 0 ){
                    return bitmap;
                }
                // A zero-size logo leaves the plain code unchanged.
                if(logoWidth == 0 || logoHeight == 0 ){
                    return qr;
                }

                //logo大小为二维码整体大小的1/5
                float scaleFactor = qrWidth * 1.0f / 5 / logoWidth;
                bitmap = Bitmap.createBitmap(qrWidth, qrHeight, Bitmap.Config.ARGB_8888);
                try{
                    Canvas canvas = new Canvas(bitmap);
                    canvas.drawBitmap(qr, 0, 0, null);
                    // Scaling about the centre keeps a logo drawn at centred unscaled coordinates
                    // centred after it shrinks or grows.
                    canvas.scale(scaleFactor, scaleFactor,qrWidth/2,qrHeight/2);
                    canvas.drawBitmap(logo, (qrWidth - logoWidth) / 2, (qrHeight - logoHeight) / 2, null);
                    canvas.save(Canvas.ALL_SAVE_FLAG);
                    canvas.restore();
                }catch(Exception e){
                    bitmap = null;
                    e.getStackTrace();
                }
            }
        }
        return bitmap;
    }
}
