/*
 * Turns file paths into MediaStore content Uris, adds new MediaStore entries in the shared media
 * folders, and deletes media by path or Uri. For Query and Delete, a path that
 * FilePathUtil.isPrivateFile accepts is handled as a plain file, and the MediaStore is never
 * touched. Any other path is matched exactly against the DATA column of the image, video or audio
 * table, and a row is inserted when none matches. Create inserts rows by RELATIVE_PATH and
 * DISPLAY_NAME, and retries once under a timestamp-prefixed name. Delete resolves a path through
 * Query and hands the Uri to deleteUri.
 */
package com.jalnelix.android.lib.imagecompress.base;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.yl.lib.privacy_proxy.PrivacyProxyResolver;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 基于MediaStore的媒体文件Uri查询、创建与删除
 */
public class MediaFileCompatUtil {
    /**
     * Default subfolder that the two-argument Create overloads for Pictures, DCIM, Movies and
     * Music put under their public directory; the Download overloads use the three type-specific
     * names below instead.
     */
    public static final String QUALATOR_DEFAULT_DIR_NAME = "appmedia";
    public static final String QUALATOR_IMAGE_DIR_NAME = "appmedia_images";
    public static final String QUALATOR_VIDEO_DIR_NAME = "appmedia_videos";
    public static final String QUALATOR_AUDIO_DIR_NAME = "appmedia_audios";

    /**
     * Each public lookup has the same shape: a private path returns at once, then a query, then an
     * insert if the query found nothing. So a public method can add a MediaStore row as a side
     * effect.
     */
    public static class Query {
        // query first, create if not found
        public static Uri imageContentUri(Context context, String path) {
            if (FilePathUtil.isPrivateFile(context, path)) {
                return Uri.fromFile(new File(path));
            }

            // An existing row is reused, so calling this again for the same path does not add a
            // duplicate row.
            Uri uri = onlyQueryImgContentUri(context, path);
            if (uri != null) {
                return uri;
            }

            return createImageContentUri(context, path);
        }

        // just query, do not create
        private static Uri onlyQueryImgContentUri(Context context, String path) {
            // The selection compares DATA to the path exactly, so a path spelled differently (a
            // different case, a doubled slash) finds no row.
            Cursor cursor = PrivacyProxyResolver.Proxy.query(context.getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ",
                    new String[] { path }, null);

            // A null cursor and an empty result both lead to null, which makes the caller insert a
            // row.
            if (cursor != null && cursor.moveToFirst()) {
                // Only the first matching row is used, and its id is read as an int.
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                cursor.close();
                // Gives an id-based Uri such as the images collection followed by "/42" for row id
                // 42.
                return Uri.withAppendedPath(baseUri, "" + id);
            } else {
                // The cursor is closed on both branches; closeCursor covers the null case.
                closeCursor(cursor);
                return null;
            }
        }

        /**
         * Inserts a row with DATA set to the full path and DISPLAY_NAME set to its last segment,
         * so "/s/a/b.jpg" gets the name "b.jpg". The Uri from insert is returned as it comes, and
         * it can be null.
         */
        private static Uri createImageContentUri(Context context, String path) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, path);
            String name = new File(path).getName();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
            return PrivacyProxyResolver.Proxy.insert(context.getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }

        // query first, create if not found
        public static Uri videoContentUri(Context context, String path) {
            // Same flow as imageContentUri, but against the video table.
            if (FilePathUtil.isPrivateFile(context, path)) {
                return Uri.fromFile(new File(path));
            }

            Uri uri = onlyQueryVideoContentUri(context, path);
            if (uri != null) {
                return uri;
            }
            return createVideoContentUri(context, path);
        }

        // just query, do not create
        private static Uri onlyQueryVideoContentUri(Context context, String path) {
            // The video lookup works like the image one; only the collection and its columns
            // differ.
            Cursor cursor = PrivacyProxyResolver.Proxy.query(context.getContentResolver(), MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    new String[] { MediaStore.Video.Media._ID }, MediaStore.Video.Media.DATA + "=? ",
                    new String[] { path }, null);

            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                Uri baseUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                cursor.close();
                return Uri.withAppendedPath(baseUri, "" + id);
            } else {
                closeCursor(cursor);
                return null;
            }
        }

        private static Uri createVideoContentUri(Context context, String path) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.DATA, path);
            String name = new File(path).getName();
            values.put(MediaStore.Video.Media.DISPLAY_NAME, name);
            return PrivacyProxyResolver.Proxy.insert(context.getContentResolver(), MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        }

        // query first, create if not found
        public static Uri audioContentUri(Context context, String path) {
            // Same flow as imageContentUri, but against the audio table.
            if (FilePathUtil.isPrivateFile(context, path)) {
                return Uri.fromFile(new File(path));
            }

            Uri uri = onlyQueryAudioContentUri(context, path);

            if (uri != null) {
                return uri;
            }
            return createAudioContentUri(context, path);
        }

        // just query, do not create
        private static Uri onlyQueryAudioContentUri(Context context, String path) {
            // The audio lookup works like the image one; only the collection and its columns
            // differ.
            Cursor cursor = PrivacyProxyResolver.Proxy.query(context.getContentResolver(), MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[] { MediaStore.Audio.Media._ID }, MediaStore.Audio.Media.DATA + "=? ",
                    new String[] { path }, null);

            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                Uri baseUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                cursor.close();
                return Uri.withAppendedPath(baseUri, "" + id);
            } else {
                closeCursor(cursor);
                return null;
            }
        }

        /**
         * Inserts an audio row from the full path, in the same way as createImageContentUri.
         */
        private static Uri createAudioContentUri(Context context, String path) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Media.DATA, path);
            String name = new File(path).getName();
            values.put(MediaStore.Audio.Media.DISPLAY_NAME, name);
            return PrivacyProxyResolver.Proxy.insert(context.getContentResolver(), MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        }

        // 按图、视、音顺序查询一遍
        // 如果查不到，按MIME类型决定的顺序逐个create，返回第一个可读的Uri
        public static Uri contentUri(Context context, String path) {
            // Like the other lookups, a private path returns a file Uri right away, before any
            // table is searched.
            if (FilePathUtil.isPrivateFile(context, path)) {
                return Uri.fromFile(new File(path));
            }

            // All three tables are searched before anything is inserted, so an existing row in any
            // of them wins over one guessed from the extension.
            Uri uri = onlyQueryImgContentUri(context, path);
            if (uri == null) {
                uri = onlyQueryVideoContentUri(context, path);
                if (uri == null) {
                   uri =  onlyQueryAudioContentUri(context, path);
                }
            }

            if (uri != null) {
                return uri;
            }

            // The MIME type comes from the extension alone; an unknown or missing extension gives
            // null or "", and then the method returns null without inserting.
            String type = mabyMimeTypeByPath(path);
            if (TextUtils.isEmpty(type)) {
                return null;
            }

            // The table that matches the MIME type is tried first, then the other two. Each
            // inserted Uri must pass testReadUri, which deletes the row again if it cannot be
            // opened. For "image/jpeg" the order is image, video, audio.
            if (type.startsWith("image")) {
                Uri imgUri = createImageContentUri(context, path);
                if (testReadUri(context, imgUri)) {
                    return imgUri;
                }
                // In this branch, exceptions from the video and audio inserts are caught and
                // printed, so the next table is still tried.
                Uri videoUri = null;
                try {
                    videoUri = createVideoContentUri(context, path);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (testReadUri(context, videoUri)) {
                    return videoUri;
                }
                Uri audioUri = null;
                try {
                    audioUri = createAudioContentUri(context, path);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (testReadUri(context, audioUri)) {
                    return audioUri;
                }

            } else if (type.startsWith("video")) {
                // In the video and audio branches the inserts are not wrapped, so an exception
                // from any of them leaves contentUri.
                Uri videoUri = createVideoContentUri(context, path);
                if (testReadUri(context, videoUri)) {
                    return videoUri;
                }
                Uri imgUri = createImageContentUri(context, path);
                if (testReadUri(context, imgUri)) {
                    return imgUri;
                }
                Uri audioUri = createAudioContentUri(context, path);
                if (testReadUri(context, audioUri)) {
                    return audioUri;
                }
            } else if (type.startsWith("audio")) {
                Uri audioUri = createAudioContentUri(context, path);
                if (testReadUri(context, audioUri)) {
                    return audioUri;
                }
                Uri imgUri = createImageContentUri(context, path);
                if (testReadUri(context, imgUri)) {
                    return imgUri;
                }
                Uri videoUri = createVideoContentUri(context, path);
                if (testReadUri(context, videoUri)) {
                    return videoUri;
                }
            } else {
                // Reached for a type that is not image, video or audio, such as "application/pdf";
                // uri is still null here.
                return uri;
            }
            // Every insert in the chosen branch failed the read test, so null is returned.
            return null;
        }

        // 无法打开的Uri会被删除并返回false
        private static boolean testReadUri(Context mContext, Uri uri) {
            // Opening the stream is the whole test, and no bytes are read. A failure to open
            // deletes the Uri through Delete.deleteUri, so a failed candidate leaves no row
            // behind.
            InputStream is;
            try {
                is = mContext.getContentResolver().openInputStream(uri);
            } catch (Exception e) {
                e.printStackTrace();
                Delete.deleteUri(mContext, uri);
                return false;
            }
            // A null stream still counts as readable; only an exception counts as a failure.
            if (is == null) {
                return true;
            }
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return true;
        }

        /**
         * Returns "" for an empty path or when an exception is thrown. Returns the MimeTypeMap
         * result otherwise, which can be null for an unknown extension.
         */
        private static String mabyMimeTypeByPath(String path) {
            if (TextUtils.isEmpty(path)) {
                return "";
            }

            // With no dot, lastIndexOf gives -1 and the substring starts at 0, so the whole path
            // is used as the extension. For "a/b.png" the lookup uses "png".
            try {
                // 有的又扩展名有的又是空 有的有.
                String extension = path.substring(path.lastIndexOf(".") + 1);
                return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            } catch (Exception e) {
                return "";
            }

        }

        /**
         * Closes the cursor if it is not null.
         */
        private static void closeCursor(Cursor cursor) {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    /* 创建Uri, 重名时加时间戳前缀重试 */
    public static class Create {
        // 创建Pictures/targetFolder/newFileName
        public static Uri createImageContentUriInPictures(Context context, String targetFolder, String newFileName) {
            // The row is described only by RELATIVE_PATH and DISPLAY_NAME, and the MediaStore
            // picks the file location from them. An exception from the first insert is caught and
            // treated like a null result.
            ContentValues values = new ContentValues();
            // With targetFolder "x" this gives RELATIVE_PATH "Pictures/x", since
            // Environment.DIRECTORY_PICTURES is "Pictures" and File.separator is "/" on Android.
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + targetFolder);
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, newFileName);

            Uri uri = null;
            try {
                uri = PrivacyProxyResolver.Proxy.insert(context.getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The retry happens once. It is not wrapped in try, so an exception from the second
            // insert goes to the caller, and a second null is returned as it is.
            if (uri == null) {
                // The retry changes only DISPLAY_NAME; RELATIVE_PATH stays in values.
                String newUniqueFileName = getUniqueFileName(newFileName);
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, newUniqueFileName);
                uri = PrivacyProxyResolver.Proxy.insert(context.getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
            return uri;

        }

        // 创建Pictures/DefaultFolder/newFileName
        public static Uri createImageContentUriInPictures(Context context, String newFileName) {
            // Puts the file in Pictures/appmedia.
            return createImageContentUriInPictures(context, QUALATOR_DEFAULT_DIR_NAME, newFileName);
        }

        // 创建DCIM/targetFolder/newFileName
        public static Uri createImageContentUriInDCIM(Context context, String targetFolder, String newFileName) {
            // Same insert and retry as the Pictures variant, but RELATIVE_PATH starts with DCIM.
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + File.separator + targetFolder);
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, newFileName);

            Uri uri = null;
            try {
                uri = PrivacyProxyResolver.Proxy.insert(context.getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (uri == null) {
                String newUniqueFileName = getUniqueFileName(newFileName);
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, newUniqueFileName);
                uri = PrivacyProxyResolver.Proxy.insert(context.getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
            return uri;
        }

        // 创建DCIM/DefaultFolder/newFileName
        public static Uri createImageContentUriInDCIM(Context context, String newFileName) {
            return createImageContentUriInDCIM(context, QUALATOR_DEFAULT_DIR_NAME, newFileName);
        }

        // 创建Movies/mother_folder/newFileName
        public static Uri createVideoContentUriInMovies(Context context, String mother_folder, String newFileName) {
            // Same insert and retry as the Pictures variant, but in the video table under Movies.
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_MOVIES + File.separator + mother_folder);
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, newFileName);

            Uri uri = null;
            try {
                uri = PrivacyProxyResolver.Proxy.insert(context.getContentResolver(), MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (uri == null) {
                String newUniqueFileName = getUniqueFileName(newFileName);
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, newUniqueFileName);
                uri = PrivacyProxyResolver.Proxy.insert(context.getContentResolver(), MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            }
            return uri;
        }

        // 创建Movies/DefaultFolder/newFileName
        public static Uri createVideoContentUriInMovies(Context context, String newFileName) {
            return createVideoContentUriInMovies(context, QUALATOR_DEFAULT_DIR_NAME, newFileName);
        }

        // 创建Music/targetFolder/newFileName
        public static Uri createAudioContentUriInMusic(Context context, String targetFolder, String newFileName) {
            // Same insert and retry as the Pictures variant, but in the audio table under Music.
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_MUSIC + File.separator + targetFolder);
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, newFileName);

            Uri uri = null;
            try {
                uri = PrivacyProxyResolver.Proxy.insert(context.getContentResolver(), MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (uri == null) {
                String newUniqueFileName = getUniqueFileName(newFileName);
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, newUniqueFileName);
                uri = PrivacyProxyResolver.Proxy.insert(context.getContentResolver(), MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            }
            return uri;
        }

        /**
         * Puts the file in Music/appmedia.
         */
        public static Uri createAudioContentUriInMusic(Context context, String newFileName) {
            return createAudioContentUriInMusic(context, QUALATOR_DEFAULT_DIR_NAME, newFileName);
        }

        public static Uri createImageContentUriInDownload(Context context, String mother_folder, String fileName) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + mother_folder);
            // The same wildcard is sent on the retry, because only DISPLAY_NAME is replaced.
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/*");
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);

            Uri uri = null;
            try {
                uri = PrivacyProxyResolver.Proxy.insert(context.getContentResolver(), MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (uri == null) {
                String newUniqueFileName = getUniqueFileName(fileName);
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, newUniqueFileName);
                uri = PrivacyProxyResolver.Proxy.insert(context.getContentResolver(), MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
            }
            return uri;
        }

        /**
         * The default Download folder is appmedia_images, not appmedia.
         */
        public static Uri createImageContentUriInDownload(Context context, String newFileName) {
            return createImageContentUriInDownload(context, QUALATOR_IMAGE_DIR_NAME, newFileName);
        }

        public static Uri createVideoContentUriInDownload(Context context, String mother_folder, String newFileName) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + mother_folder);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "video/*");
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, newFileName);

            Uri uri = null;
            try {
                uri = PrivacyProxyResolver.Proxy.insert(context.getContentResolver(), MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (uri == null) {
                String newUniqueFileName = getUniqueFileName(newFileName);
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, newUniqueFileName);
                uri = PrivacyProxyResolver.Proxy.insert(context.getContentResolver(), MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
            }
            return uri;
        }

        public static Uri createVideoContentUriInDownload(Context context, String newFileName) {
            return createVideoContentUriInDownload(context, QUALATOR_VIDEO_DIR_NAME, newFileName);
        }

        public static Uri createMusicContentUriInDownload(Context context, String mother_folder, String newFileName) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + mother_folder);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, newFileName);

            Uri uri = null;
            try {
                uri = PrivacyProxyResolver.Proxy.insert(context.getContentResolver(), MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (uri == null) {
                String newUniqueFileName = getUniqueFileName(newFileName);
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, newUniqueFileName);
                uri = PrivacyProxyResolver.Proxy.insert(context.getContentResolver(), MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
            }
            return uri;
        }

        public static Uri createMusicContentUriInDownload(Context context, String newFileName) {
            return createMusicContentUriInDownload(context, QUALATOR_AUDIO_DIR_NAME, newFileName);
        }

        /**
         * Puts the current epoch milliseconds and an underscore before the name, e.g.
         * "123456_a.jpg" for "a.jpg". Two retries in the same millisecond get the same name.
         */
        private static String getUniqueFileName(String newFileName) {
            return System.currentTimeMillis() + "_" + newFileName;
        }
    }

    /**
     * Public deletes first try the path as a private file. Otherwise they remove the MediaStore
     * row that Query finds for it.
     */
    public static class Delete {
        // 1： delete Uri
        // 2：deleteLocalPathFile

        // delete, 不区分私有还是公共图片
        public static void image(Context context, String path) {
            // A null or empty path does nothing.
            if (TextUtils.isEmpty(path)) {
                return;
            }
            // For a private path the method stops here, whether or not File.delete succeeded.
            if (deletePrivateFile(context, path)) {
                return;
            }

            // imageContentUri inserts a row when none matches the path, so in that case the row
            // deleted here is the one just inserted.
            deleteUri(context, Query.imageContentUri(context, path));
        }

        // delete, 不区分私有还是公共视频
        public static void video(Context context, String path) {
            if (TextUtils.isEmpty(path)) {
                return;
            }
            if (deletePrivateFile(context, path)) {
                return;
            }

            deleteUri(context, Query.videoContentUri(context, path));
        }

        // delete, 不区分私有还是公共音频
        public static void audio(Context context, String path) {
            if (TextUtils.isEmpty(path)) {
                return;
            }
            if (deletePrivateFile(context, path)) {
                return;
            }

            deleteUri(context, Query.audioContentUri(context, path));
        }

        /**
         * Returns true for any private path, even if File.delete fails, and false for a public
         * path without touching it.
         */
        private static boolean deletePrivateFile(Context context, String path) {
            // 如果是私有文件，直接删除
            if (FilePathUtil.isPrivateFile(context, path)) {
                // The boolean result of File.delete is ignored.
                new File(path).delete();
                return true;
            }
            return false;
        }

        /**
         * Returns -1 for a null uri or context, an unknown scheme, or an exception. A file Uri
         * returns 0, and a content Uri returns the row count from ContentResolver.delete.
         */
        public static int deleteUri(Context context, Uri uri) {
            if (uri == null || context == null) {
                return -1;
            }
            // A file Uri, such as one Query returns for a private path, is deleted on disk, and 0
            // is returned whatever File.delete reports.
            if (uri.getScheme().startsWith("file")) {
                try {
                    String filePath = uri.getPath();
                    new File(filePath).delete();
                    return 0;
                } catch (Exception e) {
                    e.printStackTrace();
                    return -1;
                }
            }

            // A content Uri is deleted through the resolver, and the row count is returned, 0 when
            // nothing matched.
            if (uri.getScheme().startsWith("content")) {
                try {
                    return context.getContentResolver().delete(uri, null, null);
                } catch (Exception e) {
                    return -1;
                }
            }

            // Reached for any other scheme.
            return -1;
        }

    }

    /**
     * Returns the last "/" segment without its final extension: "/a/b/photo.jpg" gives "photo" and
     * "a.tar.gz" gives "a.tar". A name that starts with its only dot, like ".nomedia", is kept
     * whole.
     */
    public static String getNameFormPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        String fileName = "";
        // split drops trailing empty strings, so "/a/b/" ends in "b", and "/" gives an empty
        // array.
        String[] paths = path.split("/");
        // An empty array, as from "/", leaves fileName as "".
        if (paths.length != 0) {
            fileName = paths[paths.length - 1];
            // idx > 0 rather than >= 0, so a leading dot is not treated as an extension.
            int idx = fileName.lastIndexOf(".");
            if (idx > 0) {
                fileName = fileName.substring(0, idx);
            }
            return fileName;
        }

        return fileName;
    }

    /**
     * Returns the folders between the first "DCIM" or "Pictures" segment and the file name, each
     * followed by a backslash: "/s/DCIM/a/b/x.jpg" gives "a\b\". Matching is case-sensitive. No
     * match, or a file directly inside that folder, gives "".
     */
    public static String getPicDir(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        // Stays "" when no segment matches.
        String dir = "";
        String[] paths = path.split("/");
        for (int i = 0; i < paths.length; i++) {
            // The first matching segment wins, so for "/DCIM/x/Pictures/y.jpg" the result is
            // "x\Pictures\".
            if (DCIM.equals(paths[i]) || PICTURE.equals(paths[i])) {
                StringBuilder dirPath = new StringBuilder();
                // The bound stops before the last segment, so the file name is never appended.
                for (int j = i + 1; j < paths.length - 1; j++) {
                    if (j == paths.length - 1) {
                        dirPath.append(paths[j]);
                    } else {
                        dirPath.append(paths[j]);
                        dirPath.append("\\");
                    }
                }
                dir = dirPath.toString();
                break;
            }
        }

        return dir;
    }

    /**
     * Reads the DATA column of the first row returned for uri, where and whereArgs. Returns null
     * when the cursor is null or empty. getColumnIndexOrThrow throws IllegalArgumentException if
     * the result lacks that column.
     */
    public static String getPicturePath(Context context, Uri uri, String where, String[] whereArgs) {
        String path1 = null;
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = null;
        try {
            // The query sits inside try/finally, so the cursor is closed even when reading the
            // column throws.
            cursor = PrivacyProxyResolver.Proxy.query(context.getContentResolver(), uri, projection, where, whereArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                path1 = cursor.getString(columnIndex);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return path1;
    }


    /**
     * Folder names that getPicDir compares against path segments exactly; PICTURE is "Pictures".
     */
    private static final String DCIM = "DCIM";
    private static final String PICTURE = Environment.DIRECTORY_PICTURES;
}
