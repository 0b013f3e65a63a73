package com.fenvolin.lib.im.util.others;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.fenvolin.lib.im.util.ImLog;
import com.yl.lib.privacy_proxy.PrivacyProxyCall;
import com.yl.lib.privacy_proxy.PrivacyTelephonyProxy;

/**
 * 设备相关信息获取工具类
 *
 */
@SuppressWarnings("UnusedDeclaration")
public final class DeviceUtils2 {

    private DeviceUtils2() {
    }

    public final static int getScreenWidth(Context context) {
        return getScreenRect(context).width();
    }

    public final static int getScreenHeight(Context context) {
        return getScreenRect(context).height();
    }

    public final static Rect getScreenRect(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int rotation = display.getRotation();
        Rect rect = new Rect();
        switch (rotation) {
            case Surface.ROTATION_0:
            case Surface.ROTATION_180:
                rect.bottom = display.getHeight();
                rect.right = display.getWidth();
                break;
            default:
                rect.bottom = display.getHeight();
                rect.right = display.getWidth();
                break;
        }
        return rect;
    }

    public static String getDeviceId(Context context) {
        String deviceId = "";
        try {
            if(AppUtils2.hasPermission(context, "android.permission.READ_PHONE_STATE")){
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                deviceId = PrivacyTelephonyProxy.TelephonyProxy.getDeviceId(tm);
            }

        } catch (Exception e) {
            ImLog.warn("has fail:" + e.getMessage());
        }
        return deviceId != null ? deviceId : "";
    }

    public static String getSubscriberId(Context context) {
        String subscriberId = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            subscriberId = PrivacyTelephonyProxy.TelephonyProxy.getSubscriberId(tm);
        } catch (Exception e) {
            ImLog.warn("has fail:" + e.getMessage());
        }
        return subscriberId != null ? subscriberId :"";
    }


    public static String getMacAddress(Context context) {
        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        String mac = sp.getString("mac", "");
        if (!TextUtils.isEmpty(mac)) {
            return mac;
        }
        try {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            mac = PrivacyProxyCall.Proxy.getMacAddress(info);
            if (mac == null) {
                mac = "";
            }
            mac = mac.replaceAll("\u0000", "");
            mac = mac.replaceAll("null", "");
            if (!TextUtils.isEmpty(mac) && !"00:00:00:00:00:00".equals(mac)) {
                sp.edit().putString("mac", mac).commit();
            }
        } catch (Exception e) {
            ImLog.warn("has fail:" + e.getMessage());
        }
        return mac;
    }
}
