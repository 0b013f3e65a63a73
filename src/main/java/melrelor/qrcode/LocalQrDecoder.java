/*
 * Decodes barcodes from image files or bitmaps with ZXing by trying one image variant after
 * another until one gives text. A file is first decoded with a sample size chosen from its bounds
 * and then turned upright by its EXIF orientation. decodeWithStrategies then tries the image as
 * is, a contrast-adjusted copy, 90/180/270 rotations, 0.5/1.5/2.0 scales and rotations of the
 * adjusted copy, in that order, and each try runs HybridBinarizer and then
 * GlobalHistogramBinarizer. The two hint maps, filled once in the static block, choose between
 * QR-only and multi-format reading. Bitmaps made along the way are recycled before returning; the
 * caller keeps the source.
 */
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
    /**
     * Limits used by decodeQrFileDefault and decodeQrPath; compressBitmap compares the width limit
     * only for landscape images and the height limit only for portrait ones.
     */
    private static final int MAX_DECODE_WIDTH = 800;
    private static final int MAX_DECODE_HEIGHT = 400;
    
    /**
     * Raw EnumMaps that stay empty until the static block at the end of the class fills them; that
     * block runs after these declarations, so the maps exist by then.
     */
    static final Map<DecodeHintType, Object> QR_HINTS = new EnumMap(DecodeHintType.class);
    static final Map<DecodeHintType, Object> ALL_FORMAT_HINTS = new EnumMap(DecodeHintType.class);
    
    private LocalQrDecoder() {
    }
    
    /**
     * Returns null when the file cannot be decoded, for example when it is missing; the bounds
     * pass then reports -1 for both sides, so the sample size stays 1 and the full decode yields
     * null.
     */
    private static Bitmap compressBitmap(String path, int maxWidth, int maxHeight) {
        Log.d("LocalQrDecoder", new StringBuilder().append("compressBitmap: 开始处理图片=").append(path).append("").append(maxWidth).append("").append(maxHeight).toString());
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int srcWidth = options.outWidth;
        int srcHeight = options.outHeight;
        String sizeMessage = new StringBuilder().append("compressBitmap: 原始尺寸=").append(srcWidth).append("").append(srcHeight).toString();
        Log.d("LocalQrDecoder", sizeMessage);
        float fW = (float)maxWidth;
        float fH = (float)maxHeight;
        int sampleSize = 1;
        // Only the longer side is compared with its limit, and the ratio is truncated: a 4000x3000
        // photo with a 1080 limit gets 4000/1080 = 3, which BitmapFactory rounds down to the power
        // of two 2, giving 2000x1500. A square image matches neither branch and is decoded at full
        // size.
        if ((srcWidth > srcHeight) && (srcWidth > fW)) {
            sampleSize = (int)((float)options.outWidth / fW);
        } else {
            if ((srcWidth < srcHeight) && (srcHeight > fH)) {
                sampleSize = (int)((float)options.outHeight / fH);
            }
        }
        // Guards against a ratio that truncates to 0, since inSampleSize must be at least 1.
        if (sampleSize <= 0) {
            sampleSize = 1;
        }
        options.inSampleSize = sampleSize;
        String sampleMessage = new StringBuilder().append("compressBitmap: 采样率=").append(sampleSize).toString();
        Log.d("LocalQrDecoder", sampleMessage);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            Log.e("LocalQrDecoder", "");
            return null;
        }
        // Rotation happens after downsampling so the matrix works on the smaller bitmap.
        bitmap = applyExifRotation(bitmap, path);
        return bitmap;
    }


    
    /**
     * Turns the bitmap upright by the file's EXIF orientation tag and returns either the same
     * bitmap or a new one, recycling the input in the second case, so callers must only use the
     * returned reference.
     */
    private static Bitmap applyExifRotation(Bitmap original, String path) {
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            Log.d("LocalQrDecoder", new StringBuilder().append("handleExifRotation: EXIF方向=").append(orientation).toString());
            Matrix matrix = new Matrix();
            switch (orientation) {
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
                // Mirror orientations are handled with a negative scale instead of a rotation.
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
                // Normal, undefined and the combined flip-and-rotate orientations fall through
                // here and leave the bitmap untouched.
                default: {
                    Log.d("LocalQrDecoder", "handleExifRotation: 无需旋转");
                    return original;
                }
            }
            // The final true enables filtering; createBitmap can return the input itself when the
            // matrix changes nothing, which is why the recycle below is guarded.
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
    
    /**
     * Returns the decoded text or null; a null bitmap from compressBitmap throws inside
     * decodeWithStrategies and is turned into null here, as is any other exception.
     */
    public static String decodeQrFile(String file, int maxWidth, int maxHeight) {
        try {
            return decodeWithStrategies(compressBitmap(file, maxWidth, maxHeight), QR_HINTS);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Same as decodeQrFile but with the 800 by 400 limits; decodeQrPath below runs identical
     * steps.
     */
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

    /**
     * Runs up to 11 tryDecode passes, each with two binarizers, and returns the first text found
     * or null. The rotation and scale passes start from the untouched source, while the final
     * rotations use the adjusted copy, which is held until the method returns and recycled only if
     * it is a new bitmap. A null source throws right away.
     */
    public static String decodeWithStrategies(Bitmap source, Map<DecodeHintType, Object> hints) {
        Log.d("LocalQrDecoder", new StringBuilder().append("syncDecodeQRCode: 开始多策略解码，尺寸=").append(source.getWidth()).append("").append(source.getHeight()).toString());
        String decoded = tryDecode(source, hints, "");
        if (decoded != null) {
            String successMessage = new StringBuilder().append("syncDecodeQRCode: 原图解码成功=").append(decoded).toString();
            Log.d("LocalQrDecoder", successMessage);
            return decoded;
        }
        // enhanceForDetection returns the source itself when it fails, so every recycle of this
        // bitmap first checks that it differs from source.
        Bitmap bitmap = enhanceForDetection(source);
        String enhancedDecoded = tryDecode(bitmap, hints, "");
        if (enhancedDecoded != null) {
            String successMessage = new StringBuilder().append("syncDecodeQRCode: 增强图解码成功=").append(enhancedDecoded).toString();
            Log.d("LocalQrDecoder", successMessage);
            if (bitmap != source) {
                bitmap.recycle();
            }
            return enhancedDecoded;
        }
        // Each rotated copy is recycled right after its attempt, so at most one extra rotated
        // bitmap exists at a time.
        for (int degrees : new int[]{90, 180, 270}) {
            String attemptMessage = new StringBuilder().append("syncDecodeQRCode: 尝试旋转").append(degrees).append("").toString();
            Log.d("LocalQrDecoder", attemptMessage);
            Bitmap rotated = rotateBitmap(source, degrees);
            String rotatedDecoded = tryDecode(rotated, hints, new StringBuilder().append("").append(degrees).append("").toString());
            if (rotatedDecoded != null) {
                String successMessage = new StringBuilder().append("syncDecodeQRCode: 旋转").append(degrees).append("").append(rotatedDecoded).toString();
                Log.d("LocalQrDecoder", successMessage);
                rotated.recycle();
                if (bitmap != source) {
                    bitmap.recycle();
                }
                return rotatedDecoded;
            }
            rotated.recycle();
        }
        // Scales that give a side of 0 or above 4096 come back null from scaleBitmap and are
        // skipped; for example 2.0 on a 2500 pixel wide image would need 5000 pixels.
        for (float scale : new float[]{0.5f, 1.5f, 2.0f}) {
            String attemptMessage = new StringBuilder().append("syncDecodeQRCode: 尝试缩放").append(scale).append("").toString();
            Log.d("LocalQrDecoder", attemptMessage);
            Bitmap scaled = scaleBitmap(source, scale);
            if (scaled != null) {
                String scaledDecoded = tryDecode(scaled, hints, new StringBuilder().append("").append(scale).append("").toString());
                if (scaledDecoded != null) {
                    String successMessage = new StringBuilder().append("syncDecodeQRCode: 缩放").append(scale).append("").append(scaledDecoded).toString();
                    Log.d("LocalQrDecoder", successMessage);
                    scaled.recycle();
                    if (bitmap != source) {
                        bitmap.recycle();
                    }
                    return scaledDecoded;
                }
                scaled.recycle();
            }
        }
        // Rotated variants of the adjusted copy are the last attempt, reached only when all plain
        // rotations and scales have failed.
        for (int degrees : new int[]{90, 180, 270}) {
            Bitmap enhancedRotated = rotateBitmap(bitmap, degrees);
            String enhancedRotatedDecoded = tryDecode(enhancedRotated, hints, new StringBuilder().append("").append(degrees).append("").toString());
            if (enhancedRotatedDecoded != null) {
                String successMessage = new StringBuilder().append("syncDecodeQRCode: 增强+旋转").append(degrees).append("").append(enhancedRotatedDecoded).toString();
                Log.d("LocalQrDecoder", successMessage);
                enhancedRotated.recycle();
                if (bitmap != source) {
                    bitmap.recycle();
                }
                return enhancedRotatedDecoded;
            }
            enhancedRotated.recycle();
        }
        if (bitmap != source) {
            bitmap.recycle();
        }
        Log.d("LocalQrDecoder", "syncDecodeQRCode: 所有策略均失败");
        return null;
    }

    /**
     * Unlike the file entry points, this one reads with the multi-format hints and leaves
     * recycling the source to the caller.
     */
    public static String decodeQrBitmap(Bitmap source) {
        return decodeWithStrategies(source, ALL_FORMAT_HINTS);
    }
    
    /**
     * Returns a new mutable ARGB_8888 bitmap with raised contrast and a brightness shift chosen
     * from the image's mean luminance; on any exception it logs and returns the source unchanged.
     */
    private static Bitmap enhanceForDetection(Bitmap source) {
        Log.d("LocalQrDecoder", "enhanceImageForQRDetection: 开始图像增强处理");
        try {
            int width = source.getWidth();
            int height = source.getHeight();
            Bitmap bitmapCopy = source.copy(Bitmap.Config.ARGB_8888, true);
            int[] pixels = new int[width * height];
            bitmapCopy.getPixels(pixels, 0, width, 0, 0, width, height);
            float avgBrightness = averageBrightness(pixels);
            String brightnessMessage = new StringBuilder().append("enhanceImageForQRDetection: 平均亮度=").append(avgBrightness).toString();
            Log.d("LocalQrDecoder", brightnessMessage);
            // Dark images, mean luminance below 128, are lifted by using an offset above mid-gray,
            // and bright ones are lowered.
            float brightnessFactor = avgBrightness < 128.0f ? 1.1f : 0.9f;
            // Stretch each channel around mid-gray and shift it by the brightness factor
            for (int index = 0; index < pixels.length; index++) {
                int pixel = pixels[index];
                int alpha = (pixel >> 24) & 0xFF;
                int red = (pixel >> 16) & 0xFF;
                int green = (pixel >> 8) & 0xFF;
                int blue = pixel & 0xFF;
                // For a dark image the offset is 1.1 * 128 = 140.8, so a channel of 50 becomes (50
                // - 128) * 1.2 + 140.8 = 47.2, truncated to 47, and 200 becomes 227; alpha is
                // copied unchanged.
                float offset = brightnessFactor * 128.0f;
                pixels[index] = (alpha << 24) | (clampByte((int) (((red - 128) * 1.2f) + offset)) << 16) | (clampByte((int) (((green - 128) * 1.2f) + offset)) << 8) | clampByte((int) (((blue - 128) * 1.2f) + offset));
            }
            bitmapCopy.setPixels(pixels, 0, width, 0, 0, width, height);
            String doneMessage = new StringBuilder().append("enhanceImageForQRDetection: 图像增强完成，对比度=").append(1.2f).append("").append(brightnessFactor).toString();
            Log.d("LocalQrDecoder", doneMessage);
            return bitmapCopy;
        } catch (Exception e) {
            Log.e("LocalQrDecoder", "", e);
            return source;
        }
    }
    
    /**
     * Uses the 0.299/0.587/0.114 luma weights on each pixel, truncates each pixel's value to a
     * whole number before summing in a long and divides by the pixel count, so the result lies
     * between 0 and 255.
     */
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

    /**
     * Keeps a computed channel inside 0..255 so it cannot spill into the neighbouring byte when
     * shifted into place.
     */
    private static int clampByte(int v) {
        return Math.max(0, Math.min(255, v));
    }
    

    
    /**
     * Returns the text of the first successful read or null; the label only appears in log lines.
     * Both binarizers read the same luminance source, built once from the bitmap's ARGB pixels,
     * and each read uses a fresh MultiFormatReader with the given hints.
     */
    private static String tryDecode(Bitmap bitmap, Map<DecodeHintType, Object> hints, String label) {
        Log.d("LocalQrDecoder", new StringBuilder().append("tryDecodeWithStrategies: 尝试").append(label).append("").append(bitmap.getWidth()).append("").append(bitmap.getHeight()).toString());
        try {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
            try {
                BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
                Result result = new MultiFormatReader().decode(binaryBitmap, hints);
                String text = result.getText();
                Log.d("LocalQrDecoder", new StringBuilder().append("tryDecodeWithStrategies: ").append(label).append(" HybridBinarizer成功=").append(text).toString());
                return text;
            } catch (Exception e) {
                String hybridFailMessage = new StringBuilder().append("tryDecodeWithStrategies: ").append(label).append(" HybridBinarizer失败").toString();
                Log.d("LocalQrDecoder", hybridFailMessage);
                try {
                    // HybridBinarizer thresholds in local blocks, while GlobalHistogramBinarizer
                    // uses a single global threshold, which suits images without uneven lighting,
                    // so the second pass can read codes the first one missed.
                    BinaryBitmap bb = new BinaryBitmap(new GlobalHistogramBinarizer(source));
                    Result result2 = new MultiFormatReader().decode(bb, hints);
                    String text = result2.getText();
                    Log.d("LocalQrDecoder", new StringBuilder().append("tryDecodeWithStrategies: ").append(label).append(" GlobalHistogramBinarizer成功=").append(text).toString());
                    return text;
                } catch (Exception e2) {
                    String globalFailMessage = new StringBuilder().append("tryDecodeWithStrategies: ").append(label).append(" GlobalHistogramBinarizer失败").toString();
                    Log.d("LocalQrDecoder", globalFailMessage);
                    return null;
                }
            }
        } catch (Exception e) {
            String errorMessage = new StringBuilder().append("tryDecodeWithStrategies: ").append(label).append("").toString();
            Log.e("LocalQrDecoder", errorMessage, e);
            return null;
        }
    }
    
    /**
     * Returns a new bitmap rotated around its centre with filtering; on an exception the input
     * bitmap itself is returned.
     */
    private static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        try {
            Matrix matrix = new Matrix();
            matrix.postRotate((float) degrees);
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (Exception e) {
            String message = new StringBuilder().append("").append(degrees).toString();
            Log.e("LocalQrDecoder", message, e);
            return bitmap;
        }
    }
    
    /**
     * Truncates the scaled sides and accepts them only within 1..4096, so 0.5 on a 1 pixel wide
     * bitmap gives width 0 and returns null, as does any exception.
     */
    private static Bitmap scaleBitmap(Bitmap bitmap, float scale) {
        try {
            int width = (int) (bitmap.getWidth() * scale);
            int height = (int) (bitmap.getHeight() * scale);
            if (width > 0 && height > 0 && width <= 4096 && height <= 4096) {
                return Bitmap.createScaledBitmap(bitmap, width, height, true);
            }
            String message = new StringBuilder().append("").append(width).append("").append(height).toString();
            Log.w("LocalQrDecoder", message);
            return null;
        } catch (Exception e) {
            String message = new StringBuilder().append("").append(scale).toString();
            Log.e("LocalQrDecoder", message, e);
            return null;
        }
    }
    
    static {
        // The QR-only hints pair the single QR_CODE format with TRY_HARDER, which makes ZXing
        // search more thoroughly at the cost of time, and UTF-8 as the character set for reading
        // text.
        final List qrFormats = new ArrayList();
        qrFormats.add(BarcodeFormat.QR_CODE);
        QR_HINTS.put(DecodeHintType.POSSIBLE_FORMATS, qrFormats);
        QR_HINTS.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        QR_HINTS.put(DecodeHintType.CHARACTER_SET, "utf-8");
        // The multi-format list holds eight formats, QR_CODE included, and shares the same
        // TRY_HARDER and UTF-8 settings.
        final List allFormats = new ArrayList();
        allFormats.add(BarcodeFormat.AZTEC);
        allFormats.add(BarcodeFormat.DATA_MATRIX);
        allFormats.add(BarcodeFormat.MAXICODE);
        allFormats.add(BarcodeFormat.PDF_417);
        allFormats.add(BarcodeFormat.QR_CODE);
        allFormats.add(BarcodeFormat.RSS_14);
        allFormats.add(BarcodeFormat.RSS_EXPANDED);
        allFormats.add(BarcodeFormat.UPC_EAN_EXTENSION);
        ALL_FORMAT_HINTS.put(DecodeHintType.POSSIBLE_FORMATS, allFormats);
        ALL_FORMAT_HINTS.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        ALL_FORMAT_HINTS.put(DecodeHintType.CHARACTER_SET, "utf-8");
    }
}
