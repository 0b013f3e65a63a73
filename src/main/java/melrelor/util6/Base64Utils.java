/*
 * Handles images carried as base64 data URLs, and the reverse. A data URL is recognized by a
 * regular expression and the segment after its first comma is decoded. The bytes are then written
 * on a single-thread executor to a new timestamped file under an image folder in the app cache
 * directory, and the outcome is reported through SaveCallback. encodeImagesToBase64 goes the other
 * way, compressing each image file to WebP and encoding it.
 */
package melrelor.util6;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.jalnelix.android.lib.instrument.thread.ShadowThreadPoolExecutor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Base64Utils {

    private static final String TAG = "Base64Utils";

    /**
     * 是否是base64的图片
     */
    public static boolean isBase64ImageUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // The whole string must match, and '.' does not match line terminators, so a URL
        // containing a line break is rejected; "data:image/png;base64,AAAA" matches.
        String pattern = "^(data:image/).*(;base64).*?$";
        return Pattern.matches(pattern, url);
    }

    private static String parseImageExtension(String url) {
        // The lazy group stops at the first ";base64", so "data:image/png;base64,AAAA" yields
        // "png".
        String pattern = "^data:image/(.*?);base64";
        if (isBase64ImageUrl(url)) {
            Pattern p = Pattern.compile(pattern);
            Matcher m = p.matcher(url);
            if (m.find()) {
                return m.group(1);
            }
        }
        return "";
    }

    /**
     * 保存base64格式的图片
     */
    public static void saveBase64Image(final Context context, final String fullImageUrl, SaveCallback callback) {
        // A string that is not a base64 image URL is ignored, and no callback fires.
        if (isBase64ImageUrl(fullImageUrl)) {
            String[] urlSplit = fullImageUrl.split(",");
            // Base64.decode throws IllegalArgumentException on malformed input, so decodeBase64
            // returns null only for a null payload.
            final byte[] imageBytes = decodeBase64(urlSplit[1]);
            if (imageBytes == null) {
                Logger2.errorTagged(TAG, "imageBytes is null after Base64 decode");
                if (callback != null) {
                    callback.onError();
                }
            } else {

                final File cacheDir = StorageUtils2.getAppCacheDir(context);
                // Each call builds a fresh one-thread executor with a new factory, so its single
                // worker is named JSBRIDGE-THREAD-SAVE-IMAGE-1. The callback runs on that thread
                // rather than the caller's.
                ExecutorService saveImageExecutor = ShadowThreadPoolExecutor.newOptimizedThreadPoolExecutor(1,
                        1,
                        0L,
                        TimeUnit.MILLISECONDS,
                        new LinkedBlockingQueue<Runnable>(1024),
                        new JsBridgeThreadFactory("SAVE-IMAGE"),
                        new ThreadPoolExecutor.AbortPolicy(),
                        "\u200bcom.qualator.lib.wdjsbridge.util.Base64Utils");

                saveImageExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The image folder and the temp file are created on the worker thread.
                        Uri fileName = createImageFile(fullImageUrl, cacheDir);
                        if (fileName == null || fileName.getPath() == null) {
                            Logger2.errorTagged(TAG, "image file uri is null");
                            if (callback != null) {
                                callback.onError();
                            }
                        } else {
                            try {
                                FileOutputStream fOut = new FileOutputStream(fileName.getPath());
                                fOut.write(imageBytes);
                                fOut.flush();
                                fOut.close();
                                if (callback != null) {
                                    callback.onSuccess(fileName.getPath());
                                }
                            } catch (Exception e) {
                                Logger2.errorTagged(TAG, "failed to write imageBytes");
                                if (callback != null) {
                                    callback.onError();
                                }
                                e.printStackTrace();
                            }
                        }
                    }
                });
                // shutdown lets the already queued task finish and only stops the executor from
                // taking new work, so the pool ends once the file is written.
                saveImageExecutor.shutdown();
            }
        }
    }

    private static Uri createImageFile(String fullImageUrl, File cacheDir) {
        // The timestamp becomes the temp-file prefix, and createTempFile adds a generated part, so
        // two saves in the same second still get distinct files.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.CHINA);
        String extension = parseImageExtension(fullImageUrl);
        String imgExt = resolveImageExtension(extension, "");

        // mkdirs creates the whole chain, so this works even if the cache folder itself was never
        // created.
        File imgDir = new File(cacheDir, "image");
        if (!imgDir.exists()) {
            if (!imgDir.mkdirs()) {
                String errorMsg = "mkdir() return false:" + imgDir;
                Logger2.errorTagged(TAG, errorMsg);
                return null;
            }
        }

        File tmpFile;
        try {
            // createTempFile is given the extension with a leading dot, so "png" becomes ".png".
            if (!imgExt.startsWith(".")) {
                imgExt = "." + imgExt;
            }
            tmpFile = File.createTempFile(sdf.format(new Date()), imgExt, imgDir);
        } catch (IOException e) {
            Logger2.errorTagged(TAG, "create tmp file failed");
            e.printStackTrace();
            return null;
        }

        return Uri.fromFile(tmpFile);
    }

    private static String resolveImageExtension(String str, String def) {
        // Checks run in the order jpg, jpeg, png and stop at the first suffix that matches in
        // lower or upper case; "png" returns "png" and "JPEG" returns "jpeg".
        String ext = "jpg";
        if (!(str.endsWith("jpg") || str.endsWith("JPG"))) {
            ext = "jpeg";
            if (!(str.endsWith("jpeg") || str.endsWith("JPEG"))) {
                ext = "png";
                if (!(str.endsWith("png") || str.endsWith("PNG"))) {
                    ext = "";
                    if (!(str.endsWith("") || str.endsWith(""))) {
                        ext = "gif";
                        if (!(str.endsWith("gif") || str.endsWith("GIF"))) {
                            return def;
                        }
                    }
                }
            }
        }
        return ext;
    }

    /**
     * 解码
     *
     * @param code Base64 编码的字符串
     */
    public static byte[] decodeBase64(String code) {
        if (code == null) {
            return null;
        }
        return Base64.decode(code, Base64.NO_WRAP);
    }

    /**
     * 将图片编码为base64
     *
     * @param fileList 图片列表
     * @return 图片的base64
     */
    public static List<String> encodeImagesToBase64(List<File> fileList) {
        // A null or empty list returns null rather than an empty list.
        if (fileList == null || fileList.size() == 0) {
            return null;
        }
        List<String> base64List = new ArrayList<>();
        for (File file : fileList) {
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Each bitmap is re-encoded as WebP at quality 75, so the output is WebP whatever the
            // file's original format. Base64.DEFAULT inserts line breaks into the encoded text.
            bitmap.compress(Bitmap.CompressFormat.WEBP, 75, out);
            String base64 = Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
            base64List.add(base64);
        }
        return base64List;
    }

    /**
     * Outcomes are reported on the worker thread, except a null decode result, which is reported
     * on the caller's thread.
     */
    public interface SaveCallback {
        void onSuccess(String filePath);
        void onError();
    }

}
