// Stand-in for the privacy proxy library (com.yl.lib): hands content resolver calls on to Android.
package com.yl.lib.privacy_proxy;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

public class PrivacyProxyResolver {
    public static class Proxy {
        public static Cursor query(ContentResolver resolver, Uri uri, String[] projection, String selection,
                                   String[] selectionArgs, String sortOrder) {
            return resolver.query(uri, projection, selection, selectionArgs, sortOrder);
        }

        public static Uri insert(ContentResolver resolver, Uri uri, ContentValues values) {
            return resolver.insert(uri, values);
        }
    }
}
