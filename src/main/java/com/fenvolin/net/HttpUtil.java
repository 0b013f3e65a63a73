/*
 * Static helpers that inspect connectivity and proxy settings. shouldSetProxy combines the active
 * network type, the host and port from getDefaultHost and getDefaultPort, and the network's extra
 * info to decide on a proxy, isNetworkAvailable gives a coarse online check, and
 * createErrorMessage names an error by its class.
 */
package com.fenvolin.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;

/**
 * HTTP connection related helper class.
 * 
 */
class HttpUtil {

	/**
	 * Return if should set the proxy.
	 *
	 * @param context Context
	 * @return boolean
	 */
	public static boolean shouldSetProxy(Context context)
	{
		// True only on a mobile network with a proxy host, a positive port, and extra info
		// containing "wap" in any case: "CMWAP" lowers to "cmwap" and enables the proxy, while
		// "3gnet" does not; any exception yields false.
		boolean shouldSetProxy = false;
		try {
			if (context != null) {
				ConnectivityManager cManager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				if (cManager == null
						|| cManager.getActiveNetworkInfo() == null
						|| cManager.getActiveNetworkInfo().getType() != ConnectivityManager.TYPE_MOBILE) {
					return false;
				}
				if (TextUtils.isEmpty(getDefaultHost(context))
						|| getDefaultPort(context) <= 0) {
					return false;
				}
				String extraInfo = cManager.getActiveNetworkInfo().getExtraInfo();
				if (TextUtils.isEmpty(extraInfo)) {
					return false;
				} else {
					extraInfo = extraInfo.toLowerCase(Locale.US);
				}
				if (extraInfo.contains("wap")) {
					shouldSetProxy = true;
				}
			}
		} catch (Exception e) {
		}
		return shouldSetProxy;
	}


	public static String getDefaultHost(Context ctx) {
		String host = null;
		// Before API 11 the android.net.Proxy calls are used, falling back to the default host;
		// later releases read the http.proxyHost system property, which is null when unset.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			if (ctx != null) {
				host = Proxy.getHost(ctx);
				if (TextUtils.isEmpty(host)) {
					host = Proxy.getDefaultHost();
				}
			} else {
				host = Proxy.getDefaultHost();
			}
		} else {
			host = System.getProperty("http.proxyHost");
		}
		return host;
	}


	public static int getDefaultPort(Context ctx) {
		int port = -1;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			if (ctx != null) {
				port = Proxy.getPort(ctx);
				if (port <= 0) {
					port = Proxy.getDefaultPort();
				}
			} else {
				port = Proxy.getDefaultPort();
			}

		} else {
			// A missing property gives parseInt(null), which throws NumberFormatException, so
			// absent and non-numeric values both become -1, while "8080" becomes 8080.
			String portStr = System.getProperty("http.proxyPort");
			try {
				port = Integer.parseInt(portStr);
			} catch (NumberFormatException e) {
				port = -1;
			}
		}
		return port;
	}
	
	
	public static boolean isNetworkAvailable(Context context) {
		// Starts as true, so a null context or an exception reports the network as available;
		// false comes only from no active network or one neither available nor connected.
		boolean result = true;
		try {
			if (context != null) {
				ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = cm.getActiveNetworkInfo();
				if (info == null) {
					return false;
				} else if (!info.isAvailable() && !info.isConnected()) {
					return false;
				}
			}
		} catch (Exception e) {

		}
		return result;
	}
	
	/**
	 * Returns the simple class name of the error, or "unknown" if there is none.
	 */
	public static String createErrorMessage(Throwable error) {
		// A null error gives "unknown"; otherwise only the class name is kept, so a
		// SocketTimeoutException gives "SocketTimeoutException" and its message is dropped.
		if (error == null) {
			return "unknown";
		} else {
			return error.getClass().getSimpleName();
		}
	}
}
