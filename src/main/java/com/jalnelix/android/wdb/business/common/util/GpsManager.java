/*
 * Gets one location fix through the Tencent location SDK and saves it as a comma-separated string
 * under "loc_info", with a save time under "loc_lasttime". It also passes the coordinates to
 * WDUT.setLocation and reports through LocationCallback. If the SDK throws the "network provider
 * does not exist" exception, it falls back to the platform GPS provider plus polling,
 * reverse-geocodes that fix into a city and reports through SystemLocationCallback. The flag
 * mIsLocating blocks a second concurrent request; each path sets it when starting and clears it
 * when it finishes or fails. The static permission helpers check foreground and background
 * location rights before either path runs and request them through WDPermissionCompat.
 */
package com.jalnelix.android.wdb.business.common.util;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.fenvolin.Globals;
import com.fenvolin.compat.KDApplication;
import com.fenvolin.compat.permission.OnFloatTipPermissionCallback;
import com.fenvolin.compat.permission.WDPermissionCompat;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.utils.AppUtils;
import com.fenvolin.qualator.buyer.util.FileUtil;
import com.fenvolin.qualator.buyer.util.LogUtil;
import com.tencent.lbssearch.TencentSearch;
import com.tencent.lbssearch.object.param.Geo2AddressParam;
import com.tencent.lbssearch.object.result.Geo2AddressResultObject;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.tencent.map.geolocation.TencentLocationUtils;
import com.tencent.map.tools.net.http.HttpResponseListener;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.core.manager.AppStatusManager;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.yl.lib.privacy_proxy.PrivacyProxyCall;

import java.util.List;

public class GpsManager {

    private static final Logger logger = LogUtil.getLogger();
    /**
     * Bound to the looper of the thread that builds this instance, so every LastLocationRetryTask
     * runs on that thread.
     */
    private Handler mHandler = new Handler(Looper.myLooper());
    /**
     * Volatile because it is set by request methods and cleared from SDK callbacks and handler
     * tasks.
     */
    private volatile boolean mIsLocating;
    /**
     * This is static but reassigned by every constructor and every request. The static
     * setCoordinateType and any stopLocation call therefore act on the listener of the instance
     * that last did either.
     */
    private static LocationListener mLocationListener;
    /**
     * Counts polls done by the fallback path; reset to 0 each time getLocationBySystem starts and
     * shared by the chain of retry tasks.
     */
    private int getLocationTime = 0;
    private LocationCallback mLocationCallback;
    private SystemLocationCallback mSystemLocationCallback;
    private android.location.LocationListener mSystemLocationListener;
    /**
     * Milliseconds: compared against the elapsed time since "loc_lasttime" and passed as the
     * minimum update time to the platform request.
     */
    private long mTimeInterval;
    /**
     * Passed as the minimum update distance to the platform request and compared with
     * TencentLocationUtils.distanceBetween in the change test.
     */
    private int mDisInterval;
    // 上一次的定位信息
    private TencentLocation mTencentLastKnownLocation;

    /**
     * The context is not kept. The callback may be null, because every notification checks it
     * first.
     */
    public GpsManager(Context context, LocationCallback callback) {
        mLocationCallback = callback;
        mLocationListener = new LocationListener();
    }

    /**
     * Only the fallback path's reverse geocoding reports to this callback; the Tencent path never
     * does.
     */
    public void setSystemLocationCallback(SystemLocationCallback callback) {
        mSystemLocationCallback = callback;
    }

    // 判断定位功能是否开启
    public static boolean isEnable(Context context) {
        // Reports enabled when either GPS or network is turned on in system settings; permissions
        // are not checked here.
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean isGPSProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetWorkProvider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return isGPSProvider || isNetWorkProvider;
    }

    /**
     * Returns null when nothing is stored or the string has at most one field. A string written by
     * the fallback path has four fields, "lon,lat,0,city", so province and nation stay null. A
     * string written by the Tencent listener has six fields and fills every field.
     */
    public static LastKnownLocation getLastKnownLocation() {
        LastKnownLocation lastKnownLocation = null;
        try {
            // 读取保存的定位信息：经度,纬度,海拔,城市[,省份,国家]
            String loc = FileUtil.loadString(AppUtil.getAppContext(), "loc_info");
            if (!TextUtils.isEmpty(loc)) {
                String[] split = loc.split(",");
                if (split.length > 1) {
                    lastKnownLocation = new LastKnownLocation();
                    lastKnownLocation.longitude = Double.parseDouble(split[0]);
                    lastKnownLocation.latitude = Double.parseDouble(split[1]);
                    lastKnownLocation.city = split[3];
                }
                if (split.length == 6) {
                    lastKnownLocation.province = split[4];
                    lastKnownLocation.nation = split[5];
                }
            }
        } catch (Exception e) {
            // Parse or index errors are logged and swallowed, so callers get whatever was built
            // before the failure, or null.
            Log.e("location", e.getMessage(), e);
        }
        return lastKnownLocation;
    }

    /**
     * Fallback that uses the platform GPS provider. It registers a listener and, in parallel,
     * polls the last known GPS fix every 500 ms; whichever gets a fix first removes the listener.
     */
    private void getLocationBySystem(final Activity activity, long mTimeInterval, int mDisInterval) {
        if (isLocating()) {
            return;
        }
        mIsLocating = true;
        // Resetting here gives every fallback attempt the full retry budget of
        // LastLocationRetryTask.
        getLocationTime = 0;
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        try {
            // Without permission the flag is cleared at once, so a later request is not blocked.
            if (!checkLocationPermission()) {
                mIsLocating = false;
                return;
            }
            mSystemLocationListener = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    // Unregisters before geocoding so that only one fix from this listener is
                    // processed.
                    removeSystemLocationUpdates();
                    saveLocation(location, activity);
                }
            };
            PrivacyProxyCall.Proxy.requestLocationUpdates(manager, LocationManager.GPS_PROVIDER, mTimeInterval, mDisInterval, mSystemLocationListener);
            // The first poll runs 500 ms after registration; the retry task reposts itself until
            // it gets a fix, loses permission or uses up its retries.
            mHandler.postDelayed(new LastLocationRetryTask(activity), 500);
        } catch (Exception e) {
            e.printStackTrace();
            mIsLocating = false;
        }
    }

    /**
     * Uses the application context, so it works after the activity that started the fallback is
     * gone. Clearing the field makes a repeated call a no-op.
     */
    private void removeSystemLocationUpdates() {
        if (mSystemLocationListener != null) {
            LocationManager manager = (LocationManager) AppUtil.getAppContext().getSystemService(Context.LOCATION_SERVICE);
            manager.removeUpdates(mSystemLocationListener);
            mSystemLocationListener = null;
        }
    }

    /**
     * Reverse-geocodes the fix with TencentSearch to get a city, then notifies the system callback
     * and persists the result only in the success handler. A null location is ignored.
     */
    private void saveLocation(Location location, Activity activity) {
        if (location == null) {
            return;
        }
        final double latitude = location.getLatitude();
        final double longitude = location.getLongitude();
        // The point is passed to the constructor and set again by the next line; POI lookup is
        // switched on with the shown options.
        Geo2AddressParam param = new Geo2AddressParam(new LatLng(latitude, longitude)).getPoi(true).setPoiOptions(new Geo2AddressParam.PoiOptions().setPolicy(2));
        param.location(new LatLng(latitude, longitude));
        new TencentSearch(activity).geo2address(param, new HttpResponseListener() {

            @Override
            public void onSuccess(int statusCode, Object obj) {
                // Stays empty if the result is not a Geo2AddressResultObject or any field on the
                // path to the city is missing, so success can report "".
                String city = "";
                try {
                    Geo2AddressResultObject geo2AddressResultObject = (Geo2AddressResultObject) obj;
                    city = geo2AddressResultObject.result.ad_info.city;
                } catch (Exception ignore) {
                }
                if (mSystemLocationCallback != null) {
                    mSystemLocationCallback.onSystemLocationSuccess(city);
                }
                // Writes four fields with altitude fixed at 0, which getLastKnownLocation reads
                // back with province and nation left null.
                String loc = longitude + "," + latitude + "," + 0 + "," + city;
                FileUtil.saveString(AppUtil.getAppContext(), "loc_info", loc);
                FileUtil.saveLong(AppUtil.getAppContext(), "loc_lasttime", System.currentTimeMillis());
                WDUT.setLocation(String.valueOf(longitude), String.valueOf(latitude));
            }

            @Override
            public void onFailure(int i, String s, Throwable throwable) {
                // On a geocoding failure nothing is persisted and only the system callback hears
                // about it.
                if (mSystemLocationCallback != null) {
                    mSystemLocationCallback.onSystemLocationFail(s);
                }
            }
        });
    }


    /**
     * 是否正在获取位置数据
     */
    public boolean isLocating() {
        return mIsLocating;
    }

    /**
     * 开始定位并获取数据，没有定位权限时申请权限
     *
     * @param timeInterval 定位间隔时间
     * @param disTance     定位间隔距离
     */
    public void requestLocation(long timeInterval, int disTance) {

        // Uses whatever activity is on top at call time; with no top activity the request is
        // silently skipped.
        Context context = getTopActivity();
        if (getLocationPermissionDeny()) {
            return;
        }
        // In the background on API 29+ without background location permission, nothing is
        // requested or started.
        if (context == null || context.getPackageManager() == null || appOnBackgroundAndNoBackgroundLocationPermission(context)) {
            return;
        }
        // Missing fine or coarse permission triggers a permission prompt and returns without
        // locating. The caller has to call again after the grant, because no listener is passed
        // here.
        if (context.getPackageManager().checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, context.getPackageName()) != PackageManager.PERMISSION_GRANTED
                || context.getPackageManager().checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
            requestLocationPermission(null, context);
            return;
        }

        if (isLocating()) {
            // 已经正在获取数据，不用继续
            return;
        }
        // Set before requestLocationUpdates so a second call returns early. The listener clears it
        // on its first callback, as do stopLocation, an error code and the exception path.
        mIsLocating = true;
        // Stored before the try so that the listener's change test and the fallback both see the
        // values of this request.
        mTimeInterval = timeInterval;
        mDisInterval = disTance;
        try {
            TencentLocationManager locationManager = TencentLocationManager.getInstance(context);
            // 记录上一次的定位信息
            mTencentLastKnownLocation = locationManager.getLastKnownLocation();
            // 创建定位请求对象
            TencentLocationRequest request = TencentLocationRequest.create();
            request.setRequestLevel(3);

            // A fresh listener per request, stored in the shared static field that stopLocation
            // and setCoordinateType remove.
            mLocationListener = new LocationListener();
            int err = locationManager.requestLocationUpdates(request, mLocationListener);
            logger.d("startLocation requestLocationUpdates error: " + err);
            // A nonzero code means no update will arrive, so the flag must be cleared here or the
            // instance would stay stuck in the locating state. For example, code 1 reaches
            // onLocationFail as "error1".
            if (err != 0) {
                mIsLocating = false;
            }
            if (err != 0 && mLocationCallback != null) {
                // 0表示成功
                mLocationCallback.onLocationFail("error" + err);
            }
        } catch (Exception e) {
            logger.e("startLocation exception", e);
            // Cleared before the fallback because getLocationBySystem returns at once while
            // isLocating() is true.
            mIsLocating = false;
            // Only this exact exception message triggers the platform GPS fallback; any other
            // exception just reports.
            if ("provider \"network\" does not exist".equals(e.getMessage())) {
                getLocationBySystem((Activity) context, mTimeInterval, mDisInterval);
            }
            // Reported even when the fallback has just started, so callers may get an exception
            // and later a system success.
            if (null != mLocationCallback) {
                mLocationCallback.onLocationException(e);
            }
        }
    }

    /**
     * Same flow as requestLocation, but without the background and permission checks or any
     * permission prompt. The caller must already hold location permission, or the SDK call fails
     * through the error or exception path.
     */
    public void requestLocationNoCheck(long timeInterval, int disTance) {

        Context context = getTopActivity();

        if (context == null || context.getPackageManager() == null) {
            return;
        }

        if (isLocating()) {
            // 已经正在获取数据，不用继续
            return;
        }
        mIsLocating = true;
        mTimeInterval = timeInterval;
        mDisInterval = disTance;
        try {
            TencentLocationManager locationManager = TencentLocationManager.getInstance(context);
            // 记录上一次的定位信息
            mTencentLastKnownLocation = locationManager.getLastKnownLocation();
            // 创建定位请求对象
            TencentLocationRequest request = TencentLocationRequest.create();
            request.setRequestLevel(3);

            mLocationListener = new LocationListener();
            int err = locationManager.requestLocationUpdates(request, mLocationListener);
            if (err != 0) {
                mIsLocating = false;
            }
            if (err != 0 && mLocationCallback != null) {
                // 0表示成功
                mLocationCallback.onLocationFail("error" + err);
            }
        } catch (Exception e) {
            logger.e("startLocation exception", e);
            mIsLocating = false;
            if ("provider \"network\" does not exist".equals(e.getMessage())) {
                getLocationBySystem((Activity) context, mTimeInterval, mDisInterval);
            }
            if (null != mLocationCallback) {
                mLocationCallback.onLocationException(e);
            }
        }
    }

    /**
     * Removes the Tencent listener held in the static field and clears the flag even if removal
     * throws. A running platform fallback, with its listener and retry tasks, is not touched here.
     */
    public void stopLocation(Context context) {
        try {
            if (mLocationListener != null) {
                TencentLocationManager locationManager = TencentLocationManager.getInstance(context);
                locationManager.removeUpdates(mLocationListener);
            }
        } catch (Exception e) {
            logger.e("stopLocation exception", e);
        }
        mIsLocating = false;
    }

    /**
     * 设置坐标系
     * <p>
     * TencentLocationManager.setCoordinateType
     */
    public static void setCoordinateType(int coordType, Context context) {
        // Runs the same background and permission gate as requestLocation, and may prompt for
        // permission instead of changing anything.
        if (context == null) {
            return;
        }
        if (appOnBackgroundAndNoBackgroundLocationPermission(context)) {
            return;
        }

        if (context.getPackageManager().checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, context.getPackageName()) != PackageManager.PERMISSION_GRANTED
                || context.getPackageManager().checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
            requestLocationPermission(null, context);
            return;
        }
        try {
            TencentLocationManager mLocationManager = TencentLocationManager.getInstance(context);
            if (mLocationManager.getCoordinateType() != coordType) { // 防止重复设置
                // 修改坐标系前先移除定位请求
                if (null != mLocationListener) {
                    // The removed request is not registered again here, so a caller that wants
                    // fixes in the new coordinate type has to request again.
                    mLocationManager.removeUpdates(mLocationListener);
                }
                mLocationManager.setCoordinateType(coordType);
            }
        } catch (Exception e) {
            logger.e("set coordinate type exception", e);
        }
    }

    public static void saveLocationPermissionDeny(boolean deny) {
        logger.e("saveLocationPermissionDeny");
    }

    public static boolean getLocationPermissionDeny() {
        return false;
    }

    /**
     * 定位权限申请
     */
    public static void requestLocationPermission(final IRequestPermissionListener listener, final Context context) {
        // The prompt needs an Activity; any other context, or null, is ignored without calling the
        // listener.
        if (context == null || !(context instanceof Activity)) {
            return;
        }
        // 应用在后台且没有后台定位权限时不申请
        if (appOnBackgroundAndNoBackgroundLocationPermission(context)) {
            return;
        }
        String[] locationPermission;
        // API 29 alone asks for background location together with fine and coarse; API 30 and
        // later, and anything below 29, ask only for fine and coarse.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            locationPermission = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            locationPermission = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION};
        } else {
            locationPermission = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        }
        WDPermissionCompat.requestFloatTipPermissions((Activity) context, "根据你的位置信息提供与位置相关的商品或功能，或被用于推荐附近用户的内容,或被用于添加地址,可在APP的设置-系统权限或手机系统设置中进行管理", new OnFloatTipPermissionCallback() {
            @Override
            public void onGranted(boolean isAlwaysDenied, List<String> list) {
                if (listener != null) {
                    listener.onGranted();
                }
                saveLocationPermissionDeny(false);
            }

            @Override
            public void onDenied(List<String> list) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (isApplicationForeground()) {
                        // If the app is in the foreground and the only denied item is background
                        // location, fine and coarse were granted, so this counts as granted. A
                        // list of just ACCESS_BACKGROUND_LOCATION gives onGranted; a list with two
                        // entries gives onDenied.
                        if (list.size() == 1 && list.get(0).equals(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                            if (listener != null) {
                                listener.onGranted();
                            }
                            saveLocationPermissionDeny(false);
                        } else {
                            if (listener != null) {
                                listener.onDenied();
                            }
                            saveLocationPermissionDeny(true);
                        }
                    } else {
                        if (listener != null) {
                            listener.onDenied();
                        }
                        saveLocationPermissionDeny(true);
                    }
                } else {
                    if (listener != null) {
                        listener.onDenied();
                    }
                    saveLocationPermissionDeny(true);
                }
            }
        }, locationPermission);
    }

    /**
     * 定位权限申请，没有悬浮窗文案
     */
    public static void requestLocationPermissionNoFloat(final IRequestPermissionListener listener, final Context context) {
        // Differs from requestLocationPermission in its shorter prompt text, the NoFloat request
        // call, asking for background location on every API from 29 up (30+ included), and not
        // calling saveLocationPermissionDeny.
        if (context == null || !(context instanceof Activity)) {
            return;
        }
        // 应用在后台且没有后台定位权限时不申请
        if (appOnBackgroundAndNoBackgroundLocationPermission(context)) {
            return;
        }
        String[] locationPermission;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            locationPermission = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION};
        } else {
            locationPermission = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        }
        WDPermissionCompat.requestFloatTipPermissionsNoFloat((Activity) context, "根据你的位置信息提供与位置相关的商品或功能，可在APP的设置-系统权限或手机系统设置中进行管理", new OnFloatTipPermissionCallback() {
            @Override
            public void onGranted(boolean isAlwaysDenied, List<String> list) {
                if (listener != null) {
                    listener.onGranted();
                }
            }

            @Override
            public void onDenied(List<String> list) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (isApplicationForeground()) {
                        if (list.size() == 1 && list.get(0).equals(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                            if (listener != null) {
                                listener.onGranted();
                            }
                        } else {
                            if (listener != null) {
                                listener.onDenied();
                            }
                        }
                    } else {
                        if (listener != null) {
                            listener.onDenied();
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.onDenied();
                    }
                }
            }
        }, locationPermission);
    }

    /**
     * True only when all three hold: API 29 or later, app not in the foreground, and background
     * location not granted. Below API 29, or in the foreground, it is always false.
     */
    private static boolean appOnBackgroundAndNoBackgroundLocationPermission(Context context) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return false;
        }
        //应用在前台
        if (isApplicationForeground()) {
            return false;
        }

        if (context.getPackageManager().checkPermission(
                Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    /**
     * Reads from the preferences file named after the package.
     */
    private static boolean loadBoolean(Context context, String key, boolean defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return prefs.getBoolean(key, defaultValue);
    }

    private static void saveBoolean(Context context, String key, boolean value) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        // commit writes synchronously and blocks the calling thread until the write is done.
        editor.commit();
    }

    /**
     * In the background on API 29+ it also requires background location; otherwise fine plus
     * coarse is enough. Checks go through the application context, so they do not depend on an
     * activity.
     */
    public boolean checkLocationPermission() {
        if (!isApplicationForeground() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return AppUtils.checkPermissions(AppUtil.getAppContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                    && AppUtils.checkPermissions(AppUtil.getAppContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
                    && AppUtils.checkPermissions(AppUtil.getAppContext(), Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        }
        return AppUtils.checkPermissions(AppUtil.getAppContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                && AppUtils.checkPermissions(AppUtil.getAppContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
    }
    /**
     * Both branches apply the same rules as the no-argument overload and give the same result; the
     * flag only changes which log line is written.
     */
    public boolean checkLocationPermission(boolean isForceCheck) {
        boolean result = true;
        if (isForceCheck){
            if (!isApplicationForeground() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                result = AppUtils.checkPermissions(AppUtil.getAppContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                        && AppUtils.checkPermissions(AppUtil.getAppContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
                        && AppUtils.checkPermissions(AppUtil.getAppContext(), Manifest.permission.ACCESS_BACKGROUND_LOCATION);
            }else{
                result = AppUtils.checkPermissions(AppUtil.getAppContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                        && AppUtils.checkPermissions(AppUtil.getAppContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
                Log.i("checkPermission","result: "+result+" ,isForceCheck: "+isForceCheck);
            }
        }else{
            Log.i("checkPermission"," not isForceCheck");
            result = checkLocationPermission();
        }
        return result;
    }


    public static boolean isApplicationForeground() {
        return AppStatusManager.getInstance().isApplicationForeground();
    }

    /**
     * Returns null when the application is not a KDApplication or the lookup throws; request
     * methods treat null as "do nothing".
     */
    private static Activity getTopActivity() {
        Activity activity = null;
        try {
            Application application = Globals.getApplication();
            if (application instanceof KDApplication) {
                activity = ((KDApplication) application).getTopicActivity();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return activity;
    }

    /**
     * One polling step of the fallback path; each step that finds nothing posts a new instance 500
     * ms later. With getLocationTime starting at 0, the poll that sees 20 ends the chain. That
     * makes 21 polls, covering about 10.5 seconds after registration.
     */
    class LastLocationRetryTask implements Runnable {

        private Activity activity;

        public LastLocationRetryTask(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // A permission loss ends polling and clears mIsLocating.
            if (!checkLocationPermission()) {
                removeSystemLocationUpdates();
                mIsLocating = false;
                return;
            }
            LocationManager manager = (LocationManager) AppUtil.getAppContext().getSystemService(Context.LOCATION_SERVICE);
            Location lastKnownLocation = PrivacyProxyCall.Proxy.getLastKnownLocation(manager, LocationManager.GPS_PROVIDER);
            // 定位成功
            if (lastKnownLocation != null) {
                // A cached fix ends the attempt: the listener is unregistered and the flag cleared
                // before the asynchronous geocode starts.
                removeSystemLocationUpdates();
                mIsLocating = false;
                saveLocation(lastKnownLocation, activity);
            }
            // 获取不到继续重试，20次为上限
            if (lastKnownLocation == null) {
                if (getLocationTime < 20) {
                    getLocationTime++;
                    mHandler.postDelayed(new LastLocationRetryTask(activity), 500);
                } else {
                    removeSystemLocationUpdates();
                    mIsLocating = false;
                }
            }
        }
    }

    /**
     * One-shot listener: it unregisters itself and clears mIsLocating on its first callback,
     * whatever the error code, so each request yields at most one notification.
     */
    private class LocationListener implements TencentLocationListener {
        @Override
        public void onLocationChanged(TencentLocation loc, int error, String s) {
            try {
                TencentLocationManager locationManager = TencentLocationManager.getInstance(AppUtil.getAppContext());
                locationManager.removeUpdates(this);
            } catch (Exception e) {
                logger.e("stopLocation exception", e);
            }
            mIsLocating = false;
            if (error == 0) {
                // Read before the new save below overwrites it, so the elapsed time is measured
                // from the previous save of either path.
                long lastTime = FileUtil.loadLong(AppUtil.getAppContext(), "loc_lasttime");
                // 判断两次定位是否变化
                boolean locChanged = mTencentLastKnownLocation == null
                        || System.currentTimeMillis() - lastTime >= mTimeInterval
                        || loc == null
                        || !(TencentLocationUtils.distanceBetween(mTencentLastKnownLocation, loc) < mDisInterval);
                double longitude = loc.getLongitude();
                double latitude = loc.getLatitude();
                double altitude = loc.getAltitude();
                // Writes six fields, so getLastKnownLocation also fills province and nation.
                String loc_info = longitude + "," + latitude + "," + altitude + "," + loc.getCity() + "," + loc.getProvince() + "," + loc.getNation();
                // The fix is saved and handed to WDUT whether or not it counts as changed; only
                // the chosen callback differs.
                FileUtil.saveString(AppUtil.getAppContext(), "loc_info", loc_info);
                FileUtil.saveLong(AppUtil.getAppContext(), "loc_lasttime", System.currentTimeMillis());
                logger.d("Location OK! longitute:" + longitude + ", latitude:" + latitude + ", altitude" + altitude);
                WDUT.setLocation(String.valueOf(longitude), String.valueOf(latitude));
                if (locChanged) {
                    // 通知监听者
                    if (mLocationCallback != null) {
                        mLocationCallback.onLocationSuccess(loc);
                    }
                } else {
                    // 通知监听者
                    if (mLocationCallback != null) {
                        mLocationCallback.onLocationUnChanged(loc);
                    }
                }
            } else {
                logger.d("Location FAILED!");
                if (mLocationCallback != null) {
                    // On a nonzero error the SDK's reason string is passed through and nothing is
                    // persisted.
                    mLocationCallback.onLocationFail(s);
                }
            }
        }

        @Override
        public void onStatusUpdate(String s, int i, String s1) {
            // Status updates are only logged; they do not affect the flag or the callbacks.
            logger.d("Location onStatusUpdate:" + s + " i:" + i + " s1:" + s1);
        }
    }

    /**
     * 定位回调
     */
    public interface LocationCallback {

        /**
         * 定位调用失败
         *
         * @param error 原因
         */
        void onLocationFail(String error);

        /**
         * 定位调用出现异常，可以弹出提示
         *
         * @param e 原因
         */
        void onLocationException(Exception e);

        /**
         * 定位调用成功
         */
        void onLocationSuccess(TencentLocation location);

        /**
         * 定位的信息跟上次的接近
         */
        void onLocationUnChanged(TencentLocation location);
    }

    /**
     * 系统定位回调
     */
    public interface SystemLocationCallback {

        /**
         * 定位调用失败
         *
         * @param error 原因
         */
        void onSystemLocationFail(String error);

        /**
         * 定位调用成功
         */
        void onSystemLocationSuccess(String city);
    }

    /**
     * Filled by getLastKnownLocation from the saved string; province and nation stay null unless
     * six fields were stored.
     */
    public static class LastKnownLocation {
        public double longitude;
        public double latitude;
        public String province;
        public String city;
        public String nation;
    }

    /**
     * onGranted also fires when, on API 29+ in the foreground, only background location was
     * denied.
     */
    public interface IRequestPermissionListener {
        void onGranted();
        void onDenied();
    }
}
