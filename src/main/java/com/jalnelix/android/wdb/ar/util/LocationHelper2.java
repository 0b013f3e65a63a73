/*
 * Requests one location fix from the Tencent location SDK, stores it in preferences as a
 * comma-separated string, and parses that string back on demand. requestLocation checks
 * permissions, registers a single shared listener, and sets the requesting flag. The listener
 * unregisters itself on its first callback and clears the flag. On success it writes
 * "longitude,latitude,altitude,city" under LOC_INFO_KEY and resets lastLocation. getCachedLocation
 * parses the stored string once and keeps the result in lastLocation until the next successful fix
 * clears it.
 */
package com.jalnelix.android.wdb.ar.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.collection.ArrayMap;
import androidx.core.app.ActivityCompat;

import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

/**
 * 定位工具类
 */
public class LocationHelper2 {

  /**
   * True from just before registration until the first callback or a setup exception; while true,
   * further requestLocation calls return at once.
   */
  private static volatile boolean requesting;
  /**
   * Created on the first request and reused afterwards, so it keeps the application context
   * captured on that first call.
   */
  private static volatile TencentLocationListener listener;

  private LocationHelper2() {}

  private static final ArrayMap<String, SharedPreferences>
      prefsCache = new ArrayMap<>(1);

  public static final String LOC_INFO_KEY = "loc_info";

  public static void requestLocation(Activity activity) {
    if (requesting
        || activity == null) {
      return;
    }
    // Without permission the request is skipped and the requesting flag stays false.
    if (!hasLocationPermission(activity)) {
      ARLogger.printer.logInfo("requestLocation: no permission");
      return;
    }
    try {
      requesting = true;
      final Context appContext = activity.getApplicationContext();
      final TencentLocationManager mLocationManager = TencentLocationManager.getInstance(appContext);

      TencentLocationRequest request = TencentLocationRequest.create();
      // A 1000 ms interval, but the listener removes itself after the first callback, so in effect
      // only one fix is taken.
      request.setInterval(1000L);
      request.setRequestLevel(3);
      request.setAllowGPS(true);

      // Unregisters the shared listener before it is registered again, so one listener is never
      // attached twice.
      if (listener != null) {
        mLocationManager.removeUpdates(listener);
      }
      mLocationManager.setCoordinateType(0);
      if (listener == null) {
        listener = new TencentLocationListener() {

          @Override
          public void onLocationChanged(TencentLocation tencentLocation, int i, String s) {
            try {
              // 收到回调后立刻取消定位，不再耗电
              TencentLocationManager.getInstance(appContext).removeUpdates(this);
            } catch (Exception ignored) {
            }
            // Cleared on both success and error, so the next requestLocation call can start a new
            // request.
            requesting = false;
            // An error code of 0 means a usable fix; any other code only logs.
            boolean locSuc = (i == 0);
            if (locSuc) {
              // For example, longitude 120.1, latitude 30.2, altitude 12.0 and city "X" are stored
              // as "120.1,30.2,12.0,X".
              StringBuilder locString = new StringBuilder()
                  .append(tencentLocation.getLongitude()).append(',')
                  .append(tencentLocation.getLatitude()).append(',')
                  .append(tencentLocation.getAltitude()).append(',')
                  .append(tencentLocation.getCity());
              PrefsHelper.putString(appContext, LOC_INFO_KEY, locString.toString());
              // Drops the parsed cache so the next getCachedLocation call reads the string just
              // written.
              lastLocation = null;
              Log.w("requestLocation", locString.toString());
            } else {
              Log.w("requestLocation", "error");
            }
          }

          @Override
          public void onStatusUpdate(String s, int i, String s1) {
            ARLogger.printer.logInfo("onStatusUpdate: " + s + " " + i + " " + s1);
          }
        };
      }
      mLocationManager.requestLocationUpdates(request, listener);
    } catch (Exception e) {
      // Lets a later call retry after the SDK threw during setup.
      requesting = false;
    }
  }

  /**
   * True only when fine and coarse location are both granted, and, on Android 10 and later,
   * background location as well.
   */
  public static boolean hasLocationPermission(Activity activity) {
    boolean hasFinePermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) ==
        PackageManager.PERMISSION_GRANTED &&
        ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      if (hasFinePermission) {
        hasFinePermission = hasFinePermission && ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_BACKGROUND_LOCATION) ==
            PackageManager.PERMISSION_GRANTED;
      }
    }
    return hasFinePermission;
  }

  /**
   * Parsed form of the stored string; null means the next getCachedLocation call parses again.
   */
  public static LocationInfo lastLocation;

  /**
   * Returns the parsed value until a new location is stored, which is then parsed on the next
   * call; a null result is retried on the next call. Parse errors are logged and give null.
   */
  public static LocationInfo getCachedLocation(Context context) {
    if (context == null) return null;
    if (lastLocation != null) {
      return lastLocation;
    }
    LocationInfo locationInfo = null;
    try {
      String locStr = PrefsHelper.getString(context, LOC_INFO_KEY);
      if (!TextUtils.isEmpty(locStr)) {
        // A limit of -1 keeps trailing empty fields, so "1,2,3," yields four parts with an empty
        // city.
        String[] split = locStr.split(",", -1);
        // A string with only two or three fields passes this check but then throws at split[2] or
        // split[3], and the catch turns that into null.
        if (split.length > 1) {
          locationInfo = new LocationInfo();
          locationInfo.longitude = Double.parseDouble(split[0]);
          locationInfo.latitude = Double.parseDouble(split[1]);
          locationInfo.altitude = Double.parseDouble(split[2]);
          locationInfo.city = split[3];
        }
      }
    } catch (Exception e) {
      locationInfo = null;
      Log.e("location", e.getMessage(), e);
    }
    lastLocation = locationInfo;
    return locationInfo;
  }

  /**
   * Plain holder for one parsed stored fix, in the field order of the stored string.
   */
  public static class LocationInfo {

    public double longitude;
    public double latitude;
    public double altitude;
    public String city;
  }
}
