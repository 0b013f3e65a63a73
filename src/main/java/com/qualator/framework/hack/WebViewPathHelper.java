/*
 * Finds the file paths of the installed WebView provider's APKs so its resources can be loaded,
 * and caches them in a static array. getChromeResourcesPath first asks WebViewFactory, or the
 * public WebView API on O and later. On O_MR1 and below it falls back to reflective lookups
 * through the webviewupdate service (N and later) or through the WebViewFactory package name
 * (earlier). Above O_MR1 it falls back to paths saved in the "zeus" preferences, which
 * updateWebViewResourcePath writes as a comma-joined string after creating a WebView from an
 * Activity. The hasUpdated flag limits that refresh to one attempt per process.
 */
package com.qualator.framework.hack;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.webkit.IWebViewUpdateService;
import android.webkit.WebView;

import com.qualator.framework.annotation.Export;
import com.qualator.framework.install.HostRuntimeArgs;
import com.qualator.framework.util.ZLogger;
import com.yl.lib.privacy_proxy.PrivacyProxyCall;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Support to load chrome resource in Android 5.0 above.
 *
 */
@Export
public class WebViewPathHelper {

	private static final ZLogger logger = ZLogger.getDefaultLogger();

	private WebViewPathHelper() {
	}

	/**
	 * Process-wide cache; while it is null or empty, every call to getChromeResourcesPath runs the
	 * lookups again.
	 */
	private static String[] mChromeResourcePaths = null;

	/**
	 * @return the sourcedir of webview apk to load chrome resource
	 */
	public static String[] getChromeResourcesPath() {
		if (mChromeResourcePaths != null && mChromeResourcePaths.length != 0) {
			return mChromeResourcePaths;
		}

		// The factory lookup runs first on every API level; the older reflective paths are tried
		// only when it yields nothing.
		mChromeResourcePaths = getChromeResourcePathFromWebViewFactory();
		if (mChromeResourcePaths == null || mChromeResourcePaths.length == 0) {
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
				// N through O_MR1 ask the webviewupdate system service; earlier levels read the
				// package name from WebViewFactory.
				String path = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? getChromeResourcePath24() : getChromeResourcePath21();
				// A failed lookup leaves the result null, so it is looked up again on the next call.
				if (path != null) {
					mChromeResourcePaths = new String[1];
					mChromeResourcePaths[0] = path;
				}
			}
		}
		if (mChromeResourcePaths == null || mChromeResourcePaths.length == 0) {
			// The saved paths may come from an earlier launch; if nothing was saved yet, the
			// default "" makes stringToArray return null.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
				//use WebView path updated last time, if this is the first launch, WebViewPathHelper will return null
				mChromeResourcePaths = getChromeResourcePathAndroidP();
			}
		}
		return mChromeResourcePaths;
	}

	private static String getChromeResourcePath24() {
		try {
			// ServiceManager and the update service's methods are hidden, so they are reached by
			// reflection.
			final Class ServiceManagerNative = Class.forName("android.os.ServiceManager");
			final Method getService = ServiceManagerNative.getMethod("getService", String.class);
			//first parameter must be null
			final IBinder r = (IBinder) getService.invoke(null, "webviewupdate");
			if (r == null) {
				return null;
			}
			final IWebViewUpdateService service = IWebViewUpdateService.Stub.asInterface(r);
			if (service == null) {
				return null;
			}
			Method method = service.getClass().getDeclaredMethod("getValidWebViewPackages");
			if (method == null) {
				return null;
			}
			method.setAccessible(true);
			// A null list of valid packages ends the lookup; otherwise the current package name
			// decides which APK path is returned.
			Object result = method.invoke(service);
			if (result == null) {
				return null;
			}

			method = service.getClass().getDeclaredMethod("getCurrentWebViewPackageName");
			if (method == null) {
				return null;
			}
			method.setAccessible(true);
			result = method.invoke(service);
			if (result == null) {
				return null;
			}

			// Resolves the current provider's package name to its PackageInfo; sourceDir below is
			// the path of its base APK.
			PackageInfo packageInfo = PrivacyProxyCall.Proxy.getPackageInfo(HostRuntimeArgs.mBaseContext.getPackageManager(), (String) result, 0);
			if (packageInfo == null) {
				return null;
			}


			return packageInfo.applicationInfo.sourceDir;

		} catch (Throwable e) {
			logger.e("GetChromeResourcePath24 path error", e);
		}

		return null;
	}

	/**
	 * android pie update
	 *
	 * @return
	 */
	private static String[] getChromeResourcePathAndroidP() {
		return getWebViewPath();
	}

	/**
	 * For these activity class names the refresh returns without creating a WebView or setting
	 * hasUpdated, so a later activity can still perform it.
	 */
	private static ArrayList<String> initActivityList = new ArrayList<String>(Arrays.asList(new String[]{
			"com.fenvolin.qualator.buyer.activity.WDInitActivity",
			"com.fenvolin.lib.gtpush.OfflineActivity"
	}));
	private static boolean hasUpdated = false;

	/**
	 * first init webview
	 */
	public static void updateWebViewResourcePath(Activity activity) {
		// Runs only above O_MR1, the levels where getChromeResourcesPath falls back to the saved
		// paths.
		if (!hasUpdated && Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
			if (initActivityList.contains(activity.getClass().getName())) {
				return;
			}

			try {
				WebView webView = new WebView(activity);
				String[] result = getChromeResourcePathFromWebViewFactory();
				updateWebViewPath(result);
				// 销毁这个webView对象
				webView.destroy();
			} catch (Throwable e) {
				e.printStackTrace();
				logger.e("Crashed when init WebView");
			}

			// Set even when creating the WebView or the lookup throws, so a failing refresh is not
			// repeated for each activity.
			hasUpdated = true;
		}
	}

	private static String getChromeResourcePath21() {
		try {
			Class clazz = Class.forName("android.webkit.WebViewFactory");
			Method getWebViewPackageName = clazz.getDeclaredMethod("getWebViewPackageName");
			String packageName = (String) getWebViewPackageName.invoke(null);
			if (TextUtils.isEmpty(packageName)) {
				// When WebViewFactory gives no name, the framework resource
				// config_webViewPackageName supplies the default provider package.
				int resId = HostRuntimeArgs.mHostResources.getIdentifier("android:string/config_webViewPackageName",
						"string",
						"android");
				//get the default webviewpackagename
				packageName = HostRuntimeArgs.mHostResources.getString(resId);
			}

			Context pluginContext = HostRuntimeArgs.mBaseContext;
			// A package context of the provider exposes its ApplicationInfo; if the package cannot
			// be found, the exception is caught and null is returned.
			Context context = pluginContext.createPackageContext(packageName, 0);

			return context.getApplicationInfo().sourceDir;
		} catch (Exception e) {
			logger.e("GetChromeResourcePath21 path error", e);
		}
		return null;
	}

	/**
	 * load webview resource class via webviewfactory
	 */
	private static String[] getChromeResourcePathFromWebViewFactory() {
		try {
			PackageInfo packageInfo = null;
			// O and later use the public WebView API; earlier levels call the hidden static
			// getLoadedPackageInfo by reflection.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				packageInfo = WebView.getCurrentWebViewPackage();
			} else {
				Class clazz = Class.forName("android.webkit.WebViewFactory");
				Method getLoadedPackageInfo = clazz.getDeclaredMethod("getLoadedPackageInfo");
				packageInfo = (PackageInfo) getLoadedPackageInfo.invoke(null);
			}
			logger.i("getChromeResourcePathFromWebViewFactory: path is " + packageInfo.applicationInfo.sourceDir);
			if (packageInfo != null && packageInfo.applicationInfo != null) {
				// A successful factory lookup also marks the refresh as done, so
				// updateWebViewResourcePath saves nothing more in this process.
				hasUpdated = true;
				// On Q and later the hidden getAllApkPaths returns the base and split APK paths;
				// if reflection fails, the single base sourceDir below is used instead.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					try {
						tryLogAllApkInfo(packageInfo.applicationInfo);
						Method getAllApkPaths = packageInfo.applicationInfo.getClass().getDeclaredMethod("getAllApkPaths");
						getAllApkPaths.setAccessible(true);
						return (String[]) getAllApkPaths.invoke(packageInfo.applicationInfo);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				return new String[]{
						packageInfo.applicationInfo.sourceDir
				};
			}
		} catch (Throwable e) {
			logger.e("GetChromeResourcePath path error", e);
		}
		return null;
	}

	private static void tryLogAllApkInfo(ApplicationInfo applicationInfo) {
		try {
			Method getAllApkPaths = applicationInfo.getClass().getDeclaredMethod("getAllApkPaths");
			getAllApkPaths.setAccessible(true);
			String[] paths = (String[]) getAllApkPaths.invoke(applicationInfo);
			for(String path:paths){
				logger.i("tryLogAllApkInfo: path is "+path);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null or empty array leaves the saved value unchanged; commit writes synchronously before
	 * returning.
	 */
	private static void updateWebViewPath(String[] path) {
		if (path != null && path.length > 0) {
			getSharedPreferences().edit().putString("webview_paths", arrayToString(path)).commit();
			logger.d("update WebView path in AndroidP:" + path);
		}

	}

	private static String[] getWebViewPath() {
		return stringToArray(getSharedPreferences().getString("webview_paths", ""));
	}

	/**
	 * Every element is followed by a comma, e.g. {"/a.apk","/b.apk"} becomes "/a.apk,/b.apk,";
	 * split drops the trailing empty entry, so reading it back gives the two paths again.
	 */
	private static String arrayToString(String[] array) {
		if (array == null || array.length == 0) {
			return "";
		}
		StringBuilder s = new StringBuilder();
		for (String a : array) {
			s.append(a).append(",");
		}
		return s.toString();
	}

	private static String[] stringToArray(String str) {
		if (TextUtils.isEmpty(str)) {
			return null;
		}
		return str.split(",");
	}

	/**
	 * The host application's private "zeus" preferences file, shared by the save and read paths
	 * above.
	 */
	private static SharedPreferences getSharedPreferences() {
		return HostRuntimeArgs.mApplication.getSharedPreferences("zeus", Context.MODE_PRIVATE);
	}
}
