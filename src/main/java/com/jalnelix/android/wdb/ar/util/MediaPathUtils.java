/*
 * Derives path pieces for media files. queryDataPath reads the "_data" column from the first row a
 * content query returns. The two string helpers split a slash-separated path into its file name,
 * or into its folder below DCIM or Pictures.
 */
package com.jalnelix.android.wdb.ar.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.yl.lib.privacy_proxy.PrivacyProxyResolver;

public class MediaPathUtils {

  /**
   * Queries through PrivacyProxyResolver.Proxy and returns null when the cursor is null or has no
   * rows. The cursor is closed on every path, and a missing column throws.
   */
  public static String queryDataPath(Context context, Uri uri, String selection,
      String[] selectionArgs) {
    Cursor cursor = null;
    final String column = "_data"; // MediaStore.Images.Media.DATA;
    final String[] projection = {
        column};

    try {
      cursor = PrivacyProxyResolver.Proxy.query(context.getContentResolver(), uri, projection, selection, selectionArgs,
          null);
      if (cursor != null && cursor.moveToFirst()) {
        final int column_index = cursor.getColumnIndexOrThrow(column);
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
   * Returns the last slash-separated segment, e.g. "/a/b/x.jpg" gives "x.jpg". Because split drops
   * trailing empty strings, "/a/b/" gives "b", and "/" gives an empty array, so "".
   */
  public static String getFileName(String image) {
    if (TextUtils.isEmpty(image)) {
      return "";
    }
    String[] split = image.split("/");
    if (split.length == 0) {
      return "";
    }
    return split[split.length - 1];
  }

  /**
   * Joins the segments between the first DCIM or Pictures and the file name.
   * "/s/DCIM/Camera/x.jpg" gives "Camera" and "/s/Pictures/a/b/x.jpg" gives "a/b". Falls back to
   * "qualator" when there is no such segment or nothing lies between.
   */
  public static String getRelativeDir(String image) {
    if (TextUtils.isEmpty(image)) {
      return "";
    }
    String[] split = image.split("/");
    int startIndex = -1;
    for (int i = 0, length = split.length; i < length; i++) {
      if ("DCIM".equals(split[i])
          || "Pictures".equals(split[i])) {
        startIndex = i;
        break;
      }
    }
    if (startIndex == -1) {
      return "qualator";
    }
    StringBuilder relativeDir = new StringBuilder();
    // Stops before the last segment, which is taken to be the file name.
    for (int i = startIndex + 1, length = split.length - 1; i < length; i++) {
      if (!TextUtils.isEmpty(relativeDir)) {
        relativeDir.append("/").append(split[i]);
      } else {
        relativeDir.append(split[i]);
      }
    }
    if (TextUtils.isEmpty(relativeDir)) {
      relativeDir.append("qualator");
    }
    return relativeDir.toString();
  }
}
