// Stand-in for the AMap location SDK's AMapLocation: a platform Location, as the SDK's class is one.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    public AMapLocation(Location location) {
        super(location);
    }
}
