/*
 * Takes a single location fix through the Tencent location SDK and stores it in shared preferences
 * as one comma-joined string, "longitude,latitude,altitude,city". loadLocation parses that string
 * back into a LocationInfo and keeps it in the static cachedLocation. requestLocation registers a
 * listener that unregisters itself on its first callback, writes the string and clears
 * cachedLocation so the next loadLocation parses it again. fetchAddress asks the remote
 * "gpsopen/geoaddress" API for a city name and rewrites the stored string with it. All preference
 * access goes through one per-name SharedPreferences cache that is guarded by synchronizing on the
 * map.
 */
package com.jalnelix.android.lib.video.tx.common.utils;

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

/**
 * TencentLocation 定位
 **/

public class TencentLocationHelper {

    /**
     * Both requestLocation and fetchAddress write under this key and loadLocation reads it, so all
     * three must agree on the four-field comma layout.
     */
    public static final String LOCATION_KEY = "loc_info";

    /**
     * Keyed by preferences file name and locked in getPrefs; only "wdbuyer" is ever requested
     * here, hence the initial capacity of 1.
     */
    private static final ArrayMap<String, SharedPreferences> preferencesCache = new ArrayMap<>(1);

    // 定位结果缓存，新的定位写入后清空，下次读取时重新解析
    public static LocationInfo cachedLocation;

    // 定位
    private static volatile boolean requesting = false;
    /**
     * Created on the first request and reused by later ones, so the appContext it captured comes
     * from that first call.
     */
    private static volatile TencentLocationListener locationListener;

    private TencentLocationHelper() {
    }

    public static void requestLocation(Context context) {
        // The requesting flag allows at most one request in flight; it is cleared in the listener
        // callback or when starting the request throws.
        if (requesting || context == null) {
            return;
        }
        try {
            requesting = true;
            final Context appContext = context.getApplicationContext();
            TencentLocationManager manager = TencentLocationManager.getInstance(appContext);
            TencentLocationRequest request = TencentLocationRequest.create();
            // A 1000 ms interval is asked for, but the listener removes itself on the first
            // callback, so each call yields at most one fix.
            request.setInterval(1000);
            request.setRequestLevel(3);
            // Unregistering any earlier registration of the shared listener keeps the SDK from
            // holding it twice before it is registered again below.
            if (locationListener != null) {
                manager.removeUpdates(locationListener);
            }
            manager.setCoordinateType(0);
            if (locationListener == null) {
                locationListener = new TencentLocationListener() {
                    @Override
                    public void onLocationChanged(TencentLocation locationInfo, int error, String reason) {
                        try {
                            // Unregistering comes first so that later fixes are not delivered, and
                            // any exception is swallowed so the flag reset below still runs.
                            TencentLocationManager.getInstance(appContext).removeUpdates(this);
                        } catch (Exception e) {
                            // ignore
                        }
                        // Cleared before the error check, so a failed fix also lets the next
                        // requestLocation call proceed.
                        requesting = false;
                        if (error == 0) {
                            // Written to preferences; clearing cachedLocation makes loadLocation
                            // parse this new value.
                            String result = locationInfo.getLongitude() + "," + locationInfo.getLatitude() + "," + locationInfo.getAltitude() + "," + locationInfo.getCity();
                            // Example: longitude 120.1, latitude 30.2, altitude 12.0 and city X
                            // are stored as "120.1,30.2,12.0,X".
                            savePref(appContext, LOCATION_KEY, result);
                            cachedLocation = null;
                            Log.w("requestLocation", result);
                        } else {
                            Log.w("requestLocation", "error");
                        }
                    }

                    @Override
                    public void onStatusUpdate(String s, int i, String s1) {

                    }
                };
            }
            manager.requestLocationUpdates(request, locationListener);
        } catch (Exception e) {
            // Starting the request failed and no callback will arrive, so the flag is cleared here
            // or every later call would return early.
            requesting = false;
        }
    }

    /**
     * info and context are used without null checks. The call is asynchronous and its callback is
     * not posted to the UI thread. On success it mutates info.city and overwrites the stored
     * string using info's own coordinates. The request labels the coordinates as WGS84.
     */
    public static void fetchAddress(final LocationInfo info, Context context) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("lng", info.longitude);
        params.put("lat", info.latitude);
        params.put("coordinateType", "WGS84");
        params.put("from", "video-edit");

        final Context appContext = context.getApplicationContext();

        ThorBuilder tb = ThorBuilder.newThorBuilder()
                .setScope("gpsopen")
                .setName("geoaddress")
                .setVersion("1.0")
                .setCallbackOnUI(false)
                .setRequest(params);


        ThorCallback<AddressResponse> callback = new ThorCallback<AddressResponse>() {
            @Override
            public void onSuccess(ThorStatus thorStatus, AddressResponse response) {
                // An empty or missing city leaves both info and the stored string unchanged.
                // Failures are likewise ignored in onFailure.
                if (response == null || response.address == null
                        || TextUtils.isEmpty(response.address.city)) {
                    return;
                }
                // This normalises the suffix, for example "杭州" becomes "杭州市", while "杭州市" is kept
                // as is.
                if (!response.address.city.endsWith("市")) {
                    response.address.city += "市";
                }
                info.city = response.address.city;
                // cachedLocation is not cleared here, so a later loadLocation shows the new city
                // only if info is that same cached object.
                String result = info.longitude + "," + info.latitude + "," + info.altitude + "," + response.address.city;
                savePref(appContext, LOCATION_KEY, result);
            }

            @Override
            public void onFailure(ThorException e) {

            }
        };

        ThorManager.getInstance().executeAPIAsync(tb, callback);
    }

    /**
     * Returns the cached object when there is one; otherwise it reads the stored string and parses
     * it. A parse exception is logged instead of being thrown.
     */
    public static LocationInfo loadLocation(Context context) {
        if (context == null) {
            return null;
        }
        if (cachedLocation != null) {
            return cachedLocation;
        }
        LocationInfo location = null;
        try {
            String result = readPref(context, LOCATION_KEY);
            if (!TextUtils.isEmpty(result)) {
                // A limit of -1 keeps trailing empty fields, so "1.0,2.0,3.0," yields four items
                // with an empty city instead of three.
                String[] items = result.split(",", -1);
                if (items.length > 1) {
                    location = new LocationInfo();
                    location.longitude = Double.parseDouble(items[0]);
                    location.latitude = Double.parseDouble(items[1]);
                    location.altitude = Double.parseDouble(items[2]);
                    location.city = items[3];
                }
            }
        } catch (Exception e) {
            Log.e("location", e.getMessage(), e);
        }
        // When nothing parsed, null is stored, so the next call reads preferences again instead of
        // returning a cached miss.
        cachedLocation = location;
        return cachedLocation;
    }

    /**
     * Returns "" both for a null context and for a missing key, so callers test with
     * TextUtils.isEmpty.
     */
    public static String readPref(Context context, String key) {
        String result = "";
        if (context != null) {
            SharedPreferences pref = getDefaultPrefs(context);
            result = pref.getString(key, "");
        }
        return result;
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so a
     * readPref right afterwards already sees the value. A null context does nothing.
     */
    public static void savePref(Context context, String key, String value) {
        if (context != null) {
            SharedPreferences pref = getDefaultPrefs(context);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(key, value);
            editor.apply();
        }
    }

    private static SharedPreferences getDefaultPrefs(Context context) {
        return getPrefs(context, "wdbuyer");
    }

    /**
     * Only the first caller's context reaches StorageManager; later calls get the cached instance
     * whatever context they pass.
     */
    private static SharedPreferences getPrefs(Context context, String name) {
        synchronized (preferencesCache) {
            SharedPreferences preferences = preferencesCache.get(name);
            if (preferences != null) {
                return preferences;
            }
            preferences = StorageManager.getInstance().getSharedPreferences(context, name,
                    Context.MODE_PRIVATE, true);
            preferencesCache.put(name, preferences);
            return preferences;
        }
    }

    /**
     * Holds the four comma-separated fields of the stored string, in the same order.
     */
    public static class LocationInfo {
        public double longitude;
        public double latitude;
        public double altitude;
        public String city;
    }

    /**
     * Response body of the geoaddress call; of it, only address.city is read.
     */
    public static class AddressResponse {
        public String addr;
        public Address address;
    }

    public static class Address {
        public String city;
    }
}
