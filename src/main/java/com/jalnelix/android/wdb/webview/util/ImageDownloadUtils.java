/*
 * Saves an image given either as a base64 data URL or as a remote URL, to the public picture
 * storage or to a temporary file under the app's external cache, and reports the outcome through
 * SaveCallback and optional toasts. The public saveImageData entry points ask for storage
 * permission only when not writing a temp file, then hand off to saveImageDataWithPermission. That
 * method decodes data URLs and writes the bytes itself, or delegates remote URLs to
 * ImageSaveUtil.downloadImageAsync. The file name is a millisecond timestamp, and the extension
 * comes from the data URL's MIME subtype or the URL path, falling back to jpg.
 */
package com.jalnelix.android.wdb.webview.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.fenvolin.lib.utils.StringUtils;
import com.fenvolin.util.FilePathUtil;
import com.fenvolin.util.MediaFileCompatUtil;
import com.jalnelix.android.lib.adapter.VDBase64Decoder;
import com.jalnelix.android.lib.executor.VExecutorManager;
import com.jalnelix.android.wdb.business.tool.ImageSaveUtil;
import com.jalnelix.android.wdb.business.tool.PathUtil;
import com.jalnelix.android.wdb.business.tool.PermissionHelper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 处理保存图片
 */
public class ImageDownloadUtils {


    /**
     * The whole string must match, so it needs a "data:image/" prefix and a later ";base64".
     * Because "." does not match line terminators here, a payload containing line breaks is not
     * treated as a data URL.
     */
    public static boolean isImageString(String imageString) {
        return !TextUtils.isEmpty(imageString)
                && Pattern.matches("^(data:image/).*(;base64).*?$",imageString);
    }

    public static String getImageSuffix(String dataString) {
        if (isImageString(dataString)) {
            // The lazy group takes the MIME subtype up to the first ";base64", so
            // "data:image/png;base64,AAAA" yields "png".
            Pattern pattern = Pattern.compile("^data:image/(.*?);base64");
            Matcher matcher = pattern.matcher(dataString);
            if (matcher.find()) {
                return matcher.group(1);
            }
        }
        // An empty result makes getSuffixByOriSuffix fall back to its default.
        return "";
    }


    /**
     * 保存图片到相册
     * @param context
     * @param imageString base64图片
     * @param callback 结果回调
     */
    public static void saveImageData(Context context,final String imageString,
                                     final SaveCallback callback) {
        // Defaults to saving into public storage (toTempFile false) with toasts shown.
        saveImageData(context,imageString,false,true,callback);
    }

    public static void saveImageData(final Context context,
                                     final String imageString,
                                     final boolean toTempFile,
                                     final boolean showToast,
                                     final SaveCallback callback) {
        // Temp files skip the storage permission request and go straight to the writer.
        if (toTempFile) {
            saveImageDataWithPermission(context ,imageString,true,showToast, callback);
            return ;
        }

        new PermissionHelper.Builder()
                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .deniedTip("已禁止使用存储权限，如需正常使用请到设置中更改")
                .neverAskTip(true,"请在设置中开启存储空间权限，以正常保存图片")
                .build()
                .prepare(context, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted() {
                saveImageDataWithPermission(context, imageString, false,showToast, callback);
            }

            @Override
            public void onDenied() {
                // Denial reports an error through the callback only; the user-facing messages come
                // from the tips configured on the PermissionHelper builder.
                if (null!=callback){
                    callback.onError("权限被拒绝，保存失败！");
                }
            }

            @Override
            public void onNeverAskAgain() {
                if (null!=callback){
                    callback.onError("权限被拒绝，保存失败！");
                }
            }
        });
    }

    private static void saveImageDataWithPermission(Context context ,final String imageString,
                                                    final boolean toTempFile,final boolean showToast,
                                                    final SaveCallback callback) {
        // The Activity is used for the toasts, the target URI lookups and the media scanner
        // broadcast.
        final Activity activity = CommonUtils.getActivityFromContext(context);
        if (isImageString(imageString)) {
            // Only the text between the first and second comma is decoded, so everything after
            // "base64," is expected to be one comma-free payload.
            String[] parts = imageString.split(",");
            String imageBytes = parts.length > 1 ? parts[1] : null;
            final byte[] bytes = null != imageBytes ? new VDBase64Decoder().decode(imageBytes) : null;
            if (null != bytes) {
                // All file work and every callback of the data URL branch run inside this
                // Runnable.
                VExecutorManager.INSTANCE.main().execute(new Runnable() {
                    @Override
                    public void run() {

                        // The millisecond precision keeps names distinct for saves made within the
                        // same second.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS", Locale.CHINA);

                        Uri uri;
                        String fileName = simpleDateFormat.format(new Date());
                        String suffix = getImageSuffix(imageString);
                        // saveName is a bare extension without a dot, for example "png", or "jpg"
                        // when the subtype is unknown, such as "svg+xml".
                        String saveName = getSuffixByOriSuffix(suffix,"jpg");
                        if (!toTempFile) {
                            uri = ImageSaveUtil.getPictureUri(activity, fileName, saveName);
                        } else {
                            uri = createLocalTmpFile(activity,fileName, saveName);
                        }
                        // When there is no target, a toast appears only for gallery saves, but the
                        // callback is always told.
                        if (null == uri) {
                            if (!toTempFile) {
                                if (showToast) {
                                    Toast.makeText(activity, "外置存储不可用，保存失败！", Toast.LENGTH_LONG).show();
                                }
                            }
                            if (callback != null) {
                                callback.onError("外置存储不可用，保存失败！");
                            }
                            return;
                        }
                        try {
                            // From Android Q on, a path outside the app's private storage is
                            // written through a MediaStore image entry in Pictures, built from the
                            // directory and name of the planned path, instead of through direct
                            // file access.
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !FilePathUtil.isPrivateFile(context, uri.getPath())) {
                                Uri imageContentUri = MediaFileCompatUtil.Create.createImageContentUriInPictures(context,
                                        PathUtil.getPicDir(uri.getPath()), PathUtil.getNameFormPath(uri.getPath()));
                                try {
                                    BufferedOutputStream bos = new BufferedOutputStream(context.getContentResolver().openOutputStream(imageContentUri));

                                    try {
                                        bos.write(bytes);
                                        bos.flush();
                                    } finally {
                                        bos.close();
                                    }

                                    if (showToast) {
                                        Toast.makeText(activity, String.format("图片已保存到相册，图片在：%s", PathUtil.getPicturePath(context, imageContentUri, null, null)), Toast.LENGTH_LONG).show();
                                    }
                                    if (callback != null){
                                        // On this route the callback gets the path resolved from
                                        // the content URI, not the planned file URI.
                                        callback.onSuccess3(PathUtil.getPicturePath(context, imageContentUri, null, null));
                                    }
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                    // The rethrow lets the outer catch turn a failed open into the
                                    // common error callback.
                                    throw e;
                                }
                            } else {
                                FileOutputStream fileOutputStream = null;
                                // Direct write to the planned path, used before Q or for
                                // app-private locations such as the temp folder.
                                fileOutputStream = new FileOutputStream(uri.getPath());
                                try {
                                    fileOutputStream.write(bytes);
                                    fileOutputStream.flush();
                                } finally {
                                    fileOutputStream.close();
                                }
                                if (!toTempFile) {
                                    // Only gallery saves trigger the media scan, so temp files
                                    // stay out of the gallery.
                                    activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                                    if (showToast) {
                                        Toast.makeText(activity, String.format("图片已保存到相册，图片在：%s", uri.getPath()), Toast.LENGTH_LONG).show();
                                    }
                                }
                                if (callback != null) {
                                    // Here the callback receives the file URI in string form (file
                                    // scheme), unlike the path string given on the Q route.
                                    callback.onSuccess3(uri.toString());
                                }
                            }
                        } catch (Exception e) {
                            // Any failure during the write, including the rethrown
                            // FileNotFoundException, ends here with a single error callback.
                            if (!toTempFile) {
                                if (showToast) {
                                    Toast.makeText(activity, "保存失败！", Toast.LENGTH_LONG).show();
                                }
                            }
                            if (callback != null) {
                                callback.onError("保存过程发生异常，保存失败！");
                            }
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                // Reached when the data URL has no text after a comma or the decoder returns null.
                if (!toTempFile) {
                    if (showToast) {
                        Toast.makeText(activity, "保存失败！", Toast.LENGTH_LONG).show();
                    }
                }
                if (callback != null) {
                    callback.onError("base64解码失败，保存失败！");
                }
            }
        } else {

            // Any string that is not a data URL is treated as a downloadable URL.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS", Locale.CHINA);

            Uri uri;
            String fileName = simpleDateFormat.format(new Date());
            // Unlike the data URL branch, a matched extension keeps its leading dot (".png") while
            // the fallback "jpg" has none.
            String saveName = getSuffixByUrl(imageString, "jpg");
            if (!toTempFile) {
                uri = ImageSaveUtil.getPictureUri(activity, fileName, saveName);
            } else {
                uri = createLocalTmpFile(activity,fileName, saveName);
            }
            if (null == uri) {
                if (callback != null) {
                    // This branch reports an English message and shows no toast when no target URI
                    // can be made.
                    callback.onError("External storage not found");
                }
                return;
            }
            // The download writes to the planned path; the callbacks below notify the caller
            // before any toast is shown.
            ImageSaveUtil.downloadImageAsync(activity, imageString, uri.getPath(), !toTempFile,new ImageSaveUtil.DownloadCallback() {
                @Override
                public void onFailure(Throwable ex) {
                    if (callback != null) {
                        callback.onError("保存失败！" + ex.getMessage());
                    }
                    if (!toTempFile) {
                        if (showToast) {
                            Toast.makeText(activity, "保存失败！", Toast.LENGTH_LONG).show();
                        }
                    }
                }

                @Override
                public void onSuccess(String path) {
                    if (callback != null) {
                        callback.onSuccess3(path);
                    }
                    if (!toTempFile) {
                        if (showToast) {
                            Toast.makeText(activity, String.format("图片已保存到相册，图片在：%s", path), Toast.LENGTH_LONG).show();
                        }
                    }
                }

                @Override
                public void onCancel() {
                    if (callback != null) {
                        callback.onError("保存被取消！");
                    }
                    if (!toTempFile) {
                        if (showToast) {
                            Toast.makeText(activity, "保存失败！", Toast.LENGTH_LONG).show();
                        }
                    }
                }

                @Override
                public void onProgress(float progress) {

                }
            });
        }
    }


    /**
     * Returns a file URI for a new empty file in the temp image folder, or null if the folder
     * cannot be created or the file fails. A dot is added to the suffix when it lacks one, so
     * "png" and ".png" both give a name ending in ".png". createTempFile adds random characters
     * after the timestamp prefix, so each call gets a new file.
     */
    public static Uri createLocalTmpFile(Context context,String fileName, String suffix) {
        File folder = ImageUtils.getTempImageDir(context);
        if (!folder.exists()) {
            if (!folder.mkdirs()) {
                Log.e("ImageSaveUtil","mkdirs() return false: " + folder);
                return null;
            }
        }
        File tmpFile;
        try {
            if (!suffix.startsWith(".")) {
                suffix = "." + suffix;
            }
            tmpFile = File.createTempFile(fileName, suffix, folder);
        } catch (IOException e) {
            Log.e("ImageSaveUtil","create tmp file");
            e.printStackTrace();
            return null;
        }
        return Uri.fromFile(tmpFile);
    }

    /**
     * Maps a MIME subtype or name ending to a lowercase bare extension. Only all-lower or
     * all-upper endings match, so "Png" falls through to defaultSuffix. Because the check is on
     * the ending, "x-png" also maps to "png".
     */
    public static String getSuffixByOriSuffix(String oriSuffix,String defaultSuffix) {
        if(oriSuffix.endsWith("jpg")||oriSuffix.endsWith("JPG")){
            return "jpg";
        }
        else if(oriSuffix.endsWith("jpeg")||oriSuffix.endsWith("JPEG")){
            return "jpeg";
        }
        else if(oriSuffix.endsWith("png")||oriSuffix.endsWith("PNG")){
            return "png";
        }
        else if(oriSuffix.endsWith("webp")||oriSuffix.endsWith("WEBP")){
            return "webp";
        }
        else if(oriSuffix.endsWith("gif")||oriSuffix.endsWith("GIF")){
            return "gif";
        }
        else {
            return defaultSuffix;
        }
    }

    /**
     * The query is cut at the first "?" before matching, so "a/b.png?w=1" gives ".png". Stacked
     * known extensions are returned together, except ".gif.webp", which becomes ".gif". For
     * example "a.gif.webp" gives ".gif", and "a.jpg.png" gives ".jpg.png".
     */
    private static String getSuffixByUrl(String url, String defaultSuffix) {
        if (url.contains("?")) {
            url = url.substring(0, url.indexOf("?"));
        }
        String str = matchSuffix(url, "");
        if (!StringUtils.isEmpty(str)) {
            if (str.endsWith(".gif.webp")) {
                str = ".gif";
            }
            return str;
        }
        return defaultSuffix;
    }

    /**
     * Recursively peels known extensions off the end, prepending each to the accumulated suffix,
     * and stops at the first unknown ending. Trace for "p.gif.webp": the first call peels ".webp",
     * the next call on "p.gif" builds ".gif.webp", and the last call on "p" returns that.
     */
    private static String matchSuffix(String str, String suffix) {
        if (str.endsWith(".jpg") || str.endsWith(".JPG")) {
            return matchSuffix(matchPrefix(str, 4), ".jpg" + suffix);
        } else if (str.endsWith(".jpeg") || str.endsWith(".JPEG")) {
            return matchSuffix(matchPrefix(str, 5), ".jpeg" + suffix);
        } else if (str.endsWith(".png") || str.endsWith(".PNG")) {
            return matchSuffix(matchPrefix(str, 4), ".png" + suffix);
        } else if (str.endsWith(".webp") || str.endsWith(".WEBP")) {
            return matchSuffix(matchPrefix(str, 5), ".webp" + suffix);
        } else if (str.endsWith(".gif") || str.endsWith(".GIF")) {
            return matchSuffix(matchPrefix(str, 4), ".gif" + suffix);
        }
        return suffix;
    }

    private static String matchPrefix(String str, int suffixLen) {
        // The callers have already checked that str ends with an extension of exactly suffixLen
        // characters, so the index is never negative.
        return str.substring(0, str.length() - suffixLen);
    }


    /**
     * onSuccess3 receives either a file path or a URI string, depending on the route taken;
     * onError receives a human-readable message.
     */
    public interface SaveCallback {
        void onSuccess3(String path);
        void onError(String errorMsg);
    }

}
