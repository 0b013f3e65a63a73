/*
 * Static helpers for a networking module. Common-header and JSON work is forwarded to
 * EncryptHttpUtil, and runInUIThread posts work to the main thread through one shared Handler.
 * Build number and channel are read from an entry inside the installed package file, with manifest
 * meta-data as the fallback. The other helpers read device and network identifiers, screen size,
 * foreground state, version values, MD5 hex digests and config values from JSON kept in shared
 * preferences. Many helpers swallow exceptions and return an empty string, a fallback value or
 * false instead of throwing.
 */
package com.fenvolin.net;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.geili.fenvolin.util.SafeUtil;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.fenvolin.net.request.EncryptHttpUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.json.JSONObject;

public class KDUtil {

    /**
     * Passed to SafeUtil.decryptRequestData together with the channel bytes cut out of the package
     * entry.
     */
    private static final String COMMON_KID = "3.0.1";
    /**
     * Name of the entry inside the installed package; getBuildNum and getAppChannel both scan for
     * it and read different spans of the same content.
     */
    private static final String DEFAULT_CHANNEL_FILENAME = "META-INF/channel.data";
    private static final Logger logger = LoggerFactory.getLogger("kdnet");
    /**
     * Bound to the main looper, so runnables posted through runInUIThread run on the UI thread
     * whichever thread calls it.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Private constructor; the class is used only through its static members.
     */
    private KDUtil() {
    }


    public static Map<String, String> getAllCommonHeader(Context context) {
        // Overload with no extra parameters: it passes null for them and lets EncryptHttpUtil
        // build the map.
        return getAllCommonHeader(context, null);
    }

    public static Map<String, String> getAllCommonHeader(Context context, Map<String, String> extraParams) {
        return EncryptHttpUtil.getAllCommonHeader(context, extraParams);
    }


    public static void runInUIThread(Runnable runnable, long durationMilis) {
        // The delay is in milliseconds. A delay of 0 still queues the runnable behind messages
        // already pending on the main looper, so it never runs inline in the caller.
        handler.postDelayed(runnable, durationMilis);
    }

    public static void runInUIThread(Runnable runnable) {
        runInUIThread(runnable, 0);
    }

    public static String appendWebviewCommonHeaderParams(Context context) {
        return EncryptHttpUtil.appendWebviewCommonHeaderParams(context);
    }

    public static Map<String, String> getConfigCommonHeader() {
        return EncryptHttpUtil.getConfigCommonHeader();
    }

    public static Map<String, String> getStaticHeader(Context context) {
        return EncryptHttpUtil.getStaticHeader(context);
    }

    public static JSONObject parseMap2JsonObject(Map<String, String> map) {
        return EncryptHttpUtil.parseMap2JsonObject(map);
    }

    /**
     * Reads the whole channel entry from the package file at getPackageCodePath and returns a span
     * of it cut between two fixed byte markers. When the entry is absent or the package cannot be
     * opened, it goes straight to the manifest value. When the entry is found but cutting fails,
     * for example because a marker is missing and substring gets a negative end index, the error
     * is logged and the manifest value is still returned.
     */
    public static final String getBuildNum(Context context) {
        InputStream is = null;
        ByteArrayOutputStream bos = null;
        JarFile jf = null;

        try {
            // A package that cannot be opened falls back to the default value without logging
            try {
                // The installed package is a zip archive, so JarFile can enumerate its entries.
                jf = new JarFile(context.getPackageCodePath());
                Enumeration<JarEntry> entries = jf.entries();
                JarEntry entry;
                while (entries.hasMoreElements()) {
                    entry = entries.nextElement();
                    // Linear scan over all entries; the stream comes from the first entry whose
                    // name matches exactly.
                    if (entry.getName().equals(DEFAULT_CHANNEL_FILENAME)) {
                        is = jf.getInputStream(entry);
                        break;
                    }
                }
            } catch (Exception e) {
            }
            if (is == null) {
                return getDefaultBuildNum(context);
            }
            bos = new ByteArrayOutputStream();

            // Copies in 1 KB chunks until read returns -1, so bos ends up holding the entire
            // entry.
            byte[] data = new byte[1024];
            int read;
            while ((read = is.read(data)) != -1) {
                bos.write(data, 0, read);
            }

            // ISO-8859-1 maps each byte value 0-255 to exactly one char, so string indices equal
            // byte offsets and the byte markers can be searched as text.
            String str = new String(bos.toByteArray(), "ISO-8859-1");

            // The build number lies between the last occurrences of these two markers
            byte[] mm = {(byte) 0x04, (byte) 0x03, (byte) 0x43, (byte) 0x4B};
            byte[] ne = {(byte) 0x06, (byte) 0x05, (byte) 0x43, (byte) 0x4B};

            String bloodwastes = new String(mm, "ISO-8859-1");
            int start = str.lastIndexOf(bloodwastes);
            int end = str.lastIndexOf(new String(ne, "ISO-8859-1"));
            // Example: if the first marker starts at index 6, start + 4 = 10; if the second starts
            // at 14, buildNum is chars 10 to 13. A missing second marker gives end = -1 and
            // substring throws.
            String buildNum = str.substring(start + bloodwastes.length(), end);

            return buildNum;

        } catch (Exception e) {
            // Reaching this point means the entry was found but parsing failed. The finally block
            // closes everything before the fallback return below.
            logger.e("obtain builder number error", e);
        } finally {
            // Close errors are ignored. The archive is closed in its own try, so a failing stream
            // close cannot leave the JarFile open.
            try {
                if (is != null) {
                    is.close();
                }
                if (bos != null) {
                    bos.close();
                }
            } catch (Exception e) {
            }
            try {
                if (jf != null) {
                    jf.close();
                }
            } catch (Exception e) {
            }
        }
        return getDefaultBuildNum(context);
    }

    /**
     * Reads the KD_BUILD_NUM string from application meta-data. A missing or empty value, or a
     * package that cannot be found, gives "default_buildNum".
     */
    private static String getDefaultBuildNum(Context context) {
        PackageManager pkgm = context.getPackageManager();
        try {
            ApplicationInfo pkgInfo = pkgm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = pkgInfo.metaData;
            String obj = metaData.getString("KD_BUILD_NUM");
            if (!TextUtils.isEmpty(obj)) {
                return obj;
            }

        } catch (PackageManager.NameNotFoundException e) {
            logger.e("obtain app BUILD_NUM error", e);
        }
        return "default_buildNum";
    }

    /**
     * Uses the same entry and read loop as getBuildNum, but cuts a different span and decrypts it.
     * The raw bytes go to SafeUtil.decryptRequestData with COMMON_KID, and the result is decoded
     * as text. A missing entry or an unopenable package gives getDefaultAppChannel without
     * logging. Any later exception is logged and also ends in getDefaultAppChannel.
     */
    public static final String getAppChannel(Context context) {
        InputStream is = null;
        ByteArrayOutputStream bos = null;
        JarFile jf = null;
        try {
            // A package that cannot be opened falls back to the default value without logging
            try {
                jf = new JarFile(context.getPackageCodePath());
                Enumeration<JarEntry> entries = jf.entries();
                JarEntry entry;
                while (entries.hasMoreElements()) {
                    entry = entries.nextElement();
                    if (entry.getName().equals(DEFAULT_CHANNEL_FILENAME)) {
                        is = jf.getInputStream(entry);
                        break;
                    }
                }
            } catch (Exception e) {
            }
            if (is == null) {
                return getDefaultAppChannel(context);
            }
            bos = new ByteArrayOutputStream();

            byte[] data = new byte[1024];
            int read;
            while ((read = is.read(data)) != -1) {
                bos.write(data, 0, read);
            }

            String str = new String(bos.toByteArray(), "ISO-8859-1");

            // The encrypted channel lies between the first marker and the last occurrence of the second
            byte[] waste = new byte[]{(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x02, (byte) 0x01, (byte) 0x43, (byte) 0x4B, (byte) 0x00, (byte) 0x01};
            // This closing marker has the same bytes as the opening marker that getBuildNum
            // searches for.
            byte[] bloodwastes = new byte[]{(byte) 0x04, (byte) 0x03, (byte) 0x43, (byte) 0x4B};

            String wastes = new String(waste, "ISO-8859-1");
            // indexOf, not lastIndexOf: the span opens at the earliest match of the 14-byte marker
            // and closes at the last match of the 4-byte one.
            int start = str.indexOf(wastes);
            int end = str.lastIndexOf(new String(bloodwastes, "ISO-8859-1"));
            // Converting back through ISO-8859-1 restores exactly the bytes that were read between
            // the two markers.
            byte[] allchannel = str.substring(start + wastes.length(), end).getBytes("ISO-8859-1");

            byte[] realchannel = SafeUtil.decryptRequestData(context, allchannel, COMMON_KID);

           // new String without a charset uses the platform default charset, which is UTF-8 on
           // Android.
           String channel = new String(realchannel);

            return channel;
        } catch (Exception e) {
            logger.e("obtain app channel error", e);
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (bos != null) {
                    bos.close();
                }
            } catch (Exception e) {
            }
            try {
                if (jf != null) {
                    jf.close();
                }
            } catch (Exception e) {
            }
        }
        return getDefaultAppChannel(context);
    }

    /**
     * Returns "" when READ_PHONE_STATE is not granted, when the lookup throws, or when getDeviceId
     * returns null, so the result is never null.
     */
    public static String getIMEI(Context context) {
        String imei = "";
        try {
            if (checkPermissions(context, "android.permission.READ_PHONE_STATE")) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                imei = tm.getDeviceId();
            } else
                imei = "";
        } catch (Exception e) {
        }
        return imei == null ? "" : imei;
    }

    /**
     * Caches the address in the package-named preferences under "mac"; a cached non-empty value is
     * returned without calling WifiManager. A fresh value has NUL chars and the text "null"
     * stripped. It is stored only if it is non-empty and not all zeros, so an all-zero address is
     * returned but looked up again on the next call.
     */
    public static String getLocalMacAddress(Context context){
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        String obtainStringData = preferences.getString("mac", "");
        if (TextUtils.isEmpty(obtainStringData)) {
            try {
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                obtainStringData = wifiManager.getConnectionInfo().getMacAddress();
                if(obtainStringData == null)
                    obtainStringData = "";
                if(obtainStringData.length() > 0){
                    obtainStringData = obtainStringData.replaceAll("\0", "");
                    obtainStringData = obtainStringData.replaceAll("null", "");
                }
                if (!TextUtils.isEmpty(obtainStringData) && !"00:00:00:00:00:00".equals(obtainStringData)) {
                    // commit writes synchronously on the calling thread before the value is
                    // returned.
                    preferences.edit().putString("mac", obtainStringData).commit();
                }
            } catch (Exception e) {
            }
        }
        return obtainStringData;
    }

    /**
     * There is no permission check here. Any exception is swallowed and a null id becomes "", so
     * the result is never null.
     */
    public static String getIMSI(Context context) {
        String imsi = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imsi = tm.getSubscriberId();
        } catch (Exception e) {
        }
        return imsi == null ? "" : imsi;
    }

    public static String getWifiSSID(Context context) {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm.getConnectionInfo();
        return info.getSSID();
    }

    /**
     * Unlike getIMSI, a null BSSID is not converted and is returned as null; "" comes back only
     * when the lookup throws.
     */
    public static String getWifiBSSID(Context context) {
        String bssid = "";
        try {
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm.getConnectionInfo();
            bssid = info.getBSSID();
        } catch (Exception e) {
        }
        return bssid;
    }

    /**
     * Returns the width in the display's natural orientation, swapping axes when the rotation is
     * 90 or 270. Example: a 1080x1920 portrait-natural phone held landscape reports 1920x1080 at
     * ROTATION_90, so 1080 is returned.
     */
    public static int getScreenWidth(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        display.getWidth();
        int orientation = display.getRotation();
        return orientation == Surface.ROTATION_0 || orientation == Surface.ROTATION_180 ? display.getWidth() : display.getHeight();
    }

    /**
     * Mirror of getScreenWidth: returns the natural-orientation height, so the same landscape
     * example gives 1920.
     */
    public static int getScreenHeight(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        display.getHeight();
        int orientation = display.getRotation();
        return orientation == Surface.ROTATION_0 || orientation == Surface.ROTATION_180 ? display.getHeight() : display.getWidth();
    }

    /**
     * True only when the top activity of the most recent task belongs to this package. An empty
     * task list makes get(0) throw, and that or any other exception gives false.
     */
    public static boolean isAppOnForeground(Context context) {
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(1);
            ActivityManager.RunningTaskInfo runningTaskInfo = runningTasks.get(0);
            ComponentName topActivity = runningTaskInfo.topActivity;
            if (topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Returns the manifest versionName, or null when the package lookup fails.
     */
    public static final String getAppVersion(Context context) {

        String version = null;
        PackageManager pkgm = context.getPackageManager();
        try {
            PackageInfo pkgInfo = pkgm.getPackageInfo(context.getPackageName(), 0);
            version = pkgInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            logger.e("obtain app version error", e);
        }
        return version;
    }

    /**
     * Reads KD_APIV as an int and returns it as decimal text. Bundle.getInt gives 0 for an absent
     * key, so "0" is returned then; "" is returned only when the package lookup fails.
     */
    public static final String getAPIV(Context context) {
        PackageManager pkgm = context.getPackageManager();
        try {
            ApplicationInfo pkgInfo = pkgm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = pkgInfo.metaData;
            String num = "" + metaData.getInt("KD_APIV");
            if (!TextUtils.isEmpty(num)) {
                return num;
            } else {
                logger.e("APIV not set , please check");
            }
        } catch (PackageManager.NameNotFoundException e) {
            logger.e("obtain app APIV error", e);
        }
        return "";
    }

    /**
     * Same lookup as getDefaultBuildNum, using the key KD_CHANNEL and the fallback
     * "default_channel".
     */
    private static final String getDefaultAppChannel(Context context) {
        PackageManager pkgm = context.getPackageManager();
        try {
            ApplicationInfo pkgInfo = pkgm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = pkgInfo.metaData;
            String obj = metaData.getString("KD_CHANNEL");
            if (!TextUtils.isEmpty(obj)) {
                return obj;
            }

        } catch (PackageManager.NameNotFoundException e) {
            logger.e("obtain app channel error", e);
        }
        return "default_channel";
    }

    /**
     * Asks PackageManager whether the permission is granted to this app's own package name.
     */
    public static boolean checkPermissions(Context context, String permission) {
        int perm = context.getPackageManager().checkPermission(permission, context.getPackageName());
        return perm == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Null or empty text gives "" without hashing. Otherwise the string is encoded in the platform
     * default charset, so non-ASCII text hashes as that encoding.
     */
    public static String md5(String text) {
        return TextUtils.isEmpty(text) ? "" : md5(text.getBytes());
    }

    /**
     * Returns the 32-char lowercase hex MD5, for example "900150983cd24fb0d6963f7d28e17f72" for
     * the bytes of "abc", or "" if the digest cannot be created.
     */
    public static String md5(byte[] bytes) {
        String digestStr = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(bytes);
            byte[] digestBytes = digest.digest();
            char[] chars = encodeHex(digestBytes);
            digestStr = new String(chars);
        } catch (Exception e) {
        }
        return digestStr;
    }

    /**
     * Hex digit table indexed by a nibble value from 0 to 15.
     */
    private static final char[] DIGITS_LOWER = {
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
    };

    /**
     * Writes two chars per byte, high nibble first. Example: byte 0xA7 (signed -89) gives (0xF0 &
     * -89) >>> 4 = 10, which is 'a', then 0x0F & -89 = 7, which is '7'.
     */
    private static char[] encodeHex(byte[] data) {
        int l = data.length;
        char[] out = new char[l << 1];
        int j = 0;
        for (int i = 0; i < l; i++) {
            out[j++] = DIGITS_LOWER[(0xF0 & data[i]) >>> 4];
            out[j++] = DIGITS_LOWER[0x0F & data[i]];
        }
        return out;
    }

    /**
     * Streams the file through MD5 in 1 KB chunks and hex-encodes the 16-byte digest. A null or
     * nonexistent file, or any read error, gives "".
     */
    public static String getFileMD5(File file) {
        String md5Filecode = "";
        if (null == file || !file.exists()) {
            return md5Filecode;
        }

        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            byte[] buffer = new byte[1024];
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            int numRead = 0;
            while ((numRead = inputStream.read(buffer)) > 0) {
                md5.update(buffer, 0, numRead);
            }
            inputStream.close();
            byte[] b = md5.digest();
            md5Filecode = toHexString(b);

        } catch (Exception e) {
        }

        return md5Filecode;
    }

    /**
     * Encodes the first 16 bytes, the MD5 digest length, as 32 lowercase hex chars; null or empty
     * input gives "". Example: b[i] = -1 widens to 0xFFFFFFFF, >>> 4 gives 0x0FFFFFFF, and & 0x0F
     * leaves 15, which is 'f'.
     */
    private static String toHexString(byte[] b) throws Exception {
        String md5Filecode = "";
        if (b != null && b.length > 0) {
            StringBuilder filecodeBuilder = new StringBuilder();
            for (int i = 0; i < 16; i++) {
                //做一个有符号byte转换成int的操作
                filecodeBuilder.append(DIGITS_LOWER[(b[i] >>> 4) & 0x0F]).append(DIGITS_LOWER[b[i] & 0x0F]);
            }
            md5Filecode = filecodeBuilder.toString();
        }
        return md5Filecode;
    }

    /**
     * Looks up key at the top level of the JSON stored under "appconfig" in preferences "fenvolin".
     * An absent key, a JSON null value or unparsable text gives "". Non-string values go through
     * String.valueOf, so 5 becomes "5".
     */
    public static String getConfigParams(Context context, String key) {
        String result = "";
        try {
            SharedPreferences sh = context.getSharedPreferences("fenvolin", Context.MODE_PRIVATE);
            String config = sh.getString("appconfig", "");
            if (!TextUtils.isEmpty(config)) {
                JSONObject jsonConfig = new JSONObject(config);
                if (!jsonConfig.isNull(key)) {
                    Object obj = jsonConfig.get(key);
                    if (obj != null) {
                        result = String.valueOf(obj);
                    }
                }
            }
        } catch (Exception e) {
            logger.e("failed to get config '" + key + "'", e);
        }
        return result;
    }

    /**
     * Two-level lookup: the key is read from the JSON object stored under group. Unlike the
     * one-key overload this uses has(), so a JSON null value becomes the text "null". A missing
     * group, or a group value that is not an object, gives "".
     */
    public static String getConfigParams(Context context, String group, String key) {
        String result = "";
        try {
            JSONObject configGroup = getConfigGroup(context, group);
            if (configGroup != null && configGroup.has(key)) {
                Object obj = configGroup.get(key);
                if (obj != null) {
                    result = String.valueOf(obj);
                }
            }
        } catch (Exception e) {
            logger.e("failed to get config '" + key + "'", e);
        }
        return result;
    }

    /**
     * Parses the whole "appconfig" text on every call. Returns null when nothing is stored or the
     * group is absent or JSON null. A non-object value makes getJSONObject throw, which is logged
     * and also gives null.
     */
    private static JSONObject getConfigGroup(Context context, String key) {
        JSONObject result = null;
        try {
            SharedPreferences sh = context.getSharedPreferences("fenvolin", Context.MODE_PRIVATE);
            String config = sh.getString("appconfig", "");
            if (!TextUtils.isEmpty(config)) {
                JSONObject jsonConfig = new JSONObject(config);
                if (!jsonConfig.isNull(key)) {
                    result = jsonConfig.getJSONObject(key);
                }
            }
        } catch (Exception e) {
            logger.e("failed to get config '" + key + "'", e);
        }
        return result;
    }

    /**
     * Package-private accessor, so SpeedMonitor and other classes in this package log through the
     * same "kdnet" logger.
     */
    static Logger getDefaultLogger() {
        return logger;
    }
}
