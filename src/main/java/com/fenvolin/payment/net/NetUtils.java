/*
 * Static helpers for the network layer: posting Runnables to the main thread, reading build number
 * and channel from manifest meta-data, checking permissions, MD5 hex digests of strings, bytes and
 * files, and reading values from a JSON config kept in SharedPreferences. The main-thread Handler
 * and the logger are created when the class loads and shared by all callers; getLogger hands the
 * logger to other classes in the package. Most lookups return a fixed default or an empty string
 * on the failures they catch.
 */
package com.fenvolin.payment.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

import org.json.JSONObject;

public class NetUtils {
    private static final Logger log = LoggerFactory.getLogger("kdnet");
    private static final String CHANNEL_FILE = "META-INF/channel.data";
    private static final String SDK_VERSION = "3.0.1";
    /**
     * Bound to the main Looper, so runDelayed and post run the Runnable on the UI thread whatever
     * thread calls them.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    private NetUtils() {
    }

    public static void runDelayed(Runnable r, long delayMillis) {
        mainHandler.postDelayed(r, delayMillis);
    }

    public static void post(Runnable r) {
        NetUtils.runDelayed(r, 0);
    }

    /**
     * Reads the KD_BUILD_NUM meta-data entry; an empty or missing value, or an unknown package,
     * gives "default_buildNum".
     */
    private static String getBuildNum(Context context) {
        String buildNum = null;
        //定义包管理器
        PackageManager packageManager = context.getPackageManager();
        try {
            //ApplicationInfo才可以获取里面的metadata
            ApplicationInfo appInfo =
                    packageManager.getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            buildNum = appInfo.metaData.getString("KD_BUILD_NUM");
            if (!TextUtils.isEmpty(buildNum)) {
                return buildNum;
            }
        } catch (NameNotFoundException e) {
            log.e("obtain app BUILD_NUM error", e);
        }
        return "default_buildNum";
    }

    /**
     * Reads KD_CHANNEL the same way, falling back to "default_channel".
     */
    private static final String getChannel(Context context) {
        String channelName = null;
        PackageManager packageManager = context.getPackageManager();
        try {
            ApplicationInfo appInfo =packageManager.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            channelName = appInfo.metaData.getString("KD_CHANNEL");
            if (!TextUtils.isEmpty(channelName)) {
                return channelName;
            }
        } catch (NameNotFoundException e) {
            log.e("obtain app channel error", e);
        }
        return "default_channel";
    }

    public static boolean hasPermission(Context context, String permission) {
        PackageManager manager = context.getPackageManager();
        // Checks against this app's own package name, so it reports grants to this app only.
        if (manager.checkPermission(permission, context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return true;
    }

    public static String md5(String s) {
        // Null and "" both give "" without hashing; other strings are encoded with the platform
        // default charset.
        if (TextUtils.isEmpty(s)) {
            return "";
        }
        return md5(s.getBytes());
    }

    public static String md5(byte[] bytes) {
        try {
            MessageDigest messagedigest = MessageDigest.getInstance("MD5");
            messagedigest.update(bytes);
            // An MD5 digest is 16 bytes, so the result is 32 lowercase hex characters; any failure
            // gives "".
            return new String(toHexChars(messagedigest.digest()));
        } catch (Exception ignore) {
        }
        return "";
    }

    private static final char HEX_DIGITS[] = {'0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    private static char[] toHexChars(byte[] md) {
        int k = 0;
        int length = md.length;
        // Two characters per byte: the high nibble, masked before the unsigned shift so negative
        // bytes stay in 0..15, then the low nibble; e.g. byte -1 gives "ff".
        char str[] = new char[length << 1];
        for (int i = 0; i < length; i++) {
            byte byte0 = md[i];
            str[k++] = HEX_DIGITS[(byte0 & 0xf0) >>> 4];
            str[k++] = HEX_DIGITS[byte0 & 0xf];
        }
        return str;
    }

    public static String md5File(File file) {
        if (file == null || !file.exists()) {
            return "";
        }
        InputStream fis = null;
        try {
            fis = new FileInputStream(file);

            byte[] buffer = new byte[1024];
            int numRead = 0;
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // Reads in 1024-byte chunks until read returns -1 at end of file.
            while ((numRead = fis.read(buffer)) > 0) {
                md5.update(buffer, 0, numRead);
            }
            // Closed again in finally, where a second close has no effect.
            fis.close();

            // Any read or digest failure returns "", the same as a missing file.
            return toHex(md5.digest());
        } catch (Exception ignore) {
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception ignore) {
                }
            }
        }
        return "";
    }


    /**
     * Writes exactly 16 bytes as 32 hex characters, the size of the MD5 digest md5File passes;
     * null or empty input gives "". Shifting first and masking after gives the same nibble as
     * toHexChars.
     */
    private static String toHex(byte[] buffer) throws Exception {
        String s = null;
        StringBuffer sb = new StringBuffer();
        if (buffer != null && buffer.length > 0) {
            for (int i = 0; i < 16; i++) {
                sb.append(HEX_DIGITS[(buffer[i] >>> 4) & 0x0f]);
                sb.append(HEX_DIGITS[buffer[i] & 0x0f]);
            }
            s = sb.toString();
        } else {
            s = "";
        }
        return s;
    }

    /**
     * Reads the key from the JSON string stored as "appconfig" in the "fenvolin" preferences.
     * Missing, empty or unparsable config and JSON null all give ""; other values go through
     * String.valueOf, e.g. 3 gives "3".
     */
    public static String getConfigValue(Context context, String key) {
        String appconfig;
        try {
            // The stored JSON is read and parsed again on every call.
            SharedPreferences sp = context.getSharedPreferences("fenvolin", Context.MODE_PRIVATE);
            appconfig = sp.getString("appconfig", "");
            if (!TextUtils.isEmpty(appconfig)) {
                JSONObject json = new JSONObject(appconfig);
                if (!json.isNull(key)) {
                    Object o = json.get(key);
                    if (o != null) {
                        return String.valueOf(o);
                    }
                }
            }
        } catch (Exception e) {
            log.e("failed to get config '" + key + "'", e);
        }
        return "";
    }

    /**
     * Looks the key up inside the named section object of the same config; it tests has rather
     * than isNull, so a JSON null value comes back as "null".
     */
    public static String getNestedConfigValue(Context context, String asyncFeatureName, String key) {
        try {
            JSONObject json = getConfigSection(context, asyncFeatureName);
            if (json != null && json.has(key)) {
                Object object = json.get(key);
                if (object != null) {
                    return String.valueOf(object);
                }
            }
        } catch (Exception e) {
            log.e("failed to get config '" + key + "'", e);
        }
        return "";
    }

    /**
     * Returns null when the config is missing or empty, the section is absent or JSON null, or the
     * value is not an object, in which case getJSONObject throws and the catch logs it.
     */
    private static JSONObject getConfigSection(Context context, String sectionName) {
        String appconfig;
        JSONObject jsonObject = null;
        try {
            SharedPreferences sp = context.getSharedPreferences("fenvolin", Context.MODE_PRIVATE);
            appconfig = sp.getString("appconfig", "");
            if (!TextUtils.isEmpty(appconfig)) {
                JSONObject json = new JSONObject(appconfig);
                if (!json.isNull(sectionName)) {
                    Object o = json.getJSONObject(sectionName);
                    if (o != null) {
                        jsonObject = (JSONObject) o;
                    }
                }
            }
        } catch (Exception e) {
            log.e("failed to get config '" + sectionName + "'", e);
        }
        return jsonObject;
    }

    /**
     * Package-private so classes such as HttpRequestTask share the "kdnet" logger.
     */
    static Logger getLogger() {
        return log;
    }
}
