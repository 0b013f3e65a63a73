/*
 * Saves recorded videos and images into the shared gallery and builds timestamped file paths in
 * the SDK cache directory. For a video, createVideoUri gets a MediaStore row on Android 10 and
 * later, or a file URI under the public Movies folder on older versions. ArFileUtil then copies
 * the file in, a thumbnail row is inserted and the media scanner is notified, all on the caller's
 * thread. Images on Android 10 and later are streamed into a Pictures content URI on the io
 * executor. On older versions they are copied to a file path from ArFileUtil.createImageUri.
 * Callbacks from the background work are posted to the main looper.
 */
package com.jalnelix.android.wdb.ar.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.fenvolin.util.BitmapFactoryWrapper;
import com.fenvolin.util.MediaFileCompatUtil;
import com.jalnelix.android.lib.executor.VExecutorManager;
import com.yl.lib.privacy_proxy.PrivacyProxyResolver;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MediaStoreHelper {

  /**
   * Subfolder of ArFileUtil.getSdkCachePath for new video and image files.
   */
  public static final String VIDEO_DIR_NAME = "video";
  /**
   * Subfolder of the same cache path where thumbnail cover files are looked up.
   */
  private static final String COVER_DIR_NAME = "videocover";

  /**
   * Runs entirely on the caller's thread. Both a null URI and a failed copy report onError(null).
   * On success it passes uri.getPath(), which for a content URI is the URI's path part rather than
   * a file system path.
   */
  public static void saveVideoToAlbum(Context context, File videoFile, SaveCallback saveCallback) {
    Uri uri = createVideoUri(context, videoFile);
    ARLogger.printer.logInfo("insertVideoToAlbum: " + uri);
    if (uri == null) {
      saveCallback.onError(null);
    } else if (ArFileUtil.copyToExternalUri(context, videoFile.getAbsolutePath(), uri)) {
      ARLogger.printer.logInfo("insertVideoToAlbum: " + uri.getPath());
      // Its boolean result does not affect the callback.
      insertVideoThumb(context, uri);
      // Up to Android 9 the scanner is given the path, and on later versions a scan broadcast
      // carries the URI.
      if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
        MediaScannerConnection.scanFile(context, new String[]{uri.getPath()}, null, null);
      } else {
        final Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
        context.sendBroadcast(mediaScanIntent);
      }
      saveCallback.onSuccess(uri.getPath());
    } else {
      saveCallback.onError(null);
    }
  }

  /**
   * Looks up the video's _ID by matching the DATA column against uri.getPath(). It then inserts a
   * MINI_KIND thumbnail row pointing at the cover file path. It returns true once the insert is
   * issued, and false when the cursor is null or no row matches.
   */
  public static boolean insertVideoThumb(Context context, Uri uri) {
    Cursor videoCursor = PrivacyProxyResolver.Proxy.query(context.getContentResolver(),
        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
        new String[]{MediaStore.Video.Media._ID},
        String.format("%s = ?", MediaStore.Video.Media.DATA),
        new String[]{uri.getPath()}, null);
    if (videoCursor != null) {
      try {
        ARLogger.printer.logInfo("insertVideoThumb: " + videoCursor.getCount());
        if (videoCursor.moveToFirst()) {
          ARLogger.printer.logInfo("insertVideoThumb: " + videoCursor
              .getString(videoCursor.getColumnIndex(MediaStore.Video.Media._ID)));
          String coverPath = getCoverFilePath(context, uri.getPath());
          String videoId = videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media._ID));
          ContentValues values = new ContentValues();
          values.put(MediaStore.Video.Thumbnails.DATA, coverPath);
          values.put(MediaStore.Video.Thumbnails.VIDEO_ID, videoId);
          values.put(MediaStore.Video.Thumbnails.KIND, MediaStore.Video.Thumbnails.MINI_KIND);

          BitmapFactory.Options options = new BitmapFactory.Options();
          // Need to get options.outWidth and options.outHeight first.
          options.inJustDecodeBounds = true;
          // In bounds-only mode a plain BitmapFactory decode returns null, so the recycle below
          // only covers a non-null result from the wrapper.
          Bitmap bitmap = BitmapFactoryWrapper.decodeFile(context, coverPath, options);
          // The size columns are only added when the bounds were read. Otherwise the row is
          // inserted without them.
          if (options.outWidth > 0 && options.outHeight > 0) {
            values.put(MediaStore.Video.Thumbnails.WIDTH, options.outWidth);
            values.put(MediaStore.Video.Thumbnails.HEIGHT, options.outHeight);
          }
          if (null != bitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
          }
          // The returned row URI is not checked, so true is returned whatever the insert gives.
          PrivacyProxyResolver.Proxy.insert(context.getContentResolver(),
              MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
              values);
          return true;
        }
      } finally {
        videoCursor.close();
      }
    }
    ARLogger.printer.logInfo("insertVideoThumb: " + "no video");
    return false;
  }

  /**
   * The timestamp is seconds with "000" appended, so the date is truncated to the whole second:
   * 12345678 ms becomes "12345" and then 12345000.
   */
  public static Uri createVideoUri(Context context, File file) {
    String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
    String dateString = dateFormat.format(new Date(Long.valueOf(timestamp + "000")));
    String virtualName = String.format("wdVideo_%s.mp4", dateString);
    Uri fileUri = null;
    // On Android 10 and later, the row is named after the source file and placed under Movies, and
    // virtualName is used only on the older branch. That branch only builds a file URI, and no
    // file is created here.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      ContentResolver contentResolver = context.getContentResolver();
      ContentValues values = new ContentValues();
      long nowSeconds = System.currentTimeMillis() / 1000;
      values.put(MediaStore.MediaColumns.TITLE, file.getName());
      values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
      values.put(MediaStore.Video.VideoColumns.DATE_MODIFIED, nowSeconds);
      values.put(MediaStore.Video.VideoColumns.DATE_ADDED, nowSeconds);
      values.put(MediaStore.Video.VideoColumns.SIZE, file.length());
      // DATE_TAKEN is in milliseconds while DATE_ADDED and DATE_MODIFIED are in seconds, following
      // the MediaStore columns.
      values.put(MediaStore.Video.VideoColumns.DATE_TAKEN, System.currentTimeMillis());
      values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
      values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_MOVIES);
      fileUri = PrivacyProxyResolver.Proxy.insert(contentResolver, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    } else {
      File folderDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
      fileUri = Uri.fromFile(new File(folderDirectory + File.separator + virtualName));
    }
    return fileUri;
  }

  /**
   * 插入图片到系统相册
   *
   * @param context    上下文，用于ContentResolver
   * @param imagePath  图片文件
   */
  public static void insertImageToAlbum(Context context, File imagePath, SaveCallback callback) {
    // On Android 10 and later everything runs in the background. Older versions create the URI on
    // the caller's thread and only copy in the background.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      insertImageToAlbumAsync(context, imagePath, callback);
    } else {
      String fileName = MediaPathUtils.getFileName(imagePath.getAbsolutePath());
      Uri imageUri = ArFileUtil.createImageUri(context, fileName);
      // Reported synchronously on the caller's thread, before any background work starts.
      if (null == imageUri) {
        callback.onError(null);
        return;
      }
      saveImageToFileAsync(context, imagePath, imageUri.getPath(), callback);
    }
  }

  /**
   * The file name and album folder are computed on the caller's thread, and only the stream copy
   * runs on the io executor.
   */
  public static void insertImageToAlbumAsync(final Context context, final File imagePath, final SaveCallback callback) {
    String fileName = MediaPathUtils.getFileName(imagePath.getAbsolutePath());
    String relativeDir = MediaPathUtils.getRelativeDir(imagePath.getAbsolutePath());
    VExecutorManager.INSTANCE.io().execute(() -> insertImage(context, relativeDir, fileName, imagePath, callback));
  }

  /**
   * Runs on an io thread. Any Throwable from creating the URI or copying the bytes is posted to
   * the main looper as onError, and success is posted as onSuccess.
   */
  private static void insertImage(final Context context, String relativePath, String fileName, File oldPath, SaveCallback callback) {
    Handler handler = new Handler(Looper.getMainLooper());
    try {
      Uri uri = MediaFileCompatUtil.Create.createImageContentUriInPictures(context, relativePath, fileName);
      // The resources are closed in reverse order: the input first, then the buffer, whose close
      // flushes into the content stream.
      try (OutputStream os = context.getContentResolver().openOutputStream(uri);
           BufferedOutputStream outStream = new BufferedOutputStream(os);
           InputStream is = new FileInputStream(oldPath)) {
        byte[] data = new byte[2048];
        int lenth = -1;
        while ((lenth = is.read(data)) != -1) {
          outStream.write(data, 0, lenth);
        }
        outStream.flush();
      }
      ARLogger.printer.logInfo("insertImage success: " + uri.toString());
      // Success reports the content URI string, whereas copyImageToFile reports a file path.
      handler.post(() -> postUri(callback, uri));
    } catch (Throwable e) {
      ARLogger.printer.logInfo("insertImage failure: " + oldPath.getAbsolutePath());
      e.printStackTrace();
      handler.post(() -> postError(callback, e));
    }
  }

  private static void postUri(SaveCallback callback, Uri uri) {
    callback.onSuccess(uri.toString());
  }

  private static void postError(SaveCallback callback, Throwable e) {
    callback.onError(e);
  }

  /**
   * A null or missing source file fails at once on the caller's thread, and no background task is
   * queued.
   */
  public static void saveImageToFileAsync(Context context, File imgStream, String fullPath, SaveCallback saveCallback) {
    if (imgStream == null || !imgStream.exists()) {
      saveCallback.onError(new IllegalArgumentException("img stream is null"));
      return;
    }
    VExecutorManager.INSTANCE.io().execute(() -> copyImageToFile(fullPath, imgStream, context, saveCallback));
  }

  /**
   * Creates the parent folders and the target file if absent, then overwrites the target from the
   * start. It reports the absolute path on the main thread. The results of mkdirs and
   * createNewFile are ignored, and a real failure surfaces as an exception from the streams.
   */
  private static void copyImageToFile(String fullPath, File fileFrom, Context context, SaveCallback callback) {
    Handler handler = new Handler(Looper.getMainLooper());
    try {
      File file = new File(fullPath);
      if (file.getParentFile() != null && !file.getParentFile().exists()) {
        file.getParentFile().mkdirs();
      }
      if (!file.exists()) {
        file.createNewFile();
      }
      try (InputStream is = new FileInputStream(fileFrom);
           OutputStream os = new FileOutputStream(file)) {
        byte[] data = new byte[2048];
        int lenth = -1;
        while ((lenth = is.read(data)) != -1) {
          os.write(data, 0, lenth);
        }
        os.flush();
      }
      // Later versions skip the scan here, since insertImageToAlbum sends them through insertImage
      // instead.
      if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
        //扫描该文件，加入媒体库，更新图库。
        MediaScannerConnection.scanFile(context, new String[]{fullPath}, null, null);
      }
      handler.post(new Runnable() {
        @Override
        public void run() {
          callback.onSuccess(file.getAbsolutePath());
        }
      });
    } catch (Throwable e) {
      ARLogger.printer.logInfo("downloadImageAsync failure");
      e.printStackTrace();
      handler.post(new Runnable() {
        @Override
        public void run() {
          callback.onError(e);
        }
      });
    }
  }

  /**
   * Gives "<cache>/video/wdVideo_yyyyMMdd_HHmmss.mp4" with one-second resolution, so two calls
   * within the same second return the same path.
   */
  public static String newVideoFilePath(Context context) {
    String videoDir = getVideoDir(context);
    String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
    String dateString = dateFormat.format(new Date(Long.valueOf(timestamp + "000")));
    return videoDir + "/" + String.format("wdVideo_%s.mp4", dateString);
  }

  /**
   * Uses the video folder and "wdVideo_" prefix too, differing only in the .png extension.
   */
  public static String newImageFilePath(Context context) {
    String videoDir = getVideoDir(context);
    String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
    String dateString = dateFormat.format(new Date(Long.valueOf(timestamp + "000")));
    return videoDir + "/" + String.format("wdVideo_%s.png", dateString);
  }

  /**
   * Creates the folder on demand, and returns null if it still is not a directory afterwards.
   */
  private static String getVideoDir(Context context) {
    File videoDir = new File(ArFileUtil.getSdkCachePath(context), VIDEO_DIR_NAME);
    if (!videoDir.exists()) {
      videoDir.mkdirs();
    }
    if (!videoDir.exists() || !videoDir.isDirectory()) {
      return null;
    }
    return videoDir.getAbsolutePath();
  }

  private static String getCoverFilePath(Context context, String videoPath) {
    return getCoverDir(context) + File.separator + coverFileName(videoPath);
  }

  /**
   * Takes the text from the last separator (inclusive) up to the last dot. "/a/clip.mp4" gives
   * "/clip.jpg", and a path with no dot gives just ".jpg". If the last dot comes before the last
   * separator, substring throws StringIndexOutOfBoundsException.
   */
  private static String coverFileName(String videoPath) {
    String coverFileName = "";
    if (videoPath.lastIndexOf(".") != -1) {
      coverFileName += videoPath.substring(videoPath.lastIndexOf(File.separator), videoPath.lastIndexOf("."));
    }
    coverFileName += ".jpg";
    return coverFileName;
  }

  /**
   * Same create-then-verify pattern as getVideoDir, returning null when the folder cannot be made.
   */
  private static String getCoverDir(Context context) {
    File coverDir = new File(ArFileUtil.getSdkCachePath(context), COVER_DIR_NAME);
    if (!coverDir.exists()) {
      coverDir.mkdirs();
    }
    if (!coverDir.exists() || !coverDir.isDirectory()) {
      return null;
    }
    return coverDir.getAbsolutePath();
  }
}
