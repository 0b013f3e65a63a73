/*
 * Supplies a location from the coordinates last saved in SharedPreferences, while a one-time
 * request to the TencentLocationManager SDK refreshes that store in the background. The first
 * locate() call with location services on creates a GpsManager and posts a LocationStarter to the
 * main thread, which asks for one fix; the update listener saves longitude, latitude and altitude
 * to the "thor_gps" preferences, and every locate() reads them back. So the first call usually
 * returns null or values from an earlier run, and later calls see the new fix only after it
 * arrives.
 */
package com.jalnelix.android.lib.adapter;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.tencent.map.geolocation.TencentLocationUtils;
import com.jalnelix.android.lib.adaptee.Locator;
import com.jalnelix.android.lib.configmap.ConfigMap;
import com.jalnelix.android.lib.ut.core.manager.AppStatusManager;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public final class TencentLocate implements Locator {
    /**
     * One instance is reused for every call, so each non-null result is the same object,
     * overwritten by the next locate().
     */
    private Locator.LocationInfo locationResult = new Locator.LocationInfo();
    private Context context;
    private GpsManager gpsManager;

    public TencentLocate(Context context) {
        this.context = context;
    }

    @Override
    public LocationInfo locate() {
        // Checked before anything else: with both GPS and network providers off, null is returned
        // even when coordinates are stored, and no GpsManager is created.
        if (!GpsManager.isLocationEnabled(context)) {
            Log.e("location", "disable");
            return null;
        } else {
            if (gpsManager == null) {
                // Double-checked creation gives one GpsManager, and so one location request, per
                // TencentLocate; later calls never repeat the request.
                synchronized (TencentLocate.class) {
                    if (gpsManager == null) {
                        gpsManager = new GpsManager(context, new LogLocationResultListener());
                        Log.v("DEBUG_START", "aaa setCoordinateType");
                        // For fast apps the coordinate type is set at once on the calling thread;
                        // otherwise LocationStarter sets it just before requesting, so in both
                        // cases it is set before the request.
                        if (ConfigMap.getDefault().isFastApp()) {
                            GpsManager.setCoordinateType(1, gpsManager.appContext);
                        }
                        new Handler(Looper.getMainLooper()).post(new LocationStarter(gpsManager));
                    }
                }
            }

            // Only the three stored doubles are copied, made into strings with String.valueOf,
            // e.g. 116.4 becomes "116.4".
            GpsManager.LastKnownLocation lastKnownLocation = GpsManager.loadLastKnownLocation(context);
            if (lastKnownLocation == null) {
                return null;
            } else {
                locationResult.setAltitude(String.valueOf(lastKnownLocation.altitude));
                locationResult.setLatitude(String.valueOf(lastKnownLocation.latitude));
                locationResult.setLongitude(String.valueOf(lastKnownLocation.longitude));
                return locationResult;
            }
        }
    }


    /**
     * Runs on the main looper and asks for one fix with a 3000 ms interval and 50 m distance, the
     * limits later used to decide isSendToCloud.
     */
    static class LocationStarter implements Runnable {

        GpsManager gpsManager;

        LocationStarter(GpsManager gpsManager) {
            this.gpsManager = gpsManager;
        }

        @Override
        public void run() {
            if (gpsManager == null) return;
            if(!ConfigMap.getDefault().isFastApp()){
                GpsManager.setCoordinateType(1, gpsManager.appContext);
            }
            gpsManager.requestLocation(3000,50);
        }

    }

    /**
     * Only logs outcomes, both at error level; isSendToCloud is not read.
     */
    static class LogLocationResultListener implements GpsManager.LocationResultListener {

        @Override
        public void onSuccess(TencentLocation location, boolean isSendToCloud) {
            Log.e("location",
                    String.format("onSuccess %s", location));
        }

        @Override
        public void onFailure(String errorMsg) {
            Log.e("location",
                    String.format("onFail ms %s", errorMsg));
        }
    }

    /**
     * Holds permission checks, the one-shot SDK request and saving of the fix; running blocks
     * overlapping requests and is cleared when the fix arrives, when the request fails or in
     * stopLocation().
     */
    static class GpsManager {
        private static final String TAG = "GpsManager";
        private static final String PREFS_NAME = "thor_gps";
        private static final String KEY_LOCATION = "gps_info";
        private static final String KEY_LAST_TIME = "gps_last_time";

        private LocationResultListener listener;
        private LocationUpdateListener callback;
        /**
         * Stored by requestLocation() and read with minDistanceMeters when deciding isSendToCloud.
         */
        private long minIntervalMs;
        private int minDistanceMeters;
        //上一次定位到的地点
        private TencentLocation lastLocation;
        /**
         * volatile so a change made by requestLocation() or the SDK callback is seen by the next
         * read on any other thread.
         */
        private volatile boolean running;

        private Context appContext;

        public GpsManager(Context context, LocationResultListener listener) {
            // Keeping the application context means the manager never holds an Activity;
            // LocationStarter also passes it to setCoordinateType.
            this.appContext = context.getApplicationContext();
            this.listener = listener;
            this.callback = new LocationUpdateListener();
        }

        /**
         * True when either the GPS or the network provider is enabled; app permissions are not
         * checked here.
         */
        public static boolean isLocationEnabled(Context context) {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager == null) {
                return false;
            }
            boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            return gpsEnabled || networkEnabled;
        }

        /**
         * Returns null when nothing is stored or the stored text is not valid JSON; a missing
         * field reads as 0.0.
         */
        public static LastKnownLocation loadLastKnownLocation(Context context) {
            LastKnownLocation result = null;
            try {
                SharedPreferences prefs = context.getSharedPreferences(
                        PREFS_NAME,
                        Context.MODE_PRIVATE
                );
                String info = prefs.getString(KEY_LOCATION, null);
                if (!TextUtils.isEmpty(info)) {
                    JSONObject jsonObject = new JSONObject(info);
                    result = new LastKnownLocation();
                    result.longitude = jsonObject.optDouble("longitude", 0.0);
                    result.latitude = jsonObject.optDouble("latitude", 0.0);
                    result.altitude = jsonObject.optDouble("altitude", 0.0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        public static boolean isAppForeground() {
            return AppStatusManager.getInstance().isApplicationForeground();
        }

        /**
         * The SDK setter is called only when the current type differs, and any Throwable is
         * printed and ignored.
         */
        public static void setCoordinateType(int coordinateType, Context context) {
            try {
                TencentLocationManager manager = TencentLocationManager.getInstance(context);
                if (manager.getCoordinateType() != coordinateType) {
                    manager.setCoordinateType(coordinateType);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        public boolean isRunning() {
            return running;
        }

        /**
         * Gates run in order: background permission, then all required permissions, then the
         * running flag; a failing gate returns without calling the listener.
         */
        public void requestLocation(long minIntervalMs, int minDistanceMeters) {
            // 后台权限检测
            if (lacksBackgroundPermission(appContext)) {
                return;
            }
            // 权限检测
            if (!hasRequiredPermissions()) {
                return;
            }
            // 定位状态检测
            if (isRunning()) {
                return;
            }
            // Set before calling the SDK so a second call made before the fix arrives stops at the
            // gate above.
            running = true;

            this.minIntervalMs = minIntervalMs;
            this.minDistanceMeters = minDistanceMeters;
            try {
                TencentLocationManager locationManager = TencentLocationManager.getInstance(appContext);
                // The SDK's cached location at request time becomes the reference point for the
                // distance test in onLocationChanged().
                this.lastLocation = locationManager.getLastKnownLocation();

                // 设置请求参数
                TencentLocationRequest request = TencentLocationRequest.create();
                // 设置 request level
                request.setRequestLevel(3);

                // 请求一次位置更新
                if (locationManager.requestLocationUpdates(request, callback) != 0) {
                    // A non-zero return is treated as a refused request: running is cleared so a
                    // later call can try again, and the listener is not called.
                    running = false;
                }
            } catch (Throwable e) {
                e.printStackTrace();
                // Any Throwable from the SDK clears running and passes its message, which may be
                // null, to the listener.
                running = false;
                if (listener != null) {
                    listener.onFailure(e.getMessage());
                }
            }
        }

        /**
         * True only on API 29 or later, while the app is in the background and
         * ACCESS_BACKGROUND_LOCATION is not granted.
         */
        private boolean lacksBackgroundPermission(Context context) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                return false;
            }
            if (isAppForeground()) {
                return false;
            }

            final int status = context.getPackageManager()
                    .checkPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION, context.getPackageName());
            if (PackageManager.PERMISSION_GRANTED != status) {
                return true;
            }
            return false;
        }

        /**
         * In the background on API 29 or later all three location permissions are needed;
         * otherwise fine and coarse suffice.
         */
        public boolean hasRequiredPermissions() {
            if (!isAppForeground() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // 后台定位还需要后台定位权限
                return hasPermission(this.appContext, Manifest.permission.ACCESS_FINE_LOCATION)
                        && hasPermission(this.appContext, Manifest.permission.ACCESS_COARSE_LOCATION)
                        && hasPermission(this.appContext, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
            }
            return hasPermission(this.appContext, Manifest.permission.ACCESS_FINE_LOCATION)
                    && hasPermission(this.appContext, Manifest.permission.ACCESS_COARSE_LOCATION);
        }

        /**
         * Uses PackageManager.checkPermission for this package, which works from any Context
         * without an Activity; a null context counts as not granted.
         */
        public boolean hasPermission(Context context, String permission) {
            if (context == null) {
                return false;
            }
            final int status = context.getPackageManager()
                    .checkPermission(permission, context.getPackageName());
            return PackageManager.PERMISSION_GRANTED == status;
        }

        /**
         * running is cleared even when removing updates fails, so the next requestLocation() is
         * not blocked.
         */
        public void stopLocation(Context context) {
            try {
                if (callback != null) {
                    TencentLocationManager.getInstance(context).removeUpdates(callback);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            running = false;
        }

        /**
         * isSendToCloud is false when a fix is close in both time and distance to the reference
         * point; see onLocationChanged().
         */
        public interface LocationResultListener {
            void onSuccess(TencentLocation location, boolean isSendToCloud);

            void onFailure(String errorMsg);
        }

        /**
         * loadLastKnownLocation() fills only longitude, latitude and altitude; the other fields
         * keep their defaults of 0.0 or null.
         */
        public static class LastKnownLocation implements Serializable {
            // 经度
            public double longitude;
            // 纬度
            public double latitude;
            // 海拔
            public double altitude;
            // 精度
            public double accuracy;
            // 国家
            public String nation;
            // 省份
            public String province;
            // 城市
            public String city;
            // 城市码
            public String cityCode;
            // 区县
            public String district;
            // 乡镇
            public String town;
            // 村
            public String village;
            // 街道
            public String street;
            // 门牌号
            public String streetNo;
            // 完整地址
            public String address;

            @Override
            public String toString() {
                return "LastKnownLocation{" +
                        "longitude=" + longitude +
                        ", latitude=" + latitude +
                        ", altitude=" + altitude +
                        ", accuracy=" + accuracy +
                        ", nation='" + nation + '\'' +
                        ", province='" + province + '\'' +
                        ", city='" + city + '\'' +
                        ", cityCode='" + cityCode + '\'' +
                        ", district='" + district + '\'' +
                        ", town='" + town + '\'' +
                        ", village='" + village + '\'' +
                        ", street='" + street + '\'' +
                        ", streetNo='" + streetNo + '\'' +
                        ", address='" + address + '\'' +
                        '}';
            }
        }

        /**
         * Receives SDK results for this manager; status updates are ignored.
         */
        private class LocationUpdateListener implements TencentLocationListener {
            @Override
            public void onStatusUpdate(String name, int status, String desc) {
            }

            @Override
            public void onLocationChanged(TencentLocation location, int error, String reason) {
                try {
                    TencentLocationManager locationManager = TencentLocationManager.getInstance(appContext);
                    // Unregistering first makes each request deliver one fix, and running is
                    // cleared before any other check so failures also allow a new request.
                    locationManager.removeUpdates(this);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                running = false;
                // A null location is a failure whatever the error code.
                if (location == null) {
                    if (listener != null) {
                        listener.onFailure("location == null");
                    }
                    return;
                }
                if (error == TencentLocation.ERROR_OK) {
                    SharedPreferences prefs = appContext
                            .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                    long lastSaveTime = prefs.getLong(KEY_LAST_TIME, 0L);
                    boolean isSendToCloud = true;
                    // 避免太频繁请求
                    if (lastLocation != null && System.currentTimeMillis() - lastSaveTime < minIntervalMs) {
                        double distance = TencentLocationUtils.distanceBetween(lastLocation, location);
                        if (distance < minDistanceMeters) {
                            isSendToCloud = false;
                        }
                    }
                    // 获取经纬度
                    double longitude = location.getLongitude();
                    double latitude = location.getLatitude();
                    double altitude = location.getAltitude(); // 海拔
                    double accuracy = location.getAccuracy(); // 精度
                    // 国家
                    String nation = location.getNation();
                    // 省份
                    String province = location.getProvince();
                    // 城市
                    String city = location.getCity();
                    // 获取城市码
                    String cityCode = location.getCityCode();
                    // 区县
                    String district = location.getDistrict();
                    // 乡镇
                    String town = location.getTown();
                    // 村
                    String village = location.getVillage();
                    // 街道
                    String street = location.getStreet();
                    // 门牌号
                    String streetNo = location.getStreetNo();
                    // 完整的地址描述
                    String address = location.getAddress();

                    // Only the three coordinates are saved, as JSON text under KEY_LOCATION, which
                    // loadLastKnownLocation() reads back.
                    JSONObject info = new JSONObject();
                    try {
                        info.put("longitude", longitude);
                        info.put("latitude", latitude);
                        info.put("altitude", altitude);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Two separate asynchronous apply() edits; the save time is updated on every
                    // successful fix, so the interval in the test above runs from the last stored
                    // fix, even one not sent to the cloud.
                    prefs.edit()
                            .putString(KEY_LOCATION, info.toString())
                            .apply();
                    prefs.edit()
                            .putLong(KEY_LAST_TIME, System.currentTimeMillis())
                            .apply();
                    Log.d(TAG, "Location OK! longitute:" + longitude + ", latitude:" + latitude + ", altitude："
                            + altitude);
                    // The listener gets the full SDK location and the flag; on a non-OK error code
                    // it gets the SDK's reason text instead.
                    if (listener != null) {
                        listener.onSuccess(location, isSendToCloud);
                    }

                } else {
                    Log.d(TAG, "Location FAILED!");
                    if (listener != null) {
                        listener.onFailure(reason);
                    }
                }
            }
        }
    }
}
