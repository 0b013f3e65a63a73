/*
 * Helpers for media picking: formatting durations as clock strings, resolving a content or
 * document URI to a file path, cutting a base name out of a URL, reading a query parameter, and
 * hex-encoding a message digest. getFilePath picks a branch by URI scheme and authority. For
 * provider-backed URIs it delegates to getDataColumn, which queries the content resolver through
 * the privacy proxy and reads the _data column of the first row.
 */
package melrelor.mediapick;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.yl.lib.privacy_proxy.PrivacyProxyCall;
import com.yl.lib.privacy_proxy.PrivacyProxyResolver;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MediaFileUtils {

    /**
     * Takes seconds, not milliseconds: 3725 gives "01:02:05", and 125 gives "02:05" because a zero
     * hour is dropped.
     */
    public static String formatDuration(final long duration) {
        long hour = duration / 3600;
        long minute = (duration % 3600) / 60;
        long second = duration % 60;
        String hourStr = (hour < 10 ? "0" + hour : hour + "");
        String minuteStr = (minute < 10 ? "0" + minute : minute + "");
        String secondStr = (second < 10 ? "0" + second : second + "");

        if (hour > 0) {
            return hourStr + ":" + minuteStr + ":" + secondStr;
        } else {
            return minuteStr + ":" + secondStr;
        }
    }

    /**
     * 毫秒转 mm:ss 或 hh:mm:ss
     */
    public static String formatDurationMs(long milliseconds) {
        // Truncates to whole seconds, so 125999 ms gives "02:05" and 3725000 ms gives "01:02:05".
        long totalSeconds = milliseconds / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds - hours * 3600) / 60;
        long seconds = totalSeconds - (hours * 3600 + minutes * 60);

        String sMinutes = padZero(minutes);
        String sSeconds = padZero(seconds);

        if (hours == 0) {
            return sMinutes + ":" + sSeconds;
        } else {
            String sHours = padZero(hours);
            return sHours + ":" + sMinutes + ":" + sSeconds;
        }
    }

    public static String padZero(long value) {
        // Pads only up to two digits: 7 gives "07", and 123 stays "123".
        return (value < 10 ? "0" : "") + String.valueOf(value);
    }

    public static String getFilePath(Context context, Uri uri) {
        // Document URIs exist only from KitKat on, so older devices go straight to the content and
        // file scheme branches.
        final boolean needsSpecialHandling = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

        if (needsSpecialHandling && DocumentsContract.isDocumentUri(context, uri)) {
            if (isExternalStorageUri(uri)) {
                String documentId = DocumentsContract.getDocumentId(uri);
                // A document ID of "primary:DCIM/a.jpg" maps to the external storage directory
                // plus "/DCIM/a.jpg"; any other volume type falls through to null.
                String[] parts = documentId.split(":");
                String type = parts[0];
                if ("primary".equalsIgnoreCase(type)) {
                    return PrivacyProxyCall.Proxy.getExternalStorageDirectory() + "/" + parts[1];
                }
            } else if (isDownloadsUri(uri)) {
                String docId = DocumentsContract.getDocumentId(uri);
                // The downloads document ID is parsed as a number and appended to the public
                // downloads URI; a non-numeric ID throws NumberFormatException.
                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                return getDataColumn(context, contentUri, null, null);
            } else if (isMediaDocumentUri(uri)) {
                String docId = DocumentsContract.getDocumentId(uri);
                // The part before the colon selects the media collection, and the part after it
                // becomes the only selection argument; any type other than image, video or audio
                // returns null.
                String[] parts = docId.split(":");
                String type = parts[0];

                Uri contentUri = null;
                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }

                String selection = "";
                String[] selectionArgs = new String[]{parts[1]};

                if (contentUri != null) {
                    return getDataColumn(context, contentUri, selection, selectionArgs);
                }
            }
        } else {
            if ("content".equalsIgnoreCase(uri.getScheme())) {
                if (isGooglePhotosUri(uri)) {
                    // For this photos authority the last path segment is returned as the path,
                    // without a resolver query.
                    return uri.getLastPathSegment();
                }
                return getDataColumn(context, uri, null, null);
            } else if ("file".equalsIgnoreCase(uri.getScheme())) {
                // A file URI already carries the path.
                return uri.getPath();
            }
        }

        return null;
    }

    public static boolean isExternalStorageUri(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isDownloadsUri(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isMediaDocumentUri(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    public static boolean isGooglePhotosUri(Uri uri) {
        return "com.google.android.apps.photos.content".equals(uri.getAuthority());
    }


    /**
     * Returns the _data value of the first row, or null when the query gives no cursor or no rows;
     * getColumnIndexOrThrow throws if the column is absent, and the finally block closes the
     * cursor in every case.
     */
    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        final String column = "";
        final String[] projection = {column};
        try {
            cursor = PrivacyProxyResolver.Proxy.query(context.getContentResolver(), uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                final int column_index = cursor.getColumnIndexOrThrow("_data");
                return cursor.getString(column_index);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }


    /**
     * Strips the query, everything up to the last slash, and everything from the first dot:
     * "/a/b/photo.v2.jpg?x=1" gives "photo". A URL ending in a slash, or a name starting with a
     * dot, gives null.
     */
    public static String getFileNameFromUrl(String url) {
        if (url == null || url.length() == 0) {
            return null;
        }

        // 去除query
        int pos = url.indexOf("?");
        if (pos != -1) {
            url = url.substring(0, pos);
        }

        if (url == null || url.length() == 0) {
            return null;
        }

        // 获取最后一个"/"之后的字符串
        pos = url.lastIndexOf("/");
        if (pos != -1) {
            url = url.substring(pos + 1);
        }
        if (url == null || url.length() == 0) {
            return null;
        }

        // 获取第一个"."之前的字符串
        pos = url.indexOf(".");
        if (pos != -1) {
            url = url.substring(0, pos);
        }
        if (url == null || url.length() == 0) {
            return null;
        }

        return url;
    }

    public static String getQueryParam(String param, String search) {
        if (param == null || param.length() == 0 || search == null || search.length() == 0) {
            return null;
        }
        param = param.toLowerCase();
        String[] saPairs = search.split("");
        for (String pair : saPairs) {
            if (pair.indexOf("=") != -1) {
                String[] arg = pair.split("[=]");
                // Pieces with no value or with more than one separator, such as "a=" or "a=b=c",
                // are skipped.
                if (arg.length == 2) {
                    String name = arg[0];
                    String value = arg[1];
                    if (name != null && name.toLowerCase().equalsIgnoreCase(param)) {
                        return value;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Each digest byte becomes two lowercase hex digits, with a leading zero below 16, so 0x0a
     * gives "0a"; null content or an unknown algorithm gives an empty string.
     */
    public static String digestHex(String content) throws UnsupportedEncodingException {
        if (content != null) {
            try {
                MessageDigest digest = MessageDigest.getInstance("");
                // getBytes uses the platform default charset, so for non-ASCII text the digest
                // depends on that charset.
                byte[] bs = digest.digest(content.getBytes());

                StringBuilder sb = new StringBuilder(40);
                for (byte b : bs) {
                    if ((b & 0xff) >> 4 == 0) {
                        sb.append("0").append(Integer.toHexString(b & 0xff));
                    } else {
                        sb.append(Integer.toHexString(b & 0xff));
                    }
                }
                return sb.toString();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }
        return "";
    }
}
