package com.fenvolin.lib.analysis.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.fenvolin.lib.analysis.AnalysisAgent;
import com.fenvolin.lib.analysis.log.Logger;
import com.fenvolin.lib.analysis.log.LoggerConfig;
import com.fenvolin.lib.analysis.log.LoggerFactory;
import com.fenvolin.lib.statistics.AnalysisCommonHeader;
import com.fenvolin.lib.statistics.AppContextHolder;
import com.fenvolin.lib.statistics.KDEntity;
import com.fenvolin.lib.statistics.KDEntityHelper;
import com.fenvolin.lib.statistics.util.Base64;
import com.fenvolin.lib.statistics.util.CryptoUtil;
import com.fenvolin.lib.statistics.util.LogUtil;
import com.qualator.framework.annotation.Export;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONObject;

@Export
public class CommonUtil {
    /**
     * hideInfo and revealInfo both pass this key to CryptoUtil, so text hidden by one can only be
     * read back by the other while they share it.
     */
    private static final String KEY = "ENCRYPTION_KEY_PLACEHOLDER";

    public static long applicationStartTime;
    /**
     * These page fields start as a single space, not empty, so TextUtils.isEmpty reports them as
     * set from the start.
     */
    public static String preMatterId = " ";
    public static String prePageId = " ";
    public static String mCurPageName = " ";

    /**
     * General diagnostics go here; exceptions caught inside this class are written to mErrorLogger
     * below.
     */
    public static final Logger mLogger = LoggerFactory.getLogger("analysis_sdk");

    public static final Logger mErrorLogger = LoggerFactory.getLogger("analysis_error");

    public static Logger getDefaultLogger() {
        return mLogger;
    }

    /**
     * Writes the message to the debug log and then also sends it as an analytics event, so every
     * call produces one log line and one event.
     */
    public static void loggerAndReport(String type, String errorMessage) {
        mLogger.d(errorMessage);
        reportAnalysisEvent(type, errorMessage);
    }

    /**
     * Packs type and message into a two-entry map and hands it to AnalysisAgent.sendEvent with the
     * held application context; the other event arguments are fixed for every call.
     */
    public static void reportAnalysisEvent(String type, String msg) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("type", type);
        map.put("errorMessage", msg);
        AnalysisAgent.sendEvent(AppContextHolder.appContext, "0", 1, "wvlcltd6dzwzfhnfig", map);
    }

    /**
     * Returns the IP address of this device.
     *
     * @return the ip address.
     */
    public static String getIpAddress() {
        WifiManager wifiManager = (WifiManager) AppContextHolder.getAppContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager.isWifiEnabled()) {
            return getWifiIp(wifiManager);
        } else {
            return getLocalIp();
        }
    }

    private static String getWifiIp(WifiManager wifiManager) {
        // WifiInfo stores the IPv4 address with the first octet in the lowest byte, which is why
        // intToIp reads from the low end.
        int wifiIp = wifiManager.getConnectionInfo().getIpAddress();
        return intToIp(wifiIp);
    }

    private static String getLocalIp() {
        try {
            for (Enumeration<NetworkInterface> enNetI = NetworkInterface
                    .getNetworkInterfaces(); enNetI.hasMoreElements();) {
                NetworkInterface netI = enNetI.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = netI.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            mErrorLogger.e("get local ip error: " + CommonUtil.getAllStackInformation(e));
        }
        return "0.0.0.0";
    }

    private static String intToIp(int ip) {
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + (ip >> 24 & 0xFF);
    }

    public static String getWifiLevel(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // calculateSignalLevel with 4 levels buckets the RSSI, so the returned text is always one
        // of "0" to "3".
        int level = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 4);
        return String.valueOf(level);
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to nearest. Example: 10dp at
        // density 2.75 is 27.5, plus 0.5 is 28.0, so 28px.
        return (int) (dpValue * scale + 0.5f);
    }

    public static String hideInfo(String userid) {
        try {
            // If encoding or encryption throws, the exception is ignored and the argument is
            // returned as given; a null argument also lands here and comes back as null.
            userid = CryptoUtil.encrypt(userid.getBytes("UTF-8"), KEY);
        } catch (Exception e) {
        }
        return userid;
    }

    public static String revealInfo(String userid) {
        try {
            // Expects Base64 text: it is decoded, decrypted with KEY and read as UTF-8. Any
            // failure, including input that is not Base64, returns the argument unchanged.
            userid = new String(CryptoUtil.decrypt(Base64.decode(userid), KEY), "UTF-8");
        } catch (Exception e) {
        }
        return userid;
    }

    public static String getOperatorName(Context context) {
        if (context == null) {
            return "unknown";
        }
        String operator;
        try {
            TelephonyManager metMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getSimOperator gives the SIM's MCC+MNC code. Listed codes map to fixed carrier
            // display names, any other non-empty code is returned raw, and an empty code or an
            // exception yields "unknown".
            operator = metMgr.getSimOperator();
            if (!TextUtils.isEmpty(operator)) {
                if (operator.equals("46000") || operator.equals("46002") || operator.equals("46007") || operator.equals("41004") ) {
                    return "中国移动";
                } else if (operator.equals("46001") || operator.equals("46006")) {
                    return "中国联通";
                } else if (operator.equals("46003") || operator.equals("46005") || operator.equals("46011")) {
                    return "中国电信";
                } else if (operator.equals("46020")) {
                    return "中国铁通";
                }
                return operator;
            }
        } catch (Exception e) {
            mErrorLogger.e("get operatorName error:" + CommonUtil.getAllStackInformation(e));
        }
        return "unknown";
    }

    /**
     * 手机的网络接入点名称(APN：Access Point Name)
     */
    public static String getApn(Context context) {
        if (context == null) {
            return "unknown";
        }
        // The Wi-Fi case is settled first by AnalysisCommonHeader.getNetworkType, compared
        // case-insensitively, before the connectivity service is asked.
        String networkType = (AnalysisCommonHeader.getNetworkType(context));
        if (networkType.equalsIgnoreCase("WIFI")) {
            return "WIFI";
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null) {
            // The active network's extra info is used as the APN with every double quote removed.
            // Example: "\"cmnet\"" becomes "cmnet". Null or empty extra info falls through to
            // "unknown".
            String apn = info.getExtraInfo();
            if (!TextUtils.isEmpty(apn)) {
                return apn.replaceAll("\"", "");
            }
        }
        return "unknown";
    }

    /**
     * get app process
     */
    public static HashMap<String, Integer> getAppProcess(String appPackageName, ActivityManager mActivityManager) {
        /**
         * 进程名+对应pid
         */
        HashMap<String, Integer> result = new HashMap<String, Integer>();
        // 获取所有进程
        final List<ActivityManager.RunningAppProcessInfo> procList = mActivityManager.getRunningAppProcesses();
        // A process is recorded as name to pid when any entry in its package list equals
        // appPackageName. Duplicate process names overwrite earlier entries in the map.
        for (ActivityManager.RunningAppProcessInfo procInfo : procList) {
            final String[] pkgList = procInfo.pkgList;
            if (pkgList != null) {
                for (String pakName : pkgList) {
                    // 如果和应用的包名匹配，说明是该应用的子进程
                    if (!TextUtils.isEmpty(pakName) && pakName.equals(appPackageName)) {
                        if (!TextUtils.isEmpty(procInfo.processName)) {
                            // 匹配，取得子进程的pid
                            if (LoggerConfig.isEnable()) {
                                mLogger.d("get app process: process [" + procInfo.processName + "] pid:"
                                        + procInfo.pid);
                            }
                            result.put(procInfo.processName, procInfo.pid);
                        }
                        // Leaves the inner loop after the first matching package, even when the
                        // process name was empty and nothing was stored, so each process is
                        // handled at most once.
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * get app process
     */
    public static HashMap<String, Integer> getAppProcess(Context mContext) {
        // Returns null, not an empty map, when context is null or any exception occurs. Callers
        // must tell null apart from an empty result.
        try {
            if (mContext == null) {
                mLogger.d("return, get app process,context == null");
                return null;
            }
            String appPackageName = mContext.getPackageName();
            mLogger.d("get app process,appPackageName " + appPackageName);
            ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            return getAppProcess(appPackageName, activityManager);
        } catch (Exception e) {
            mErrorLogger.d("return null, get app process,catch error " + CommonUtil.getAllStackInformation(e));
        }
        return null;
    }

    /**
     * Prints e and then each cause in turn into one string. printStackTrace already includes the
     * cause chain, so a cause's trace can appear more than once in the output.
     */
    public static String getAllStackInformation(Throwable e) {
        String content = null;
        try {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            Throwable throwable = e.getCause();
            while (throwable != null) {
                throwable.printStackTrace(pw);
                throwable = throwable.getCause();
            }
            pw.close();
            content = sw.toString();
        } catch (Throwable e1) {
            mErrorLogger.d("class CrashLog.java - method getAllStackInformation(Throwable) catch error "
                    + CommonUtil.getAllStackInformation(e1));
            // If building the text fails, the secondary error is logged and a fixed placeholder
            // message is returned instead of a trace.
            return "unknown: get stack information error";
        }
        return content;
    }

    public static String getApplicationName() {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        String applicationName = "null";
        // This package-name lookup sits outside the try, so AppContextHolder.appContext must
        // already be set. Failed label lookups leave the literal string "null".
        String packageName = AppContextHolder.appContext.getPackageName();
        try {
            packageManager = AppContextHolder.appContext.getApplicationContext().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            applicationName = (String) packageManager.getApplicationLabel(applicationInfo);
        } catch (Exception e) {
            mErrorLogger.e("get application name error " + CommonUtil.getAllStackInformation(e));
        }
        return applicationName;
    }

    public static int getOsVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * 构造log日志文件路径
     * 
     * @param logFileName
     * @param logFileExtName
     * @return null when failed
     */
    public static String constructFilePath(String logFileName, String logFileExtName) {
        // The path is logDir + logFileName + separator + timestamp + extension. Example: log dir
        // "/d/logs/", name "crash", extension ".log" gives "/d/logs/crash/<time>.log". No
        // separator is added between the log dir and the name, and no directory is created.
        // Returns null when the context or log dir is missing or on any Throwable.
        String filePath = null;
        StringBuilder sb = null;
        try {
            final Context ctx = AppContextHolder.appContext;
            if (ctx == null) {
                return null;
            }
            String crashDir = AppContextHolder.getLogDir(ctx);
            if (TextUtils.isEmpty(crashDir)) {
                return null;
            }
            sb = new StringBuilder(crashDir);
            sb.append(logFileName);
            // The millisecond timestamp keeps file names distinct for calls at least 1 ms apart.
            String time = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS").format(new Date());
            sb.append(File.separator).append(time).append(logFileExtName);
            filePath = sb.toString();
        } catch (Throwable e) {
            mErrorLogger.d("writelogToFile error");
        }
        return filePath;
    }

    /**
     * check String is Garbled
     */
    public static boolean isGarbled(String s) {
        // A string counts as garbled when it contains any character outside ASCII letters, digits
        // and underscore. Example: "abc_1" returns false, "abc-1" or "名字" returns true. Null or
        // empty returns false.
        try {
            if (TextUtils.isEmpty(s)) {
                return false;
            }
            String regex = "[A-Za-z0-9_]+";
            Pattern pattern = Pattern.compile(regex);
            return !pattern.matcher(s).matches();
        } catch (Exception e) {
            mLogger.e("isGarbled:check isGarbbled error " + Thread.currentThread().toString());
            // A regex failure is reported as a custom event with fixed arguments, and false is
            // returned.
            AnalysisAgent.sendCustomEvent(AppContextHolder.appContext, "wvlcltd6dzwzfhnfig", "isGarbled_110012",
                    "isGarbled:check isGarbled error");
        }
        return false;
    }

    public static String stampToDate() {
        // A new SimpleDateFormat is built on every call because that class is not safe to share
        // across threads.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        return simpleDateFormat.format(new Date());
    }

    /**
     * Reads the integer IS_TEST from the application's manifest meta-data. The result is 0 when
     * context, application info or meta-data is missing, when the key is absent or not an int
     * (Bundle.getInt default), or when the lookup throws.
     */
    public static final int getIsTestFlag(Context ctx) {
        if(null == ctx) {
            LogUtil.log("context=null IS_TEST=false");
            return 0;
        } else {
            int isTest = 0;
            PackageManager pm = ctx.getPackageManager();

            try {
                // 128 is PackageManager.GET_META_DATA; without it appInfo.metaData is not filled
                // in.
                ApplicationInfo appInfo = pm.getApplicationInfo(ctx.getPackageName(), 128);
                if(appInfo == null) {
                    return isTest;
                }

                Bundle bundle = appInfo.metaData;
                if(bundle == null) {
                    return isTest;
                }

                isTest = bundle.getInt("IS_TEST");
            } catch (Exception e) {
                LogUtil.log("obtain app IS_TEST error", e);
            }

            return isTest;
        }
    }

    /**
     * Same lookup as getIsTestFlag, but for a caller-given key, with the same 0 fallbacks.
     */
    public static final int getMetaIntData(Context ctx, String key) {
        if(null == ctx) {
            LogUtil.log("getMetaIntData context=null");
            return 0;
        } else {
            int data = 0;
            PackageManager pm = ctx.getPackageManager();

            try {
                ApplicationInfo appInfo = pm.getApplicationInfo(ctx.getPackageName(), 128);
                if(appInfo == null) {
                    return data;
                }

                Bundle bundle = appInfo.metaData;
                if(bundle == null) {
                    return data;
                }

                data = bundle.getInt(key);
            } catch (Exception e) {
                LogUtil.log("getMetaIntData error", e);
            }

            return data;
        }
    }

    /**
     * 获取本机mac地址
     */
    public static String getMac(Context context) {
        String mac = null;
        // From API 23 (M) the address is read from the network interfaces. Below that,
        // AnalysisCommonHeader supplies it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mac = macAddress();
        } else {
            mac = AnalysisCommonHeader.getLocalMacAddress(context);
        }
        return mac;
    }

    private static String macAddress() {
        String macSerial = null;
        try {
            // Formats each interface's hardware address but keeps only the one named wlan0, so the
            // result is null when no such interface exists. %02X prints a negative byte as
            // unsigned, e.g. byte -85 gives "AB".
            for(Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
                en.hasMoreElements();) {
                NetworkInterface netWork = en.nextElement();
                byte[] by = netWork.getHardwareAddress();
                if (by== null || by.length == 0) {
                    continue;
                }
                StringBuilder builder = new StringBuilder();
                for (byte b : by) {
                    builder.append(String.format("%02X:", b));
                }
                if (builder.length() > 0) {
                    // Removes the trailing colon the loop leaves after the last byte.
                    builder.deleteCharAt(builder.length() - 1);
                }
                String mac = builder.toString();
                if(netWork.getName().equals("wlan0")){
                    macSerial = mac;
                }
            }
        } catch (Exception e) {
            // Any exception replaces the result with a fixed all-zero string.
            macSerial = "00:00:00:00:00";
        }
        return macSerial;
    }

    /**
     * 返回当前程序的进程名
     */
    public static String getCurProcessName(Context context) {
        if (null == context)
            return null;

        // return cache
        if (!TextUtils.isEmpty(AnalysisFixedInformation.mCurProcessName))
            return AnalysisFixedInformation.mCurProcessName;
        // Matches this process's pid against the running processes. The name found is cached for
        // the rest of the process's life.
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        if (null == mActivityManager)
            return null;
        List<ActivityManager.RunningAppProcessInfo> running = mActivityManager
                .getRunningAppProcesses();
        if (null != running && running.size() > 0) {
            for (ActivityManager.RunningAppProcessInfo appProcess : running) {
                if (appProcess.pid == pid) {
                    AnalysisFixedInformation.mCurProcessName = appProcess.processName;
                    return appProcess.processName;
                }
            }
        }
        return null;
    }

    /**
     * format string
     */
    public static String formatString(String str) {
        // Each run of characters outside [A-Za-z0-9_] becomes a single underscore. Example: "a
        // b-c" gives "a_b_c" and "a--b" gives "a_b". A null argument throws NullPointerException.
        return str.replaceAll("[^A-Za-z0-9_]+", "_");
    }

    /**
     * get package name
     */
    public static String getPackageName(Context context) {
        if (null == context)
            return null;
        // Cached on first use; later calls return that value whichever context is passed.
        if (TextUtils.isEmpty(AnalysisFixedInformation.mPackageName)) {
            AnalysisFixedInformation.mPackageName = context.getPackageName();
        }
        return AnalysisFixedInformation.mPackageName;
    }

    /**
     * check this process is main process or not
     */
    public static boolean isCurrentMainProcess(Context context) {
        // A null process name from a failed lookup makes the result false.
        return isCurrentMainProcess(context, getCurProcessName(context));
    }

    public static boolean isCurrentMainProcess(Context context, String curProcessName) {
        boolean res = false;
        try {
            if (TextUtils.isEmpty(curProcessName) || null == context) {
                return res;
            }
            // The main process is taken to be the one named exactly after the package. That name
            // is cached on first use. Example: package "com.x" matches process "com.x" but not
            // "com.x:push". If no package name is found, res stays false and nothing is cached.
            if (TextUtils.isEmpty(AnalysisFixedInformation.mMainProcessName)) {
                // check parameter then get package name
                String packageName = getPackageName(context);
                if (!TextUtils.isEmpty(packageName)) {
                    // If, cache package name
                    AnalysisFixedInformation.mMainProcessName = packageName;
                    res = packageName.equals(curProcessName) ? true : false;
                }
            } else
                res = AnalysisFixedInformation.mMainProcessName
                        .equals(curProcessName) ? true : false;
        } catch (Exception e) {
            mLogger.d("isCurrentMainProcess error:" + e);
        }
        return res;
    }

    /**
     * Returns early for a null context and in any non-main process, so only the main process
     * starts the KDEntity check. Both callbacks only log.
     */
    public static void checkAndInitKDEntity(Context ctx) {
        if (ctx == null) {
            return;
        }

        if (!CommonUtil.isCurrentMainProcess(ctx)) {
            if(LoggerConfig.isEnable()) {
                CommonUtil.mLogger.d("process is not main process,return");
            }
            return;
        }

        KDEntityHelper.checkAndInitKDEntity(ctx, new KDEntityHelper.SuidResponseHandler() {
            @Override
            public void onSuccess(KDEntity kdEntity, JSONObject response) {
                if(LoggerConfig.isEnable()) {
                    // optString yields "" when the response has no suid field.
                    CommonUtil.mLogger.d("request suid " + response.optString("suid"));
                }
            }

            @Override
            public void onFailure(Map<String, String> response) {
                CommonUtil.mLogger.d("get suid onFailure");
            }
        });
    }
}
