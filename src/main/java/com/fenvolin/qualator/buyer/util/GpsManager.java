/*
 * Starts one-shot location requests through the Tencent location SDK and reports each result to
 * one per-instance callback plus a static list of shared callbacks. requestLocation records the
 * SDK's last known fix as a baseline and registers a fresh LocationListener. The listener
 * unregisters itself on its first result. It persists the fix to local files under "loc_info" and
 * "loc_lasttime", then decides between onLocationSuccess and onLocationUnChanged from the elapsed
 * time and distance limits passed to the request. getLastKnownLocation reads the persisted string
 * back without the SDK.
 */
package com.fenvolin.qualator.buyer.util;

import android.content.Context;
import android.location.LocationManager;
import android.text.TextUtils;
import android.util.Log;

import com.fenvolin.lib.log.Logger;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.tencent.map.geolocation.TencentLocationUtils;
import com.jalnelix.android.lib.ut.WDUT;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class GpsManager {
    private static final Logger logger = LogUtil.getLogger();

    /**
     * Receivers of one request's outcome; a single request fires exactly one of these methods on
     * each receiver.
     */
    public static interface LocationCallback {
        /**
         * 返回定位成功结果
         *
         * @param tencentLocation
         */
        public void onLocationSuccess(TencentLocation tencentLocation);

        /**
         * 返回定位结果与之前一次相比没有发生明显变化
         *
         * @param tencentLocation
         */
        public void onLocationUnChanged(TencentLocation tencentLocation);

        /**
         * 返回定位失败信息 Str
         *
         * @param failMsg
         */
        public void onLocationFail(String failMsg);

        /**
         * 返回定位时发生异常
         *
         * @param e
         */
        public void onLocationException(Exception e);
    }

    /**
     * Used both to obtain the SDK manager and to read and write the persisted location files.
     */
    private Context mContext;

    private LocationCallback mLocationCallback;

    /**
     * Static and replaced by every constructor and every request, so stopping or changing
     * coordinate type always acts on the listener of the instance that last did either.
     */
    private static LocationListener mLocationListener;

    /**
     * Baseline taken at request time; a null baseline makes the next successful fix count as
     * changed.
     */
    private TencentLocation mLastKnownLocation;

    /**
     * Volatile because the listener clears it from the SDK's callback while callers read it
     * through isLocating.
     */
    private volatile boolean mIsLocating;

    /**
     * Milliseconds, since it is compared against a difference of System.currentTimeMillis values.
     */
    private long mTimeInterval;

    /**
     * Compared with the result of TencentLocationUtils.distanceBetween, in whatever unit that
     * returns.
     */
    private int mDisInterval;

    /**
     * Shared by all instances and notified in insertion order after the instance callback;
     * removeCallbacks empties it for everyone.
     */
    private static List<LocationCallback> locationCallbacks = new ArrayList<>();

    /**
     * gps is ok
     *
     * @return
     */
    public static boolean isEnable(Context context) {
        LocationManager locationManager = (LocationManager) context
                .getSystemService(context.LOCATION_SERVICE);

        // 获取GPS信息
        boolean statusGPS = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // 网络是否打开
        boolean statusNetWork = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // True when either provider is on, so a network-only device still counts as enabled.
        return statusGPS || statusNetWork;
    }

    public GpsManager(Context context, LocationCallback locationCallback) {
        mContext = context;
        mLocationCallback = locationCallback;
        // Overwrites the static listener even before any request, so a later stopLocation from
        // another instance targets this one.
        mLocationListener = new LocationListener();
    }

    public static void addLocationCallback(LocationCallback callback) {
        locationCallbacks.add(callback);
    }

    public static void removeCallbacks() {
        locationCallbacks.clear();
    }


    /**
     * 请求位置
     *
     * @param timeInterval 两次位置更新的最小时间间隔
     * @param disInterval  两次位置更新的最小距离间隔
     */
    public void requestLocation(long timeInterval, int disInterval) {
        // Ignores repeat calls while a request is pending. The flag clears on the first result, on
        // an exception or error code, or on stopLocation.
        if (isLocating())
            return;
        mIsLocating = true;
        mTimeInterval = timeInterval;
        mDisInterval = disInterval;
        try {
            // The SDK manager is obtained per call, and any exception from it takes the catch path
            // below.
            TencentLocationManager locationManager = TencentLocationManager.getInstance(mContext);
            // 获取上次的定位结果
            mLastKnownLocation = locationManager.getLastKnownLocation();
            TencentLocationRequest request = TencentLocationRequest.create();
            request.setRequestLevel(TencentLocationRequest.REQUEST_LEVEL_ADMIN_AREA);
            mLocationListener = new LocationListener();
            // 0表示成功
            if (locationManager.requestLocationUpdates(request, mLocationListener) != 0) {
                // A nonzero status means no callback will come, so the flag is cleared to let a
                // later call retry; no callback is notified in this case.
                mIsLocating = false;
            }
        } catch (Exception e) {
            logger.e("startLocation exception", e);
            mIsLocating = false;
            if (mLocationCallback != null) {
                mLocationCallback.onLocationException(e);
            }
            if (locationCallbacks != null) {
                for (int index = 0; index < locationCallbacks.size(); index++) {
                    // The instance callback hears first, then every shared callback in list order.
                    locationCallbacks.get(index).onLocationException(e);
                }
            }
        }
    }

    public void stopLocation(Context appContext) {
        try {
            if (mLocationListener != null) {
                TencentLocationManager locationManager = TencentLocationManager.getInstance(appContext);
                locationManager.removeUpdates(mLocationListener);
            }
        } catch (Exception e) {
            logger.e("stopLocation exception", e);
        }
        // Cleared even if removal threw, so a new request can always be started afterwards.
        mIsLocating = false;
    }

    public static void setCoordinateType(int type, Context appContext) {
        try {
            TencentLocationManager locationManager = TencentLocationManager.getInstance(appContext);
            // Only a real change of type unregisters anything; the same type is a no-op.
            if (locationManager.getCoordinateType() != type) {
                if (mLocationListener != null) {
                    // Ends any pending request on the current static listener without issuing a
                    // new one.
                    locationManager.removeUpdates(mLocationListener);
                }
                locationManager.setCoordinateType(type);
            }
        } catch (Exception e) {
            logger.e("set coordinate type exception", e);
        }
    }

    /**
     * 本地文件中保存的最后一次定位结果
     */
    public static class LastKnownLocation {
        public double longitude;
        public double latitude;
        public String city;
    }

    public boolean isLocating() {
        return mIsLocating;
    }


    public static LastKnownLocation getLastKnownLocation() {
        LastKnownLocation lastKnownLocation = null;
        try {
            String lastUpdate = FileUtil.loadString(AppUtil.getAppContext(), "loc_info");
            if (!TextUtils.isEmpty(lastUpdate)) {
                // Expects the layout written by onLocationChanged,
                // longitude,latitude,altitude,city. For example "116.3,39.9,50.0,Beijing" gives
                // longitude 116.3, latitude 39.9 and city Beijing, and the altitude at index 2 is
                // skipped.
                String[] values = lastUpdate.split(",");
                if (values.length > 1) {
                    lastKnownLocation = new LastKnownLocation();
                    lastKnownLocation.longitude = Double.parseDouble(values[0]);
                    lastKnownLocation.latitude = Double.parseDouble(values[1]);
                    lastKnownLocation.city = values[3];
                }
            }
        } catch (Exception ignore) {
            // Any read or parse error is logged and the method returns null, the same as when
            // nothing is stored.
            Log.e("location", ignore.getMessage(), ignore);
        }
        // Null when no location string was saved or it had fewer than two fields.
        return lastKnownLocation;
    }

    private class LocationListener implements TencentLocationListener {

        @Override
        public void onLocationChanged(TencentLocation tencentLocation, int error, String reason) {
            try {
                TencentLocationManager locationManager = TencentLocationManager.getInstance(mContext);
                // Removing itself first makes every request one-shot, whatever the request
                // settings.
                locationManager.removeUpdates(this);
            } catch (Exception e) {
                logger.e("stopLocation exception", e);
            }

            mIsLocating = false;
            // One counter reused by whichever branch runs; each branch uses it only once, starting
            // from zero.
            int index = 0;
            if (TencentLocation.ERROR_OK == error) {

                // Time of the previous saved fix; it is read before this fix is saved so the
                // comparison uses the older value.
                long lastLocationModifyTime = FileUtil.loadLong(mContext, "loc_lasttime");

                boolean isLocationChanged;
                // Any one condition marks a change. For example, with mTimeInterval 60000, a fix
                // saved 30 s ago, a distance of 20 and mDisInterval 50, all conditions fail and
                // onLocationUnChanged is sent.
                if (mLastKnownLocation == null
                        || (System.currentTimeMillis() - lastLocationModifyTime) >= mTimeInterval
                        || tencentLocation == null
                        || TencentLocationUtils.distanceBetween(mLastKnownLocation, tencentLocation) >= mDisInterval) {
                    isLocationChanged = true;
                } else {
                    isLocationChanged = false;
                }
                double latitude = tencentLocation.getLatitude();
                double longitude = tencentLocation.getLongitude();
                double altitude = tencentLocation.getAltitude();

                String loc_info = tencentLocation.getLongitude() + ","
                        + tencentLocation.getLatitude()
                        + "," + tencentLocation.getAltitude()
                        + "," + tencentLocation.getCity();
                // The fix is persisted and its time recorded whether or not it counts as changed,
                // so the next request compares against this fix's time.
                FileUtil.saveString(mContext, "loc_info", loc_info);
                FileUtil.saveLong(mContext, "loc_lasttime", System.currentTimeMillis());
                logger.d("Location OK! longitute:" + longitude + ", latitude:" + latitude
                        + ", altitude" + altitude);
                // Passes the coordinates to WDUT.setLocation as strings.
                WDUT.setLocation(String.valueOf(longitude), String.valueOf(latitude));

                if (isLocationChanged) {
                    if (mLocationCallback != null) {
                        mLocationCallback.onLocationSuccess(tencentLocation);
                    }
                    if (locationCallbacks != null) {
                        for (; index < locationCallbacks.size(); index++) {
                            locationCallbacks.get(index).onLocationSuccess(tencentLocation);
                        }
                    }
                } else {
                    if (mLocationCallback != null) {
                        mLocationCallback.onLocationUnChanged(tencentLocation);
                    }
                    if (locationCallbacks != null) {
                        for (; index < locationCallbacks.size(); index++) {
                            locationCallbacks.get(index).onLocationUnChanged(tencentLocation);
                        }
                    }
                }

            } else {
                logger.d("Location FAILED!");
                if (mLocationCallback != null) {
                    // The SDK's reason text is forwarded as the failure message; the error code
                    // itself is not passed on.
                    mLocationCallback.onLocationFail(reason);
                }
                if (locationCallbacks != null) {
                    for (; index < locationCallbacks.size(); index++) {
                        locationCallbacks.get(index).onLocationFail(reason);
                    }
                }
            }
        }

        @Override
        public void onStatusUpdate(String s, int i, String s2) {

        }
    }

}
