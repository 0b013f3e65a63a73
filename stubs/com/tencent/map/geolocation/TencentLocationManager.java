// Stand-in for the Tencent location SDK (com.tencent.map.geolocation), not served: hands on to Android's LocationManager and Geocoder.
package com.tencent.map.geolocation;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TencentLocationManager {
    public static final int COORDINATE_TYPE_WGS84 = 0;
    public static final int COORDINATE_TYPE_GCJ02 = 1;
    /** No location service or provider can be used. */
    public static final int ERROR_NO_PROVIDER = 1;
    /** The app may not read the location. */
    public static final int ERROR_NO_PERMISSION = 2;

    private static TencentLocationManager instance;

    private final Context context;
    private final LocationManager locationManager;
    private final Map<TencentLocationListener, LocationListener> listeners = new HashMap<>();
    private int coordinateType = COORDINATE_TYPE_WGS84;
    private TencentLocation lastLocation;

    private TencentLocationManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized TencentLocationManager getInstance(Context context) {
        if (instance == null) {
            instance = new TencentLocationManager(context);
        }
        return instance;
    }

    /** Android gives WGS84; the type is kept for the caller. */
    public void setCoordinateType(int type) {
        coordinateType = type;
    }

    public int getCoordinateType() {
        return coordinateType;
    }

    /** Starts updates; returns ERROR_OK (0) or an error code. */
    public synchronized int requestLocationUpdates(final TencentLocationRequest request,
                                                   final TencentLocationListener listener) {
        if (locationManager == null) {
            return ERROR_NO_PROVIDER;
        }
        String provider = request.isAllowGPS() && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        if (!locationManager.isProviderEnabled(provider)) {
            return ERROR_NO_PROVIDER;
        }
        removeUpdates(listener);
        LocationListener systemListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                TencentLocation l = convert(location, request.getRequestLevel() > TencentLocationRequest.REQUEST_LEVEL_GEO);
                lastLocation = l;
                listener.onLocationChanged(l, TencentLocation.ERROR_OK, "OK");
            }

            @Override
            public void onStatusChanged(String p, int status, Bundle extras) {
                listener.onStatusUpdate(p, status, "");
            }

            @Override
            public void onProviderEnabled(String p) {
                listener.onStatusUpdate(p, 1, "enabled");
            }

            @Override
            public void onProviderDisabled(String p) {
                listener.onStatusUpdate(p, 0, "disabled");
            }
        };
        try {
            locationManager.requestLocationUpdates(provider, request.getInterval(), 0f, systemListener,
                    Looper.getMainLooper());
        } catch (SecurityException e) {
            return ERROR_NO_PERMISSION;
        }
        listeners.put(listener, systemListener);
        return TencentLocation.ERROR_OK;
    }

    public synchronized void removeUpdates(TencentLocationListener listener) {
        LocationListener systemListener = listeners.remove(listener);
        if (systemListener != null && locationManager != null) {
            locationManager.removeUpdates(systemListener);
        }
    }

    /** The last location heard here, else Android's last known one, else null. */
    public TencentLocation getLastKnownLocation() {
        if (lastLocation != null) {
            return lastLocation;
        }
        if (locationManager == null) {
            return null;
        }
        try {
            for (String provider : locationManager.getProviders(true)) {
                Location l = locationManager.getLastKnownLocation(provider);
                if (l != null) {
                    return convert(l, false);
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        return null;
    }

    private TencentLocation convert(Location location, boolean withAddress) {
        Address address = null;
        if (withAddress && Geocoder.isPresent()) {
            try {
                List<Address> found = new Geocoder(context, Locale.getDefault())
                        .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    address = found.get(0);
                }
            } catch (Exception e) {
                address = null;
            }
        }
        return new SystemLocation(location, address);
    }

    private static final class SystemLocation implements TencentLocation {
        private final Location location;
        private final Address address;

        SystemLocation(Location location, Address address) {
            this.location = location;
            this.address = address;
        }

        private static String orEmpty(String s) {
            return s == null ? "" : s;
        }

        @Override
        public double getLatitude() {
            return location.getLatitude();
        }

        @Override
        public double getLongitude() {
            return location.getLongitude();
        }

        @Override
        public double getAltitude() {
            return location.getAltitude();
        }

        @Override
        public float getAccuracy() {
            return location.getAccuracy();
        }

        @Override
        public String getName() {
            return address == null ? "" : orEmpty(address.getFeatureName());
        }

        @Override
        public String getAddress() {
            return address == null || address.getMaxAddressLineIndex() < 0 ? "" : orEmpty(address.getAddressLine(0));
        }

        @Override
        public String getNation() {
            return address == null ? "" : orEmpty(address.getCountryName());
        }

        @Override
        public String getProvince() {
            return address == null ? "" : orEmpty(address.getAdminArea());
        }

        @Override
        public String getCity() {
            if (address == null) {
                return "";
            }
            return address.getLocality() != null ? address.getLocality() : orEmpty(address.getSubAdminArea());
        }

        @Override
        public String getCityCode() {
            return address == null ? "" : orEmpty(address.getPostalCode());
        }

        @Override
        public String getDistrict() {
            return address == null ? "" : orEmpty(address.getSubLocality());
        }

        @Override
        public String getTown() {
            return address == null ? "" : orEmpty(address.getSubLocality());
        }

        @Override
        public String getVillage() {
            return "";
        }

        @Override
        public String getStreet() {
            return address == null ? "" : orEmpty(address.getThoroughfare());
        }

        @Override
        public String getStreetNo() {
            return address == null ? "" : orEmpty(address.getSubThoroughfare());
        }
    }
}
