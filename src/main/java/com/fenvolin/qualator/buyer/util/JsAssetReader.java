package com.fenvolin.qualator.buyer.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * Script files shipped in the app's assets (read by name, with or without ".js"), and the small flags the
 * pages that inject them keep.
 */
public final class JsAssetReader {

    private JsAssetReader() {
    }

    /** The text of the asset, or "" when there is none. */
    public static String read(Context context, String name) {
        String text = readAsset(context, name);
        if (text == null && !name.endsWith(".js")) {
            text = readAsset(context, name + ".js");
        }
        return text == null ? "" : text;
    }

    private static String readAsset(Context context, String path) {
        try (InputStream in = context.getAssets().open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return new String(out.toByteArray(), Charset.forName("UTF-8"));
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return FileUtil.loadBoolean(context, key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        FileUtil.saveBoolean(context, key, value);
    }
}
