/*
 * Static helpers the buyer app calls from many places: process and package checks, screen metrics,
 * url parsing and building, navigation from a url, share dialogs and the share hand-off, login
 * redirects, image-config reads, version comparison and foreground/background broadcasts. Most
 * methods keep no state and pass straight through to platform or library calls. The shared state
 * is a few static fields: the screen size cached on first measure, the save-traffic and
 * no-network-toast flags, the back-press count and the group-home refresh time. jumpToAppPage
 * tries the Nav router first, then the hybrid web client for http(s) urls, then JumpUtil. The
 * share dialogs are built from numeric item codes, while shareJump and shareJumpListener pass a
 * ShareInfo to ShareJump after shareDesc has rewritten its description.
 */
package com.fenvolin.qualator.buyer.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSONArray;
import com.fenvolin.qualator.buyer.model.feed.BaseFeedBean;
import com.fenvolin.qualator.buyer.model.feed.ReferenceFeedFlowBeanVap;
import com.fenvolin.qualator.buyer.model.feed.DiscountAndUpdateFeedFlowBeanVap;
import com.fenvolin.qualator.buyer.model.feed.VapFlowFeedBean;
import com.fenvolin.qualator.buyer.model.feed.VapDiscountAndUpdateFeedFlowBean;
import com.fenvolin.qualator.buyer.model.feed.FeedPicClickInfo;
import com.fenvolin.qualator.buyer.model.TagInfo;
import com.fenvolin.Globals;
import com.fenvolin.compat.KDApplication;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.nav.Nav;
import com.fenvolin.qualator.buyer.activity.SplashActivity;
import com.fenvolin.qualator.buyer.activity.WebJumpActivity;
import com.fenvolin.qualator.buyer.appconfig.ConfigUtil;
import com.fenvolin.qualator.buyer.jump.JumpUtil;
import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tinker.loader.shareutil.ShareTinkerInternals;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.api.UTEventInfo;
import com.jalnelix.android.wdb.business.common.hybrid.HybridClient;
import com.jalnelix.android.wdb.business.tool.NotificationsUtils;
import com.qualator.share.util.ShareUtil;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.android.wdb.business.tool.ShareHelper;
import com.jalnelix.android.wdb.share.ShareJump;
import com.jalnelix.android.wdb.share.interfaces.OnFinishShareCallbackListener;
import com.jalnelix.android.wdb.share.interfaces.OnShareCallbackListener;
import com.jalnelix.android.wdb.share.view.ShareDialog;
import com.jalnelix.login.WdLogin;
import com.qualator.wdimage.imagelib.view.zoomable.RegionDecodeZoomableDrawee;
import com.yl.lib.privacy_proxy.PrivacyProxyCall;

import java.io.Serializable;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Holds only static members; the private constructor keeps it from being instantiated.
 */
public final class AppUtil {
    private AppUtil() {}

    /**
     * Key under which setSaveTraffic persists the flag through FileUtil; nothing in this class
     * reads the stored value back.
     */
    private static final String SAVE_TRAFFIC_KEY = "save_traffic";
	private static final Logger logger = LogUtil.getLogger();
	/**
	 * Zero means not measured yet; the first getScreenWidth or getScreenHeight call fills these,
	 * and every later call returns the cached value.
	 */
	private static int SCREEN_WIDTH=0;
    private static int SCREEN_HEIGHT=0;
    /**
     * Starts true in each process; only setSaveTraffic changes it.
     */
    private static boolean mIsSaveTraffic = true;
    private static boolean hasToastNoNetWrok = false;
    /** Back presses in a row on the older pages; any touch sets it to 0. */
    public static int BACK_COUNT = 0;
    /**
     * Actions sent through the app's LocalBroadcastManager by onForeground and onBackground; a
     * receiver hears them only if it is registered with that same manager.
     */
    public static final String ACTION_APP_FOREGROUND = "com.fenvolin.qualator.buyer.app_foreground";
    public static final String ACTION_APP_BACKGROUND = "com.fenvolin.qualator.buyer.app_background";

    /**
     * Every helper here that takes no Context uses this application object.
     */
    public static Context getAppContext() {
		return Globals.getApplication();
	}

	/**
	 * Shows the app's default toast for a status through ToastManager, using the application
	 * context so no activity is needed.
	 */
	public static void appDefaultToast(com.jalnelix.vap.android.Status status) {
		com.jalnelix.androd.lib.toast.ToastManager.appDefaultToast(getAppContext(), status);
	}

	/** The app's toast of the given string resource. */
	public static void appDefaultToast(int resId) {
		com.jalnelix.androd.lib.toast.ToastManager.appDefaultToast(getAppContext(), resId);
	}

	/**
	 * 判断是否是主进程
	 */
	public static boolean isMainProcess(Context context) {
        // The check is made by Tinker's loader internals, not computed here.
        return ShareTinkerInternals.isInMainProcess(context);
	}
    /**
     * 获取当前进程名
     * @return 进程名
     */
    public static String getCurrentProcessName(Context context) {
        return ShareTinkerInternals.getProcessName(context);
    }
    /**
     * 激活应用
     * @param cls 激活后跳转的Activity
     * @return true激活成功，false激活失败
     */
    public static boolean activateApp(Context context,Class<? extends Activity> cls){
        Application app = Globals.getApplication();
        KDApplication kdApp = null;
        if(app != null){
            kdApp = ((KDApplication)app);
        }
        final Activity topActivity = kdApp.getTopicActivity();
        final Activity slaveActivity = kdApp.getLaunchedActivityList().get(0).get();
        // Example: with Splash then WebJump launched, the count is 2, the top is WebJump and entry
        // 0 is Splash, so WDBRoute.activateApp runs and true is returned; with any third activity
        // the result is false and nothing is opened.
        if ((topActivity != null && kdApp.getLaunchedActivityCount()==1 && topActivity.getComponentName().getShortClassName().indexOf(WebJumpActivity.class.getSimpleName()) >= 0) ||
                (kdApp.getLaunchedActivityCount()==2 && topActivity != null && topActivity.getComponentName().getShortClassName().indexOf(WebJumpActivity.class.getSimpleName()) >= 0
                        && slaveActivity != null && slaveActivity.toString().indexOf(SplashActivity.class.getSimpleName()) >= 0 )) {
            WDBRoute.activateApp(context,cls);
            return true;
        } else {
            return false;
        }
    }

    /**
	 * 判断某个包名是否存在
	 * @param context
	 * @param packageName 要判断的包名
	 * @return
	 */
	public static boolean isInstalled(Context context, String packageName) {
        boolean isInstall = false;
        try {
            // 代理方法未声明该受检异常，保证下面的 catch 可以编译
            if (false) {
                throw new PackageManager.NameNotFoundException();
            }
            // The package lookup goes through PrivacyProxyCall; a null result also counts as not
            // installed, and NameNotFoundException leaves the result false.
            isInstall = (PrivacyProxyCall.Proxy.getPackageInfo(context.getPackageManager(), packageName, 0) != null);
        } catch (PackageManager.NameNotFoundException e) {

        }
        return isInstall;
	}

    @Deprecated
    public static boolean isSaveTraffic() {
        return mIsSaveTraffic;
    }

    @Deprecated
    public static void setSaveTraffic(boolean isSaveTraffic) {
        mIsSaveTraffic = isSaveTraffic;
        // Persists the new value as well, so the stored value always matches the last value set.
        FileUtil.saveBoolean(getAppContext(), SAVE_TRAFFIC_KEY, mIsSaveTraffic);
    }

	/**
	 * 判断是否有网络
	 * 
	 * @param context
	 * @return
	 */
	public static boolean hasNetWork(Context context) {
		if (context != null) {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null && cm.getActiveNetworkInfo() != null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 获取包的版本号
	 * 
	 * @param context
	 *            Context
	 * @return 版本号
	 */
	public static final String getAppVersion(Context context) {
		if (context == null) {
			return null;
		}
		PackageManager pm = context.getPackageManager();
		String packName = context.getPackageName();
		PackageInfo pInfo = null;
		try {
            // 代理方法未声明该受检异常，保证下面的 catch 可以编译
            if (false) {
                throw new PackageManager.NameNotFoundException();
            }
            pInfo = PrivacyProxyCall.Proxy.getPackageInfo(pm, packName, 0);
            return pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			logger.e("obtain app version error", e);
			return null;
		}

	}

	/**
	 * 获取状态栏高度
	 * 
	 * @param activity
	 * @return
	 */
	public static int getStatusBarHeight(Activity activity) {
		Rect visibleFrame = new Rect();
		activity.getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(visibleFrame);
		return visibleFrame.top;
	}

	/**
	 * 获取屏幕的宽度
	 * 
	 * @param mContext
	 * @return
	 */
	public static int getScreenWidth(Context mContext) {
		if (SCREEN_WIDTH == 0) {
			WindowManager wm = (WindowManager) mContext
					.getSystemService(Context.WINDOW_SERVICE);
			Display d = wm.getDefaultDisplay();
			int d_rotation = d.getRotation();
			if (d_rotation == Surface.ROTATION_0
					|| d_rotation == Surface.ROTATION_180) {
				SCREEN_WIDTH = d.getWidth();
			} else {
				SCREEN_WIDTH = d.getHeight();
			}
		}
		return SCREEN_WIDTH;
	}

	/**
	 * 获取屏幕的高度
	 *
	 * @param mContext
	 * @return
	 */
	public static int getScreenHeight(Context mContext) {
		if (SCREEN_HEIGHT == 0) {
			WindowManager wm = (WindowManager) mContext
					.getSystemService(Context.WINDOW_SERVICE);
			Display d = wm.getDefaultDisplay();
			int d_rotation = d.getRotation();
			if (d_rotation == Surface.ROTATION_0
					|| d_rotation == Surface.ROTATION_180) {
				SCREEN_HEIGHT = d.getHeight();
			} else {
				SCREEN_HEIGHT = d.getWidth();
			}
		}
		return SCREEN_HEIGHT;
	}

	/**
	 * 判断SD卡是否就绪
	 * 
	 * @return
	 */
	public static boolean isSdcardReady() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * 重用的LocalBroadcastManager
	 * 
	 * @return
	 */
	public static LocalBroadcastManager getLocalBroadcastManager() {
		// Bound to the application context, so every sender and receiver in the app reaches the
		// same manager.
		return LocalBroadcastManager.getInstance(getAppContext());
	}

	/**
	 * Unit conversions by display density; adding 0.5 before the int cast rounds positive results
	 * to the nearest pixel. Example at density 3.0: dip2px of 10.2 is 30.6 + 0.5 = 31.1, so 31;
	 * px2dip of 31 is 10.33 + 0.5, so 10.
	 */
	public static class DensityUtil {
		/**
		 * 根据手机的分辨率从 dpi 的单位 转成为 px
		 */
		public static int dip2px(Context context, float dpValue) {
			final float scale = context.getResources().getDisplayMetrics().density;
			return (int) (dpValue * scale + 0.5f);
		}

		/**
		 * 根据手机的分辨率从 px 的单位 转成为 dpi
		 */
		public static int px2dip(Context context, float pxValue) {
			final float scale = context.getResources().getDisplayMetrics().density;
			return (int) (pxValue / scale + 0.5f);
		}
		
		public static int sp2px(Context context, float spValue) {
	        // scaledDensity includes the user's font-size setting, so the same sp value gives more
	        // pixels when larger text is chosen.
	        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
	        return (int) (spValue * scale + 0.5f);
	    }
	}

    /**
     * 复制文字到粘贴板
     *
     * @param content 被复制的内容
     */
    public static void copyToClipboard(String content) {
        // Uses the text-only android.text.ClipboardManager API, then shows a fixed string resource
        // as a toast.
        ClipboardManager clipboard = (ClipboardManager) getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(content);
        ToastManager.appDefaultToast(getAppContext(), 2131887632);
    }

    /**
     * textView 结尾加省略号
     * @param textView
     * @param maxLines
     */
    public static void setEndEllipsize(final TextView textView, final int maxLines ){
        // Waits for the next layout pass, because line count and Layout are only known after
        // layout; the listener removes itself first so the trimming runs once.
        textView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                textView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                if (textView.getLineCount() > maxLines) {
                    // getLineEnd takes a zero-based line, so maxLines - 1 is the last allowed
                    // line; maxLines must be at least 1.
                    int lineEndIndex = textView.getLayout().getLineEnd(maxLines - 1);
                    // Drops two characters before the line end to make room for the dots. Example:
                    // maxLines 2 with line two ending at index 40 keeps characters 0 to 37 and
                    // appends "...".
                    String text = textView.getText().toString().substring(0, lineEndIndex - 2) + "...";
                    textView.setText(text);
                }
            }
        });
    }

    /**
     * pushType 1 marks a jump that came from a push; extras are not passed.
     */
    public static boolean jumpToAppPage(Context context, String url, int pushType) {
        return jumpToAppPage(context, url, pushType, null);
    }

	/**
	 * Tries, in order, the Nav router, then HybridClient for http or https urls (compared
	 * case-insensitively), then JumpUtil; an empty url fails at once. The caller's extras reach
	 * only the JumpUtil fallback; Nav receives a new bundle that carries just "pushWake".
	 */
	public static boolean jumpToAppPage(Context context, String url, int pushType, Bundle extras) {
        if (TextUtils.isEmpty(url)) {
            logger.e("failed to jump, the url is empty");
            return false;
        }
        Bundle finalExtras = new Bundle();
        if (pushType == 1) {
            finalExtras.putInt("pushWake", 1);
        }
        if (Nav.from(context).withExtras(finalExtras).toUri(url)) {
            return true;
        } else if(url != null && (url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://"))){
            HybridClient.request(context, url);
            return true;
        } else {
		    return isJumpToApp(context, url, pushType, extras);
        }
	}

    public static boolean isJumpToApp(Context context, String url, int pushType, Bundle extras) {
        return JumpUtil.isJumpToApp(context, url, pushType, extras);
    }

    /** The query parameters of a url as a map, as the web layer's UrlUtils reads them. */
    public static Map<String, String> parseParamsFromUrl(String url) {
        return com.jalnelix.android.wdb.webview.util.UrlUtils.parseParamsFromUrl(url);
    }

    /**
     * 从url解析出参数转换成bundle
     * @param url 请求url
     * @return Bundle
     */
    public static Bundle parseParamsFromUrlToBundle(String url) {
        Bundle paramBundle = new Bundle();
        if (TextUtils.isEmpty(url)) {
            return paramBundle;
        }
        try {
            if (url.contains("?")) {
                // Strings starting with "type=20" keep their "?" and instead get an "&" inserted
                // before the first "reqID", so reqID becomes its own pair. Example:
                // "type=20&id=3?xreqID=7" yields type="20", id="3?x" and reqID="7".
                if (url.startsWith("type=20")) {
                    int reqIndex = url.indexOf("reqID");
                    if (reqIndex > 0) {
                        StringBuilder builder = new StringBuilder(url);
                        builder.insert(reqIndex, "&");
                        url = builder.toString();
                    }
                } else {
                    // For other urls only the text after the first "?" is kept.
                    url = url.substring(url.indexOf("?") + 1);
                }
            }

            // Turns HTML-escaped "&amp;" separators back into "&" before splitting.
            url = url.replace("amp;", "");
            // Splitting on "=" keeps only the text up to a second "="; "k=a=b" stores "a", and
            // "k=" splits to one element and is skipped.
            String[] params = url.split("&");
            for (int i = 0; i < params.length; i++) {
                String[] item = params[i].split("=");
                if (item.length > 1) {
                    paramBundle.putString(item[0], decodeStr(item[1]));
                }
            }
        } catch (Exception e) {
        }
        return paramBundle;

    }

    /**
     * Decodes as UTF-8 form data, so "+" becomes a space; malformed escapes such as "%zz" make it
     * print the trace and return the input unchanged.
     */
    public static String decodeStr(String value) {
        try {
            value = URLDecoder.decode(value, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return value;
    }

    /**
     * 组合url, 对应的参数规则
     * a=1&b=alsdkj...
     */
    public static String appendParamForUrl(String url, String paramsStr) {
        if(url == null)
            url = "";
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(paramsStr)) {
            if (url.contains("?")) {
                if(url.endsWith("?") || url.endsWith("&"))
                    url +=  paramsStr;
                else
                    url = url + "&" + paramsStr;
            } else if (url.contains("://")) {
                url = url + "?" + paramsStr;
            } else {
                url = url + "&" + paramsStr;
            }
        }
        return url;
    }

    /**
     * 如果为0，去掉
     * 10.500——10.5
     * 10.000——10
     * @param s
     * @return
     */
    /** A like or comment count as shown: "" for none, "1.2万" from ten thousand on. */
    public static String getTweetNum(int num) {
        return com.jalnelix.android.wdb.homepage.util.HomeUiUtil.formatWanCount(num, false);
    }

    /**
     * Only strings with a "." after the first character are changed. Exponent forms go through
     * BigDecimal.toPlainString and are not trimmed further, so "1.5E3" becomes "1500". Other
     * strings lose trailing zeros and then a trailing dot: "10.500" becomes "10.5" and "10.000"
     * becomes "10".
     */
    public static String subZeroAndDot(String s){
        if(s != null && s.indexOf(".") > 0 ){
            if(s.contains("E") || s.contains("e")){
                s = new BigDecimal(s).toPlainString();
            }else {
                s = s.replaceAll("0+?$", "");
                s = s.replaceAll("[.]$", "");
            }
        }
        return s;
    }

    /**
     * 获取格式化后的距离
     * @param distance
     * @return
     */
    public static String getDistance(float distance){
        DecimalFormat mDecimalFormat = new DecimalFormat("0.0");
        if (distance >= 1000){ //直接获取的m
            return AppUtil.getAppContext().getString(2131887636,
                    subZeroAndDot(mDecimalFormat.format(distance / 1000f)));
        }else if (distance < 100){
            return AppUtil.getAppContext().getString(2131887637,
                    "100");
        }else {
            return AppUtil.getAppContext().getString(2131887638,
                    subZeroAndDot((mDecimalFormat.format(distance))));
        }
    }

	 
    
    public static LayoutInflater getInflater() {
		// Inflates with the application context, not an activity, so the views get the
		// application's theme.
		return LayoutInflater.from(AppUtil.getAppContext());
	}

    /**
     * Same dialog as the five-argument share without the item code 12 entry.
     */
    public static void share(Context context,ShareDialog.OnShareListener listener,boolean addCollect,boolean addReport) {
        share(context,listener,addCollect,addReport,false);
    }

	/**
	 * Five fixed item codes (1 to 5) always come first; code 6 (addCollect), code 7 (addReport)
	 * and code 12 (addDel) follow in that order when their flags are set, filling up to the eight
	 * slots.
	 */
	public static void share(Context context,ShareDialog.OnShareListener listener,boolean addCollect,boolean addReport,boolean addDel) {
		ShareDialog.ShareItem[] items = new ShareDialog.ShareItem[8];
		items[0] = ShareDialog.getShareItem(1);
		items[1] = ShareDialog.getShareItem(2);
		items[2] = ShareDialog.getShareItem(3);
		items[3] = ShareDialog.getShareItem(4);
		items[4] = ShareDialog.getShareItem(5);

        int index = 5;
        if (addCollect) {
            items[index++] = ShareDialog.getShareItem(6);
        }
        if (addReport) {
            items[index++] = ShareDialog.getShareItem(7);
        }
        if (addDel){
            items[index++] = ShareDialog.getShareItem(12);
        }


		ShareDialog dialog = new ShareDialog(context,items,listener);
        dialog.show();
	}

    /**
     * Seven fixed items, with code 15 placed before 5 and code 6 last; no flags change the set.
     */
    public static void commonShare(Context context,ShareDialog.OnShareListener listener) {
        int shareCount = 8;
        ShareDialog.ShareItem[] items = new ShareDialog.ShareItem[shareCount];
        items[0] = ShareDialog.getShareItem(1);
        items[1] = ShareDialog.getShareItem(2);
        items[2] = ShareDialog.getShareItem(3);
        items[3] = ShareDialog.getShareItem(4);
        items[4] = ShareDialog.getShareItem(15);
        items[5] = ShareDialog.getShareItem(5);
        items[6] = ShareDialog.getShareItem(6);
        ShareDialog dialog = new ShareDialog(context,items,listener);
        dialog.show();
    }

    /**
     * Same layout as share, but the first two codes are 13 and 17, the types that
     * shareJumpListener marks as video.
     */
    public static void shareVideo(Context context, ShareDialog.OnShareListener listener,boolean addCollect,boolean addReport,boolean addDel) {
        ShareDialog.ShareItem[] items = new ShareDialog.ShareItem[8];

        items[0] = ShareDialog.getShareItem(13);
        items[1] = ShareDialog.getShareItem(17);
        items[2] = ShareDialog.getShareItem(3);
        items[3] = ShareDialog.getShareItem(4);
        items[4] = ShareDialog.getShareItem(5);

        int index = 5;
        if (addCollect) {
            items[index++] = ShareDialog.getShareItem(6);
        }
        if (addReport) {
            items[index++] = ShareDialog.getShareItem(7);
        }
        if (addDel){
            items[index++] = ShareDialog.getShareItem(12);
        }

        ShareDialog dialog = new ShareDialog(context, items, listener);
        dialog.show();
    }

    /**
     * All eight slots are filled with fixed items, including the code 12 item, whatever the
     * caller.
     */
    public static void shareWithAll(Context context, ShareDialog.OnShareListener listener) {
        ShareDialog.ShareItem[] items = new ShareDialog.ShareItem[8];
        items[0] = ShareDialog.getShareItem(1);
        items[1] = ShareDialog.getShareItem(2);
        items[2] = ShareDialog.getShareItem(3);
        items[3] = ShareDialog.getShareItem(4);
        items[4] = ShareDialog.getShareItem(15);
        items[5] = ShareDialog.getShareItem(5);
        items[6] = ShareDialog.getShareItem(6);
        items[7] = ShareDialog.getShareItem(12);
        ShareDialog dialog = new ShareDialog(context, items, listener);
        dialog.show();
    }

    /**
     * A short dialog of codes 1 to 3, with code 12 in the fourth slot only when addDel is set.
     */
    public static void share(Context context,ShareDialog.OnShareListener listener,boolean addDel) {
        ShareDialog.ShareItem[] items = new ShareDialog.ShareItem[4];
        items[0] = ShareDialog.getShareItem(1);
        items[1] = ShareDialog.getShareItem(2);
        items[2] = ShareDialog.getShareItem(3);

        if (addDel) {
            items[3] = ShareDialog.getShareItem(12);
        }

        ShareDialog dialog = new ShareDialog(context, items, listener);
        dialog.show();
    }
    /**
     * Rewrites the description by share type and source; a null shareFrom leaves it unchanged.
     * Type 2 from 3 and type 5 from 3 or 4 prefix the title in 【】, while type 2 from 4 uses the
     * title alone. Example: title "Tea" and desc "Fresh" with type 5 and source 4 give
     * "【Tea】Fresh"; any other combination returns desc as given.
     */
    public static String shareDesc(String desc, String title, int type, Integer shareFrom){
        if (shareFrom != null) {
            if (type == 2) {
                if(shareFrom == 3) {
                    desc = "【" + title + "】" + desc;
                } else if (shareFrom == 4) {
                    desc = title;
                }
            } else if (type == 5){
                if((shareFrom == 3 || shareFrom == 4)){
                    desc = "【" + title + "】" + desc;
                }
            }
        }

        return desc;
    }

    /**
     * The id of a feed card: its feed's id, for the cards with a feed of their own (a referenced
     * feed, a shop's new and discounted goods); null for others.
     */
    public static String getFeedIdByFeed(BaseFeedBean bean) {
        if (bean instanceof ReferenceFeedFlowBeanVap) {
            VapFlowFeedBean feed = ((ReferenceFeedFlowBeanVap) bean).feed;
            return feed == null ? null : String.valueOf(feed.feedId);
        }
        if (bean instanceof DiscountAndUpdateFeedFlowBeanVap) {
            VapDiscountAndUpdateFeedFlowBean feed = ((DiscountAndUpdateFeedFlowBeanVap) bean).feed;
            return feed == null ? null : String.valueOf(feed.feedId);
        }
        return null;
    }

    /**
     * What a picture's tags open when the picture is tapped: one entry, by the tag's text, for each
     * tag that has a link.
     */
    public static List<FeedPicClickInfo> getClickInfo(List<TagInfo> tags) {
        List<FeedPicClickInfo> infos = new ArrayList<>();
        if (tags != null) {
            for (TagInfo tag : tags) {
                if (tag != null && !TextUtils.isEmpty(tag.tagUrl)) {
                    FeedPicClickInfo info = new com.fenvolin.qualator.buyer.model.feed.FeedPicClickInfo();
                    info.name = tag.tag;
                    info.clickUrl = tag.tagUrl;
                    infos.add(info);
                }
            }
        }
        return infos;
    }

    public static void shareJump(ShareUtil.ShareInfo shareInfo, int type) {
        // Uses the application context and the description rewritten by shareDesc with the info's
        // fromPage.
        ShareJump.share(AppUtil.getAppContext(), shareInfo.title, shareDesc(shareInfo.desc, shareInfo.title, type, shareInfo.fromPage),
                shareInfo.imageUrl, shareInfo.jumpUrl, type, shareInfo.reportType, shareInfo.reportMore, shareInfo.reportId);
    }

    /**
     * Registers the callback on ShareJump before sharing, so the result reaches it. Type 5 goes
     * through shareCallWeibo and leaves ShareJump's video flag as the last call set it; every
     * other type sets the flag, true only for types 13 and 17.
     */
    public static void shareJumpListener(ShareUtil.ShareInfo shareInfo, int type, OnShareCallbackListener shareCallback) {
        if (type == 5) {
            ShareJump.setOnShareCallbackListener(shareCallback);
            ShareJump.shareCallWeibo(AppUtil.getAppContext(), shareInfo.title, shareDesc(shareInfo.desc, shareInfo.title, type, shareInfo.fromPage), shareInfo.imageUrl, shareInfo.jumpUrl, type,
                    shareInfo.reportType, shareInfo.reportMore, shareInfo.reportId);
        } else {
            ShareJump.setOnShareCallbackListener(shareCallback);
            ShareJump.setVideo(type == 17 || type == 13);
            ShareJump.share(AppUtil.getAppContext(), shareInfo.title, shareDesc(shareInfo.desc, shareInfo.title, type, shareInfo.fromPage), shareInfo.imageUrl, shareInfo.jumpUrl, type,
                    shareInfo.reportType, shareInfo.reportMore, shareInfo.reportId);
        }
    }

    /**
     * Same as the other overload, but with a finish callback and no separate type 5 path: every
     * type goes through ShareJump.share.
     */
    public static void shareJumpListener(ShareUtil.ShareInfo shareInfo, int type, OnFinishShareCallbackListener shareCallback) {
        ShareJump.setOnFinishShareCallbackListener(shareCallback);
        ShareJump.setVideo(type == 17 || type == 13);
        ShareJump.share(AppUtil.getAppContext(), shareInfo.title, shareDesc(shareInfo.desc, shareInfo.title, type, shareInfo.fromPage), shareInfo.imageUrl, shareInfo.jumpUrl, type,
                shareInfo.reportType, shareInfo.reportMore, shareInfo.reportId);
    }

    /**
     * Shares a published post: the sharer's title (else the nickname), the post's text, picture and
     * page (url, else linkUrl), reported under its source and feed id.
     */
    public static void shareJumpListener(ShareHelper.ShareParams params, int type, OnFinishShareCallbackListener shareCallback) {
        ShareUtil.ShareInfo shareInfo = new ShareUtil.ShareInfo();
        shareInfo.title = !TextUtils.isEmpty(params.title) ? params.title : params.nickName;
        shareInfo.desc = params.content;
        shareInfo.imageUrl = params.imageUrl;
        shareInfo.jumpUrl = !TextUtils.isEmpty(params.url) ? params.url : params.linkUrl;
        shareInfo.reportType = params.source;
        shareInfo.reportId = params.feedId;
        shareInfo.reportMore = params.extra;
        // The finish-callback overload is chosen because shareCallback is an
        // OnFinishShareCallbackListener.
        shareJumpListener(shareInfo, type, shareCallback);
    }

    /**
     * When not logged in, opens the login page and returns false, so the caller must stop its
     * action on false; the handler is not used here.
     */
    public static boolean checkLogin(Context context, Handler handler) {
        if (!AuthorityManager.isLogin(context)) {
            goLoginReceiver(context);
            return false;
        }
        return true;
    }
    /**
     * 重置密码
     */
    public static void goResetPwd(Context context){
        WdLogin.getInstance().jumpToResetPage(context);
    }
    /**
     * 登录
     * @param context
     */
    public static void goLogin(Context context){
        WdLogin.getInstance().jumpToLoginPage(context);
    }

    public static void goLoginReceiver(Context context) {
        goLoginReceiver(context, null);
    }

    public static void goLoginReceiver(Context context, Serializable extra) {
        // A null extra skips setParams; otherwise the extra is handed to WdLogin before the login
        // page opens.
        if (extra != null) {
            WdLogin.getInstance().setParams(extra);
        }
        goLogin(context);
    }


    /**
     * 获取图片中心url格式
     * @return true:使用url格式 1，false：使用url格式 0
     */
    public static boolean getImageCenterUrlFormat(String jsonString) {
        boolean isWebP = true;
        try {
            JSONObject jsonUrl;
            if (TextUtils.isEmpty(jsonString)) {
                jsonUrl = ConfigUtil.getConfig("imageConfig");
            } else {
                jsonUrl = new JSONObject(jsonString);
            }
            isWebP = jsonUrl.optJSONObject("android").optInt("client") == 1;
        } catch (Exception e) {
        }
        return isWebP;
    }

    public static String getImageCenterIsWebP(String jsonString) {
        // API 16 and lower always get null, before any config is read.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
            return null;
        }
        String isWebP = "webp";
        try {
            JSONObject jsonUrl;
            if (TextUtils.isEmpty(jsonString)) {
                jsonUrl = ConfigUtil.getConfig("imageConfig");

            } else {
                jsonUrl = new JSONObject(jsonString);
            }

            Log.i("imageConfig4",jsonUrl.toString());
            // Reads android.webp from the same config source as getImageCenterUrlFormat: 1 gives
            // "webp" and anything else null, while a parse error or a missing object keeps the
            // default "webp".
            isWebP = jsonUrl.optJSONObject("android").optInt("webp") == 1 ? "webp" : null;
        } catch (Exception e) {
            Log.i("imageConfig1",e.toString());
        }
        Log.i("imageConfig2","isWebP:" + isWebP);
        return isWebP;
    }

    /**
     * 返回路由跳转TYPE类型
     * @param url
     * @return
     */
    public static int getTypeFromTagUrl(String url){
        if(TextUtils.isEmpty(url))
            return -1;
        Bundle params = parseParamsFromUrlToBundle(url);
        if(params == null)
            return -1;
        int type = -1;
        try{
            String _type = params.getString("type");
            type = Integer.parseInt(_type);
        }catch (NumberFormatException e){
        }
        return type;
    }

    /**
     * 是否在当前vc已经提示过没有网络了。
     * @return
     */
    public static boolean isHasToastNoNetWrok() {
        return hasToastNoNetWrok;
    }

    public static void setHasToastNoNetWrok(boolean hasToastNoNetWrok) {
        AppUtil.hasToastNoNetWrok = hasToastNoNetWrok;
    }


    /**
     * Concatenates a random UUID string, a random int (which may carry a minus sign) and the
     * current millisecond time, so the result is longer than a UUID and its length varies.
     */
    public static String generatUUID() {
        long r = Math.round(Math.random());
        SecureRandom random = new SecureRandom();
        random.setSeed(r);
        int i = random.nextInt();
        long l = System.currentTimeMillis();
        StringBuilder stringBuilder = new StringBuilder(UUID.randomUUID().toString());
        stringBuilder.append(String.valueOf(i));
        stringBuilder.append(String.valueOf(l));
        return stringBuilder.toString();
    }

    /**
     * Joins the entries as key=value with "&" in the map's iteration order; values are URL-encoded
     * as UTF-8 (a space becomes "+"), keys are not. An entry whose encoding throws is skipped.
     * Null or empty input gives null. Example: {a="x y"} gives "a=x+y".
     */
    public static String map2Pair(Map<String, String> params) {
        if (params == null || params.size() == 0) {
            return null;
        }

        Set<Map.Entry<String, String>> entrySet = params.entrySet();
        String pairs = "";
        for (Map.Entry<String, String> entry : entrySet) {

            if (!TextUtils.isEmpty(pairs)) {
                pairs += "&";
            }
            try {
                pairs += (entry.getKey() + "=" + URLEncoder.encode(entry.getValue(), "UTF-8"));
            } catch (Exception e) {

            }
        }
        return pairs;
    }

    /**
     * 获取状态栏的高度
     */
    public static int getStatusHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Does nothing below Lollipop. Once applied, content is laid out under the status bar, so
     * layouts must leave room for it themselves, for example with getStatusHeight.
     */
    @TargetApi(21)
    public static void makeStatusBarTransparent(Activity act) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = act.getWindow();
            //清除半透明状态栏标志位
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //布局延伸到状态栏下方
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            //添加绘制状态栏标志位
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //设置状态栏颜色为透明
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }


    public static boolean isWXAppInstalled(Context context) {
        // The API object is created and registered with the app id before it is asked whether
        // WeChat is installed.
        final IWXAPI api = WXAPIFactory.createWXAPI(context, "WX_APP_ID_PLACEHOLDER");
        api.registerApp("WX_APP_ID_PLACEHOLDER");
        return api.isWXAppInstalled();
    }

    /**
     * Compares dot-separated numeric parts from the left: 1 when newVersion is higher, 0 when
     * oldVersion is higher or a part is not a number, 2 otherwise. Empty parts are skipped.
     * Examples: "1.9" vs "1.10" gives 1; "1.2" vs "1.2.0" gives 1 because the new one is longer;
     * "1.2.1" vs "1.2" gives 2.
     */
    public static int compareVersion(String oldVersion, String newVersion) {
        try {
            String[] oldV = oldVersion.split("\\.");
            String[] newV = newVersion.split("\\.");

            //相同部分比较
            for(int i = 0;i<oldV.length && i<newV.length;i++) {
                if (!TextUtils.isEmpty(oldV[i]) && !TextUtils.isEmpty(newV[i])) {
                    if (Integer.parseInt(oldV[i]) > Integer.parseInt(newV[i])) {
                        return 0;//当前小
                    } else if (Integer.parseInt(oldV[i]) < Integer.parseInt(newV[i])) {
                        return 1;//当前大
                    }
                }
            }
            //前面部分一致，最后新的一个大
            if (oldV.length < newV.length) {
                return 1;//当前大
            }
            return 2;
        } catch (Exception ex){
            return 0;//当前小
        }
    }


    /**
     * True at most once per six hours (21,600,000 ms): the first call after start is true, since
     * the time starts at 0, and each true result stores the current time. Synchronizing on the
     * class keeps two threads from both getting true.
     */
    public synchronized static boolean isGroupHomeRefresh(){
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastTimeGroupHome > 6*60*60*1000) {
            lastTimeGroupHome = currentTime;
            return true;
        }
        return false;
    }
    /**
     * Public, so other code can set it; 0 makes the next isGroupHomeRefresh call return true.
     */
    public static long lastTimeGroupHome;

    /**
     * 十六进制转换int值
     * @param text 0xffffff
     * @return
     */
    public static int colorParse(String text){
        if(!text.startsWith("0x")){
            return 0;
        }
        text = text.substring(2);
        StringBuilder sb = new StringBuilder("#");
        sb.append(text);
        int color = 0;
        try {
         color =  android.graphics.Color.parseColor(sb.toString());
        }catch (Exception e){

        }
        return  color;

    }


    /**
     * 分析URL
     * @param imgUrl
     * @return
     */
    public static boolean analysisURL(String imgUrl){
        boolean imageLong = false;
        try {
            //返回宽度
            int imageW;
            //返回高度
            int imageH;

            String imageStr[] = null;
            if (imgUrl.contains(".jpeg")) {
                imageStr = imgUrl.split(".jpeg")[0].split("_");
            } else if (imgUrl.contains(".png")) {
                imageStr = imgUrl.split(".png")[0].split("_");
            } else if (imgUrl.contains(".jpg")) {
                imageStr = imgUrl.split(".jpg")[0].split("_");
            } else {
                return imageLong;
            }

            imageH = Integer.parseInt(imageStr[imageStr.length - 1]);
            imageW = Integer.parseInt(imageStr[imageStr.length - 2]);

            if ((float) imageH / imageW > 6.0f) {
                imageLong = true;
            }
        } catch (Exception ex) {

        }
        return imageLong;
    }

    public static void fetchImageNoWAndH(RegionDecodeZoomableDrawee regionDecodeZoomableDrawee, String url){
        // Empty urls and a null view are ignored; otherwise the view loads the url with no size
        // hints.
        if(TextUtils.isEmpty(url) || regionDecodeZoomableDrawee == null)
            return;
        regionDecodeZoomableDrawee.showPhoto(Uri.parse(url));
    }


    /**
     * 给图片url拼接宽高参数
     *
     * @param url
     */
    public static String setImageURLWH(String url) {
        if (TextUtils.isEmpty(url))
            return url;
        int w = 0;
        int h = 0;
        w = h = 800;
        if (com.jalnelix.android.wdb.business.tool.AppUtil.countStr(url, "?") == 0) {
            url += "?h=" + h + "&w=" + w;
        } else {
            url += "&h=" + h + "&w=" + w;
        }
        return url;
    }

    /**
     * 获取线程信息
     * @return
     */
    public static String getDumpThreadInfo() {

        // Builds one JSON object over every live thread, keyed "name.id" so threads with the same
        // name do not collide, each holding its stack frames as strings.
        Map<Thread, StackTraceElement[]> stackTraceMap = Thread
                .getAllStackTraces();
        Set<Thread> threads = stackTraceMap.keySet();
        com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
        for (Thread key : threads) {
            StackTraceElement[] ste = stackTraceMap.get(key);
            if (ste != null) {
                JSONArray array = new JSONArray();
                for (StackTraceElement se : ste) {
                    array.add(se.toString());
                }
                jsonObject.put(key.getName() + "." + key.getId(), array);
            }
        }
        return jsonObject.toString();
    }

    /**
     * 埋点汇报用户的push状态
     */
    public static void tracePushStatus() {
        // Reports "1" only when notifications are enabled and, on Android O and later, the
        // "channel_push" channel is not set to IMPORTANCE_NONE; a missing channel leaves "1". The
        // value goes out as arg1 of event 9001.
        boolean isNoti = NotificationsUtils.isNotificationEnabled(getAppContext());
        String notiStatus = isNoti ? "1" : "0";
        if (isNoti && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = ((NotificationManager) getAppContext().getSystemService(Context.NOTIFICATION_SERVICE));
            if (nm != null) {
                NotificationChannel nc = nm.getNotificationChannel("channel_push");
                if (nc != null && nc.getImportance() == NotificationManager.IMPORTANCE_NONE) {
                    notiStatus = "0";
                }
            }
        }
        WDUT.trackEvent(UTEventInfo.newBuilder()
                .setArg1(notiStatus)
                .setEventId(9001)
                .build());
    }

    /**
     * 判断是否是品牌厂商的推送Activity
     * @param activityName
     * @return true：是，false：不是
     */
    public static boolean isBrandPushActivity(String activityName) {

        // Needs "PUSH" and "ACTIVITY" in the upper-cased name plus a brand word. Only "XIAOMI" is
        // looked for in the upper-cased name; the other brand words are matched as written against
        // the name given. Example: "HMSPushActivity" gives true.
        if(TextUtils.isEmpty(activityName)) {
            return false;
        }

        String name = activityName.toUpperCase();
        if(!name.contains("PUSH")) {
            return false;
        }

        if(!(name.contains("XIAOMI")
                || activityName.contains("VIVO")
                || activityName.contains("HONOR")
                || activityName.contains("MEIZU")
                || activityName.contains("OPPO")
                || activityName.contains("HMS")
                || activityName.contains("HUAWEI")
                || activityName.contains("STP"))) {
            return false;
        }
        if(!name.contains("ACTIVITY")) {
            return false;
        }

        return true;
    }

    /**
     * Null when the application is not a KDApplication or the lookup throws.
     */
    public static Activity getTopActivity() {
        try {
            Application app = Globals.getApplication();
            if (app instanceof KDApplication) {
                return ((KDApplication) app).getTopicActivity();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /** Whether the app's task is the one in front (for shortcuts, which may only be pinned then). */
    public static boolean isAppOnForeground(Context context) {
        return com.fenvolin.net.KDUtil.isAppOnForeground(context);
    }

    /** The device id the network headers send as "imei". */
    public static String getIMEI(Context context) {
        return com.fenvolin.net.KDUtil.getIMEI(context);
    }

    /** The "ttid" query parameter a web page is opened with: the app's channel. */
    public static String getTTIDParam(Context context) {
        return "ttid=" + android.net.Uri.encode(com.fenvolin.net.KDUtil.getAppChannel(context));
    }

    /** Tells a web page which bridge abilities this app supports (KDJSBridge.support). */
    public static void injectSupportTypeJs(android.webkit.WebView webView) {
        boolean wxAppInstalled = com.jalnelix.android.wdb.webview.util.WebViewUtil.isWXAppInstalled(webView.getContext());
        webView.loadUrl(com.jalnelix.android.wdb.webview.util.WebViewUtil.supportTypeJs(wxAppInstalled));
    }

    /** A toast of the given text, for the caller to show. */
    public static Toast makeToast(Context context, String text, int duration) {
        return Toast.makeText(context, text, duration);
    }

    /** A toast of the given string resource, for the caller to show. */
    public static Toast makeToast(Context context, int resId, int duration) {
        return Toast.makeText(context, resId, duration);
    }

    /** A password as the older sign-in requests send it in "passwd": its MD5 hex digest. */
    public static String encodePassword(String password) {
        return com.jalnelix.android.lib.wdaccount.core.utils.AccountUtil.md5Hex(password);
    }

    /** A password as the older sign-in requests send it in "passwd2": the account library's salted form. */
    public static String encodeQualatorPassword(String password) {
        return com.jalnelix.android.lib.wdaccount.core.utils.AccountUtil.obfuscateWithSalt(password);
    }

    /**
     * The user logged out (the older quit request, which stores a new visitor id): the user's name
     * and phone kept for the login page are forgotten, and the pages learn that the user changed.
     */
    public static void onQuietSuccess(Context context) {
        LocalPrefs.remove(context, "user_name");
        LocalPrefs.remove(context, "phone");
        com.fenvolin.qualator.buyer.account.AccountStore.onSwitchUser();
    }

    /** The app came back to the front: tells the app's local receivers. */
    public static void onForeground(Context context) {
        getLocalBroadcastManager().sendBroadcast(new Intent(ACTION_APP_FOREGROUND));
    }

    /** The app went to the background: tells the app's local receivers. */
    public static void onBackground() {
        getLocalBroadcastManager().sendBroadcast(new Intent(ACTION_APP_BACKGROUND));
    }

    /** Whether this app version takes skins from the "changeSkin" config. */
    public static boolean isSkinAppVersion(Context context) {
        return com.jalnelix.android.wdb.business.common.util.SkinUtil.isSkinAppVersion(context);
    }

    /** Tiles a view's bitmap background in the given modes (null leaves that direction untiled). */
    public static void fixBackgroundRepeat(View view, android.graphics.Shader.TileMode tileModeX,
            android.graphics.Shader.TileMode tileModeY) {
        // Only BitmapDrawable backgrounds are changed; mutate gives this view its own drawable
        // state, so other views sharing the same resource keep their tiling.
        if (view != null && view.getBackground() instanceof android.graphics.drawable.BitmapDrawable) {
            android.graphics.drawable.BitmapDrawable background =
                    (android.graphics.drawable.BitmapDrawable) view.getBackground().mutate();
            background.setTileModeXY(tileModeX, tileModeY);
        }
    }
}
