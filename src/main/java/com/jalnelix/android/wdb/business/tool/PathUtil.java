/*
 * Helpers that turn image paths and MediaStore URIs into names, folder paths and file-system
 * paths. getNameFormPath and getPicDir split a path into the display name and the relative folder
 * that MediaStore inserts need. getPicturePath reads the DATA column back from an inserted entry.
 */
package com.jalnelix.android.wdb.business.tool;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.yl.lib.privacy_proxy.PrivacyProxyResolver;

public class PathUtil {
    public static String getPicturePath(Context context, Uri uri, String where, String[] selectionArgs) {
        String[] projection = new String[]{MediaStore.Images.Media.DATA};
        Cursor cursor = null;
        try {
            // The query goes through PrivacyProxyResolver.Proxy instead of calling the resolver
            // directly. Only the DATA column is requested.
            cursor = PrivacyProxyResolver.Proxy.query(context.getContentResolver(), uri, projection, where, selectionArgs, null);
            // Only the first row is read. With no cursor or no rows the method falls through to
            // null, and the cursor is closed in every case.
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                return cursor.getString(columnIndex);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public static String getNameFormPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        // split drops trailing empty strings, so "a/b/" yields "b". A path of only slashes yields
        // an empty array, which is caught by the length check.
        String[] strings = path.split("/");
        if (strings.length == 0) {
            return "";
        }
        return strings[strings.length - 1];
    }

    /**
     * Returns the segments between the first DCIM or Pictures folder and the file name. For
     * ".../Pictures/qualator/a.jpg" this is "qualator". A file directly in that folder, or a path
     * with neither folder, also gives "qualator".
     */
    public static String getPicDir(String path) {
        // Unlike the no-match case, an empty or null path gives "" rather than "qualator".
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        String[] strings = path.split("/");
        for (int i = 0; i < strings.length; i++) {
            if ("DCIM".equals(strings[i]) || "Pictures".equals(strings[i])) {
                StringBuilder sb = new StringBuilder();
                // The loop stops before the last segment, the file name. ".../Pictures/a/b/c.jpg"
                // yields "a/b".
                for (int j = i + 1; j < strings.length - 1; j++) {
                    if (!TextUtils.isEmpty(sb)) {
                        sb.append("/").append(strings[j]);
                    } else {
                        sb.append(strings[j]);
                    }
                }
                return TextUtils.isEmpty(sb) ? "qualator" : sb.toString();
            }
        }
        return "qualator";
    }
}
