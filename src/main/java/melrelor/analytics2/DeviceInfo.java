/*
 * Collects device, locale, network, identity and configuration values as strings (plus one int)
 * for analytics reports, reading Build constants, system services, preferences and SDK-wide
 * singletons. The operator name, IMEI and IMSI lookups are skipped above Android P, cached once
 * non-null, and otherwise attempted at most MAX_RETRY_COUNT times each. Each of them passes
 * through hasPermission, whose own cached answer and shared counter also run out after a few
 * calls. getNetworkAccess must run before getSystemTag, because it sets the processChanged flag
 * that decides whether getSystemTag re-reads its value.
 */
package melrelor.analytics2;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Proxy;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.jalnelix.android.lib.ut.R;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.api.UTEventInfo;
import com.jalnelix.android.lib.ut.core.manager.SessionManager;
import com.jalnelix.android.lib.ut.core.manager.UTConfigManager;
import com.jalnelix.android.lib.ut.core.manager.UTDeviceIdManager;
import com.jalnelix.android.lib.ut.core.manager.UserInfoCache;
import com.jalnelix.android.lib.ut.util.Logger2;
import com.jalnelix.android.lib.ut.util.NetworkUtil;
import com.jalnelix.android.lib.ut.util.RootDetector;
import com.jalnelix.android.lib.ut.util.UTPreferences;
import com.yl.lib.privacy_proxy.PrivacyProxyCall;
import com.yl.lib.privacy_proxy.PrivacyTelephonyProxy;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class DeviceInfo {

    /**
     * Cap shared by the per-value attempt counters and the hasPermission call counter; with 2, a
     * lookup that keeps producing null is tried twice and then reported as empty for the rest of
     * the process.
     */
    static final int MAX_RETRY_COUNT = 2;

    static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    static String getBrand() {
        return Build.BRAND.toUpperCase();
    }

    static String getCpuAbi() {
        return Build.CPU_ABI;
    }

    public static int getCpuBits() {
        // Reports 64 only when the platform lists at least one 64-bit ABI; below Lollipop that
        // list is not read, so the answer there is always 32.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final String[] sSupportedABIs = Build.SUPPORTED_64_BIT_ABIS;
            if (sSupportedABIs != null && sSupportedABIs.length > 0) {
                return 64;
            }
        }
        return 32;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    static String getDeviceIdentifier() {
        // Delegates to getImei, so while nothing is cached each call here spends one of getImei's
        // attempts.
        return getImei();
    }

    /**
     * Shared by every permission query, whatever permission is asked, and never reset; it counts
     * returns of the cached answer and calls made while no permissions key is configured.
     */
    static AtomicInteger permissionCheckCount = new AtomicInteger();
    /**
     * Stays null until a stored preference state matches the configured refuse or granted value; a
     * direct PackageManager check never sets it.
     */
    static volatile Boolean permissionGranted = null;

    // 权限结果会被缓存，查询次数受 MAX_RETRY_COUNT 限制
    private static boolean hasPermission(Context context, String permission) {
        // From Android Q on the result is false without reading any preference, counter or system
        // state.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return false;
        }
        // A cached answer is returned only while the shared counter is below MAX_RETRY_COUNT, each
        // return adding one: a cached true is given twice, and from the third such call on the
        // result is false.
        if (permissionGranted != null) {
            if(permissionCheckCount.get() >= MAX_RETRY_COUNT){
                return false;
            }
            permissionCheckCount.incrementAndGet();
            return permissionGranted;
        }
        // With no permissions key configured, the first call moves the counter from 0 to 1 and
        // goes on to the PackageManager check below; the second moves it to 2 and returns false,
        // as does every later call.
        if(TextUtils.isEmpty(WDUT.getPermissionsKey())){
            if (permissionCheckCount.incrementAndGet() >= MAX_RETRY_COUNT) {
                return false;
            }
        }

        // With a key, an empty stored state gives false without asking the system; a state equal
        // to neither the refuse nor the granted value falls through to the PackageManager check,
        // whose answer is not cached.
        if (permissionGranted == null && !TextUtils.isEmpty(WDUT.getPermissionsKey())) {
            String state = UTPreferences.read(context, WDUT.getPermissionsKey());
            if(TextUtils.isEmpty(state)){
                return false;
            }
            if (!TextUtils.isEmpty(WDUT.getRefuseState()) && state.equals(WDUT.getRefuseState())) {
                permissionGranted = false;
                return permissionGranted;
            }
            if (!TextUtils.isEmpty(WDUT.getGrantedState()) && state.equals(WDUT.getGrantedState())) {
                permissionGranted = true;
                return permissionGranted;
            }
        }

        return context.getPackageManager().checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    static volatile String cachedResolution;

    static String getResolution() {
        if (cachedResolution != null) {
            return cachedResolution;
        }
        try {
            WindowManager wm = (WindowManager) WDUT.getApplication()
                    .getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            DisplayMetrics dm = new DisplayMetrics();
            display.getMetrics(dm);
            // Stored as width*height in pixels, for example 1080*2340; if anything throws, nothing
            // is cached and the next call tries again, with no attempt limit.
            cachedResolution = dm.widthPixels + "*" + dm.heightPixels;
        } catch (Throwable e) {
            Logger2.log(e.getMessage());
        }

        return cachedResolution == null ? "" : cachedResolution;
    }

    static volatile String cachedOperatorName;
    static volatile int operatorLookupCount = 0;

    static String getNetworkOperatorName2() {
        // Returns empty above Android P before touching the counter or the cache.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            return "";
        }
        if (cachedOperatorName != null) {
            return cachedOperatorName;
        }

        // The counter tracks attempts, not successes: after two attempts that left the cache null,
        // every later call returns empty without asking again.
        if (operatorLookupCount >= MAX_RETRY_COUNT) {
            if (cachedOperatorName != null) {
                return cachedOperatorName;
            } else {
                return "";
            }
        }

        operatorLookupCount += 1;

        try {
            if (hasPermission(WDUT.getApplication(), Manifest.permission.READ_PHONE_STATE)) {
                TelephonyManager telephonyManager = (TelephonyManager) WDUT.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
                // Any non-null result, an empty name included, is cached and returned from then
                // on.
                cachedOperatorName = telephonyManager.getNetworkOperatorName();
            }
        } catch (Throwable e) {
            Logger2.log(e.getMessage());
        }

        if (cachedOperatorName != null) {
            return cachedOperatorName;
        }

        return "";
    }

    static String getLocaleTag() {
        Locale locale = Locale.getDefault();
        // Joins language and country with an underscore, for example en_US; a locale with no
        // country gives en_.
        return locale.getLanguage() + "_" + locale.getCountry();
    }

    static String getCountry2() {
        Locale locale = Locale.getDefault();
        return locale.getCountry();
    }

    static String getLanguage2() {
        Locale locale = Locale.getDefault();
        return locale.getLanguage();
    }

    static volatile String cachedAppVersion;

    public static String getAppVersion() {
        if (cachedAppVersion != null) {
            return cachedAppVersion;
        }
        try {
            // Cached only when versionName is non-null, with no attempt cap, so a failing lookup
            // repeats on every call; only NameNotFoundException is caught here.
            cachedAppVersion = PrivacyProxyCall.Proxy.getPackageInfo(WDUT.getApplication().getPackageManager(),
                    WDUT.getApplication().getPackageName(),0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger2.log(e.getMessage());
        }

        return cachedAppVersion == null ? "" : cachedAppVersion;
    }

    static volatile String cachedImei;
    static volatile int imeiLookupCount = 0;

    public static String getImei() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            return "";
        }
        if (cachedImei != null) {
            return cachedImei;
        }

        if (imeiLookupCount >= MAX_RETRY_COUNT) {
            if (cachedImei != null) {
                return cachedImei;
            } else {
                return "";
            }
        }

        // Counted before the lookup, so a denied permission or a thrown exception also uses up an
        // attempt.
        imeiLookupCount += 1;

        try {
            if (hasPermission(WDUT.getApplication(), Manifest.permission.READ_PHONE_STATE)) {
                TelephonyManager telephonyManager = (TelephonyManager) WDUT.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
                // Read through PrivacyTelephonyProxy rather than the TelephonyManager itself; a
                // null result leaves the cache empty so a later call can retry.
                cachedImei = PrivacyTelephonyProxy.TelephonyProxy.getDeviceId(telephonyManager);
            }
        } catch (Throwable e) {
            Logger2.log(e.getMessage());
        }

        if (cachedImei != null) {
            return cachedImei;
        }

        return "";
    }


    static volatile String cachedImsi;
    static volatile int imsiLookupCount = 0;

    static String getImsi() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            return "";
        }
        if (cachedImsi != null) {
            return cachedImsi;
        }

        if (imsiLookupCount >= MAX_RETRY_COUNT) {
            if (cachedImsi != null) {
                return cachedImsi;
            } else {
                return "";
            }
        }

        // Same attempt pattern as getImei but with its own counter, so failures here spend no IMEI
        // or operator attempts; the permission check still shares hasPermission's counter.
        imsiLookupCount += 1;
        try {
            if (hasPermission(WDUT.getApplication(), "android.permission.READ_PHONE_STATE")) {
                cachedImsi = PrivacyTelephonyProxy.TelephonyProxy.getSubscriberId((TelephonyManager) WDUT.getApplication().getSystemService(Context.TELEPHONY_SERVICE));
            }
        } catch (Throwable e) {
            Logger2.log(e.getMessage());
        }

        if (cachedImsi != null) {
            return cachedImsi;
        }
        return "";
    }


    public static String getChannel() {
        String channel = UTConfigManager.getInstance().getConfig().channel;
        // The configured channel wins; when it is null or empty the stored preference named
        // channel is used, defaulting to empty.
        if (TextUtils.isEmpty(channel)) {
            return UTPreferences.getString(WDUT.getApplication(), "channel", "");
        }
        return channel;
    }

    static String getProtocolVersion() {
        return "0.0.4";
    }

    static String getOsName() {
        return "Android";
    }

    static String getSdkType() {
        return "jalnelix_native";
    }

    static String getSdkVersion() {
        try {
            // If reading the string resource throws, the fixed fallback 1.0.0 is returned instead.
            return WDUT.getApplication().getString(R.string.wdut_version);
        } catch (Exception e) {
            Logger2.log(e.getMessage());
        }
        return "1.0.0";
    }

    // 经度
    public static String getLongitude() {
        String longitude = UTConfigManager.getInstance().getConfig().longitude;
        return TextUtils.isEmpty(longitude) ? "" : longitude;
    }

    public static String getLatitude() {
        String latitude = UTConfigManager.getInstance().getConfig().latitude;
        return TextUtils.isEmpty(latitude) ? "" : latitude;
    }

    /**
     * Last non-empty network access value seen by getNetworkAccess; starts empty.
     */
    private static String cachedProcessName = "";
    /**
     * Set on every getNetworkAccess call and only read by getSystemTag, which does not clear it,
     * so repeated getSystemTag calls after one change all re-read.
     */
    private static boolean processChanged = true;

    static String getNetworkAccess() {
        String access = NetworkUtil.getAccess(WDUT.getApplication());
        // True only for a non-empty value that differs from the stored one, e.g. A followed by B;
        // an empty reading keeps returning the previous value, and both an empty and an unchanged
        // reading leave the flag false.
        processChanged = !TextUtils.isEmpty(access) && !access.equals(cachedProcessName);
        if (processChanged) {
            cachedProcessName = access;
        }
        return cachedProcessName;
    }

    static String getNetworkAccessSubtype() {
        return NetworkUtil.getAccessSubtype(WDUT.getApplication());
    }

    private static String cachedSerialTag = "";

    static String getSystemTag() {
        // Re-reads NetworkUtil.getLocalIpAddress when the last getNetworkAccess call saw a changed
        // value or nothing is cached yet; an empty result is read again on the next call.
        if (processChanged || TextUtils.isEmpty(cachedSerialTag)) {
            cachedSerialTag = NetworkUtil.getLocalIpAddress();
        }
        return cachedSerialTag;
    }

    static String getTimestamp() {
        // Milliseconds since the epoch as decimal text, taken when fillDeviceInfo runs rather than
        // when the JSON is built.
        return String.valueOf(System.currentTimeMillis());
    }

    public static String getUserId() {
        return UserInfoCache.getInstance().getUserId();
    }

    public static String getFormatUserId() {
        return UserInfoCache.getInstance().getFormatUserId();
    }

    public static String getShopId() {
        return String.valueOf(UserInfoCache.getInstance().getShopId());
    }

    public static String getPhoneNumber() {
        return UserInfoCache.getInstance().getPhone();
    }

    public static String getAppKey() {
        WDUT.Env env = WDUT.getEnv();
        String appKey = WDUT.getAppKey();
        // In the Pre environment the Pre key is used and an empty one falls back to the normal
        // key; elsewhere the second check only reads the same key again.
        if (env == WDUT.Env.Pre) {
            appKey = WDUT.getPreAppKey();
        }
        if (TextUtils.isEmpty(appKey)) {
            appKey = WDUT.getAppKey();
        }
        return appKey;
    }

    static String getCuid() {
        String cuid = UTDeviceIdManager.getInstance().getCUID();
        return TextUtils.isEmpty(cuid) ? "" : cuid;
    }

    static String getSuid() {
        String suid = UTDeviceIdManager.getInstance().getSUID();
        // An empty SUID falls back to the CUID, which itself maps null to empty, so the result is
        // empty only when both are.
        return TextUtils.isEmpty(suid) ? getCuid() : suid;
    }

    static String getSessionId() {
        return SessionManager.getInstance().getSessionId();
    }

    public static String getAppVersionSuffix() {
        String suffix = UTConfigManager.getInstance().getConfig().appVersionSuffix;
        return TextUtils.isEmpty(suffix) ? "" : suffix;
    }

    public static String getMacAddress() {
        return RootDetector.getMacAddress();
    }

    public static String getRooted() {
        // Flags are sent as the strings 1 and 0, the same form getProxyStatus uses.
        return RootDetector.isRooted() ? "1" : "0";
    }

    public static String getExtraInfo() {
        return RootDetector.getRootReason();
    }

    public static String getProxyStatus() {
        boolean isProxyEnabled = false;
        try {
            boolean isNewApi = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
            String host;
            int port;
            if (isNewApi) {
                host = System.getProperty("http.proxyHost");
                String portStr = System.getProperty("http.proxyPort");
                // A missing port property becomes -1, which counts as no proxy; a non-numeric port
                // throws NumberFormatException, caught below, so the result is 0.
                port = Integer.parseInt(portStr != null ? portStr : "-1");
            } else {
                host = Proxy.getHost(WDUT.getApplication());
                port = Proxy.getPort(WDUT.getApplication());
            }
            // Needs both a non-empty host and a port other than -1, so a host without a port
            // reports 0.
            isProxyEnabled = !TextUtils.isEmpty(host) && port != -1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isProxyEnabled ? "1" : "0";
    }

    public static String getSerialNumber() {
        String serial = "unknown";
        try {
            if (hasPermission(WDUT.getApplication(), Manifest.permission.READ_PHONE_STATE)) {
                // With the permission, Android O and later read through PrivacyProxyCall and
                // earlier versions read Build.SERIAL; without it only versions before O read
                // Build.SERIAL, and later ones keep unknown.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    serial = PrivacyProxyCall.Proxy.getSerial();
                } else {
                    serial = Build.SERIAL;
                }
            } else {
                try {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        serial = Build.SERIAL;
                    }
                } catch (Throwable ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Throwable e) {
            Logger2.log(e.getMessage());
        }
        if (TextUtils.isEmpty(serial) || "unknown".equals(serial)) {
            //只监控android 8.0以下机型获取SERIAL字段失败的情况
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                try {
                    // Posts event 6012 to the main looper 10 seconds (1000 * 10 ms) later; each
                    // failing call posts its own event.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Map<String, Object> arg3 = new HashMap<String, Object>();
                            arg3.put("x-origin", "WindTrack");
                            arg3.put("fail", "samll than 8.0,get SERIAL fail");
                            UTEventInfo eventInfo = UTEventInfo.newBuilder().setEventId(6012).setArg1("get SERIAL fail").setArgs(arg3).build();
                            WDUT.trackEvent(eventInfo);
                        }
                    }, 1000 * 10);
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            }
            // An empty or null serial is turned into unknown, so callers never receive an empty
            // string.
            return "unknown";
        }

        return serial;
    }


    public static String getNetworkType() {
        // Same source as getNetworkAccess, but the raw reading is returned, empty included, and
        // processChanged is left alone.
        return NetworkUtil.getAccess(WDUT.getApplication());
    }

    public static String getWifiName() {
        // Uses the NetworkUtil from the com.qualator.httpdns.util package, not the imported one.
        return com.qualator.httpdns.util.NetworkUtil.getWifiSSID(WDUT.getApplication());
    }

    public static String getOaid() {
        // A null or empty OAID from the manager is returned as an empty string.
        String oaid = UTDeviceIdManager.getInstance().getOAID();
        return TextUtils.isEmpty(oaid) ? "" : oaid;
    }
}
