// Stand-in for the privacy proxy library (com.yl.lib): hands each guarded call on to the real Android call.
package com.yl.lib.privacy_proxy;

import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import java.io.File;
import java.net.InetAddress;
import java.util.List;

public class PrivacyProxyCall {
    public static class Proxy {
        public static PackageInfo getPackageInfo(PackageManager manager, String packageName, int flags)
                throws PackageManager.NameNotFoundException {
            return manager.getPackageInfo(packageName, flags);
        }

        public static List<PackageInfo> getInstalledPackages(PackageManager manager, int flags) {
            return manager.getInstalledPackages(flags);
        }

        public static List<ResolveInfo> queryIntentActivities(PackageManager manager, Intent intent, int flags) {
            return manager.queryIntentActivities(intent, flags);
        }

        public static File getExternalStorageDirectory() {
            return Environment.getExternalStorageDirectory();
        }

        public static List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses(ActivityManager manager) {
            return manager.getRunningAppProcesses();
        }

        @SuppressWarnings("deprecation")
        public static List<ActivityManager.RunningTaskInfo> getRunningTasks(ActivityManager manager, int maxNum) {
            return manager.getRunningTasks(maxNum);
        }

        public static String getString(ContentResolver resolver, String name) {
            return Settings.Secure.getString(resolver, name);
        }

        public static String getStringSystem(ContentResolver resolver, String name) {
            return Settings.System.getString(resolver, name);
        }

        public static String getSSID(WifiInfo info) {
            return info.getSSID();
        }

        public static String getBSSID(WifiInfo info) {
            return info.getBSSID();
        }

        public static String getMacAddress(WifiInfo info) {
            return info.getMacAddress();
        }

        public static List<ScanResult> getScanResults(WifiManager manager) {
            return manager.getScanResults();
        }

        @SuppressWarnings({"deprecation", "MissingPermission"})
        public static List<WifiConfiguration> getConfiguredNetworks(WifiManager manager) {
            return manager.getConfiguredNetworks();
        }

        @SuppressWarnings("MissingPermission")
        public static Location getLastKnownLocation(LocationManager manager, String provider) {
            return manager.getLastKnownLocation(provider);
        }

        @SuppressWarnings("MissingPermission")
        public static void requestLocationUpdates(LocationManager manager, String provider, long minTime,
                                                  float minDistance, LocationListener listener) {
            manager.requestLocationUpdates(provider, minTime, minDistance, listener);
        }

        @SuppressWarnings("MissingPermission")
        public static String getSerial() {
            return Build.getSerial();
        }

        public static String getHostAddress(InetAddress address) {
            return address.getHostAddress();
        }

        public static void setPrimaryClip(ClipboardManager manager, ClipData clip) {
            manager.setPrimaryClip(clip);
        }
    }
}
