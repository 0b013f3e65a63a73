// Stand-in for the Tencent location SDK (com.tencent.map.geolocation), not served: hands on to Android's LocationManager and Geocoder.
package com.tencent.map.geolocation;

import android.location.Location;

public class TencentLocationUtils {
    /** The distance in metres. */
    public static double distanceBetween(TencentLocation a, TencentLocation b) {
        float[] result = new float[1];
        Location.distanceBetween(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude(), result);
        return result[0];
    }
}
