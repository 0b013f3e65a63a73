/*
 * Works out the platform name for plugin archives from the asset "bundle/plugins.cfg". It parses
 * that asset as JSON and takes the first element of its "platform" array. The result is cached in
 * a static field under the class lock, and "armeabi" is used whenever the asset is missing,
 * unreadable, unparsable or lists no platform.
 */
package com.android.jalnelix.lib.dync.bundle;

import android.content.Context;
import android.text.TextUtils;

import com.qualator.framework.util.ZLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PluginConfigReader {
    private static final ZLogger LOGGER = ZLogger.getDefaultLogger();

    /**
     * Once this holds a non-empty value, getPlatform returns it without reading the asset again.
     */
    private static String cachedPlatform;

    private PluginConfigReader() {

    }

    public synchronized static String getPlatform(Context context) {
        if (!TextUtils.isEmpty(cachedPlatform)) {
            return cachedPlatform;
        }

        InputStream in = null;
        try {
            in = context.getAssets().open("bundle/plugins.cfg");
            String content = readStreamToString(in);
            JSONObject hoster = new JSONObject(content);
            JSONArray array = hoster.optJSONArray("platform");
            if (array != null && array.length() > 0) {
                cachedPlatform = array.getString(0);
            }
        } catch (Exception e) {

        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ioe) {

                }
            }
        }

        // Because the fallback is stored too, a failed read is not retried on later calls.
        cachedPlatform = TextUtils.isEmpty(cachedPlatform) ? "armeabi" : cachedPlatform;

        return cachedPlatform;
    }

    /**
     * Trims each line, drops blank ones and joins the rest with no separator. For example, "{", "
     * \"platform\": [\"x86\"]" and "}" become {"platform": ["x86"]}.
     */
    public static String readStreamToString(final InputStream in) {
        BufferedReader reader = null;
        StringBuffer sb = new StringBuffer();
        try {
            reader = new BufferedReader(new InputStreamReader(in));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().length() > 0) {
                    sb.append(line.trim());
                }
            }

        } catch (IOException e) {
            // On a read error the text gathered so far is still returned.
            LOGGER.e("read file error", e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        return sb.toString();
    }
}
