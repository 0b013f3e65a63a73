/*
 * Downloads a video URL into the cache download directory after asking for storage permissions. It
 * then either hands back the file path or moves the video into the system media library and hands
 * back a content Uri. Callers choose one of two callback shapes: DownloadCallback for the path
 * only, or Listener2, which also covers the media-library result. Progress, success and failure
 * come from the WDDownload callbacks and are relayed to the listener, which may be null.
 */
package com.jalnelix.android.lib.media.materialbox.manager;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.fenvolin.compat.permission.PermissionDelegateActivity;
import com.jalnelix.android.lib.media.base.SdkContext;
import com.jalnelix.android.lib.media.base.util.CacheFileManager;
import com.jalnelix.android.lib.media.base.util.FileUtils2;
import com.jalnelix.android.lib.protocol.download.WDDownload;
import com.jalnelix.android.lib.protocol.download.WDSingleDownloadUICallback;
import com.yl.lib.privacy_proxy.PrivacyProxyResolver;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class VideoDownloader {
    public interface Listener2 {
        void onDownloading(int percent);
        void onDownloaded(String videoPath);
        void onDownloadedLocal(Uri uri);
        void onFail(int code, String tip);
    }

    public interface DownloadCallback {
        void onDownloading2(int percent);
        void onDownloaded2(String videoPath);
        void onFail2(int code, String tip);
    }

    /**
     * Adapts a DownloadCallback onto Listener2 with saveToLocal false, so onDownloadedLocal is
     * never reached and stays empty.
     */
    public static void download(String url, DownloadCallback callback) {
        download(url, false, new Listener2() {
            @Override
            public void onDownloading(int percent) {
                if (callback != null) {
                    callback.onDownloading2(percent);
                }
            }

            @Override
            public void onDownloaded(String videoPath) {
                if (callback != null) {
                    callback.onDownloaded2(videoPath);
                }
            }

            @Override
            public void onDownloadedLocal(Uri uri) {

            }

            @Override
            public void onFail(int code, String tip) {
                if (callback != null) {
                    callback.onFail2(code, tip);
                }
            }
        });
    }

    /**
     * Downloading starts only from onGranted, and a denial gives the listener code -3. An
     * exception thrown while requesting is printed, and no callback is made.
     */
    public static void download(final String url, final boolean saveToLocal,
                                final Listener2 listener) {
        try {
            PermissionDelegateActivity.request(SdkContext.getContext(), null,
                    new PermissionDelegateActivity.PermissionDelegateCallback() {
                @Override
                public void onGranted() {
                    toDownload(url, saveToLocal, listener);
                }

                @Override
                public void onDenied() {
                    if (listener != null) {
                        listener.onFail(-3,"已禁止使用存储权限，如需正常使用请到设置中更改");
                    }
                }
            }, true, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Public, so a caller can use it directly and skip the permission request.
     */
    public static void toDownload(final String url, final boolean saveToLocal,
                               final Listener2 listener) {
        WDDownload downloader = WDDownload.getInstance();
        String path = CacheFileManager.getDownloadPath();

        String fileName;
        try {
            // Naming the file by the MD5 of the URL makes the same URL always land on the same
            // path. If hashing throws, a millisecond-timestamp name is used instead.
            fileName = getMd5(url) + ".mp4";
        } catch (Exception e) {
            fileName = "video" + System.currentTimeMillis() + ".mp4";
        }

        downloader.singleDownloadAsync(url, new File(path, fileName),
                new WDSingleDownloadUICallback() {
            @Override
            public void onSuccess(File file, long downloadTime) {
                // When saving locally, the cache file is deleted once insertVideo returns without
                // throwing. A null Uri reports code 300 and skips onDownloadedLocal.
                if (saveToLocal) {
                    Uri uri = null;
                    try {
                        uri = insertVideo(file);
                        file.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (uri == null) {
                        if (listener != null) {
                            listener.onFail(300, "视频保存本地失败~");
                        }
                        return;
                    }
                    if (listener != null) {
                        listener.onDownloadedLocal(uri);
                    }
                } else {
                    if (listener != null) {
                        listener.onDownloaded(file.getAbsolutePath());
                    }
                }
            }

            @Override
            public void onFail(Throwable throwable) {
                if (listener != null) {
                    // The Throwable is dropped, so every download failure reports code 1 with the
                    // same message.
                    listener.onFail(1, "下载失败");
                }
            }

            @Override
            public void onDownloadProgress(long totalSize, long alreadyDownloadSize,
                                           float percent, long speed) {
                if (listener != null) {
                    // The value is multiplied by 100 and truncated, so 0.456 becomes 45.
                    listener.onDownloading((int)(percent * 100));
                }
            }
        });
    }

    private static String getMd5(String string) {
        byte[] hash = null;
        try {
            hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            if ((b &  0xFF) < 0x10) {
                hex.append("0");
            }
            hex.append(Integer.toHexString(b & 0xFF));
        }
        return hex.toString();
    }

    /**
     * Returns null when the Uri from CacheFileManager does not match the file or the query yields
     * no cursor. Otherwise it looks up the video row whose DATA column equals the Uri path and, if
     * one is found, inserts a mini-kind thumbnail row keyed by that id. The Uri is returned
     * whether or not a row was found.
     */
    private static Uri insertVideo(File file) {
        Uri uri = CacheFileManager.createVideoContentUri(file);

        if (!FileUtils2.fileMatchesUri(file.getAbsolutePath(), uri)) {
            return null;
        }

        @SuppressLint("Recycle") Cursor cursor = PrivacyProxyResolver.Proxy.query(
                SdkContext.getContext().getContentResolver(),
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID},
                String.format("%s = ?", MediaStore.MediaColumns.DATA), new String[]{uri.getPath()}, null);

        if (cursor == null) {
            return null;
        }

        try {
            if (cursor.moveToFirst()) {
                String videoId = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                ContentValues values = new ContentValues();
                values.put(MediaStore.Video.Thumbnails.VIDEO_ID, videoId);
                values.put(MediaStore.Video.Thumbnails.KIND, MediaStore.Video.Thumbnails.MINI_KIND);

                BitmapFactory.Options o = new BitmapFactory.Options();
                o.inJustDecodeBounds = true;
                PrivacyProxyResolver.Proxy.insert(
                        SdkContext.getContext().getContentResolver(),
                        MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, values);
            }
        } finally {
            // Runs in finally, so the cursor is released even if reading the id or inserting the
            // thumbnail throws.
            cursor.close();
        }

        return uri;
    }
}
