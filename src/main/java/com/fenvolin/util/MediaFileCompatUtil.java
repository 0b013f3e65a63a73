package com.fenvolin.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;

/**
 * Media files through the media store: the content URI of a file path, new images in the public
 * Pictures or DCIM folders (as media store entries from Android 10, as plain files before), and
 * deletion.
 */
public final class MediaFileCompatUtil {

    private MediaFileCompatUtil() {
    }

    /** The media store entry of a file path. */
    public static final class Query {

        private Query() {
        }

        public static Uri imageContentUri(Context context, String path) {
            return find(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, path);
        }

        public static Uri videoContentUri(Context context, String path) {
            return find(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, path);
        }

        public static Uri audioContentUri(Context context, String path) {
            return find(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, path);
        }

        /** The entry among images, then videos, then audio; for a content URI, that URI. */
        public static Uri contentUri(Context context, String path) {
            if (path != null && path.startsWith(ContentResolver.SCHEME_CONTENT + "://")) {
                return Uri.parse(path);
            }
            Uri uri = imageContentUri(context, path);
            if (uri == null) {
                uri = videoContentUri(context, path);
            }
            if (uri == null) {
                uri = audioContentUri(context, path);
            }
            return uri;
        }

        /** The entry whose data column is the path; null when the store has none. */
        private static Uri find(Context context, Uri collection, String path) {
            if (context == null || TextUtils.isEmpty(path)) {
                return null;
            }
            Cursor cursor = context.getContentResolver().query(collection,
                    new String[]{MediaStore.MediaColumns._ID},
                    MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null);
            if (cursor == null) {
                return null;
            }
            try {
                if (cursor.moveToFirst()) {
                    return ContentUris.withAppendedId(collection, cursor.getLong(0));
                }
                return null;
            } finally {
                cursor.close();
            }
        }
    }

    /** New images in the public folders. */
    public static final class Create {

        private Create() {
        }

        public static Uri createImageContentUriInPictures(Context context, String fileName) {
            return createImageContentUriInPictures(context, null, fileName);
        }

        public static Uri createImageContentUriInPictures(Context context, String relativeDir, String fileName) {
            return create(context, Environment.DIRECTORY_PICTURES, relativeDir, fileName);
        }

        public static Uri createImageContentUriInDCIM(Context context, String relativeDir, String fileName) {
            return create(context, Environment.DIRECTORY_DCIM, relativeDir, fileName);
        }

        private static Uri create(Context context, String publicDir, String relativeDir, String fileName) {
            String dir = TextUtils.isEmpty(relativeDir) ? publicDir : publicDir + File.separator + trimSlashes(relativeDir);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                values.put(MediaStore.MediaColumns.MIME_TYPE, mimeTypeOf(fileName));
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, dir);
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
            File folder = new File(Environment.getExternalStorageDirectory(), dir);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            return Uri.fromFile(new File(folder, fileName));
        }

        private static String trimSlashes(String dir) {
            String result = dir;
            String root = Environment.getExternalStorageDirectory().getAbsolutePath();
            if (result.startsWith(root)) {
                result = result.substring(root.length());
            }
            while (result.startsWith(File.separator)) {
                result = result.substring(1);
            }
            while (result.endsWith(File.separator)) {
                result = result.substring(0, result.length() - 1);
            }
            return result;
        }

        private static String mimeTypeOf(String fileName) {
            String lower = fileName == null ? "" : fileName.toLowerCase();
            if (lower.endsWith(".png")) {
                return "image/png";
            }
            if (lower.endsWith(".gif")) {
                return "image/gif";
            }
            if (lower.endsWith(".webp")) {
                return "image/webp";
            }
            return "image/jpeg";
        }
    }

    /** Removal of media. */
    public static final class Delete {

        private Delete() {
        }

        /** Removes the media store entry, or the file of a file URI; whether anything went. */
        public static boolean deleteUri(Context context, Uri uri) {
            if (context == null || uri == null) {
                return false;
            }
            if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
                return uri.getPath() != null && new File(uri.getPath()).delete();
            }
            return context.getContentResolver().delete(uri, null, null) > 0;
        }
    }
}
