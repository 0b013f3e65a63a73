/*
 * Finds the app's channel and build number once and caches them in static fields. When the cache
 * is empty, the getters run init. It takes a payload from Walle's Base64 channel value or from the
 * APK's META-INF/channel.data entry, and cuts out the decrypted channel and the build number
 * between fixed byte markers. Anything still empty then comes from the manifest keys KD_CHANNEL
 * and KD_BUILD_NUM, and after that from fixed defaults. getChannelInfo pairs the channel with
 * Walle's extra info.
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
import com.jalnelix.android.lib.sugar.api.MethodTracer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

/**
 * 获取app的渠道号
 */
final class VDAppChannelImpl {

    private static final String TAG = "VDAppChannel";
    /**
     * ISO-8859-1 maps each byte to exactly one char and back, so string searches and substrings
     * line up with byte offsets and getBytes restores the original bytes.
     */
    private static final String CHARSET = "ISO-8859-1";
    private static final String DEFAULT_CHANNEL = "default_channel";
    /**
     * Cached results, volatile and written under the class lock; once non-empty they are returned
     * without rereading the APK.
     */
    private static volatile String channel;
    private static final String DEFAULT_BUILD_NUM = "default_buildNum";
    private static volatile String buildNum;

    /**
     * A null context yields null even when a channel is cached; otherwise a non-empty cached
     * channel is returned directly, and only an empty cache triggers init.
     */
    public synchronized static String getChannel(Context context) {
        MethodTracer.INSTANCE.onMethodEnter(5, 10, 3, "com.jalnelix.channel.VDAppChannelImpl", "getChannel",
                "(Landroid/content/Context;)Ljava/lang/String;");
        if (context == null) {
            MethodTracer.INSTANCE.onMethodExit(10, 3, "com.jalnelix.channel.VDAppChannelImpl", "getChannel",
                    "(Landroid/content/Context;)Ljava/lang/String;");
            return null;
        }
        if (!TextUtils.isEmpty(channel)) {
            String result = channel;
            MethodTracer.INSTANCE.onMethodExit(10, 3, "com.jalnelix.channel.VDAppChannelImpl", "getChannel",
                    "(Landroid/content/Context;)Ljava/lang/String;");
            return result;
        }
        init(context);
        String result = channel;
        MethodTracer.INSTANCE.onMethodExit(10, 3, "com.jalnelix.channel.VDAppChannelImpl", "getChannel",
                "(Landroid/content/Context;)Ljava/lang/String;");
        return result;
    }

    /**
     * Called only from the two synchronized getters, so it runs under the class lock and two
     * threads never parse at once.
     */
    private static void init(Context context) {
        MethodTracer.INSTANCE.onMethodEnter(5, 10, 4, "com.jalnelix.channel.VDAppChannelImpl", "init",
                "(Landroid/content/Context;)V");
        //获取walle的渠道号
        ChannelInfo walleChannelByReader = WalleChannelReader.getChannelInfo(context);
        String channelInfoResult = "";
        JarFile jarFile = null;
        InputStream inputStream = null;
        ByteArrayOutputStream baos = null;
        try {
            // When Walle channel info is present, its channel string is Base64-decoded and used as
            // the raw payload, and the APK file is not opened.
            if (walleChannelByReader != null) {
                byte[] bts = Base64.decode(walleChannelByReader.getChannel(), Base64.DEFAULT);
                channelInfoResult = new String(bts, CHARSET);
            } else {
                jarFile = new JarFile(context.getPackageCodePath());
                ZipEntry apkChannelEntry = jarFile.getEntry("META-INF/channel.data");
                // A missing entry leaves channelInfoResult empty, so the marker parsing is skipped
                // and the finally block falls back to the manifest.
                if (apkChannelEntry != null) {
                    inputStream = jarFile.getInputStream(apkChannelEntry);
                    if (inputStream == null) {
                        //读不到channel.data时直接从manifest获取
                        channel = readChannel(context);
                        buildNum = readBuildNum(context);
                        // The finally block still runs on this return, closing the JarFile and
                        // finding both values already filled.
                        return;
                    }

                    baos = new ByteArrayOutputStream();
                    byte[] buf = new byte[1024];
                    int len = 0;

                    while ((len = inputStream.read(buf)) != -1) {
                        baos.write(buf, 0, len);
                    }

                    channelInfoResult = new String(baos.toByteArray(), CHARSET);
                }
            }
            if (!TextUtils.isEmpty(channelInfoResult)) {
                byte[] start = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 2, 1, 'C', 'K', 0, 1};
                String startTag = new String(start, CHARSET);
                byte[] middle = new byte[]{4, 3, 'C', 'K'};
                String middleTag = new String(middle, CHARSET);
                int start1 = channelInfoResult.indexOf(startTag);
                int middle1 = channelInfoResult.lastIndexOf(middleTag);
                // The channel bytes lie after the first start marker and before the last middle
                // marker; e.g. start marker at index 0 (14 chars) and last middle marker at 20
                // give chars 14 to 19. If a marker is missing, the indices can be out of order and
                // substring throws into the catch below.
                String substring = channelInfoResult.substring(start1 + startTag.length(), middle1);
                byte[] channelInfo = substring.getBytes(CHARSET);
                byte[] encryResult = SafeUtil.decryptRequestData(context, channelInfo, "3.0.1");
                // Without a charset, new String decodes the decrypted bytes with the platform
                // default charset, not ISO-8859-1.
                channel = new String(encryResult);
                byte[] end = new byte[]{6, 5, 'C', 'K'};
                String enderTag = new String(middle, CHARSET);
                String endTag = new String(end, CHARSET);
                int middle2 = channelInfoResult.lastIndexOf(enderTag);
                int end1 = channelInfoResult.lastIndexOf(endTag);
                // The build number is the plain text between the last middle marker and the last
                // end marker, e.g. middle marker at 30 (4 chars) and end marker at 36 give chars
                // 34 to 35.
                buildNum = channelInfoResult.substring(middle2 + middleTag.length(), end1);
            }
        } catch (Exception e) {
            // A failure is only logged; values already set stay, and the finally block fills the
            // rest.
            Log.i(TAG, "obtain app channel error");
        } finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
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


            // Because this runs in finally, these fallbacks also apply after an early return or an
            // exception, and they only replace values that are still empty.
            if (TextUtils.isEmpty(channel)) {
                channel = readChannel(context);
            }
            if (TextUtils.isEmpty(buildNum)) {
                buildNum = readBuildNum(context);
            }
            MethodTracer.INSTANCE.onMethodExit(10, 4, "com.jalnelix.channel.VDAppChannelImpl", "init",
                    "(Landroid/content/Context;)V");
        }
        return;
    }

    /**
     * Not synchronized itself, it relies on getChannel for the lock; when Walle info is null it
     * returns null even if a channel was found.
     */
    public static ChannelInfo getChannelInfo(Context context) {
        String channel = getChannel(context);
        ChannelInfo walleInfo = WalleChannelReader.getChannelInfo(context);
        if (!TextUtils.isEmpty(channel) && walleInfo != null) {
            return new ChannelInfo(channel, walleInfo.getExtraInfo());
        }
        return walleInfo;

    }

    /**
     * 获取包内的buildnum
     */
    public synchronized static String getBuildNum(Context context) {
        // The cache is checked before the context, so a cached value is returned even for a null
        // context.
        if (!TextUtils.isEmpty(buildNum)) {
            return buildNum;
        }
        if (context == null) {
            return DEFAULT_BUILD_NUM;
        }
        init(context);
        return buildNum;
    }

    private static String readBuildNum(Context context) {
        if (context == null) {
            return DEFAULT_BUILD_NUM;
        }
        String buildNum = readMetaData(context, "KD_BUILD_NUM");
        return (buildNum != null) ? buildNum : DEFAULT_BUILD_NUM;
    }

    private final static String readChannel(Context context) {
        if (context == null) {
            return DEFAULT_CHANNEL;
        }
        String channel = readMetaData(context, "KD_CHANNEL");
        return (!TextUtils.isEmpty(channel)) ? channel : DEFAULT_CHANNEL;
    }

    /**
     * 从manifest读取metadata
     */
    private static String readMetaData(Context context, String key) {
        // Returns null when there is no PackageManager or metadata bundle, when the key is absent,
        // empty or not a string, or when any Throwable is raised.
        try {
            PackageManager pkgManager = context.getPackageManager();
            if (pkgManager == null) {
                return null;
            }
            ApplicationInfo applicationInfo = pkgManager.getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = applicationInfo.metaData;
            if (metaData != null) {
                String val = metaData.getString(key);
                if (!TextUtils.isEmpty(val)) {
                    return val;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }
}
