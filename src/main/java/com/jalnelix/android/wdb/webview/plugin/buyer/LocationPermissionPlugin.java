/*
 * Answers the web page's "requestLocationPermission" call with a "result" of "0" when location
 * permission is held or granted, and "1" when it is refused. A refusal remembered by GpsManager is
 * checked first: without a nonzero "force" the page gets "1" at once and nothing is asked, while
 * with it the remembered refusal is cleared and the request continues. After that, an existing
 * grant answers "0" directly; otherwise "showFloat" chooses between GpsManager's two request
 * methods, whose listeners answer. Every outcome goes through onSuccess, so the page tells grant
 * from refusal by the "result" value and never through onFail.
 */
package com.jalnelix.android.wdb.webview.plugin.buyer;

import android.app.Activity;
import android.content.Context;

import com.jalnelix.android.wdb.business.common.util.GpsManager;
import com.qualator.lib.wdjsbridge.annotation.JSBridgeInject;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;
import com.qualator.lib.wdjsbridge.plugin.AbsPlugin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@JSBridgeInject
public class LocationPermissionPlugin extends AbsPlugin {
    public LocationPermissionPlugin(Context context)
    {
        super(context);
    }

    @Override
    public List<String> identifiers()
    {
        List<String> identifiers = new ArrayList();
        identifiers.add("requestLocationPermission");
        return identifiers;
    }

    @Override
    public String module()
    {
        return "WDJSBridge";
    }

    @Override
    public void handle(String identifier, JSONObject param, final ICallback callback)
    {
        // A missing host, or one that is not an Activity, aborts with an exception and the
        // callback is never answered.
        if ((getActivity() == null) || (!(getActivity() instanceof Activity)))
            throw new IllegalArgumentException("context need Activity instance");
        // One result object is shared by every branch and both listeners; each path sets "result"
        // exactly once before answering.
        final JSONObject resultJson = new JSONObject();
        if (GpsManager.getLocationPermissionDeny()) {
            // optInt gives 0 when "force" is absent or not numeric, so a plain call respects the
            // earlier refusal; "force": 1 or "1" asks again.
            if (param.optInt("force") == 0) {
                try {
                    resultJson.put("result", "1");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.onSuccess(resultJson);
                return;
            }
            // The remembered refusal is cleared only on the forced path, before the permission
            // check and request below.
            GpsManager.saveLocationPermissionDeny(false);
        }

        // A throwaway GpsManager, built with null as its second argument, is used only for this
        // permission check.
        if (new GpsManager(getActivity(), null).checkLocationPermission()) {
            try {
                resultJson.put("result", "0");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            callback.onSuccess(resultJson);
            return;
        }
        // A missing or zero "showFloat" takes the NoFloat request; any other number takes
        // requestLocationPermission.
        if (param.optInt("showFloat") == 0) {
            GpsManager.requestLocationPermissionNoFloat(new GpsManager.IRequestPermissionListener() {
                @Override
                public void onGranted() {
                    try {
                        resultJson.put("result", "0");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callback.onSuccess(resultJson);
                }

                @Override
                public void onDenied() {
                    try {
                        resultJson.put("result", "1");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callback.onSuccess(resultJson);
                }
            }
                    ,
                    getActivity());
        }
        else
            GpsManager.requestLocationPermission(new GpsManager.IRequestPermissionListener()
            {
                public void onGranted() {
                    try {
                        resultJson.put("result", "0");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callback.onSuccess(resultJson);
                }

                public void onDenied() {
                    try {
                        resultJson.put("result", "1");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callback.onSuccess(resultJson);
                }
            },
                    getActivity());
    }
}
