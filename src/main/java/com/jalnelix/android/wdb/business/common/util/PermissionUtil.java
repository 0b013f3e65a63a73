/*
 * Maps six integer permission types to fixed sets of Android manifest permissions and reports
 * whether each set is granted. checkPermission turns the chosen set into an array and hands it to
 * WDPermissionChecker with the application context. The location type goes instead to a new
 * GpsManager, and it is the only branch that uses isTip. requestPermission has the same shape, but
 * only its calendar branch makes a request through WDPermissionCompat; every other branch returns
 * the same check as checkPermission. The sets are filled in static initializers, which run before
 * either method can be called.
 */
package com.jalnelix.android.wdb.business.common.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.collection.ArraySet;

import com.fenvolin.compat.permission.OnNecessityPermissionCallback;
import com.fenvolin.compat.permission.WDPermissionChecker;
import com.fenvolin.compat.permission.WDPermissionCompat;

import java.util.Set;

/**
 * Permission util
 *
 */
public class PermissionUtil {

    /**
     * Calendar read and write permissions, checked and requested as one group for
     * CALENDAR_PERMISSIONS_TYPE.
     */
    public static final Set<String> CALENDAR_PERMISSIONS = new ArraySet<>();

    static {
        CALENDAR_PERMISSIONS.add(android.Manifest.permission.READ_CALENDAR);
        CALENDAR_PERMISSIONS.add(android.Manifest.permission.WRITE_CALENDAR);
    }

    /**
     * Type codes accepted by both methods; any other value reaches the default branch, is logged
     * and yields false.
     */
    public static final int CALENDAR_PERMISSIONS_TYPE        = 1;
    public static final int CAMERA_PERMISSIONS_TYPE          = 2;
    public static final int CONTACTS_PERMISSIONS_TYPE        = 3;
    public static final int LOCATION_PERMISSIONS_TYPE        = 4;
    public static final int MICROPHONE_PERMISSIONS_TYPE      = 5;
    public static final int STORAGE_PERMISSIONS_TYPE         = 6;

    /**
     * The single camera permission used by CAMERA_PERMISSIONS_TYPE.
     */
    public static final Set<String> CAMERA_PERMISSIONS = new ArraySet<>();
    static {
        CAMERA_PERMISSIONS.add(android.Manifest.permission.CAMERA);
    }


    private static final String TAG = "PermissionUtil";

    /**
     * Contacts group: reading and writing contacts plus listing accounts, passed as one array of
     * three.
     */
    private static final Set<String> CONTACTS_PERMISSIONS = new ArraySet<>();
    static {
        CONTACTS_PERMISSIONS.add(android.Manifest.permission.READ_CONTACTS);
        CONTACTS_PERMISSIONS.add(android.Manifest.permission.WRITE_CONTACTS);
        CONTACTS_PERMISSIONS.add(android.Manifest.permission.GET_ACCOUNTS);
    }

    private static final Set<String> MICROPHONE_PERMISSIONS = new ArraySet<>();
    static {
        MICROPHONE_PERMISSIONS.add(android.Manifest.permission.RECORD_AUDIO);
    }


    /**
     * Storage group of external read and write for STORAGE_PERMISSIONS_TYPE.
     */
    private static final Set<String> STORAGE_PERMISSIONS = new ArraySet<>();
    static {
        STORAGE_PERMISSIONS.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        STORAGE_PERMISSIONS.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }


    /**
     * Returns the grant state without prompting; isTip matters only in the location branch, which
     * passes it to GpsManager.
     */
    public static boolean checkPermission(Context context, int permissionType, boolean isTip) {
        switch (permissionType) {
            case CALENDAR_PERMISSIONS_TYPE: {
                // The array has the set's size, so toArray fills it in place and returns it, and
                // the whole group goes to the checker in one call.
                String[] permissions = new String[CALENDAR_PERMISSIONS.size()];
                permissions = CALENDAR_PERMISSIONS.toArray(permissions);
                return WDPermissionChecker.checkPermission(context.getApplicationContext(),
                        permissions);
            }
            case CAMERA_PERMISSIONS_TYPE: {
                String[] permissions = new String[CAMERA_PERMISSIONS.size()];
                permissions = CAMERA_PERMISSIONS.toArray(permissions);
                return WDPermissionChecker.checkPermission(context.getApplicationContext(),
                        permissions);
            }
            case CONTACTS_PERMISSIONS_TYPE: {
                String[] permissions = new String[CONTACTS_PERMISSIONS.size()];
                permissions = CONTACTS_PERMISSIONS.toArray(permissions);
                return WDPermissionChecker.checkPermission(context.getApplicationContext(),
                        permissions);
            }
            case LOCATION_PERMISSIONS_TYPE: {
                // No permission list is kept for location; GpsManager gets the caller's own
                // context rather than the application context, and null as its second argument.
                GpsManager gpsManager = new GpsManager(context, null);
                return gpsManager.checkLocationPermission(isTip);
            }
            case MICROPHONE_PERMISSIONS_TYPE: {
                String[] permissions = new String[MICROPHONE_PERMISSIONS.size()];
                permissions = MICROPHONE_PERMISSIONS.toArray(permissions);
                return WDPermissionChecker.checkPermission(context.getApplicationContext(),
                        permissions);
            }
            case STORAGE_PERMISSIONS_TYPE: {
                String[] permissions = new String[STORAGE_PERMISSIONS.size()];
                permissions = STORAGE_PERMISSIONS.toArray(permissions);
                return WDPermissionChecker.checkPermission(context.getApplicationContext(),
                        permissions);

            }
            default:
                Log.d(TAG, "no match permission---------" + permissionType);
                return false;
        }
    }

    /**
     * Takes an Activity because the calendar request is made with it; the other branches use only
     * its application context or, for location, the Activity itself.
     */
    public static boolean requestPermission(Activity context, int permissionType, boolean
            isTip) {

        switch (permissionType) {
            // After asking for calendar access, the value returned for this type is the current
            // calendar grant state.
            case CALENDAR_PERMISSIONS_TYPE: {
                String[] permissions = new String[CALENDAR_PERMISSIONS.size()];
                permissions = CALENDAR_PERMISSIONS.toArray(permissions);
                // Both callbacks are empty, so the user's answer is not seen here and the result
                // comes only from the check that follows.
                WDPermissionCompat.requestNecessityPermissions(context, new
                        OnNecessityPermissionCallback() {
                            @Override
                            public void onGranted(boolean isAllPermissionGranted) {
                            }

                            @Override
                            public void onDenied() {

                            }
                        }, false, permissions);
                return WDPermissionChecker.checkPermission(context.getApplicationContext(),
                        permissions);
            }
            // From here on no request is made; each branch returns the current state exactly as
            // checkPermission would.
            case CAMERA_PERMISSIONS_TYPE: {
                String[] permissions = new String[CAMERA_PERMISSIONS.size()];
                permissions = CAMERA_PERMISSIONS.toArray(permissions);
                return WDPermissionChecker.checkPermission(context.getApplicationContext(),
                        permissions);
            }
            case CONTACTS_PERMISSIONS_TYPE: {
                String[] permissions = new String[CONTACTS_PERMISSIONS.size()];
                permissions = CONTACTS_PERMISSIONS.toArray(permissions);
                return WDPermissionChecker.checkPermission(context.getApplicationContext(),
                        permissions);

            }
            case LOCATION_PERMISSIONS_TYPE: {
                GpsManager gpsManager = new GpsManager(context, null);
                return gpsManager.checkLocationPermission(isTip);
            }
            case MICROPHONE_PERMISSIONS_TYPE: {
                String[] permissions = new String[MICROPHONE_PERMISSIONS.size()];
                permissions = MICROPHONE_PERMISSIONS.toArray(permissions);
                return WDPermissionChecker.checkPermission(context.getApplicationContext(),
                        permissions);
            }
            case STORAGE_PERMISSIONS_TYPE: {
                String[] permissions = new String[STORAGE_PERMISSIONS.size()];
                permissions = STORAGE_PERMISSIONS.toArray(permissions);
                return WDPermissionChecker.checkPermission(context.getApplicationContext(),
                        permissions);
            }
            default:
                Log.d(TAG, "no match permission---------" + permissionType);
                return false;
        }

    }
}
