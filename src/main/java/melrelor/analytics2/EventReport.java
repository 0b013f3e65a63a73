/*
 * Builds one analytics event as a JSON string: chained setters hold the event fields,
 * fillDeviceInfo copies current device, user and configuration values from DeviceInfo into a
 * CommonParams snapshot, and report or toJson serializes everything. The expected order is create,
 * setters, fillDeviceInfo, then report. Without fillDeviceInfo the String common fields are null
 * and org.json leaves those keys out, while cpu_device is written as 0. toJson also pulls reserve5
 * from PropertyCollector and strips empty values from args in place.
 */
package melrelor.analytics2;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.api.UTEventInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventReport {

    /**
     * Mutable snapshot filled by fillDeviceInfo; a PayloadModifier may edit it before toJson
     * writes each field under a snake_case key.
     */
    public static final class CommonParams {
        public String protocolVersion;//协议 版本号
        public String clientIp;//客户端ip
        public String imei;
        public String imsi;
        public String brand;
        public String cpu;
        public int cpuDevice;//cpu位数
        public String deviceId;
        public String deviceModel;
        public String resolution;//设备分辨率
        public String carrier;
        /**
         * Empty above Android P, where DeviceInfo skips the operator lookup.
         */
        public String access;
        public String accessSubtype;
        public String channel;
        public String appKey;//应用key
        public String appVersion;//当前app的版本号
        public String phoneNumber;
        public String language;
        public String os;
        public String osVersion;
        public String sdkType;
        public String sdkVersion;
        public String sessionId;
        public String localTimestamp;
        public String cuid;
        public String suid;
        public String latitude;
        public String longitude;
        /**
         * Filled from the same user id as userId.
         */
        public String buyerId;
        public String userId;
        public String shopId;
        public String formatUserId;
        public String mac;//mac地址
        public String rooted;
        public String wifiProxy;
        public String oaid;// Android depend element oaid
    }

    /**
     * Extra slots written to the JSON; reserve5 is replaced in toJson when PropertyCollector holds
     * a non-empty value, and reserves starts as an empty object.
     */
    public static final class ReserveParams {
        public String reserve3 = "";
        public String reserve4 = "";
        public String reserve5 = "";
        public JSONObject reserves = new JSONObject();
        public String seq = "";
    }

    /**
     * The only way to get an instance, since the constructor is private.
     */
    public static EventReport create() {
        return new EventReport();
    }


    private String serverTimestamp = "";
    private String page = "";
    private String eventId = "";
    private String arg1 = "";
    private String arg2 = "";
    private String arg3 = "";
    private JSONObject args = new JSONObject();

    public EventReport setPage(String page) {
        // Like every setter here, a null or empty value is ignored, so a field cannot be cleared
        // once set and unset fields stay empty strings.
        if (!TextUtils.isEmpty(page)) {
            this.page = page;
        }
        return this;
    }

    private CommonParams params = new CommonParams();
    private String reserve1 = "";
    private String reserve2 = "";

    private EventReport() {
        this.reserveData = new ReserveParams();
    }

    private ReserveParams reserveData;

    public EventReport setEventId2(String eventId) {
        if (!TextUtils.isEmpty(eventId)) {
            this.eventId = eventId;
        }
        return this;
    }

    public EventReport setArg12(String arg1) {
        if (!TextUtils.isEmpty(arg1)) {
            this.arg1 = arg1;
        }
        return this;
    }

    public EventReport setArgs2(JSONObject args) {
        // Keeps the given object itself; null or an object with no keys leaves the existing empty
        // object. toJson later removes empty entries from this same object, so the caller's
        // instance is changed too.
        if (args != null && args.length() != 0) {
            this.args = args;
        }
        return this;
    }

    public EventReport setArg22(String arg2) {
        if (!TextUtils.isEmpty(arg2)) {
            this.arg2 = arg2;
        }
        return this;
    }

    public EventReport setArg3(String arg3) {
        if (!TextUtils.isEmpty(arg3)) {
            this.arg3 = arg3;
        }
        return this;
    }

    public EventReport setReserve1(String reserve1) {
        if (!TextUtils.isEmpty(reserve1)) {
            this.reserve1 = reserve1;
        }
        return this;
    }

    public EventReport setReserve2(String reserve2) {
        if (!TextUtils.isEmpty(reserve2)) {
            this.reserve2 = reserve2;
        }
        return this;
    }



    /**
     * Reads every value at call time, so calling again refreshes the snapshot; each call also
     * spends DeviceInfo's limited lookup attempts for values not yet cached.
     */
    public EventReport fillDeviceInfo() {
        params.protocolVersion = DeviceInfo.getProtocolVersion();
        params.os = DeviceInfo.getOsName();
        params.osVersion = DeviceInfo.getOsVersion();
        params.brand = DeviceInfo.getBrand();
        params.cpu = DeviceInfo.getCpuAbi();
        params.cpuDevice = DeviceInfo.getCpuBits();
        params.deviceModel = DeviceInfo.getDeviceModel();
        // getDeviceIdentifier goes through getImei, so the IMEI is looked up here first and the
        // imei line below gets the cached value or makes the second attempt.
        params.deviceId = DeviceInfo.getDeviceIdentifier();
        params.resolution = DeviceInfo.getResolution();
        params.carrier = DeviceInfo.getNetworkOperatorName2();
        params.language = DeviceInfo.getLanguage2();
        params.appVersion = DeviceInfo.getAppVersion();
        params.imei = DeviceInfo.getImei();
        params.imsi = DeviceInfo.getImsi();
        params.channel = DeviceInfo.getChannel();
        params.sdkVersion = DeviceInfo.getSdkVersion();
        params.longitude = DeviceInfo.getLongitude();
        params.latitude = DeviceInfo.getLatitude();
        // Must stay before getSystemTag, which re-reads its value only when this call has just
        // seen a change.
        params.access = DeviceInfo.getNetworkAccess();
        params.accessSubtype = DeviceInfo.getNetworkAccessSubtype();
        params.localTimestamp = DeviceInfo.getTimestamp();
        params.clientIp = DeviceInfo.getSystemTag();
        params.userId = DeviceInfo.getUserId();
        params.formatUserId = DeviceInfo.getFormatUserId();
        params.shopId = DeviceInfo.getShopId();

        // Both buyerId and userId come from the same UserInfoCache user id.
        params.buyerId = DeviceInfo.getUserId();
        params.phoneNumber = DeviceInfo.getPhoneNumber();

        params.appKey = DeviceInfo.getAppKey();
        params.sdkType = DeviceInfo.getSdkType();
        params.cuid = DeviceInfo.getCuid();
        params.suid = DeviceInfo.getSuid();
        params.sessionId = DeviceInfo.getSessionId();
        params.mac = DeviceInfo.getMacAddress();
        params.wifiProxy = DeviceInfo.getProxyStatus();
        params.rooted = DeviceInfo.getRooted();
        params.oaid = DeviceInfo.getOaid();

        String appVersionSuffix = DeviceInfo.getAppVersionSuffix();
        if (!TextUtils.isEmpty(appVersionSuffix)) {
            // The suffix is appended with no separator; if getAppVersion returned empty,
            // appVersion becomes just the suffix.
            params.appVersion = params.appVersion + appVersionSuffix;
        }

        // A missing CUID or SUID is tracked as event 6013 with both values as arg1 and arg2; this
        // fires on every fill while either is empty, and the report itself still goes ahead.
        if (TextUtils.isEmpty(params.cuid) || TextUtils.isEmpty(params.suid)) {
            Map<String, Object> map = new HashMap<>();
            map.put("x-origin", "WindTrack");
            UTEventInfo eventInfo = UTEventInfo.newBuilder().setEventId(6013).setArg1(params.cuid).setArg2(params.suid).setArgs(map).build();
            WDUT.trackEvent(eventInfo);
        }

        return this;
    }

    public String report(PayloadModifier payloadModifier) {
        // A null modifier skips editing; the modifier works on the live params object, so its
        // changes also appear in any later toJson call on this report.
        if (payloadModifier != null) {
            payloadModifier.modify(params);
        }
        return toJson();
    }

    public String toJson() {
        // Runs first on every call, so the collector's current non-empty reserve5 replaces the
        // stored one; an empty collector value keeps the old one.
        refreshReserve5();
        JSONObject root = new JSONObject();
        try {
            // This runs after the PayloadModifier, so an emptied appKey is refilled from the
            // manifest meta-data "app_key" and kept in params for later calls. If this lookup
            // throws, appKey stays as it was and the other fields are still written.
            if (TextUtils.isEmpty(params.appKey)) {
                try {
                    ApplicationInfo info = WDUT.getApplication().getPackageManager().getApplicationInfo(
                        WDUT.getApplication().getPackageName(), PackageManager.GET_META_DATA);
                    params.appKey = info.metaData.getString("app_key");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // A failing put stops the remaining puts, yet the partly filled object is still
            // returned as text; putting a null value leaves that key out.
            root.put("protocol_version", params.protocolVersion);
            root.put("client_ip", params.clientIp);
            root.put("imei", params.imei);
            root.put("imsi", params.imsi);
            root.put("brand", params.brand);
            root.put("cpu", params.cpu);
            root.put("cpu_device", params.cpuDevice);
            root.put("device_id", params.deviceId);
            root.put("device_model", params.deviceModel);
            root.put("resolution", params.resolution);
            root.put("carrier", params.carrier);
            root.put("access", params.access);
            root.put("access_subtype", params.accessSubtype);
            root.put("channel", params.channel);
            root.put("app_key", params.appKey);
            root.put("app_version", params.appVersion);
            root.put("phone_number", params.phoneNumber);
            root.put("language", params.language);
            root.put("os", params.os);
            root.put("os_version", params.osVersion);
            root.put("sdk_type", params.sdkType);
            root.put("sdk_version", params.sdkVersion);
            root.put("session_id", params.sessionId);
            root.put("reserve1", reserve1);
            root.put("reserve2", reserve2);
            root.put("reserve3", reserveData.reserve3);
            root.put("reserve4", reserveData.reserve4);
            root.put("reserve5", reserveData.reserve5);
            // Null reserves or args are written as an empty object rather than dropped.
            root.put("reserves", reserveData.reserves == null ? new JSONObject() : reserveData.reserves);
            root.put("local_timestamp", params.localTimestamp);
            root.put("seq", reserveData.seq);
            root.put("server_timestamp", serverTimestamp);
            root.put("cuid", params.cuid);
            root.put("suid", params.suid);
            root.put("lat", params.latitude);
            root.put("lon", params.longitude);
            root.put("buyer_id", params.buyerId);
            root.put("user_id", params.userId);
            root.put("format_user_id", params.formatUserId);
            root.put("shop_id", params.shopId);
            root.put("mac", params.mac);
            root.put("rooted", params.rooted);
            root.put("wifi_proxy", params.wifiProxy);
            root.put("oaid", params.oaid);
            root.put("page", page);
            root.put("event_id", eventId);
            root.put("arg1", arg1);
            root.put("arg2", arg2);
            root.put("arg3", arg3);
            // args passes through filterEmptyValues here, while toSimpleJson writes it unfiltered.
            root.put("args", args == null ? new JSONObject() : filterEmptyValues(args));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return root.toString();
    }

    public String toSimpleJson() {
        try {
            // Writes only args, arg1, event_id and pageName (page is named page in toJson), with
            // no device fields, reserve5 refresh or filtering; any failure yields an empty string.
            Map<String, Object> map = new HashMap<>();
            if (null != this.args) {
                map.put("args", this.args);
            }
            map.put("arg1", this.arg1);
            map.put("event_id", this.eventId);
            map.put("pageName", this.page);

            JSONObject resultObject = new JSONObject(map);
            return resultObject.toString();
        } catch (Exception e) {
            return "";
        }
    }

    private JSONObject filterEmptyValues(JSONObject obj) {
        if (obj == null) {
            return obj;
        }
        try {
            Iterator<String> iterator = obj.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Object value = obj.opt(key);
                // Drops a key whose value is JSON null, has an empty string form, or reads null
                // after trimming and lowercasing; removal goes through the key iterator, editing
                // the object in place. For example {a:"", b:" NULL ", c:{d:null}} becomes {c:{}}:
                // c survives because its text was not empty when checked, and only then is its own
                // entry removed.
                if (obj.isNull(key) || TextUtils.isEmpty(value.toString()) || TextUtils.equals("null", value.toString().trim().toLowerCase())) {
                    iterator.remove();
                    continue;
                }

                if (value instanceof JSONArray) {
                    JSONArray arr = (JSONArray) value;
                    // An empty array is kept as is; a non-empty one only has its nested objects
                    // and arrays cleaned.
                    if (arr.length() < 1) {
                        continue;
                    }
                    filterArray(arr);
                }

                if (value instanceof JSONObject) {
                    filterEmptyValues((JSONObject) value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    private void filterArray(JSONArray arr) {
        for (int i = 0; i < arr.length(); i++) {
            // Elements are never removed from an array, even null or empty ones; only nested
            // objects and arrays are filtered, recursively.
            if (arr.isNull(i)) {
                continue;
            }

            Object obj = arr.opt(i);
            if (obj instanceof JSONObject) {
                filterEmptyValues((JSONObject) obj);
            }

            if(obj instanceof JSONArray){
                filterArray((JSONArray) obj);
            }
        }
    }

    private void refreshReserve5() {
        // Only reserve5 is taken from the PropertyCollector singleton's ReserveParams; its other
        // fields are not read.
        ReserveParams reserveParams = PropertyCollector.getInstance().getReserveParams();
        if (!TextUtils.isEmpty(reserveParams.reserve5)) {
            this.reserveData.reserve5 = reserveParams.reserve5;
        }
    }

}
