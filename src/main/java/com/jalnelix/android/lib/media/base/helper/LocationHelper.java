/*
 * Obtains the device location from the Tencent location SDK and keeps it in one SharedPreferences
 * string of the form lng,lat,altitude,city. requestLocation registers a reused listener that
 * stores the first successful fix and clears the in-memory cache. reverseGeocode asks a Thor API
 * for the city at a given point and rewrites the stored string with it. getCachedLocation serves
 * the in-memory copy or parses the stored string. The preference helpers share one cached
 * SharedPreferences per file name.
 */
package com.jalnelix.android.lib.media.base.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import androidx.collection.ArrayMap;

import com.fenvolin.lib.storage.StorageManager;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.jalnelix.android.lib.protocol.thor.ThorBuilder;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;

import java.util.HashMap;

public class LocationHelper {
    /**
     * Guarded by synchronizing on itself; it holds one SharedPreferences per file name, and only
     * the "wdbuyer" file is used here.
     */
    private static final ArrayMap<String, SharedPreferences> preferencesCache = new ArrayMap<>(1);
    public static final String PREF_KEY_LOCATION = "loc_info";
    //静态的缓存，防止频繁IO
    public static LocationInfo cachedLocation;
    /**
     * Set while a request is running so repeated calls return early; cleared by the listener's
     * first callback or by any exception during setup.
     */
    private static volatile boolean requesting = false;
    /**
     * Created once and reused across requests; removing it before each new request keeps it from
     * being registered twice.
     */
    private static volatile TencentLocationListener locationListener;
    private LocationHelper() {
    }

    public static class LocationInfo {
        public double lng;
        public double lat;
        public double altitude;
        public String city;
    }

    public static void requestLocation(final Context context) {
        try {
            if (requesting) {
                return;
            }
            if (context == null) {
                return;
            }
            requesting = true;
            final Context appContext = context.getApplicationContext();
            TencentLocationManager locationManager = TencentLocationManager.getInstance(appContext);
            TencentLocationRequest request = TencentLocationRequest.create();
            request.setInterval(1000);
            request.setRequestLevel(3);
            if (locationListener != null) {
                locationManager.removeUpdates(locationListener);
            }
            locationManager.setCoordinateType(0);
            if (locationListener == null) {
                locationListener = new TencentLocationListener() {
                    @Override
                    public void onLocationChanged(TencentLocation location, int status, String reason) {
                        try {
                            // Unregistering on the first callback turns the periodic 1000 ms
                            // request into a single fix.
                            TencentLocationManager.getInstance(appContext).removeUpdates(this);
                        } catch (Exception ignore) {
                        }
                        LocationHelper.requesting = false;

                        // Only status 0 stores anything; other statuses just log, keeping the
                        // previous stored location.
                        if (status == 0) {
                            String cityName = location.getCity();
                            // For example longitude 120.1, latitude 30.2 and altitude 5.0 with
                            // city C give "120.1,30.2,5.0,C".
                            String locStr = location.getLongitude() + "," + location.getLatitude() + "," + location.getAltitude() + "," + cityName;
                            LocationHelper.putPreference(appContext, PREF_KEY_LOCATION, locStr);
                            LocationHelper.cachedLocation = null;
                            Log.w("requestLocation", locStr);
                        } else {
                            Log.w("requestLocation", "error");
                        }
                    }

                    @Override
                    public void onStatusUpdate(String name, int status, String desc) {

                    }
                };
            }
            locationManager.requestLocationUpdates(request, locationListener);
        } catch (Exception ignore) {
            requesting = false;
        }
    }

    public static class AddressResponse {
        public String addr;
        public Address address;
    }

    public static class Address {
        public String city;
    }

    /**
     * Fire-and-forget: the callback runs off the UI thread, and failures or responses without a
     * city change nothing. info and context must be non-null, since both are dereferenced before
     * the call.
     */
    public static void reverseGeocode(final LocationInfo info, Context context) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("lng", info.lng);
        params.put("lat", info.lat);
        params.put("coordinateType", "WGS84");
        params.put("from", "video-edit");
        final Context appContext = context.getApplicationContext();

        ThorBuilder builder = ThorBuilder.newThorBuilder()
                .setScope("gpsopen")
                .setName("geoaddress")
                .setVersion("1.0")
                .setCallbackOnUI(false)
                .setRequest(params);

        ThorCallback callback = new ThorCallback() {

            @Override
            public void onSuccess(ThorStatus thorStatus, Object o) {
                handleResponse(thorStatus, (AddressResponse) o);
            }

            protected void handleResponse(ThorStatus status, AddressResponse response) {
                if (response != null && response.address != null && !TextUtils.isEmpty(response.address.city)) {
                    //城市名补全"市"字
                    if (!response.address.city.endsWith("市")) {
                        response.address.city += "市";
                    }
                    // Updates the passed info in place as well as the stored string, so if info is
                    // the cached object, the cache sees the new city.
                    info.city = response.address.city;
                    String locStr = info.lng + "," + info.lat + "," + info.altitude + "," + response.address.city;
                    LocationHelper.putPreference(appContext, PREF_KEY_LOCATION, locStr);
                }
            }

            @Override
            public void onFailure(ThorException e) {
                //ignore
            }
        };

        ThorManager.getInstance().executeAPIAsync(builder, callback);

    }

    /**
     * Returns the in-memory copy when set. Otherwise it parses the preference and caches the
     * result; a null result leaves the cache empty, so the next call reads again.
     */
    public static LocationInfo getCachedLocation(Context context) {
        if (context == null) {
            return null;
        }
        if (cachedLocation != null) {
            return cachedLocation;
        }
        LocationInfo locInfo = null;
        try {
            String loc = getPreference(context, LocationHelper.PREF_KEY_LOCATION);
            if (!TextUtils.isEmpty(loc)) {
                // A limit of -1 keeps trailing empty fields, so "1.0,2.0,3.0," splits into four
                // parts with an empty city.
                String[] splits = loc.split(",", -1);
                if (splits.length > 1) {
                    locInfo = new LocationInfo();
                    locInfo.lng = Double.parseDouble(splits[0]);
                    locInfo.lat = Double.parseDouble(splits[1]);
                    locInfo.altitude = Double.parseDouble(splits[2]);
                    locInfo.city = splits[3];
                }
            }
        } catch (Exception ignore) {
            // Number parse failures land here and are only logged.
            Log.e("location", ignore.getMessage(), ignore);
        }
        cachedLocation = locInfo;
        return locInfo;
    }

    public static String getPreference(Context context, String key) {
        if (context != null) {
            return getAppPreferences(context).getString(key, "");
        }

        return "";
    }

    public static void putPreference(Context context, String key, String value) {
        if (context != null) {
            SharedPreferences.Editor editor = getAppPreferences(context).edit();

            editor.putString(key, value);
            // apply updates the in-memory preferences at once and writes to disk in the
            // background.
            editor.apply();
        }
    }

    //默认sp
    private static SharedPreferences getAppPreferences(Context context) {
        return getPreferences(context, "wdbuyer");
    }

    private static SharedPreferences getPreferences(Context context, String name) {
        synchronized (preferencesCache) {
            SharedPreferences preferences = preferencesCache.get(name);
            if (preferences != null) {
                return preferences;
            }

            preferences = StorageManager.getInstance().getSharedPreferences(context, name, Context.MODE_PRIVATE, true);
            preferencesCache.put(name, preferences);
            return preferences;
        }
    }
}
