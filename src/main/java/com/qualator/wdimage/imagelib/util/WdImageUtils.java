/*
 * Collects small helpers for the image library. They add an https scheme to protocol-relative
 * URLs, count CPU cores from sysfs and cache the result, build a user-agent string from package
 * data and rebuild a URL's query through UriUtils. The tracking methods forward their arguments
 * unchanged to ImageUtTracker. The core count, package name and version name sit in static fields
 * that are filled on first successful use and reused afterwards.
 */
package com.qualator.wdimage.imagelib.util;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.collection.SimpleArrayMap;

import com.facebook.common.util.UriUtil;
import com.qualator.wdimage.imagelib.WdImage;
import com.yl.lib.privacy_proxy.PrivacyProxyCall;

import java.io.File;
import java.io.FileFilter;

public class WdImageUtils {

    /**
     * Legacy string codes for where an image was loaded from.
     */
    @Deprecated
    public static final String GetImgFromNetwork = "0";
    @Deprecated
    public static final String GetImgFromMemory = "1";
    @Deprecated
    public static final String GetImgFromDisk = "2";
    @Deprecated
    public static final String GetImgFromAshMem = "3";

    /**
     * Legacy string codes for kinds of network error.
     */
    @Deprecated
    public static final String NET_ERROR_TYPE_SSL_EXCEPTION = "1";
    @Deprecated
    public static final String NET_ERROR_TYPE_SOCKET_TIMEOUT = "2";
    @Deprecated
    public static final String NET_ERROR_TYPE_CONNECT_EXCETION = "3";
    @Deprecated
    public static final String NET_ERROR_TYPE_UNKNOW_HOST = "4";
    @Deprecated
    public static final String NET_ERROR_TYPE_ILLEGAL_ARG = "5";

    /**
     * Accepts names made of "cpu" followed only by digits, so "cpu0" and "cpu12" pass while
     * "cpufreq" fails; a bare "cpu" also passes because the digit loop has nothing to check.
     */
    private static final FileFilter CPU_FILTER = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            String path = pathname.getName();
            if (path.startsWith("cpu")) {
                for (int i = 3; i < path.length(); i++) {
                    if (path.charAt(i) < '0' || path.charAt(i) > '9') {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }
    };
    /**
     * 0 means not yet computed; getNumberOfCPUCores fills it.
     */
    private static int sCpuSize;
    /**
     * Filled on the first getUA call; empty means not yet read.
     */
    private static String pkName = "";
    private static String versionName = "";


    /**
     * URL地址没有scheme且以"//"开头时,补充"https:"
     *
     * @param uri 用户传入的url地址
     * @return uri
     */
    public static Uri urlAddSchema(Uri uri) {
        // Null or empty URIs are returned as given.
        if (uri != null && !TextUtils.isEmpty(uri.toString())) {
            String schema = UriUtil.getSchemeOrNull(uri);
            if (schema == null && uri.toString().startsWith("//")) {
                return Uri.parse("https:" + uri.toString());
            }
        }
        return uri;
    }


    /**
     * Gets the number of cores available in this device, across all processors.
     * Requires: Ability to peruse the filesystem at "/sys/devices/system/cpu"
     *
     * @return The number of cores, or 1 if failed to get result
     */
    public static int getNumberOfCPUCores() {
        // The cached count skips the filesystem scan after the first call.
        if (sCpuSize != 0) {
            return sCpuSize;
        }
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            // Gingerbread and below are treated as single core.
            sCpuSize = 1;
            return sCpuSize;
        }
        try {
            // Get directory containing CPU info
            File dir = new File("/sys/devices/system/cpu/");
            // Filter to only list the devices we care about
            File[] files = dir.listFiles(CPU_FILTER);
            // Return the number of cores (virtual CPU devices)
            sCpuSize = files.length;
            return sCpuSize;
        } catch (SecurityException e) {
            // Unreadable sysfs is counted as a single core.
            sCpuSize = 1;
            return sCpuSize;
        } catch (NullPointerException e) {
            // listFiles returns null when the directory cannot be listed, and the resulting
            // NullPointerException is also turned into one core.
            sCpuSize = 1;
            return sCpuSize;
        }
    }


    /**
     * @deprecated 请使用 {@link ImageUtTracker#commitSuccessEvent(String, String, String, String, String)}
     */
    @Deprecated
    public static void netSuccessTrack(String isubCode, String getImgType, String cost, String errorCode, String cdn_ip) {
        ImageUtTracker.commitSuccessEvent(isubCode, getImgType, cost, errorCode, cdn_ip);
    }


    /**
     * @deprecated 请使用 {@link ImageUtTracker#commitFailEvent(String, String, String, String)}
     */
    @Deprecated
    public static void netErrorTrack(String getImgType, String errorCode, String comment, String cdn_ip) {
        ImageUtTracker.commitFailEvent(getImgType, errorCode, comment, cdn_ip);
    }


    /**
     * @deprecated 请使用 {@link ImageUtTracker#commitRequestEvent(String, String)}
     */
    @Deprecated
    public static void netCancelTrack(String GetImgFromNetwork, String comment) {
        ImageUtTracker.commitRequestEvent(GetImgFromNetwork, comment);
    }


    /**
     * @deprecated 请使用 {@link ImageUtTracker#commitLegacyEvent(String, String, String)}
     */
    @Deprecated
    public static void localImgTrack(String getImgType, String comment, String warnCompoent) {
        ImageUtTracker.commitLegacyEvent(getImgType, comment, warnCompoent);
    }


    /**
     * @deprecated 请使用 {@link ImageUtTracker#reportBuildTime(double, boolean)}
     */
    @Deprecated
    public static void fetchBuilderTime(double startTime, boolean from) {
        ImageUtTracker.reportBuildTime(startTime, from);
    }

    /**
     * @deprecated 请使用 {@link ImageUtTracker#reportNetworkError(String, String)}
     */
    @Deprecated
    public static void networkErrorTrack(String type, String extraInfo) {
        ImageUtTracker.reportNetworkError(type, extraInfo);
    }


    @Deprecated
    public static String getUA() {
        try {
            StringBuilder sb = new StringBuilder();
            // The package name and version are read once and then cached; a failure anywhere falls
            // back to the library version string alone.
            if (TextUtils.isEmpty(pkName)) {
                pkName = WdImage.getInstance().getContext().getPackageName();
            }
            sb.append(pkName);
            if (TextUtils.isEmpty(versionName)) {
                versionName = PrivacyProxyCall.Proxy.getPackageInfo(WdImage.getInstance().getContext().getPackageManager(), pkName, 0).versionName;
            }
            // The result has the form "packageName/versionName libVersionStr".
            sb.append("/").append(versionName);
            sb.append(" ").append(WdImage.getInstance().libVersionStr);
            return sb.toString();
        } catch (Exception e) {
            return WdImage.getInstance().libVersionStr;
        }
    }


    @Deprecated
    public static String getFinalUrl(String url) {
        // Splits at the first "?" only, so a "?" inside the query stays in the second part.
        String[] parts = url.split("[?]", 2);
        if (parts.length == 2) {
            // Parameters are parsed from the full URL and written back out by UriUtils; a URL
            // without a query is returned unchanged.
            java.util.Map<String, String> parmas = UriUtils.parseParams(url);
            String newParams = UriUtils.buildQuery(parmas);
            url = parts[0] + "?" + newParams;
        }
        return url;
    }

}
