/*
 * Static helpers that read Android's telephony, connectivity and Wi-Fi services and reduce what
 * they report to small int codes: a carrier code from getSP and a network code from
 * getNetworkType, which networkTypeToString and spToString turn into display text. Each method
 * that queries a system service catches any exception, prints its stack trace and falls back to a
 * default, and the later methods reuse the same codes as thin aliases.
 */
package com.qualator.httpdns.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

public class NetworkUtil {

	/**
	 * 获取运营商
	 *
	 * @param ctx
	 * @return 0:未知 3:中国电信 4:中国移动 5:中国联通
	 */
	public static int getSP(Context ctx) {
		int sp = 0;
		// A null context, or a missing telephony service (the resulting NullPointerException is
		// caught), leaves the code at 0; operator strings not listed here also give 0.
		if (ctx != null) {
			try {
				TelephonyManager manager = (TelephonyManager) ctx
						.getSystemService(Context.TELEPHONY_SERVICE);
				String apn = manager.getSimOperator();
				if (apn != null) {
					if (apn.equals("46000")
							|| apn.equals("46002")
							|| apn.equals("46007")
							|| apn.equals("46020")) {
						sp = 4;
					} else if (apn.equals("46001") || apn.equals("46006")) {
						sp = 5;
					} else if (apn.equals("46003") || apn.equals("46005")) {
						sp = 3;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return sp;
	}

	/**
	 * 按照业务逻辑获取手机当前网络状态
	 *
	 * @param context
	 * @return 0代表未知, -1代表无网络, 1代表wifi, 2代表2g, 3代表3g, 4代表4g
	 */
	public static int getNetworkType(Context context) {
		// Starts at -1, so a null context, or an exception thrown before a later assignment,
		// reports no network.
		int netType = -1; // 无网络
		if (context != null) {
			try {
				ConnectivityManager connectivityManager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				if (connectivityManager == null) {
					// Without a connectivity service the state is unknown (0), unlike no active
					// network, which counts as none (-1).
					netType = 0;
					return netType;
				}
				NetworkInfo networkInfo = connectivityManager
						.getActiveNetworkInfo();
				if (networkInfo == null) {
					netType = -1;
					return netType;
				}
				// 如果设备连接上了但是不能用网络
				if (!networkInfo.isAvailable() || !networkInfo.isConnected()) {
					netType = -1;
				} else {
					int nType = networkInfo.getType();
					if (nType == ConnectivityManager.TYPE_WIFI) {
						netType = 1;
						// wifi网络
					} else if (nType == ConnectivityManager.TYPE_MOBILE) {
						// Mobile subtypes are grouped by generation: the first group gives 2, the
						// second 3 and LTE 4.
						switch (networkInfo.getSubtype()) {
							case TelephonyManager.NETWORK_TYPE_GPRS:
							case TelephonyManager.NETWORK_TYPE_EDGE:
							case TelephonyManager.NETWORK_TYPE_CDMA:
							case TelephonyManager.NETWORK_TYPE_1xRTT:
							case TelephonyManager.NETWORK_TYPE_IDEN:
								netType = 2;
								break;
							case TelephonyManager.NETWORK_TYPE_EVDO_0:
							case TelephonyManager.NETWORK_TYPE_UMTS:
							case TelephonyManager.NETWORK_TYPE_HSDPA:
							case TelephonyManager.NETWORK_TYPE_HSUPA:
							case TelephonyManager.NETWORK_TYPE_EVDO_A:
							case TelephonyManager.NETWORK_TYPE_EVDO_B:
							case TelephonyManager.NETWORK_TYPE_EHRPD:
							case TelephonyManager.NETWORK_TYPE_HSPA:
							case TelephonyManager.NETWORK_TYPE_HSPAP:
								netType = 3;
								break;
							case TelephonyManager.NETWORK_TYPE_LTE:
								netType = 4;
								break;
							default:
								// Subtypes outside the listed constants fall back to the subtype
								// name; a case-insensitive match on one of these three names still
								// counts as 3, anything else as 0.
								String subTypeName = networkInfo.getSubtypeName();
								if (subTypeName.equalsIgnoreCase("TD-SCDMA")
										|| subTypeName.equalsIgnoreCase("WCDMA")
										|| subTypeName.equalsIgnoreCase("CDMA2000")) {
									netType = 3;
								} else {
									netType = 0;
								}
								break;
						}
					} else {
						// Connected types other than Wi-Fi and mobile are reported as unknown (0).
						netType = 0;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return netType;
	}

	/**
	 * 网络类型名称
	 *
	 * @param netType
	 * @return
	 */
	public static final String networkTypeToString(int netType) {
		String netName = "未知网络";
		// Codes outside -1 to 4 keep the initial unknown-network text.
		switch (netType) {
			case -1:
				netName = "无网络";
				break;
			case 0:
				netName = "未知网络";
				break;
			case 1:
				netName = "WIFI网络";
				break;
			case 2:
				netName = "2G网络";
				break;
			case 3:
				netName = "3G网络";
				break;
			case 4:
				netName = "4G网络";
				break;
		}
		return netName;
	}

	/**
	 * 运营商名称
	 *
	 * @param sp 3:中国电信 4:中国移动 5:中国联通
	 * @return
	 */
	public static final String spToString(int sp) {
		String name = "未知运营商";
		// Any code other than 3, 4 or 5 gives the unknown-carrier text, the same as 0.
		switch (sp) {
			case 0:
				name = "未知运营商";
				break;
			case 3:
				name = "中国电信";
				break;
			case 4:
				name = "中国移动";
				break;
			case 5:
				name = "中国联通";
				break;
		}
		return name;
	}

	/**
	 * 判断是否有可用网络
	 *
	 * @param ctx
	 * @return 无法判断时返回true
	 */
	public static boolean isNetworkAvailable(Context ctx) {
		// Starts true so that a null context (NullPointerException caught), a missing connectivity
		// service or no active network all count as available; only an active network that is
		// neither available nor connected or connecting gives false.
		boolean b = true;
		try {
			ConnectivityManager conn = (ConnectivityManager) ctx
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (conn != null) {
				NetworkInfo[] ni = new NetworkInfo[1];
				ni[0] = conn.getActiveNetworkInfo();
				if (ni[0] != null) {
					if (ni[0].isAvailable() || ni[0].isConnectedOrConnecting()) {
						b = true;
					} else {
						b = false;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return b;
	}

	/**
	 * Returns the SSID as WifiInfo reports it, or null when the context is null, the Wi-Fi service
	 * or connection info is missing, or a call throws.
	 */
	public static String getWifiSSID(Context ctx) {
		try {
			WifiManager mWifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
			if (mWifiManager != null) {
				WifiInfo mWifiInfo = mWifiManager.getConnectionInfo();
				if (mWifiInfo != null) {
					return mWifiInfo.getSSID();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}


	/**
	 * The network state under the codes of getNetworkType: 0 unknown, -1 none, 1 wifi, 2/3/4 for 2G/3G/4G.
	 */
	public static int getNetworkState(Context context) {
		return getNetworkType(context);
	}

	/**
	 * The carrier code of the SIM under the codes of getSP: 0 unknown, 3 telecom, 4 mobile, 5 unicom.
	 */
	public static int getSubType(Context context) {
		return getSP(context);
	}

	public static String getNetworkTypeName(int networkState) {
		return networkTypeToString(networkState);
	}

	public static String getOperatorName(int subType) {
		return spToString(subType);
	}

	/**
	 * The SIM's carrier name as the phone reports it; when it has none, the name of its carrier code.
	 */
	public static String getSimOperatorName(Context context) {
		try {
			TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String name = manager != null ? manager.getSimOperatorName() : null;
			if (name != null && name.length() > 0) {
				return name;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached when the reported name is null or empty or a call threw; a null context makes
		// getSP return 0, so this gives the unknown-carrier text.
		return spToString(getSP(context));
	}
}
