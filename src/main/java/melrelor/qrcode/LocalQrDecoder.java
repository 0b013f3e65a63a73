package melrelor.qrcode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import androidx.exifinterface.media.ExifInterface;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class LocalQrDecoder {
    private static final String TAG = "LocalQrDecoder";
    private static final int MAX_DECODE_WIDTH = 800;
    private static final int MAX_DECODE_HEIGHT = 400;
    
    static final Map<DecodeHintType, Object> QR_HINTS = new EnumMap(DecodeHintType.class);
    static final Map<DecodeHintType, Object> ALL_FORMAT_HINTS = new EnumMap(DecodeHintType.class);
    
    private LocalQrDecoder() {
    }
    
    private static Bitmap compressBitmap(String path, int maxWidth, int maxHeight) {
        Log.d("LocalQrDecoder", new StringBuilder().append("compressBitmap: 开始处理图片=").append(path).append("").append(maxWidth).append("").append(maxHeight).toString());
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int intWidth = options.outWidth;
        int intHeight = options.outHeight;
        String sizeMessage = new StringBuilder().append("compressBitmap: 原始尺寸=").append(intWidth).append("").append(intHeight).toString();
        Log.d("LocalQrDecoder", sizeMessage);
        float fW = (float)maxWidth;
        float fH = (float)maxHeight;
        int i = 1;
        if ((intWidth > intHeight) && (intWidth > fW)) {
            i = (int)((float)options.outWidth / fW);
        } else {
            if ((intWidth < intHeight) && (intHeight > fH)) {
                i = (int)((float)options.outHeight / fH);
            }
        }
        if (i <= 0) {
            i = 1;
        }
        options.inSampleSize = i;
        String sampleMessage = new StringBuilder().append("compressBitmap: 采样率=").append(i).toString();
        Log.d("LocalQrDecoder", sampleMessage);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            Log.e("LocalQrDecoder", "");
            return null;
        }
        bitmap = applyExifRotation(bitmap, path);
        return bitmap;
    }


    
    private static Bitmap applyExifRotation(Bitmap original, String path) {
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int i = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            Log.d("LocalQrDecoder", new StringBuilder().append("handleExifRotation: EXIF方向=").append(i).toString());
            Matrix matrix = new Matrix();
            switch (i) {
                case ExifInterface.ORIENTATION_ROTATE_90: {
                    matrix.postRotate(90.0f);
                    Log.d("LocalQrDecoder", "handleExifRotation: 旋转90度");
                    break;
                }
                case ExifInterface.ORIENTATION_ROTATE_180: {
                    matrix.postRotate(180.0f);
                    Log.d("LocalQrDecoder", "handleExifRotation: 旋转180度");
                    break;
                }
                case ExifInterface.ORIENTATION_ROTATE_270: {
                    matrix.postRotate(270.0f);
                    Log.d("LocalQrDecoder", "handleExifRotation: 旋转270度");
                    break;
                }
                case ExifInterface.ORIENTATION_FLIP_HORIZONTAL: {
                    matrix.preScale(-1.0f, 1.0f);
                    Log.d("LocalQrDecoder", "handleExifRotation: 水平翻转");
                    break;
                }
                case ExifInterface.ORIENTATION_FLIP_VERTICAL: {
                    matrix.preScale(1.0f, -1.0f);
                    Log.d("LocalQrDecoder", "handleExifRotation: 垂直翻转");
                    break;
                }
                default: {
                    Log.d("LocalQrDecoder", "handleExifRotation: 无需旋转");
                    return original;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);
            if (bitmap != original) {
                original.recycle();
            }
            String rotatedMessage = new StringBuilder().append("handleExifRotation: 旋转后尺寸=").append(bitmap.getWidth()).append("").append(bitmap.getHeight()).toString();
            Log.d("LocalQrDecoder", rotatedMessage);
            return bitmap;
        } catch (IOException e) {
            Log.e("LocalQrDecoder", "", e);
            return original;
        }
    }
    
    public static String decodeQrFile(String file, int maxWidth, int maxHeight) {
        try {
            return decodeWithStrategies(compressBitmap(file, maxWidth, maxHeight), QR_HINTS);
        } catch (Exception e) {
            return null;
        }
    }

    public static String decodeQrFileDefault(String file) {
        try {
            return decodeWithStrategies(compressBitmap(file, MAX_DECODE_WIDTH, MAX_DECODE_HEIGHT), QR_HINTS);
        } catch (Exception e) {
            return null;
        }
    }

    public static String decodeQrPath(String file) {
        try {
            return decodeWithStrategies(compressBitmap(file, MAX_DECODE_WIDTH, MAX_DECODE_HEIGHT), QR_HINTS);
        } catch (Exception e) {
            return null;
        }
    }

    public static String decodeWithStrategies(Bitmap source, Map<DecodeHintType, Object> map) {
        Log.d("LocalQrDecoder", new StringBuilder().append("syncDecodeQRCode: 开始多策略解码，尺寸=").append(source.getWidth()).append("").append(source.getHeight()).toString());
        String strTryDecodeWithStrategies = tryDecode(source, map, "");
        if (strTryDecodeWithStrategies != null) {
            String successMessage = new StringBuilder().append("syncDecodeQRCode: 原图解码成功=").append(strTryDecodeWithStrategies).toString();
            Log.d("LocalQrDecoder", successMessage);
            return strTryDecodeWithStrategies;
        }
        Bitmap bitmap = enhanceForDetection(source);
        String strTryDecodeWithStrategies2 = tryDecode(bitmap, map, "");
        if (strTryDecodeWithStrategies2 != null) {
            String successMessage = new StringBuilder().append("syncDecodeQRCode: 增强图解码成功=").append(strTryDecodeWithStrategies2).toString();
            Log.d("LocalQrDecoder", successMessage);
            if (bitmap != source) {
                bitmap.recycle();
            }
            return strTryDecodeWithStrategies2;
        }
        for (int i : new int[]{90, 180, 270}) {
            String attemptMessage = new StringBuilder().append("syncDecodeQRCode: 尝试旋转").append(i).append("").toString();
            Log.d("LocalQrDecoder", attemptMessage);
            Bitmap bitmapRotateBitmap = rotateBitmap(source, i);
            String strTryDecodeWithStrategies3 = tryDecode(bitmapRotateBitmap, map, new StringBuilder().append("").append(i).append("").toString());
            if (strTryDecodeWithStrategies3 != null) {
                String successMessage = new StringBuilder().append("syncDecodeQRCode: 旋转").append(i).append("").append(strTryDecodeWithStrategies3).toString();
                Log.d("LocalQrDecoder", successMessage);
                bitmapRotateBitmap.recycle();
                if (bitmap != source) {
                    bitmap.recycle();
                }
                return strTryDecodeWithStrategies3;
            }
            bitmapRotateBitmap.recycle();
        }
        for (float scale : new float[]{0.5f, 1.5f, 2.0f}) {
            String attemptMessage = new StringBuilder().append("syncDecodeQRCode: 尝试缩放").append(scale).append("").toString();
            Log.d("LocalQrDecoder", attemptMessage);
            Bitmap bitmapScaleBitmap = scaleBitmap(source, scale);
            if (bitmapScaleBitmap != null) {
                String strTryDecodeWithStrategies4 = tryDecode(bitmapScaleBitmap, map, new StringBuilder().append("").append(scale).append("").toString());
                if (strTryDecodeWithStrategies4 != null) {
                    String successMessage = new StringBuilder().append("syncDecodeQRCode: 缩放").append(scale).append("").append(strTryDecodeWithStrategies4).toString();
                    Log.d("LocalQrDecoder", successMessage);
                    bitmapScaleBitmap.recycle();
                    if (bitmap != source) {
                        bitmap.recycle();
                    }
                    return strTryDecodeWithStrategies4;
                }
                bitmapScaleBitmap.recycle();
            }
        }
        for (int degrees : new int[]{90, 180, 270}) {
            Bitmap bitmapRotateBitmap2 = rotateBitmap(bitmap, degrees);
            String strTryDecodeWithStrategies5 = tryDecode(bitmapRotateBitmap2, map, new StringBuilder().append("").append(degrees).append("").toString());
            if (strTryDecodeWithStrategies5 != null) {
                String successMessage = new StringBuilder().append("syncDecodeQRCode: 增强+旋转").append(degrees).append("").append(strTryDecodeWithStrategies5).toString();
                Log.d("LocalQrDecoder", successMessage);
                bitmapRotateBitmap2.recycle();
                if (bitmap != source) {
                    bitmap.recycle();
                }
                return strTryDecodeWithStrategies5;
            }
            bitmapRotateBitmap2.recycle();
        }
        if (bitmap != source) {
            bitmap.recycle();
        }
        Log.d("LocalQrDecoder", "syncDecodeQRCode: 所有策略均失败");
        return null;
    }

    public static String decodeQrBitmap(Bitmap source) {
        return decodeWithStrategies(source, ALL_FORMAT_HINTS);
    }
    
    private static Bitmap enhanceForDetection(Bitmap source) {
        Log.d("LocalQrDecoder", "enhanceImageForQRDetection: 开始图像增强处理");
        try {
            int intWidth = source.getWidth();
            int maxHeight = source.getHeight();
            Bitmap bitmapCopy = source.copy(Bitmap.Config.ARGB_8888, true);
            int[] pixels = new int[intWidth * maxHeight];
            bitmapCopy.getPixels(pixels, 0, intWidth, 0, 0, intWidth, maxHeight);
            float fAverageBrightness = averageBrightness(pixels);
            String brightnessMessage = new StringBuilder().append("enhanceImageForQRDetection: 平均亮度=").append(fAverageBrightness).toString();
            Log.d("LocalQrDecoder", brightnessMessage);
            float brightnessFactor = fAverageBrightness < 128.0f ? 1.1f : 0.9f;
            // Stretch each channel around mid-gray and shift it by the brightness factor
            for (int index = 0; index < pixels.length; index++) {
                int pixel = pixels[index];
                int alpha = (pixel >> 24) & 0xFF;
                int red = (pixel >> 16) & 0xFF;
                int green = (pixel >> 8) & 0xFF;
                int blue = pixel & 0xFF;
                float offset = brightnessFactor * 128.0f;
                pixels[index] = (alpha << 24) | (clampByte((int) (((red - 128) * 1.2f) + offset)) << 16) | (clampByte((int) (((green - 128) * 1.2f) + offset)) << 8) | clampByte((int) (((blue - 128) * 1.2f) + offset));
            }
            bitmapCopy.setPixels(pixels, 0, intWidth, 0, 0, intWidth, maxHeight);
            String doneMessage = new StringBuilder().append("enhanceImageForQRDetection: 图像增强完成，对比度=").append(1.2f).append("").append(brightnessFactor).toString();
            Log.d("LocalQrDecoder", doneMessage);
            return bitmapCopy;
        } catch (Exception e) {
            Log.e("LocalQrDecoder", "", e);
            return source;
        }
    }
    
    private static float averageBrightness(int[] pixels) {
        long sum = 0;
        for (int pixel : pixels) {
            int r = (pixel >> 16) & 0xFF;
            int g = (pixel >> 8) & 0xFF;
            int b = (pixel >> 0) & 0xFF;
            sum += (long) (0.299 * r + 0.587 * g + 0.114 * b);
        }
        return (float) sum / (float) pixels.length;
    }

    private static int clampByte(int v) {
        return Math.max(0, Math.min(255, v));
    }
    

    
    private static String tryDecode(Bitmap bitmap, Map<DecodeHintType, Object> hints, String s) {
        Log.d("LocalQrDecoder", new StringBuilder().append("tryDecodeWithStrategies: 尝试").append(s).append("").append(bitmap.getWidth()).append("").append(bitmap.getHeight()).toString());
        try {
            int width = bitmap.getWidth();
            int maxHeight = bitmap.getHeight();
            int[] pixels = new int[width * maxHeight];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, maxHeight);
            RGBLuminanceSource source = new RGBLuminanceSource(width, maxHeight, pixels);
            try {
                BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
                Result result = new MultiFormatReader().decode(binaryBitmap, hints);
                String str = result.getText();
                Log.d("LocalQrDecoder", new StringBuilder().append("tryDecodeWithStrategies: ").append(s).append(" HybridBinarizer成功=").append(str).toString());
                return str;
            } catch (Exception e) {
                String hybridFailMessage = new StringBuilder().append("tryDecodeWithStrategies: ").append(s).append(" HybridBinarizer失败").toString();
                Log.d("LocalQrDecoder", hybridFailMessage);
                try {
                    BinaryBitmap bb = new BinaryBitmap(new GlobalHistogramBinarizer(source));
                    Result result2 = new MultiFormatReader().decode(bb, hints);
                    String str2 = result2.getText();
                    Log.d("LocalQrDecoder", new StringBuilder().append("tryDecodeWithStrategies: ").append(s).append(" GlobalHistogramBinarizer成功=").append(str2).toString());
                    return str2;
                } catch (Exception e2) {
                    String globalFailMessage = new StringBuilder().append("tryDecodeWithStrategies: ").append(s).append(" GlobalHistogramBinarizer失败").toString();
                    Log.d("LocalQrDecoder", globalFailMessage);
                    return null;
                }
            }
        } catch (Exception e3) {
            String errorMessage = new StringBuilder().append("tryDecodeWithStrategies: ").append(s).append("").toString();
            Log.e("LocalQrDecoder", errorMessage, e3);
            return null;
        }
    }
    
    private static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        try {
            Matrix matrix = new Matrix();
            matrix.postRotate((float) degrees);
            Bitmap bitmapRotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            return bitmapRotated;
        } catch (Exception e) {
            String s = new StringBuilder().append("").append(degrees).toString();
            Log.e("LocalQrDecoder", s, e);
            return bitmap;
        }
    }
    
    private static Bitmap scaleBitmap(Bitmap bitmap, float scale) {
        try {
            int width = (int) (bitmap.getWidth() * scale);
            int maxHeight = (int) (bitmap.getHeight() * scale);
            if (width > 0 && maxHeight > 0 && width <= 4096 && maxHeight <= 4096) {
                Bitmap bitmapScaled = Bitmap.createScaledBitmap(bitmap, width, maxHeight, true);
                return bitmapScaled;
            }
            String message = new StringBuilder().append("").append(width).append("").append(maxHeight).toString();
            Log.w("LocalQrDecoder", message);
            return null;
        } catch (Exception e) {
            String message = new StringBuilder().append("").append(scale).toString();
            Log.e("LocalQrDecoder", message, e);
            return null;
        }
    }
    
    static {
        final List qrFormats = new ArrayList();
        qrFormats.add(BarcodeFormat.QR_CODE);
        QR_HINTS.put(DecodeHintType.POSSIBLE_FORMATS, qrFormats);
        QR_HINTS.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        QR_HINTS.put(DecodeHintType.CHARACTER_SET, "utf-8");
        final List listAllFormats = new ArrayList();
        listAllFormats.add(BarcodeFormat.AZTEC);
        listAllFormats.add(BarcodeFormat.DATA_MATRIX);
        listAllFormats.add(BarcodeFormat.MAXICODE);
        listAllFormats.add(BarcodeFormat.PDF_417);
        listAllFormats.add(BarcodeFormat.QR_CODE);
        listAllFormats.add(BarcodeFormat.RSS_14);
        listAllFormats.add(BarcodeFormat.RSS_EXPANDED);
        listAllFormats.add(BarcodeFormat.UPC_EAN_EXTENSION);
        ALL_FORMAT_HINTS.put(DecodeHintType.POSSIBLE_FORMATS, listAllFormats);
        ALL_FORMAT_HINTS.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        ALL_FORMAT_HINTS.put(DecodeHintType.CHARACTER_SET, "utf-8");
    }
}
