package com.fenvolin.util;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.io.InputStream;

/**
 * Decodes an image given by path: a content URI or a file the app can't read directly (shared
 * storage from Android 10) is read through the content resolver.
 */
public final class BitmapFactoryWrapper {

    private BitmapFactoryWrapper() {
    }

    public static Bitmap decodeFile(Context context, String path) {
        return decodeFile(context, path, null);
    }

    public static Bitmap decodeFile(Context context, String path, BitmapFactory.Options options) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        Uri uri = null;
        if (path.startsWith(ContentResolver.SCHEME_CONTENT + "://")) {
            uri = Uri.parse(path);
        } else {
            File file = new File(path);
            if (context == null || (file.canRead() && FilePathUtil.isPrivateFile(context, path))
                    || android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
                return BitmapFactory.decodeFile(path, options);
            }
            uri = MediaFileCompatUtil.Query.contentUri(context, path);
            if (uri == null) {
                return BitmapFactory.decodeFile(path, options);
            }
        }
        if (context == null) {
            return null;
        }
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            return in == null ? null : BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
