/*
 * Finds the device's position with the platform LocationManager and shares the latest fix through
 * static fields that any helper may write. start picks a provider from the static mode, hands over
 * a recent cached fix at once, then registers a listener on the main looper. Each fix goes through
 * onFix, which stores it, looks up place names on a background thread and posts the callbacks back
 * to the main thread. stop and removeListener unregister the listener, and removeListener also
 * drops the callback so late results go nowhere. A missing provider or permission, or a failed
 * registration, ends in a posted locationFinished alone.
 */
package com.fenvolin.qualator.buyer.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.AMapLocation;

import java.util.List;
import java.util.Locale;

/**
 * Locates the buyer through the platform's location service. The latest place is kept for all pages
 * ({@link #getLastLocation()}); a helper started with (minTime, minDistance) keeps reporting fixes to its
 * callback until it is stopped. Without a location permission or provider the callback hears
 * locationFinished at once.
 */
public class LocationHelper {

    /**
     * Values for setLocateMode; any value other than MODE_HIGH_ACCURACY picks providers the way
     * MODE_NETWORK does.
     */
    public static final int MODE_NETWORK = 0;
    public static final int MODE_HIGH_ACCURACY = 1;

    /** Told of each fix, then that locating has finished (also when it failed). */
    public interface LocationCallback {
        /**
         * All three run on the main thread, in this order, once per fix, so locationFinished can
         * come many times during one run of start; the defaults are empty so a page overrides only
         * what it needs.
         */
        default void onLocationRetrieve(LocationHelper helper) {
        }

        default void locationSuccess(AMapLocation location) {
        }

        default void locationFinished() {
        }
    }

    /** The place kept for all pages, in the form every page reads it. */
    public static class LocationInfo extends com.fenvolin.qualator.buyer.util.LocationInfo {
    }

    public static class Location extends LocationInfo {
    }

    /**
     * Shared by every helper and replaced, not updated, on each fix; readers may see it before
     * describe has filled in the names.
     */
    private static volatile Location lastLocation;
    private static volatile LocationHelper instance;
    /**
     * Static, so it applies to every helper, and it is read only when start picks a provider.
     */
    private static volatile int locateMode = MODE_NETWORK;

    /**
     * Application context, so the helper does not hold on to the page that created it.
     */
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Read on the main thread just before each callback; null after removeListener, which silences
     * results still in flight.
     */
    private LocationCallback callback;
    /**
     * Non-null only while updates are registered.
     */
    private LocationListener listener;

    /** Coordinates of this helper's latest fix. */
    public double lat;
    public double lng;

    public LocationHelper(Context context, LocationCallback callback) {
        this.context = context.getApplicationContext();
        this.callback = callback;
    }

    /** The latest place, or null before the first fix. */
    public static Location getLastLocation() {
        return lastLocation;
    }

    public static Location getLocation() {
        return lastLocation;
    }

    public static Location getCachedLocation() {
        return lastLocation;
    }

    /** The helper that took the latest fix, or null before any. */
    public static LocationHelper getInstance() {
        return instance;
    }

    /** MODE_HIGH_ACCURACY (1) also asks GPS; else only the network provider. */
    public static void setLocateMode(int mode, Context context) {
        // Takes effect at the next start; a helper already receiving updates keeps its provider.
        locateMode = mode;
    }

    public static void setLocationMode(int mode, Context context) {
        setLocateMode(mode, context);
    }

    public static void configure(int mode, Context context) {
        setLocateMode(mode, context);
    }

    public void start(long minTimeMillis, int minDistanceMeters) {
        // Removes any listener from an earlier start; otherwise the old one would stay registered
        // with no field left to remove it by.
        stopUpdates();
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String provider = manager == null ? null : pickProvider(manager);
        if (provider == null || !hasPermission()) {
            finished();
            return;
        }
        try {
            android.location.Location known = manager.getLastKnownLocation(provider);
            // A cached fix is used only if its age in milliseconds is at most minTimeMillis: with
            // 60000, a fix 30 s old is delivered at once and one 90 s old is skipped.
            if (known != null && System.currentTimeMillis() - known.getTime() <= minTimeMillis) {
                onFix(known);
            }
            listener = new LocationListener() {
                @Override
                public void onLocationChanged(android.location.Location location) {
                    onFix(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                    // Reports the end of locating; the listener itself stays registered until
                    // stopped.
                    finished();
                }
            };
            // Updates arrive on the main looper, so onFix runs on the main thread for them.
            manager.requestLocationUpdates(provider, minTimeMillis, minDistanceMeters, listener, Looper.getMainLooper());
        } catch (SecurityException | IllegalArgumentException e) {
            // Nothing was registered, so there is nothing for stopUpdates to remove.
            listener = null;
            finished();
        }
    }

    public void startLocate(long minTimeMillis, int minDistanceMeters) {
        start(minTimeMillis, minDistanceMeters);
    }

    public void startLocating(long minTimeMillis, int minDistanceMeters) {
        start(minTimeMillis, minDistanceMeters);
    }

    public void startLocation(long minTimeMillis, int minDistanceMeters) {
        start(minTimeMillis, minDistanceMeters);
    }

    public void requestLocation(long minTimeMillis, int minDistanceMeters) {
        start(minTimeMillis, minDistanceMeters);
    }

    public void locate(long minTimeMillis, int minDistanceMeters) {
        start(minTimeMillis, minDistanceMeters);
    }

    /** Stops the updates; the kept place stays. */
    public void stop(Context context) {
        stopUpdates();
    }

    /** The page that owned this helper is going away: no more callbacks, no more updates. */
    public void removeListener(Object owner) {
        callback = null;
        stopUpdates();
    }

    private void stopUpdates() {
        if (listener != null) {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (manager != null) {
                manager.removeUpdates(listener);
            }
            listener = null;
        }
    }

    private String pickProvider(LocationManager manager) {
        // In high accuracy mode GPS wins when it is on; otherwise network is preferred and GPS is
        // the fallback, so even MODE_NETWORK uses GPS when network is off.
        if (locateMode == MODE_HIGH_ACCURACY && manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return LocationManager.GPS_PROVIDER;
        }
        if (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return LocationManager.NETWORK_PROVIDER;
        }
        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return LocationManager.GPS_PROVIDER;
        }
        return null;
    }

    private boolean hasPermission() {
        // Either fine or coarse location permission is enough.
        return context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private void onFix(final android.location.Location fix) {
        // A new object for each fix, so the place kept before is left as it was.
        final Location place = new Location();
        place.setCoordinates(fix.getLatitude(), fix.getLongitude());
        place.time = fix.getTime();
        lat = place.latitude;
        lng = place.longitude;
        // Stored before geocoding, so getLastLocation returns this place at once, still without
        // names.
        lastLocation = place;
        instance = this;
        // Geocoding can block on the network, so it runs on its own thread and the callbacks are
        // posted back to the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                describe(place);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        LocationCallback target = callback;
                        if (target != null) {
                            target.onLocationRetrieve(LocationHelper.this);
                            target.locationSuccess(new AMapLocation(fix));
                            target.locationFinished();
                        }
                    }
                });
            }
        }, "buyer-geocode").start();
    }

    /** Fills in the place's names from the geocoder, where it has them. */
    private void describe(GeoLocation place) {
        if (!Geocoder.isPresent()) {
            return;
        }
        try {
            // Asks for at most one address, with Chinese names, for these coordinates.
            List<Address> addresses = new Geocoder(context, Locale.CHINA).getFromLocation(place.latitude, place.longitude, 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                place.city = address.getLocality();
                place.province = address.getAdminArea();
                place.district = address.getSubLocality();
                place.name = address.getFeatureName();
                // getMaxAddressLineIndex is -1 when the address has no lines.
                place.address = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null;
            }
        } catch (Exception e) {
            // A failed lookup leaves the names unset; the fix is still reported.
            LogUtil.getLogger().w(e.getMessage(), e);
        }
    }

    private void finished() {
        // Posted, so locationFinished reaches the callback on the main thread and never inside the
        // call that caused it.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                LocationCallback target = callback;
                if (target != null) {
                    target.locationFinished();
                }
            }
        });
    }
}
