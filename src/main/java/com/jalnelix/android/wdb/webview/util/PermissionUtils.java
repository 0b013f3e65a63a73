/*
 * Checks and requests Android runtime permission groups chosen by an integer type code, and
 * reports request outcomes to a bridge ICallback. Permission names sit in static sets filled once
 * at class load. checkPermission turns a set into an array and asks WDPermissionChecker.
 * requestPermission sends calendar and contacts through WDPermissionCompat's necessity request,
 * camera, audio and storage through its floating-tip request with a localized description, and
 * location through GpsManager. Every request path reports a grant as JSON with status "0" and a
 * denial with status "1", both via onSuccess; onFail with an empty message is used only when
 * building that JSON throws.
 */
package com.jalnelix.android.wdb.webview.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.collection.ArraySet;

import com.fenvolin.compat.permission.OnFloatTipPermissionCallback;
import com.fenvolin.compat.permission.OnNecessityPermissionCallback;
import com.fenvolin.compat.permission.WDPermissionChecker;
import com.fenvolin.compat.permission.WDPermissionCompat;
import com.jalnelix.android.wdb.business.common.util.GpsManager;
import com.jalnelix.android.wdb.webview.R;
import com.jalnelix.android.wdb.webview.WebViewActivity;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;

import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class PermissionUtils {

    private static final String TAG = "PermissionUtil";


    /**
     * Codes shared by checkPermission and requestPermission; any other value lands in each
     * switch's default branch.
     */
    public static final int TYPE_CALENDAR = 1;
    public static final int TYPE_CAMERA = 2;
    public static final int TYPE_CONTACTS = 3;
    public static final int TYPE_LOCATION= 4;
    public static final int TYPE_AUDIO = 5;
    public static final int TYPE_STORAGE = 6;

    /**
     * 日历权限组
     */
    public static final Set<String> CALENDAR_PERMISSIONS = new ArraySet<String>();
    /**
     * Camera权限组
     */
    public static final Set<String> CAMERA_PERMISSIONS = new ArraySet<String>();
    /**
     * 通讯录权限组
     */
    private static final Set<String> CONTACTS_PERMISSIONS = new ArraySet<String>();

    /**
     * 录音权限组
     */
    private static final Set<String> AUDIO_PERMISSIONS = new ArraySet<>();

    /**
     * 存储空间
     */
    private static final Set<String> STORAGE_PERMISSIONS = new ArraySet<>();

    static {
        // The sets are filled here once. The calendar and camera sets are public and mutable, so
        // anything added to them later changes what both methods check and request.
        CALENDAR_PERMISSIONS.add(Manifest.permission.READ_CALENDAR);
        CALENDAR_PERMISSIONS.add(Manifest.permission.WRITE_CALENDAR);

        CAMERA_PERMISSIONS.add(Manifest.permission.CAMERA);

        CONTACTS_PERMISSIONS.add(Manifest.permission.READ_CONTACTS);
        CONTACTS_PERMISSIONS.add(Manifest.permission.WRITE_CONTACTS);
        CONTACTS_PERMISSIONS.add(Manifest.permission.GET_ACCOUNTS);

        AUDIO_PERMISSIONS.add(Manifest.permission.RECORD_AUDIO);

        STORAGE_PERMISSIONS.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        STORAGE_PERMISSIONS.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);


    }

    /**
     * An unknown type returns false and is logged at debug level. showRationale is used only for
     * location; the other types are checked against the application context.
     */
    public static boolean checkPermission(Context context, int type, boolean showRationale) {
        boolean checkPermission = false;
        switch (type) {
            case TYPE_CALENDAR:
                // The array is sized to the set, so toArray fills it in place instead of
                // allocating a new one.
                String[] calendarNeededPermission = new String[CALENDAR_PERMISSIONS.size()];
                checkPermission = WDPermissionChecker.checkPermission(context.getApplicationContext(), CALENDAR_PERMISSIONS.toArray(calendarNeededPermission));
                break;
            case TYPE_CAMERA:
                String[] cameraNeededPermission = new String[CAMERA_PERMISSIONS.size()];
                checkPermission = WDPermissionChecker.checkPermission(context.getApplicationContext(), CAMERA_PERMISSIONS.toArray(cameraNeededPermission));
                break;
            case TYPE_CONTACTS:
                String[] contactsNeededPermission = new String[CONTACTS_PERMISSIONS.size()];
                checkPermission = WDPermissionChecker.checkPermission(context.getApplicationContext(), CONTACTS_PERMISSIONS.toArray(contactsNeededPermission));
                break;
            case TYPE_AUDIO:
                String[] audioNeededPermission = new String[AUDIO_PERMISSIONS.size()];
                checkPermission = WDPermissionChecker.checkPermission(context.getApplicationContext(), AUDIO_PERMISSIONS.toArray(audioNeededPermission));
                break;
            case TYPE_LOCATION:
                // A GpsManager with a null second argument is built only to run its location
                // check.
                checkPermission = new GpsManager(context, null).checkLocationPermission(showRationale);
                break;
            case TYPE_STORAGE:
                String[] storageNeededPermission = new String[STORAGE_PERMISSIONS.size()];
                checkPermission = WDPermissionChecker.checkPermission(context.getApplicationContext(), STORAGE_PERMISSIONS.toArray(storageNeededPermission));
                break;
            default:
                Log.d(TAG, "no match permission---------" + type);
                break;
        }
        return checkPermission;
    }

    /**
     * Unknown types fall into the empty default branch, so the callback is never called for them.
     */
    public static void requestPermission(final Activity activity, int type, boolean showRationale, final ICallback callback) {
        switch (type) {
            case TYPE_CALENDAR:
                String[] calendarNeededPermission = new String[CALENDAR_PERMISSIONS.size()];
                requestNecessaryPermissions(activity, showRationale, callback, CALENDAR_PERMISSIONS.toArray(calendarNeededPermission));
                break;
            case TYPE_CAMERA:
                String[] cameraNeededPermission = new String[CAMERA_PERMISSIONS.size()];
                requestPermissionsWithTip(activity, showRationale, callback, activity.getResources().getString(R.string.wdb_webview_request_photo_permission_tip), CAMERA_PERMISSIONS.toArray(cameraNeededPermission));
                break;
            case TYPE_CONTACTS:
                String[] contactsNeededPermission = new String[CONTACTS_PERMISSIONS.size()];
                requestNecessaryPermissions(activity, showRationale, callback, CONTACTS_PERMISSIONS.toArray(contactsNeededPermission));
                break;
            case TYPE_AUDIO:
                String[] audioNeededPermission = new String[AUDIO_PERMISSIONS.size()];
                // For a WebViewActivity host, its show-rationale flag is set to true before the
                // request, whatever showRationale says; other hosts skip this.
                if(activity instanceof WebViewActivity) {
                    ((WebViewActivity)activity).setRequestPermissionShowRationale(true);
                }
                requestPermissionsWithTip(activity, showRationale, callback, activity.getResources().getString(R.string.wdb_webview_request_audio_permission_tip), AUDIO_PERMISSIONS.toArray(audioNeededPermission));
                break;
            case TYPE_LOCATION: {
                // Turns GpsManager's result into the same status JSON the other request paths
                // produce, so callers see one format.
                GpsManager.IRequestPermissionListener listener = new GpsManager.IRequestPermissionListener() {
                    @Override
                    public void onGranted() {
                        try {
                            JSONObject result = new JSONObject();
                            result.put("status", "0");
                            callback.onSuccess(result);
                        } catch (JSONException e) {
                            callback.onFail("");
                        }
                    }

                    @Override
                    public void onDenied() {
                        try {
                            JSONObject result = new JSONObject();
                            result.put("status", "1");
                            // A denial is still delivered through onSuccess; callers must read
                            // status to tell it from a grant.
                            callback.onSuccess(result);
                        } catch (JSONException e) {
                            callback.onFail("");
                        }
                    }
                };
                new GpsManager(activity, null);
                GpsManager.requestLocationPermission(listener, activity);
                break;
            }
            case TYPE_STORAGE:
                String[] storageNeededPermission = new String[STORAGE_PERMISSIONS.size()];
                requestPermissionsWithTip(activity, showRationale, callback, activity.getResources().getString(R.string.wdb_webview_request_file_storage_tip), STORAGE_PERMISSIONS.toArray(storageNeededPermission));
                break;
            default:
                break;
        }
    }

    /**
     * isAllGranted is not read, so every onGranted call reports status "0".
     */
    private static void requestNecessaryPermissions(Activity activity, boolean showRationale, final ICallback callback, String... neededPermission) {
        WDPermissionCompat.requestNecessityPermissions(activity, new OnNecessityPermissionCallback() {
            @Override
            public void onGranted(boolean isAllGranted) {
                try {
                    JSONObject result = new JSONObject();
                    result.put("status", "0");
                    callback.onSuccess(result);
                } catch (JSONException e) {
                    callback.onFail("");
                }
            }

            @Override
            public void onDenied() {
                try {
                    JSONObject result = new JSONObject();
                    result.put("status", "1");
                    callback.onSuccess(result);
                } catch (JSONException e) {
                    callback.onFail("");
                }
            }
        }, showRationale, neededPermission);
    }

    /**
     * desc is the text WDPermissionCompat shows with the request. The never-ask details and the
     * denied list are not passed on, so the caller learns only status "0" or "1".
     */
    private static void requestPermissionsWithTip(Activity activity, boolean showRationale, final ICallback callback, String desc, String... neededPermission) {
        WDPermissionCompat.requestFloatTipPermissions(activity, desc, new OnFloatTipPermissionCallback() {
            @Override
            public void onGranted(boolean neverAsk, List<String> neverAskList) {
                try {
                    JSONObject result = new JSONObject();
                    result.put("status", "0");
                    callback.onSuccess(result);
                } catch (JSONException e) {
                    callback.onFail("");
                }
            }

            @Override
            public void onDenied(List<String> permissions) {
                try {
                    JSONObject result = new JSONObject();
                    result.put("status", "1");
                    callback.onSuccess(result);
                } catch (JSONException e) {
                    callback.onFail("");
                }
            }
        }, showRationale, neededPermission);
    }
}
