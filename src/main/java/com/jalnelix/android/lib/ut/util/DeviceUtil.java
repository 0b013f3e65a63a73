/*
 * Gathers device, app and carrier facts into one shared map for the statistics reports.
 * collectInfo starts a background thread that runs initDeviceInfo, which fills the map once under
 * the class lock, and getDeviceInfo hands out that same map. Each helper getter yields the value
 * for one key, and where it checks, it turns failures and nulls into "" and logs a warning through
 * WDUT.logger. The cuid and suid entries come from callbacks, so they are set whenever
 * KDEntityFetcher and WDUT deliver them.
 */
package com.jalnelix.android.lib.ut.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.fenvolin.lib.statistics.KDEntity;
import com.jalnelix.android.lib.ut.EntityCallback;
import com.jalnelix.android.lib.ut.KDEntityFetcher;
import com.jalnelix.android.lib.ut.R;
import com.jalnelix.android.lib.ut.StatConfiguration;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.channel.VDAppChannel;

import java.util.Locale;

public class DeviceUtil {
    private static final String TAG = DeviceUtil.class.getSimpleName();

    /**
     * Stays empty until the first put in initDeviceInfo; getDeviceInfo returns this instance
     * itself.
     */
    private static final SortedStringMap deviceInfo = new SortedStringMap();

    /**
     * Set to true only inside the cuid callback, after cuid has been stored.
     */
    private static volatile boolean init = false;

	public static boolean checkPermissions(Context context, String permission) {
		PackageManager packageManager = context.getPackageManager();
		return packageManager.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
	}

	static String getOS() {
		return "Android";
	}

	static String getOSVersion() {
		return Build.VERSION.RELEASE;
	}

	static String getBrand() {
		return Build.BRAND;
	}
	
	static String getCpu() {
		return Build.CPU_ABI;
	}
	
	static String getModel() {
		return Build.MODEL;
	}
	
	/**
	 * Returns "" when READ_PHONE_STATE is not granted, when TelephonyManager throws, or when it
	 * returns null.
	 */
	static String getDeviceId(Context context) {
		String result = "";
		try {
			if (checkPermissions(context, Manifest.permission.READ_PHONE_STATE)) {
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				result = tm.getDeviceId();
			}
		} catch (Exception e) {
			WDUT.logger.w(e.getMessage(), e);
		}
		return result == null ? "" : result;
	}
	
	static String getResolution(Context context) {
		String resolution = "";
		try {
            WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = mWindowManager.getDefaultDisplay();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getMetrics(displayMetrics);
            // Width comes first, so 1080 by 1920 pixels gives "1080*1920"; a failure leaves "".
            resolution = displayMetrics.widthPixels + "*" + displayMetrics.heightPixels;
		}catch (Throwable e){
            WDUT.logger.w(e.getMessage(), e);
		}

        return resolution;
	}
	
	static String getCarrier(Context context) {
		String carrier = null;
		try {
			if (checkPermissions(context, Manifest.permission.READ_PHONE_STATE)) {
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				carrier = tm.getNetworkOperatorName();
			}
		} catch (Exception e) {
			WDUT.logger.w(e.getMessage(), e);
		}
		return carrier == null ? "" : carrier;
	}
	
	static String getLocale() {
		Locale locale = Locale.getDefault();
		// Joins language and country with an underscore, so en and US give "en_US"; a locale with
		// no country gives "en_".
		return locale.getLanguage() + '_' + locale.getCountry();
	}

	static String getCountry() {
		return Locale.getDefault().getCountry();
	}

	static String getLanguage() {
		return Locale.getDefault().getLanguage();
	}
	
	public static String getAppVersion(Context context) {
		String version = null;
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			WDUT.logger.w(e.getMessage(), e);
		}
		return version == null ? "" : version;
	}
	
	static String getStore(Context context) {
		String result = "";
		if (Build.VERSION.SDK_INT >= 3) {
			try {
				result = context.getPackageManager().getInstallerPackageName(context.getPackageName());
			} catch (Exception e) {
				WDUT.logger.w(e.getMessage(), e);
			}
			// A null or empty installer name becomes "" and writes an info log.
			if (null == result || result.length() == 0) {
				result = "";
				WDUT.logger.i("No store found");
			}
		}
		return result;
	}
	
	/**
	 * Makes the same TelephonyManager.getDeviceId call as getDeviceId, so the imei and device_id
	 * entries hold the same value.
	 */
	static String getIMEI(Context context) {
		String result = "";
		try {
			if (checkPermissions(context, Manifest.permission.READ_PHONE_STATE)) {
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				result = tm.getDeviceId();
			}
		} catch (Exception e) {
			WDUT.logger.w(e.getMessage(), e);
		}
		return result == null ? "" : result;
	}
	
	static String getAppKey(Context context) {
		return WDUT.getAppKey();
	}
	
	static String getIMSI(Context context) {
		String result = "";
		try {
			if (checkPermissions(context, Manifest.permission.READ_PHONE_STATE)) {
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				result = tm.getSubscriberId();
			}
		} catch (Exception e) {
			WDUT.logger.w(e.getMessage(), e);
		}
		return result == null ? "" : result;
	}
	
	/**
	 * Falls back to the manifest meta-data only when VDAppChannel.getChannel throws; a null that
	 * it returns is passed on unchanged.
	 */
	static final String getAppChannel(Context context) {
		String channel = null;
		try {
			channel = VDAppChannel.getChannel(context);
		} catch (Exception e) {
			WDUT.logger.w(e.getMessage(), e);
            channel = getDefaultAppChannel(context);
		}
		return channel;
	}
	
	static final String getDefaultAppChannel(Context context) {
		final String CHANNEL_MARK_KEY = "KD_CHANNEL";
		String channel = null;

		final PackageManager pm = context.getPackageManager();
		try {
			// If there is no meta-data bundle, metaData is null and the resulting exception is
			// caught. That case, an empty value and a failed lookup all end at "default_channel".
			ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(),
						PackageManager.GET_META_DATA);
			channel = appInfo.metaData.getString(CHANNEL_MARK_KEY);
			if (!TextUtils.isEmpty(channel)) {
				return channel;
			}
		} catch (Exception e) {
			WDUT.logger.w(e.getMessage(), e);
		}

		return "default_channel";
	}
	
	static final String getSDKVersion(Context context) {
		String sdkVersion = "";
		try {
            // The version comes from a string resource; if reading it throws, "0.0.2" is used.
            sdkVersion = context.getString(R.string.wdut_version);
		} catch (Exception e) {
			WDUT.logger.w(e.getMessage(), e);
			sdkVersion = "0.0.2";
		}
		return sdkVersion;
	}
	
	public synchronized static void collectInfo(final Context context) {
		// The check and the thread start run under the class lock, but the map is filled later on
		// the new thread. Repeated calls before the first put can therefore start several threads.
		if (deviceInfo.isEmpty()) {
            new Thread(){
                @Override
                public void run() {
                    initDeviceInfo(context);
                }
            }.start();
		}
	}
	
	private synchronized static void initDeviceInfo(Context context) {
		// Re-checked under the same class lock, so only the first of those threads fills the map;
		// the others find it non-empty and return.
		if (deviceInfo.isEmpty()) {
            deviceInfo.put("app_key", getAppKey(context));
            deviceInfo.put("app_version", getAppVersion(context));
            deviceInfo.put("brand", getBrand());
            deviceInfo.put("carrier", getCarrier(context));
            deviceInfo.put("channel", getAppChannel(context));
            deviceInfo.put("cpu", getCpu());
            deviceInfo.put("device_id", getDeviceId(context));
            deviceInfo.put("device_model", getModel());
            deviceInfo.put("imei", getIMEI(context));
            deviceInfo.put("imsi", getIMSI(context));
            deviceInfo.put("language", getLanguage());
            deviceInfo.put("os", getOS());
            deviceInfo.put("os_version", getOSVersion());
            deviceInfo.put("protocol_version", "0.0.2");
            deviceInfo.put("resolution", getResolution(context));
            deviceInfo.put("sdk_type", "hz");
            deviceInfo.put("sdk_version", getSDKVersion(context));

            // cuid is absent from the map until this callback runs; a null entity stores "".
            KDEntityFetcher.fetch(context, new EntityCallback() {
                @Override
                public void result(KDEntity kdEntity) {
                    deviceInfo.put("cuid", kdEntity != null ? kdEntity.cuid : "");
                    init = true;
                }
            });
            // suid is stored as "" first, so the key is present before the callback runs and even
            // if it never does.
            deviceInfo.put("suid", "");
            com.jalnelix.android.lib.ut.WDUT.getSUID(new com.jalnelix.android.lib.ut.AccessSUIDCallback() {
                @Override
                public void onReceive(String value) {
                    deviceInfo.put("suid", TextUtils.isEmpty(value) ? "" : value);
                }
            });
		}
	}

    /**
     * Returns the live shared map rather than a copy, so it may be empty or lack cuid while
     * collection is still running.
     */
    public static SortedStringMap getDeviceInfo() {
        return deviceInfo;
    }
}
