/*
 * Resolves the app's channel name and build number once and caches them in static fields. The raw
 * payload is the Walle channel value, Base64-decoded, or else the META-INF/channel.data entry of
 * the installed package. Marker byte sequences frame an encrypted channel, which SafeUtil
 * decrypts, followed by a plain build number. Anything missing falls back to manifest meta-data
 * and then to fixed constants, so after one load both fields are non-empty.
 */
package com.jalnelix.channel;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.geili.fenvolin.util.SafeUtil;
import com.meituan.android.walle.ChannelInfo;
import com.meituan.android.walle.WalleChannelReader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

final class ChannelResolver {

    private static final String TAG = "VDAppChannel";
    /**
     * ISO-8859-1 maps each byte 0–255 to one char and back, so binary payloads survive the String
     * round trip and marker lengths in chars equal their lengths in bytes.
     */
    private static final String CHARSET = "ISO-8859-1";
    private static final String DEFAULT_CHANNEL = "default_channel";
    private static final String DEFAULT_BUILD_NUM = "default_buildNum";
    /**
     * An empty value means not yet loaded; loads happen only inside the synchronized getters, so
     * concurrent first calls load once.
     */
    private static volatile String channel;
    private static volatile String buildNum;

    /**
     * A null context gives null without loading; otherwise the first call loads and later calls
     * return the cache.
     */
    public static synchronized String getChannel(Context context) {
        if (context == null)
            return null;
        if (!TextUtils.isEmpty(channel))
            return channel;
        loadChannelInfo(context);
        return channel;
    }

    private static void loadChannelInfo(Context context) {
        ChannelInfo walleInfo = WalleChannelReader.getChannelInfo(context);
        String result = "";
        InputStream in = null;
        ByteArrayOutputStream out = null;
        JarFile jarFile = null;
        try {
            if (walleInfo != null) {
                byte[] b = Base64.decode(walleInfo.getChannel(), Base64.DEFAULT);
                result = new String(b, CHARSET);
            } else {
                // The package code path is the installed APK, opened as a jar; if the entry is
                // absent, result stays empty and the finally block applies defaults.
                jarFile = new JarFile(context.getPackageCodePath());
                ZipEntry ze = jarFile.getEntry("META-INF/channel.data");
                if (null != ze) {
                    in = jarFile.getInputStream(ze);
                    if (null == in) {
                        channel = getDefaultChannel(context);
                        buildNum = getDefaultBuildNum(context);
                    } else {
                        out = new ByteArrayOutputStream();
                        byte[] buf = new byte[1024];
                        int i = -1;
                        while (-1 != (i = in.read(buf))) {
                            out.write(buf, 0, i);
                        }
                        result = new String(out.toByteArray(), CHARSET);
                    }
                }
            }
            if (!TextUtils.isEmpty(result)) {
                byte[] prefixBytes = new byte[]{0x00, 0x00, 0x00, 0x00,
                        0x00, 0x00, 0x00, 0x00, 0x02, 0x01, 0x43, 0x4B, 0x00, 0x01};
                byte[] suffixBytes = new byte[]{0x04, 0x03, 0x43, 0x4B};
                String head = new String(prefixBytes, CHARSET);
                // The cipher text runs from just after the first prefix marker to the last suffix
                // marker; for prefix + "abc" + suffix + "42" + build foot it is "abc".
                int index1 = result.indexOf(head);
                String foot = new String(suffixBytes, CHARSET);
                int index2 = result.lastIndexOf(foot);
                String substring = result.substring(index1 + head.length(), index2);
                byte[] encrypted = substring.getBytes(CHARSET);
                // The decrypted bytes become the channel using the platform default charset.
                byte[] decrypted = SafeUtil.decryptRequestData(context, encrypted, "3.0.1");
                channel = new String(decrypted);

                // 获取包内的构建编号
                byte[] buildNumHead = new byte[]{0x04, 0x03, 0x43, 0x4B};
                byte[] buildNumFoot = new byte[]{0x06, 0x05, 0x43, 0x4B};
                String buildHead = new String(buildNumHead, CHARSET);
                index1 = result.lastIndexOf(buildHead);
                String buildFoot = new String(buildNumFoot, CHARSET);
                index2 = result.lastIndexOf(buildFoot);
                buildNum = result.substring(index1 + buildHead.length(), index2);
            }
        } catch (Exception e) {
            Log.i(TAG, "obtain app channel error");
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (jarFile != null) {
                try {
                    jarFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // These run even after an exception: manifest meta-data first, then the constant.
            if (TextUtils.isEmpty(channel)) {
                channel = getDefaultChannel(context);
            }

            if (TextUtils.isEmpty(buildNum)) {
                buildNum = getDefaultBuildNum(context);
            }
        }
    }

    /**
     * Returns null when Walle has no info; otherwise keeps Walle's extra info but swaps in the
     * resolved channel, unless that channel is empty.
     */
    public static ChannelInfo getChannelInfo(Context context) {
        String kudaiChannel = getChannel(context);
        ChannelInfo info = WalleChannelReader.getChannelInfo(context);
        if (!TextUtils.isEmpty(kudaiChannel) && info != null) {
            info = new ChannelInfo(kudaiChannel, info.getExtraInfo());
        }
        return info;
    }

    /**
     * The cache is checked before the context, so a cached value is returned even for a null
     * context; with neither, the constant is returned without loading.
     */
    public static synchronized String getBuildNum(Context context) {
        if (!TextUtils.isEmpty(buildNum))
            return buildNum;
        if (context == null)
            return DEFAULT_BUILD_NUM;
        loadChannelInfo(context);
        return buildNum;
    }

    private static String getDefaultBuildNum(Context context) {
        if (context == null)
            return DEFAULT_BUILD_NUM;
        // readMetaData never returns an empty string, so any non-null result is used as is.
        String defaultBuildNum = readMetaData(context, "KD_BUILD_NUM");
        if (defaultBuildNum != null)
            return defaultBuildNum;
        else
            return DEFAULT_BUILD_NUM;
    }

    private static final String getDefaultChannel(Context context) {
        if (context == null)
            return DEFAULT_CHANNEL;
        String defaultChannel = readMetaData(context, "KD_CHANNEL");
        if (!TextUtils.isEmpty(defaultChannel))
            return defaultChannel;
        else
            return DEFAULT_CHANNEL;
    }

    /**
     * Returns null for a missing package manager, info, bundle, key or empty value; any Throwable,
     * such as NameNotFoundException, is printed and becomes null.
     */
    private static String readMetaData(Context context, String name) {
        try {
            PackageManager pm = context.getPackageManager();
            if (pm == null)
                return null;
            ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info != null) {
                Bundle bundle = info.metaData;
                if (bundle != null) {
                    String value = bundle.getString(name);
                    if (!TextUtils.isEmpty(value))
                        return value;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }
}
