/*
 * Builds one flat map of device, app-state and login fields for the protocol layer. On each create
 * call the composite asks three inner contexts for their maps and merges them into a new HashMap
 * in the order device, app status, login, so a later map would overwrite an equal key from an
 * earlier one. Device fields are gathered once into a static cache under a lock, and only the
 * OAID, IMEI and IMSI entries are retried on later calls while they are empty. App-status fields
 * are read fresh on every call. All fields come through ThorManager's singleton context,
 * configuration and adaptee manager, and getters turn nulls and thrown errors into empty strings
 * or fixed defaults instead of failing.
 */
package com.jalnelix.android.lib.protocol.thor;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;

import com.jalnelix.android.lib.adaptee.Channel;
import com.jalnelix.android.lib.adaptee.Locate;
import com.jalnelix.android.lib.adaptee.Login;
import com.yl.lib.privacy_proxy.PrivacyProxyCall;
import com.yl.lib.privacy_proxy.PrivacyTelephonyProxy;

import framework.device.MemoryUtils;
import framework.device.StorageUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Each call merges the results of the three contexts, and the flag d decides whether login data is
 * included.
 */
final class ThorContextComposite implements ThorContext {

    /**
     * The three part-contexts are created once per composite and are only read afterwards; the
     * device part keeps its state in static fields, so every composite shares it.
     */
    private DeviceInfoContext deviceContext;
    private AppStatusContext appStatusContext;
    private LoginContext loginContext;

    public ThorContextComposite() {
        deviceContext = new DeviceInfoContext();
        appStatusContext = new AppStatusContext();
        loginContext = new LoginContext();
    }

    /**
     * The four arguments are passed unchanged to every part, but in the code shown only d changes
     * any result. The returned map is always a new HashMap, so callers may modify it without
     * touching the shared device cache.
     */
    @Override
    public Map<String, Object> create(boolean d, String s1, String s2, String s3) {
        Map<String, Object> deviceInfoMap = deviceContext.create(d, s1, s2, s3);
        Map<String, Object> appStatusInfoMap = appStatusContext.create(d, s1, s2, s3);
        Map<String, Object> loginInfoMap = loginContext.create(d, s1, s2, s3);

        Map<String, Object> result = new HashMap<>();
        // The null and size checks matter because LoginContext returns null when d is false, and
        // any part may return an empty map.
        if (deviceInfoMap != null && deviceInfoMap.size() > 0) {
            result.putAll(deviceInfoMap);
        }
        if (appStatusInfoMap != null && appStatusInfoMap.size() > 0) {
            result.putAll(appStatusInfoMap);
        }
        // d is tested here as well as inside LoginContext, so login keys never enter the result
        // unless d is true.
        if (d && loginInfoMap != null && loginInfoMap.size() > 0) {
            result.putAll(loginInfoMap);
        }
        return result;
    }

    /**
     * Collects static device and app identity fields. It builds them once, caches them for the
     * rest of the process, and refills only the identifiers that can come back empty.
     */
    private static class DeviceInfoContext implements ThorContext {
        // 1 秒之内不重复执行相同的权限检查
        private static long lastPermissionCheckTime = 0;
        /**
         * Three states: null means no answer has been read from preferences yet, and false or true
         * is the stored answer. Because the field is static, the answer lasts for the life of the
         * process.
         */
        private static Boolean cachedPermissionGranted = null;

        /**
         * Decides whether a permission may be used. For READ_PHONE_STATE with a configured
         * preference key, the answer comes first from the cached user choice stored in
         * SharedPreferences, and only then from the system permission check.
         */
        private static boolean hasPermission(Context context, String permission) {
            if (context == null) {
                return false;
            }

            // The two location permissions always return false here, without asking the system.
            if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION) ||
                    permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                return false;
            } else if (permission.equals(Manifest.permission.READ_PHONE_STATE)) {
                // 检查隐私组件是否配置了对应的 Key
                // 如果 Key 未经配置，则直接走一般的权限检测逻辑
                if (!TextUtils.isEmpty(ThorManager.getInstance().getConfiguration().getPermissionsKey())) {
                    // Once a refusal has been cached, every later phone-state check returns false
                    // at once, with no throttle or system call.
                    if (cachedPermissionGranted != null && !cachedPermissionGranted) {
                        return false;
                    }
                    long currentMili = System.currentTimeMillis();

                    // This throttles checks to one per 1000 ms. For example, a full check at
                    // t=5000 sets the timestamp, a call at t=5400 (400 ms later) returns the
                    // cached value or false, and a call at t=6100 goes on. With a cached true, a
                    // call after the window skips the preference block below and reaches the
                    // system check.
                    if (currentMili - lastPermissionCheckTime < 1000) {
                        if (cachedPermissionGranted != null) {
                            return cachedPermissionGranted;
                        }
                        return false;
                    }
                    // The timestamp is updated before the preferences are read, so even an attempt
                    // that returns false starts a new 1000 ms window.
                    lastPermissionCheckTime = currentMili;

                    // 读取首选项
                    if (cachedPermissionGranted == null &&
                            ThorManager.getInstance().getConfiguration() != null &&
                            !TextUtils.isEmpty(ThorManager.getInstance().getConfiguration().getPermissionsKey())) {

                        ThorConfiguration config = ThorManager.getInstance().getConfiguration();
                        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                        // A null prefs object gives "" and a missing key gives null; both count as
                        // empty below.
                        String willReadPref = prefs == null ? "" : prefs.getString(config.getPermissionsKey(), null);

                        // No stored choice yet returns false without caching anything, so a call
                        // after the throttle window reads the preference again.
                        if (TextUtils.isEmpty(willReadPref)) {
                            return false;
                        } else if (!TextUtils.isEmpty(config.getRefuseState()) &&
                                willReadPref.equals(config.getRefuseState())) {
                            // A stored value equal to the configured refuse state is cached as
                            // false, which makes the early return above permanent.
                            cachedPermissionGranted = false;
                            return cachedPermissionGranted;
                        } else if (!TextUtils.isEmpty(config.getGrantedState()) &&
                                willReadPref.equals(config.getGrantedState())) {
                            // A stored value equal to the configured granted state is cached as
                            // true. A value matching neither state falls through to the system
                            // check.
                            cachedPermissionGranted = true;
                            return cachedPermissionGranted;
                        }

                    }
                }

            }

            // This is reached for any other permission, when no preference key is configured, when
            // the stored value matched neither state, or when a cached true is found after the
            // throttle window.
            PackageManager packageManager = context.getPackageManager();
            if (packageManager == null) {
                return false;
            }

            return packageManager.checkPermission(permission, context.getPackageName()) ==
                    PackageManager.PERMISSION_GRANTED;
        }

        /**
         * The map is shared by all callers and returned without copying, so its contents are the
         * process-wide device snapshot. The fast path in getDeviceInfo updates three of its
         * entries in place.
         */
        private static Map<String, Object> cachedDeviceInfo = new HashMap<>();
        /**
         * This lock guards only the first build of cachedDeviceInfo; the refill path does not take
         * it.
         */
        private static final Object lock = new Object();
        /**
         * This limits how many times IMSI and Android ID are fetched from the system. The IMEI
         * getter uses the literal 2, which has the same value.
         */
        private static final int MAX_RETRIES = 2;

        /**
         * These hold identifiers once a fetch returns a non-null value. A null result leaves the
         * field unset, so a later call may try again.
         */
        static volatile String cachedImei = null;
        static volatile String cachedImsi = null;
        static volatile String cachedAndroidId = null;
        static volatile String cachedIccid = null;
        /**
         * Each counter is raised before its fetch, whatever the outcome. Once it reaches its
         * limit, the getter stops calling the system and returns the cached value or "".
         */
        static volatile int imeiRequestCount = 0;
        static volatile int imsiRequestCount = 0;
        static volatile int bssidRequestCount = 0;
        static volatile int androidIdRequestCount = 0;

        private static String getPlatform(Context context) {
            return "android";
        }

        /**
         * Reads versionName through the privacy proxy. A null context, package manager or package
         * info, or any thrown error, gives "".
         */
        private static String getAppVersion(Context context) {
            try {
                if (context == null) {
                    return "";
                }
                PackageManager packageManager = context.getPackageManager();
                if (packageManager == null) {
                    return "";
                }
                PackageInfo packageInfo = PrivacyProxyCall.Proxy.getPackageInfo(packageManager, context.getPackageName(), 0);
                if (packageInfo == null) {
                    return "";
                }
                return packageInfo.versionName;
            } catch (Throwable e) {
                e.printStackTrace();
                return "";
            }
        }

        /**
         * The context is only checked for null; the id itself comes from ThorManager, and any
         * error gives "".
         */
        private static String getAppId2(Context context) {
            try {
                if (context == null) {
                    return "";
                }
                return ThorManager.getInstance().getAppId();
            } catch (Throwable e) {
                e.printStackTrace();
                return "";
            }
        }

        /**
         * Asks the Channel adaptee for the channel string. A missing adaptee or a null result
         * gives "".
         */
        private static String getChannel2(Context context) {
            try {
                if (context == null) {
                    return "";
                }
                Channel channel = ThorManager.getInstance().getAdapteeManager().getChannel();
                if (channel == null) {
                    return "";
                }
                String channelString = channel.channel(context);
                if (channelString == null) {
                    return "";
                }
                return channelString;
            } catch (Throwable e) {
                e.printStackTrace();
                return "";
            }
        }

        /**
         * Uses the same Channel adaptee as getChannel2, but asks for its build string, with the
         * same empty-string fallbacks.
         */
        private static String getBuild(Context context) {
            try {
                if (context == null) {
                    return "";
                }
                Channel channel = ThorManager.getInstance().getAdapteeManager().getChannel();
                if (channel == null) {
                    return "";
                }
                String buildString = channel.build(context);
                if (buildString == null) {
                    return "";
                }
                return buildString;
            } catch (Throwable e) {
                e.printStackTrace();
                return "";
            }
        }

        /**
         * Reads the SSID of the current Wi-Fi connection through the privacy proxy. A null context
         * throws inside the try block and ends as "".
         */
        private static String getSsid(Context context) {
            try {
                WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (wm == null) {
                    return "";
                }
                WifiInfo wi = wm.getConnectionInfo();
                if (wi == null) {
                    return "";
                }
                return PrivacyProxyCall.Proxy.getSSID(wi);
            } catch (Throwable e) {
                e.printStackTrace();
                return "";
            }
        }

        /**
         * 读取 WiFi mac 地址，BSSID 为 JSON 时取其中的 mac 字段
         */
        private static String getMacAddress(Context context) {
            // The BSSID text may be a JSON object. For input shaped like {"mac":"v"}, the result
            // is "v". If "mac" is missing or empty, "MAC" is tried next, and if neither gives a
            // value or parsing fails, the raw BSSID string is returned unchanged.
            String bssidString = getBssid(context);
            if (bssidString != null && bssidString.startsWith("{") && bssidString.endsWith("}")) {
                try {
                    JSONObject bssidJson = new JSONObject(bssidString);
                    String mac = bssidJson.optString("mac");
                    // optString returns "" for a missing key, so the length test is what decides
                    // when to try the upper-case key.
                    if (mac == null || mac.length() == 0) {
                        mac = bssidJson.optString("MAC");
                    }
                    if (mac != null && mac.length() > 0) {
                        return mac;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return bssidString;
        }

        /**
         * Same lookup path as getSsid, but it returns the BSSID through the privacy proxy, with ""
         * on any missing piece or error.
         */
        private static String getBssid(Context context) {
            try {
                WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (wm == null) {
                    return "";
                }
                WifiInfo wi = wm.getConnectionInfo();
                if (wi == null) {
                    return "";
                }
                return PrivacyProxyCall.Proxy.getBSSID(wi);
            } catch (Throwable e) {
                e.printStackTrace();
                return "";
            }
        }

        /**
         * Spaces in the brand become underscores, so "Some Brand" becomes "Some_Brand". A null
         * Build.BRAND gives "".
         */
        private static String getBrand(Context context) {
            if (Build.BRAND == null) {
                return "";
            }
            String brandString = Build.BRAND.replaceAll(" ", "_");
            if (brandString == null) {
                return "";
            }
            return brandString;
        }

        /**
         * Same treatment as getBrand, applied to Build.MODEL.
         */
        private static String getModel(Context context) {
            if (Build.MODEL == null) {
                return "";
            }
            String modelString = Build.MODEL.replaceAll(" ", "_");
            if (modelString == null) {
                return "";
            }
            return modelString;
        }

        /**
         * This never calls the system; it returns the cached ICCID if one is set, or "".
         */
        private static String getIccid(Context context) {
            if (context == null) {
                return "";
            }

            return cachedIccid != null ? cachedIccid : "";
        }

        /**
         * Returns "" on any SDK level above P, before the cache or the counter is consulted. Below
         * that, it makes at most two fetch attempts. A denied permission still uses up an attempt,
         * so the third call returns "" without touching the system.
         */
        private static String getImei(Context context) {
            if (context == null) {
                return "";
            }

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                return "";
            }

            if (cachedImei != null) {
                return cachedImei;
            }

            if (imeiRequestCount >= 2) {
                return cachedImei != null ? cachedImei : "";
            }
            imeiRequestCount++;

            try {
                // Permission goes through hasPermission, so the preference-based user choice and
                // the 1000 ms throttle apply before any telephony call.
                if (hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    if (tm == null) {
                        return "";
                    }
                    // A null device id leaves the cache unset, and the next call retries while
                    // attempts remain.
                    cachedImei = PrivacyTelephonyProxy.TelephonyProxy.getDeviceId(tm);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return cachedImei != null ? cachedImei : "";
        }

        /**
         * Follows the same steps as getImei, including the SDK cut-off above P, but is limited by
         * MAX_RETRIES and reads the subscriber id.
         */
        public static String getImsi(Context context) {
            if (context == null) {
                return "";
            }

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                return "";
            }

            if (cachedImsi != null) {
                return cachedImsi;
            }

            if (imsiRequestCount >= MAX_RETRIES) {
                return cachedImsi != null ? cachedImsi : "";
            }
            imsiRequestCount++;

            try {
                if (hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    if (tm == null) {
                        return "";
                    }
                    cachedImsi = PrivacyTelephonyProxy.TelephonyProxy.getSubscriberId(tm);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return cachedImsi != null ? cachedImsi : "";
        }

        /**
         * Fills a Point with the default display's size. It returns null if the context, window
         * manager or display is missing or an error is thrown, and the caller then writes "" for
         * both w and h.
         */
        private static Point getScreenSize(Context context) {
            if (context == null) {
                return null;
            }
            try {
                android.view.WindowManager wm = (android.view.WindowManager) context
                        .getSystemService(Context.WINDOW_SERVICE);
                if (wm == null) {
                    return null;
                }
                Display display = wm.getDefaultDisplay();
                if (display == null) {
                    return null;
                }
                Point point = new Point();
                display.getSize(point);
                return point;
            } catch (Throwable e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * The SDK integer as text, so API level 28 gives "28".
         */
        private static String getOsVersion(Context context) {
            return "" + Build.VERSION.SDK_INT;
        }

        /**
         * Unlike the other getters, this one has no null-context guard. A null context throws
         * inside the try block and still uses up one of the MAX_RETRIES attempts.
         */
        private static String getAndroidId(Context context) {
            if (cachedAndroidId != null) {
                return cachedAndroidId;
            }

            if (androidIdRequestCount >= MAX_RETRIES) {
                return cachedAndroidId != null ? cachedAndroidId : "";
            }
            androidIdRequestCount++;

            try {
                cachedAndroidId = PrivacyProxyCall.Proxy.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Throwable e) {
                e.printStackTrace();
            }

            return cachedAndroidId != null ? cachedAndroidId : "";
        }

        private static String getSerialNumber(Context context) {
            return "";
        }

        /**
         * This and the next two getters pass the call straight to ThorDeviceIds. getDeviceInfo
         * turns their null or empty results into "".
         */
        private static String getCuid(Context context) {
            return ThorDeviceIds.getCuid(context);
        }

        private static String getSuid(Context context) {
            return ThorDeviceIds.getSuid(context);
        }

        private static String getOaid(Context context) {
            return ThorDeviceIds.getOaid(context);
        }

        private static String getMac(Context context) {
            return "00:00:00:00:00:00";
        }

        /**
         * Prefers the JVM's os.arch property. If that is empty it uses Build.CPU_ABI, and only
         * when CPU_ABI is null does it fall back to CPU_ABI2. getDeviceInfo stores the result
         * under the key "machine_model".
         */
        private static String getCpuArch(Context context) {
            String os = System.getProperty("os.arch");
            if (!TextUtils.isEmpty(os)) {
                return os;
            }
            String cpu_abi = Build.CPU_ABI;
            if (Build.CPU_ABI == null) {
                return Build.CPU_ABI2;
            }
            return cpu_abi;
        }

        /**
         * Has two paths. Once the cache holds any entry, only oaid, imei and imsi are re-read, and
         * only while they are empty; all other fields stay as first captured. Otherwise it builds
         * the full map under the lock.
         */
        public static Map<String, Object> getDeviceInfo() {
            if (cachedDeviceInfo != null && cachedDeviceInfo.size() != 0) {
                Context context = ThorManager.getInstance().getContext();

                String oaidStr = (String) cachedDeviceInfo.get("oaid");
                if (oaidStr == null || oaidStr.length() == 0) {
                    // The OAID retry has no attempt limit here. IMEI and IMSI retries stop once
                    // their getters' counters reach the limit.
                    String oaid = getOaid(context);
                    cachedDeviceInfo.put("oaid", oaid == null || oaid.length() == 0 ? "" : oaid);
                }

                String imeiString = (String) cachedDeviceInfo.get("imei");
                if (imeiString == null || imeiString.length() == 0) {
                    String imei = getImei(context);
                    cachedDeviceInfo.put("imei", imei == null || imei.length() == 0 ? "" : imei);
                }

                String imsiString = (String) cachedDeviceInfo.get("imsi");
                if (imsiString == null || imsiString.length() == 0) {
                    String imsi = getImsi(context);
                    cachedDeviceInfo.put("imsi", imsi == null || imsi.length() == 0 ? "" : imsi);
                }
            } else {
                // The emptiness test is repeated inside the lock, so when several threads arrive
                // on an empty cache only the first one builds it. The others find it filled and
                // skip the build.
                synchronized (lock) {
                    Context context = ThorManager.getInstance().getContext();
                    if (cachedDeviceInfo == null || cachedDeviceInfo.size() == 0) {
                        Map<String, Object> deviceInfoMap = new HashMap<>();
                        deviceInfoMap.put("appv", getAppVersion(context));
                        deviceInfoMap.put("appid", getAppId2(context));
                        deviceInfoMap.put("channel", getChannel2(context));
                        deviceInfoMap.put("build", getBuild(context));
                        deviceInfoMap.put("platform", getPlatform(context));
                        deviceInfoMap.put("brand", getBrand(context));
                        deviceInfoMap.put("machine_model", getCpuArch(context));
                        Point screenPoint = getScreenSize(context);
                        // Width and height are stored as strings, for example a 1080 by 2340
                        // display gives "1080" and "2340".
                        deviceInfoMap.put("w", screenPoint == null ? "" : "" + screenPoint.x);
                        deviceInfoMap.put("h", screenPoint == null ? "" : "" + screenPoint.y);
                        deviceInfoMap.put("os", getOsVersion(context));
                        deviceInfoMap.put("mid", getModel(context));
                        deviceInfoMap.put("serial_num", getSerialNumber(context));
                        deviceInfoMap.put("iccid", getIccid(context));
                        deviceInfoMap.put("imei", getImei(context));
                        deviceInfoMap.put("imsi", getImsi(context));
                        String cuid = getCuid(context);
                        String suid = getSuid(context);
                        String oaid = getOaid(context);
                        deviceInfoMap.put("cuid", cuid == null || cuid.length() == 0 ? "" : cuid);
                        deviceInfoMap.put("suid", suid == null || suid.length() == 0 ? "" : suid);
                        deviceInfoMap.put("oaid", oaid == null || oaid.length() == 0 ? "" : oaid);
                        deviceInfoMap.put("mac", getMac(context));
                        deviceInfoMap.put("android_id", getAndroidId(context));
                        deviceInfoMap.put("wssid", getSsid(context));
                        deviceInfoMap.put("wmac", getMacAddress(context));
                        // The shared map is replaced in one assignment after all keys are set,
                        // rather than filled in place.
                        cachedDeviceInfo = deviceInfoMap;
                    }
                }
            }
            return cachedDeviceInfo;
        }

        /**
         * Ignores all four arguments and returns the shared cached map; the composite copies it
         * with putAll.
         */
        @Override
        public Map<String, Object> create(boolean d, String s1, String s2, String s3) {
            return getDeviceInfo();
        }
    }

    /**
     * Collects fields that can change between requests: foreground state, network, location,
     * storage, memory and feature flags. It builds a new map on every call, with no caching.
     */
    private static class AppStatusContext implements ThorContext {

        @Override
        public Map<String, Object> create(boolean d, String s1, String s2, String s3) {
            Map<String, Object> map = new HashMap<>();
            Context context = ThorManager.getInstance().getContext();
            map.put("app_status", getAppState(context));
            map.put("network", getNetworkType(context));
            map.put("net_subtype", getNetworkSubtype(context));
            map.put("mobile_station", getMobileStation(context));
            // When no location is available, lon, alt and lat are all still written as "", so the
            // three keys are always present.
            Locate.Location locatePair = getLocation(context);
            if (locatePair == null) {
                map.put("lon", "");
                map.put("alt", "");
                map.put("lat", "");
            } else {
                String lon = locatePair.getLongitude();
                String alt = locatePair.getAltitude();
                String lat = locatePair.getLatitude();
                map.put("lon", lon == null ? "" : lon);
                map.put("alt", alt == null ? "" : alt);
                map.put("lat", lat == null ? "" : lat);
            }
            map.put("disk_capacity", StorageUtils.getStorageSummary(context));
            map.put("memory", MemoryUtils.getMemorySummary(context));
            map.put("feature", getFeatureCode(context));

            return map;
        }

        /**
         * 返回应用状态
         */
        private static String getAppState(Context context) {
            // Returns "other" for a null context, and "active" when the top task's component
            // belongs to this package. Any other case, including an error such as a missing top
            // task, gives "background".
            if (context == null) {
                return "other";
            }

            try {
                ComponentName comp = TopActivityHolder.getInstance().getTopTask().getComponentName();
                if (comp.getPackageName().equals(context.getPackageName())) {
                    return "active";
                }
            } catch (Throwable e) {
            }

            return "background";
        }

        private static String getMobileStation(Context context) {
            return "0";
        }

        /**
         * These are internal codes, turned into text only by getNetworkTypeName; NETWORK_5G comes
         * after NETWORK_UNKNOWN in numbering.
         */
        public static final int NETWORK_WIFI = 0;
        public static final int NETWORK_2G = 1;
        public static final int NETWORK_3G = 2;
        public static final int NETWORK_4G = 3;
        public static final int NETWORK_UNKNOWN = 4;
        public static final int NETWORK_5G = 5;

        /**
         * Maps the active network to a label. For example, a mobile network with LTE subtype
         * becomes code 3 and then "4G"; no active network gives "UNKNOWN".
         */
        private static String getNetworkType(Context context) {
            if (context == null) {
                return "UNKNOWN";
            }
            NetworkInfo ni = getActiveNetworkInfo(context);
            int type = getNetworkTypeCode(context, ni);
            return getNetworkTypeName(type);
        }

        /**
         * Joins the numeric subtype with its name, for example "13_LTE". A null context gives
         * "UNKNOWN", but no active network gives "", unlike getNetworkType.
         */
        private static String getNetworkSubtype(Context context) {
            if (context == null) {
                return "UNKNOWN";
            }
            NetworkInfo ni = getActiveNetworkInfo(context);
            if (ni == null) {
                return "";
            }
            return ni.getSubtype() + "_" + ni.getSubtypeName();
        }

        /**
         * Wi-Fi and mobile are the only recognised types; anything else, or a null network, is
         * NETWORK_UNKNOWN. Mobile subtypes not listed, such as HSPA, reach the default branch and
         * count as 3G.
         */
        private static int getNetworkTypeCode(Context context, NetworkInfo ni) {
            if (ni == null || context == null) {
                return NETWORK_UNKNOWN;
            }
            if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
                return NETWORK_WIFI;
            } else if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {
                int subtype = ni.getSubtype();
                switch (subtype) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                        return NETWORK_2G;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return NETWORK_4G;
                    case TelephonyManager.NETWORK_TYPE_NR: {
                        return NETWORK_5G;
                    }
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        return NETWORK_3G;
                    default:
                        // 其余移动网络类型一律按 3G 处理
                        return NETWORK_3G;
                }
            }
            return NETWORK_UNKNOWN;
        }

        /**
         * Any code without its own case, including NETWORK_UNKNOWN, becomes "UNKNOWN".
         */
        private static String getNetworkTypeName(int networkTypeCode) {
            switch (networkTypeCode) {
                case NETWORK_WIFI:
                    return "WIFI";
                case NETWORK_2G:
                    return "2G";
                case NETWORK_3G:
                    return "3G";
                case NETWORK_4G:
                    return "4G";
                case NETWORK_5G: {
                    return "5G";
                }
                default:
                    return "UNKNOWN";
            }
        }

        /**
         * Returns null instead of throwing when the connectivity service is missing or the query
         * fails, and callers treat null as no network.
         */
        private static NetworkInfo getActiveNetworkInfo(Context context) {
            if (context == null) {
                return null;
            }
            try {
                ConnectivityManager connectivity = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivity == null) {
                    return null;
                }
                return connectivity.getActiveNetworkInfo();
            } catch (Throwable e) {
                e.printStackTrace();
                return null;
            }

        }

        /**
         * Gets the location from the Locate adaptee. A missing adaptee, a null result or an error
         * gives null.
         */
        private static Locate.Location getLocation(Context context) {
            if (context == null) {
                return null;
            }

            try {

                Locate locate = ThorManager.getInstance().getAdapteeManager().getLocate();
                if (locate == null) {
                    return null;
                }
                return locate.locate();

            } catch (Throwable e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Each letter slot takes the result of the method with the same letter, even though the
         * local names differ. For example, if only hasFeatureH is true, the result is
         * "E|F,H|T,P|F,R|F,W|F".
         */
        private static String getFeatureCode(Context context) {


            boolean p = PreviewHost.hasFeatureH(context);
            boolean w = PreviewHost.hasFeatureR(context);
            boolean r = PreviewHost.hasFeatureE(context);
            boolean a = PreviewHost.hasFeatureP(context);
            boolean x = PreviewHost.hasFeatureW(context);


            return String.format("E|%s,H|%s,P|%s,R|%s,W|%s", r ? "T" : "F", p ? "T" : "F", a ? "T" : "F", w ? "T" : "F", x ? "T" : "F");
        }

        /**
         * Divides by 1024 up to three times, and only while the value is strictly greater than
         * 1024. So 1536 gives "1.50KB", 1024 stays "1024.00B", and GB is the largest unit. The
         * decimal separator follows the default locale.
         */
        private static String formatSize(long size) {
            float nsize = size * 1.0F;
            String unitType = "B";

            if (nsize > 1024) {
                nsize = nsize / 1024;
                unitType = "KB";
            }
            if (nsize > 1024) {
                nsize = nsize / 1024;
                unitType = "MB";
            }
            if (nsize > 1024) {
                nsize = nsize / 1024;
                unitType = "GB";
            }

            return String.format("%.2f%s", nsize, unitType);
        }
    }

    /**
     * Returns null when d is false. Otherwise it reports login state, and when a Login adaptee is
     * present it adds user and token fields, with each null turned into "".
     */
    private static class LoginContext implements ThorContext {

        @Override
        public Map<String, Object> create(boolean d, String s1, String s2, String s3) {
            if (!d) {
                return null;
            }
            Context context = ThorManager.getInstance().getContext();
            // Login state comes from LoginStateHolder, not from the Login adaptee.
            boolean login = LoginStateHolder.getInstance().isLoggedIn(context);
            HashMap<String, Object> map = new HashMap<>();
            if (login) {
                Login loginManager = ThorManager.getInstance().getAdapteeManager().getLogin();
                // When the holder reports a login but no Login adaptee is set, the user is still
                // reported as is_login "0" with no user fields.
                if (loginManager == null) {
                    map.put("is_login", "0");
                } else {
                    String uid = loginManager.getUID(context);
                    String loginToken = loginManager.getAccessToken(context);
                    String shopId = loginManager.getShopID(context);
                    String duid = loginManager.getDUID(context);
                    map.put("is_login", "1");
                    map.put("uid", uid == null ? "" : uid);
                    map.put("duid", duid == null ? "" : duid);
                    map.put("login_token", loginToken == null ? "" : loginToken);
                    map.put("shop_id", shopId == null ? "" : shopId);
                }
            } else {
                map.put("is_login", "0");
            }
            return map;
        }
    }

}
