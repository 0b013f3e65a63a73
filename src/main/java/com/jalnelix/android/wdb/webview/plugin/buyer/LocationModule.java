/*
 * Answers LocationModule.getLocation from the JS bridge with latitude, longitude, city, province
 * and nation. Unless realtime is true, a cached last known location with a non-empty city is
 * returned at once. Otherwise a GpsManager is built with a callback and asked for a fresh fix,
 * whose outcome arrives asynchronously through that callback. The cached and fresh paths produce
 * the same JSON keys.
 */
package com.jalnelix.android.wdb.webview.plugin.buyer;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.map.geolocation.TencentLocation;
import com.jalnelix.android.wdb.business.common.util.GpsManager;
import com.qualator.lib.wdjsbridge.annotation.JSBridgeInject;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;
import com.qualator.lib.wdjsbridge.plugin.AbsPlugin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 通用获取位置功能
 */
@JSBridgeInject
public class LocationModule extends AbsPlugin {

    public LocationModule(Context context) {
        super(context);
    }

    @Override
    public List<String> identifiers() {

        List<String> funcList = new ArrayList<>();
        funcList.add("getLocation");
        return funcList;
    }

    @Override
    public String module() {
        return "LocationModule";
    }

    @Override
    public void handle(String identifier, JSONObject arg, ICallback callback) {
        try {

            // A null arg counts as realtime false, so the cache is tried first.
            boolean realtime = false;
            if (arg != null){
                realtime = arg.optBoolean("realtime",false);
            }
            if (!realtime){
                GpsManager.LastKnownLocation lastKnownLocation = GpsManager.getLastKnownLocation();
                // A cached entry without a city is treated as unusable and falls through to a
                // fresh request.
                if (lastKnownLocation != null && !TextUtils.isEmpty(lastKnownLocation.city)) {
                    JSONObject data = new JSONObject();
                    data.put("lat", lastKnownLocation.latitude);
                    data.put("lng", lastKnownLocation.longitude);
                    data.put("city", lastKnownLocation.city);
                    data.put("province", lastKnownLocation.province);
                    data.put("nation", lastKnownLocation.nation);
                    callback.onSuccess(data);
                    return;
                }
            }

            // Each of the four outcomes answers the JS callback; failure and exception both report
            // the same fixed message.
            GpsManager.LocationCallback locationCallback = new GpsManager.LocationCallback() {
                @Override
                public void onLocationSuccess(TencentLocation location) {
                    try {
                        JSONObject data = new JSONObject();
                        data.put("lat", location.getLatitude());
                        data.put("lng", location.getLongitude());
                        data.put("city", location.getCity());
                        data.put("province", location.getProvince());
                        data.put("nation", location.getNation());
                        callback.onSuccess(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onLocationFail(String error) {
                    try {
                        callback.onFail("cann't locatoin");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onLocationException(Exception e) {
                    try {
                        callback.onFail("cann't locatoin");
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }

                // An unchanged location is still reported as a success, with the same fields as a
                // fresh fix.
                @Override
                public void onLocationUnChanged(TencentLocation tencentLocation) {
                    try {
                        JSONObject data = new JSONObject();
                        data.put("lat", tencentLocation.getLatitude());
                        data.put("lng", tencentLocation.getLongitude());
                        data.put("city", tencentLocation.getCity());
                        data.put("province", tencentLocation.getProvince());
                        data.put("nation", tencentLocation.getNation());
                        callback.onSuccess(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            GpsManager gpsManager = new GpsManager(getContext(), locationCallback);
            // Without location permission no request is made, and the JS side gets onFail at once;
            // with it, any running request on this context is stopped before a new one is issued.
            if (gpsManager.checkLocationPermission()) {
                //再尝试重新定位一次
                gpsManager.stopLocation(getContext());
                gpsManager.requestLocation(300000L,1000);
            } else {
                callback.onFail("locatoin without permission");
            }
        } catch (Exception e) {
            // Exceptions thrown on this path are printed and swallowed, and no callback is made
            // for them.
            e.printStackTrace();
        }
    }
}
