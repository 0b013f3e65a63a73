/*
 * Static helpers for an Android app, held in a class that cannot be instantiated: process checks,
 * login routing, building and parsing URL queries, formatting numbers, times and distances, image
 * config flags, and window and status bar setup. Login requests pass from ensureLoggedIn through
 * startLogin to startLoginWithParams, which picks one of two WdLogin entry points by request code.
 * Query appending passes from appendParam through appendParamBeforeFragment to appendQueryParam.
 * The only shared static state used here is the traffic-saving flag and the screen sizes cached on
 * first lookup.
 */
package melrelor.buyertip;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Messenger;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.geili.fenvolin.util.SafeUtil;
import com.fenvolin.Globals;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.appconfig.ConfigUtil;
import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.fenvolin.qualator.buyer.util.FileUtil;
import com.fenvolin.qualator.buyer.util.LogUtil;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.login.WdLogin;
import com.qualator.wdimage.imagelib.view.zoomable.RegionDecodeZoomableDrawee;
import com.yl.lib.privacy_proxy.PrivacyProxyCall;
import melrelor.login2.ServiceMessenger;

import java.io.Serializable;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

public final class AppUtil2 {

    private final static Logger logger = LogUtil.getLogger();
    public static long lastUpdateTime = 0l;
    private static final String SAVE_TRAFFIC_KEY = "save_traffic";
    /**
     * In-memory flag, true until setSaveTraffic changes it. isSaveTraffic returns this field and
     * does not read the stored value.
     */
    private static boolean saveTraffic = true;

    /**
     * Zero means not yet measured. getScreenWidth and getScreenHeight fill these once and return
     * the cached value after that.
     */
    private static int screenWidth = 0;
    private static int screenHeight = 0;
    private static String cachedConfigString = null;
    private static String cachedSecondaryString = null;
    public static int screenFlags = 0;

    private static String TYPE_PLACEHOLDER = "{type}";

    private AppUtil2() {
    }

    public static Context getAppContext() {
        return Globals.getApplication();
    }

    /**
     * Returns true only when a running-process entry has both this process's pid and a name equal
     * to the package name, which is the default name of the main process. Any exception gives
     * false.
     */
    public static boolean isMainProcess(Context context) {
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> procInfos = PrivacyProxyCall.Proxy.getRunningAppProcesses(activityManager);
            String mainProcessName = context.getPackageName();
            int myPid = android.os.Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : procInfos) {
                if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                    return true;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Returns 0 as soon as any running process lists a package whose name contains this app's
     * package name, and 1 otherwise. A failure while reading one process's package list is
     * swallowed and the scan goes on.
     */
    private static int isAppProcessMissing(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : PrivacyProxyCall.Proxy.getRunningAppProcesses(activityManager)) {
            try {
                for (int i = 0; i < appProcess.pkgList.length; i++) {
                    if (appProcess.pkgList[i].indexOf(context.getPackageName()) >= 0) {
                        return 0; //app process is fine
                    }
                }
            }catch (Exception e){

            }
        }
        return 1; // app process is missing
    }


    /**
     * Returns true when already logged in. Otherwise it starts login and returns false, so the
     * caller must not go on; a caller that passed a handler gets the result through that handler.
     */
    public static boolean ensureLoggedIn(Context context, Handler handler) {
        if (!AuthorityManager.isLogin(context)) {
            // Without a handler, -1 sends startLoginWithParams to the plain login page; 1024
            // selects the request-code entry point.
            int requestCode = -1;
            if (handler != null) {
                requestCode = 1024;
                ServiceMessenger.messenger = new Messenger(handler);//保留当前消息处理句柄
            }
            startLogin(context, requestCode);
            return false;
        } else {
            return true;
        }
    }

    public static void startLogin(Context context, int requestCode) {
        startLoginWithParams(context, null, requestCode);
    }

    /**
     * Params, when given, are handed to WdLogin before navigating. Only request code 1024 uses the
     * request-code overload; every other code, including -1, goes to jumpToLoginPage5.
     */
    public static void startLoginWithParams(Context context, Serializable params, int requestCode) {
        if (params != null) {
            WdLogin.getInstance().setParams(params);
        }
        if (requestCode == 1024) {
            WdLogin.getInstance().jumpToLoginPage(context, requestCode);
        } else {
            jumpToLoginPage5(context);
        }
    }

    /**
     * 判断是否已安装
     */
    public static boolean isPackageInstalled(Context context, String packageName) {

        try {
            // 让编译器接受下面对NameNotFoundException的捕获
            if (false) {
                throw new PackageManager.NameNotFoundException();
            }
            return PrivacyProxyCall.Proxy.getPackageInfo(context.getPackageManager(), packageName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return false;
    }


    public static boolean isSaveTraffic() {
        return saveTraffic;
    }

    /**
     * Updates the in-memory flag first, then saves it through FileUtil under "save_traffic".
     */
    public static void setSaveTraffic(boolean value) {
        saveTraffic = value;
        FileUtil.saveBoolean(getAppContext(), SAVE_TRAFFIC_KEY, saveTraffic);
    }

    /**
     * Top edge in pixels of the window's visible display frame, which lies below the status bar
     * when that bar is shown.
     */
    public static int getVisibleTop(Activity activity) {
        Rect visibleRect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleRect);
        return visibleRect.top;
    }

    /**
     * In rotation 90 or 270 the display's width and height are swapped, so the value is the width
     * seen in the 0-degree orientation. It is cached on the first call, and later rotations do not
     * change it.
     */
    public static int getScreenWidth(Context context) {
        if (screenWidth == 0) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            int rotation = display.getRotation();
            if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
                screenWidth = display.getWidth();
            } else {
                screenWidth = display.getHeight();
            }
        }
        return screenWidth;
    }

    /**
     * Mirror of getScreenWidth: the height in the 0-degree orientation, cached after the first
     * nonzero measurement.
     */
    public static int getScreenHeight(Context context) {
        if (screenHeight == 0) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            int rotation = display.getRotation();
            if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
                screenHeight = display.getHeight();
            } else {
                screenHeight = display.getWidth();
            }
        }
        return screenHeight;
    }

    public static boolean isSdCardMounted() {
        return Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
    }

    public static LocalBroadcastManager getLocalBroadcastManager() {
        return LocalBroadcastManager.getInstance(getAppContext());
    }

    /**
     * Uses the legacy text ClipboardManager, then shows a confirmation toast from a string
     * resource.
     */
    public static void copyToClipboard(String text) {
        ClipboardManager cm = (ClipboardManager) getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setText(text);
        ToastManager.appDefaultToast(getAppContext(), R.string.wdb_copyed_clipboard);
    }

    /**
     * TextView文本按maxLines行截断
     */
    public static void ellipsizeToLines(final TextView textView, final int maxLines) {
        // Line counts and the Layout exist only after layout, so the work waits for the next
        // global layout pass.
        textView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed before setText so that the relayout caused by the new text does not run
                // this truncation again.
                textView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int linesNum = textView.getLineCount();
                if (linesNum > maxLines) {
                    // Character offset where line number maxLines ends. Two characters before it
                    // are dropped so the three dots fit. maxLines must be at least 1.
                    int indexOfEnd = textView.getLayout().getLineEnd(maxLines - 1);
                    String text = textView.getText().toString().substring(0, indexOfEnd - 2) + "...";
                    textView.setText(text);
                }
            }
        });
    }

    /**
     * @return 追加了800x800尺寸参数的图片地址
     */
    public static String appendImageSizeParams(String url) {
        // Null or empty URLs come back unchanged.
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        if (AppUtil.countStr(url,"?") == 0) {
            url = url + "?h=800&w=800";
        } else {
            url = url + "&h=800&w=800";
        }
        return url;
    }

    /**
     * 解析URL里的参数
     */
    public static Map<String, String> parseQueryParams(String url) {
        // Always returns a map, which is empty for null or empty input. If parsing fails, the
        // pairs read so far are kept.
        Map<String, String> map = new HashMap<String, String>();
        if (TextUtils.isEmpty(url)) {
            return map;
        }
        try {
            // Everything up to and including the first "?" is dropped. Input without "?" is parsed
            // whole as a query.
            if (url.contains("?")) {
                url = url.substring(url.indexOf("?") + 1, url.length());
            }
            // Turns HTML-escaped "&amp;" separators into "&".
            url = url.replace("amp;", "");
            String[] keyValues = url.split("&");
            for (int i = 0; i < keyValues.length; i++) {
                String[] keyValue = keyValues[i].split("=");
                if (keyValue != null && keyValue.length > 1) {
                    map.put(keyValue[0], keyValue[1]);
                }
            }
        } catch (Exception e) {

        }
        return map;
    }


    /**
     * Same result as appendParamBeforeFragment.
     */
    public static String appendParam(String url, String param) {
        return appendParamBeforeFragment(url, param);
    }


    public static String appendQueryParam(String url,String param){
        if (url == null) {
            url = "";
        }
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(param)) {
            if (url.contains("?")) {
                if (url.endsWith("?") || url.endsWith("&")) {
                    url += param;
                } else {
                    url += "&" + param;
                }
            } else {
                if (url.contains("://")) {
                    url += "?" + param;
                } else {
                    url += "&" + param;
                }
            }
        }
        return url;
    }


    /**
     * 允许跳转fragment“#”字符之前追加参数，跳转fragment之后追加参数无效
     */
    public static String appendParamBeforeFragment(String url, String param) {
        if (AppUtil.countStr(url, "#") > 0) {
            String[] arrs = url.split("#", 2);
            for (int i = 0; i < arrs.length; i++) {
                if (i == 0) {
                    url = appendQueryParam(arrs[0], param) + "#" + arrs[1];
                }
            }
        } else {
            url = appendQueryParam(url, param);
        }
        return url;
    }


    /**
     * Converts between dp, sp and pixels using the current display metrics.
     */
    public static class DensityUtil {
        /**
         * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
         */
        public static int dpToPx(Context context, float dpValue) {
            final float scale = context.getResources().getDisplayMetrics().density;
            // Adding 0.5 before the int cast rounds a non-negative result to the nearest pixel. At
            // density 2.75, 10dp is 27.5 + 0.5 = 28px.
            return (int) (dpValue * scale + 0.5f);
        }

        /**
         * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
         */
        public static int pxToDp(Context context, float pxValue) {
            final float scale = context.getResources().getDisplayMetrics().density;
            // Same rounding in the other direction: at density 2.75, 28px is 10.18 + 0.5, which
            // gives 10dp.
            return (int) (pxValue / scale + 0.5f);
        }

        /**
         * 根据手机的分辨率从 sp 的单位 转成为 px(像素)
         */
        public static int spToPx(Context context, float spValue) {
            // Uses scaledDensity, which includes the user's font-size setting, unlike dpToPx.
            final float scale = context.getResources().getDisplayMetrics().scaledDensity;
            return (int) (spValue * scale + 0.5f);
        }
    }

    /**
     * 去掉double尾部无效的0
     */
    public static String trimTrailingZeros(String str) {
        // Only strings with a "." after the first character are changed, so integers such as "100"
        // keep their zeros. Without an exponent, every trailing zero and then a bare trailing dot
        // are removed: "12.500" becomes "12.5", and "3.000" becomes "3." and then "3".
        if (str != null && str.indexOf(".") > 0) {
            // 解决1.0E7的问题
            if (str.contains("E") || str.contains("e")) {
                // Scientific notation is expanded instead of trimmed, so "1.0E7" becomes
                // "10000000".
                str = new BigDecimal(str).toPlainString();
            } else {
                // 去掉多余的0
                str = str.replaceAll("0+?$", "");
                // 如果最后一位是.则去掉
                str = str.replaceAll("[.]$", "");
            }

        }
        return str;
    }


    /**
     * Both arguments are epoch milliseconds; the currMinute and inMinute locals hold milliseconds,
     * not minutes. A difference under a minute, or a timeIn in the future, gives "刚刚". Otherwise
     * the result is minutes, then hours within today, then "昨天 H:MM" or a month and day.
     * Exceptions give "".
     */
    public static String formatRelativeTime(long curr, long timeIn) {
        try {
            //今天日历
            Calendar currCalendar = Calendar.getInstance();
            currCalendar.setTime(new Date(curr));
            long currMinute = curr;
            long currHour = currCalendar.get(Calendar.HOUR_OF_DAY);

            //目标日期日历
            Calendar inCalendar = Calendar.getInstance();
            inCalendar.setTime(new Date(timeIn));
            long inMinute = timeIn;

            //刚刚
            if (((currMinute - inMinute) / 1000) <= 0) {
                return "刚刚";
            }
            if (((currMinute - inMinute) / 1000) >= 1 && ((currMinute - inMinute) / 1000) < 60) {
                return "刚刚";
            }
            //XX分钟前
            if (((currMinute - inMinute) / 1000) / 60 <= 0) {

            } else if (((currMinute - inMinute) / 1000) / 60 < 60) {
                // Whole minutes from 1 to 59, truncated. A difference of 150 seconds gives "2分钟前".
                return ((currMinute - inMinute) / 1000) / 60 + "分钟前";
            }
            //XX小时前
            if (((currMinute - inMinute) / 1000) / 60 / 60 <= 0) {

            } else if (((currMinute - inMinute) / 1000) / 60 / 60 < 24 && currHour >(((currMinute - inMinute) / 1000) / 60 / 60)){
                // Hours are shown only while they are fewer than the current hour of day, which
                // keeps timeIn on today's date. At 10:00, a timeIn of 07:00 is 3 hours and 10 > 3,
                // so the result is "3小时前". At 02:00, a timeIn of 22:00 the day before is 4 hours,
                // but 2 < 4, so it falls through.
                return ((currMinute - inMinute) / 1000) / 60 / 60 + "小时前";
            }



            //昨天 X:XX 或 X月X日
            if ((((currMinute - inMinute) / 1000) / 60 / 60 / 24 == 1 && currHour > ((((currMinute - inMinute) / 1000) / 60 / 60) % 24))||
                    (currHour < (((currMinute - inMinute) / 1000) / 60 / 60 )&& ((((currMinute - inMinute) / 1000) / 60 / 60 / 24)==0))) {
                // Reached in two cases: exactly one whole day apart with the current hour above
                // the leftover hours, or under a day apart with more hours than the current hour
                // of day. At 02:00, a timeIn of 22:00 the day before gives 4 hours and 0 days, so
                // "昨天 22:00". At 10:00, a timeIn of 04:00 the day before gives 30 hours, 1 day,
                // and 30 % 24 = 6 < 10, so "昨天 4:00".
                long minute = inCalendar.get(Calendar.MINUTE);
                String minute_str = "";
                // Minutes are padded to two digits but the hour is not, giving for example "昨天
                // 9:05".
                if (minute == 0) {
                    minute_str = "00";
                } else if ((minute > 0 && minute < 10)) {
                    minute_str = "0" + minute;
                } else {
                    minute_str = String.valueOf(minute);
                }
                return "昨天 " + inCalendar.get(Calendar.HOUR_OF_DAY) + ":" + minute_str;
            } else {
                // Calendar.MONTH is zero-based, hence the +1. Example: "3月7日".
                return (inCalendar.get(Calendar.MONTH) + 1) + "月" + inCalendar.get(Calendar.DAY_OF_MONTH) + "日";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Zero gives "", and a count below 10000 gives its plain digits. Anything larger is shown in 万
     * (ten thousands). When the part below 10000 is under 1000, integer division drops it, so
     * 20500 gives "2万". Otherwise one decimal is kept by truncation: 12345 / 1000 = 12, then 1.2,
     * giving "1.2万".
     */
    public static String formatCount(long count) {
        String text = "";
        if (count == 0) {
            text = "";
        } else if (count < 10000) {
            text = count + "";
        } else {
            if (count % 10000 < 1000) {
                text = (count / 10000) + "万";
            } else {
                return ((count / 1000) * 1.0) / 10 + "万";
            }
        }
        return text;
    }

    public static String formatDistance(float distance) {
        DecimalFormat format = new DecimalFormat("0.0");
        // Divided by 1000 and shown with one decimal, trailing zeros trimmed: 1500 gives "1.5" and
        // 2000 gives "2".
        if (distance >= 1000f) {
            return AppUtil2.getAppContext().getString(R.string.wdb_distance_km,
                AppUtil2.trimTrailingZeros(format.format(distance / 1000f)));
        } else if (distance < 100f) {
            // Any distance below 100 uses the fixed text "100" in the less-than resource.
            return AppUtil2.getAppContext().getString(R.string.wdb_distance_less_m, "100");
        } else {
            // From 100 up to just under 1000, one decimal with trailing zeros trimmed, so 250
            // gives "250".
            return AppUtil2.getAppContext().getString(R.string.wdb_distance_m,
                AppUtil2.trimTrailingZeros(format.format(distance)));
        }
    }

    /**
     * Action string of the in-process exit broadcast. Receivers must register for it with
     * LocalBroadcastManager.
     */
    public final static String EXIT_APP_ACTION = "com.fenvolin.qualator.buyer.exit_app";

    /**
     * 发送退出应用的本地广播
     *
     */
    public static void sendExitAppBroadcast() {
        Intent intent = new Intent();
        intent.setAction(EXIT_APP_ACTION);
        // Because the intent carries CATEGORY_DEFAULT, a receiver's IntentFilter must also list
        // that category to match.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        getLocalBroadcastManager().sendBroadcast(intent);
    }


    /**
     * Kills the current process when SafeUtil.checkSignature returns false. If the check throws,
     * the stack trace is printed and the process keeps running.
     */
    public static void checkSignatureOrKill(Context context) {
        try {
            if (!SafeUtil.checkSignature(context)) {
                killProcess();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Kills only this app's own process, found by its pid. A failure is logged, not rethrown.
     */
    public static void killProcess() {
        try {
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (Throwable e) {
            logger.e("kill process error", e);
        }
    }

    public static boolean areNotificationsEnabled2(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public static LayoutInflater getLayoutInflater() {
        return LayoutInflater.from(getAppContext());
    }

    public static void jumpToResetPage2(Context context) {
        WdLogin.getInstance().jumpToResetPage(context);
    }

    public static void jumpToLoginPage5(Context context) {
        WdLogin.getInstance().jumpToLoginPage(context);
    }

    /**
     * An empty value falls back to the "imageConfig" config object. The result starts as true and
     * turns false only when the parsed "android" object has a "client" value other than 1. A
     * missing object or a parse error leaves it true.
     */
    public static boolean isClientImageConfigEnabled(String value){
        boolean enabled = true;
        try {
            JSONObject jsonObject = TextUtils.isEmpty(value) ? ConfigUtil.getConfig("imageConfig") : new JSONObject(value);
            JSONObject androidConfig = jsonObject.optJSONObject("android");
            if (androidConfig.optInt("client") != 1) enabled = false;
        }catch (Exception e){

        }
        return enabled;
    }

    /**
     * Returns "webp" only above API 16 and only when the "android" object's "webp" field is 1. On
     * lower APIs, with missing config, or on any parse error, it returns null. An empty value
     * reads "imageConfig", as in isClientImageConfigEnabled.
     */
    public static String getWebpFormatName(String value){
        String webpFormatName = "webp";
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN){
            return null;
        }
        String result = null;
        try {
            JSONObject jsonObject = TextUtils.isEmpty(value) ? ConfigUtil.getConfig("imageConfig") : new JSONObject(value);
            Log.i("imageConfig4", jsonObject.toString());
            JSONObject androidConfig = jsonObject.optJSONObject("android");
            result = androidConfig.optInt("webp") != 1 ? null : webpFormatName;
        }catch (Exception e){
            Log.i("imageConfig1", e.toString());
        }
        Log.i("imageConfig2", "isWebP:" + result);
        return result;
    }

    /**
     * 生成请求id：UUID + 随机数 + 时间戳
     *
     * @return requestId
     */
    public static String generateRequestId() {
        // The id joins three parts with no separators: the 36-character UUID string, a signed
        // random int that may start with "-", and the current time in milliseconds.
        long seed = Math.round(Math.random());
        SecureRandom secureRandom = new SecureRandom();
        secureRandom.setSeed(seed);
        int randomNum = secureRandom.nextInt();
        String randomStr = String.valueOf(randomNum);
        long ts = System.currentTimeMillis();
        String tsStr = String.valueOf(ts);
        StringBuilder stringBuffer = new StringBuilder(UUID.randomUUID().toString());
        stringBuffer.append(randomStr);
        stringBuffer.append(tsStr);
        return stringBuffer.toString();
    }

    /**
     * A null or empty map gives null, not "". Keys are written as they are, and values are
     * URL-encoded as UTF-8, so {q="a b"} gives "q=a+b". Exceptions while encoding are ignored.
     * Pairs follow the map's iteration order.
     */
    public static String buildQueryString(Map<String, String> params) {
        String data = null;
        if (params != null && params.size() != 0) {
            data = "";
            Set<Map.Entry<String, String>> entrySet = params.entrySet();
            for (Iterator<Map.Entry<String, String>> iter = entrySet.iterator(); iter.hasNext(); ) {
                if (!TextUtils.isEmpty(data)) {
                    data = data + "&";
                }
                Map.Entry<String, String> entry = iter.next();
                try {
                    data = data + entry.getKey() + "=" + URLEncoder.encode(entry.getValue(), "UTF-8");
                } catch (Exception e) {
                    // ignored
                }
            }
        }

        return data;
    }

    public static int getStatusBarHeight(Context context){

        int result = 0;
        // Looks up the framework's "status_bar_height" dimen by name. The result is 0 when the
        // platform has no such resource.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        //获取status_bar_height资源的ID
        if(resourceId > 0){
            //根据资源ID获取响应的尺寸值
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * 设置沉浸式状态栏
     */
    public static void setTransparentStatusBar(Activity activity) {
        // Below API 21 nothing is changed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = activity.getWindow().getDecorView();
            // Lets content lay out under the status bar while keeping insets stable when system
            // bars show or hide.
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

            // A translucent status bar would override the color set below, and
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is required for setStatusBarColor to take effect.
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            decorView.setSystemUiVisibility(option);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }


    /**
     * Reads the image size from the file name. Among the "_"-separated parts before the extension,
     * the last is taken as the width and the one before it as the height. "p_100_800.jpg" gives
     * 800 / 100 = 8, which is above 6, so the result is true. A URL with none of the listed
     * extensions, non-numeric parts or a null url gives false.
     */
    public static boolean isLongImage(String url){
        try {
            String[] urlSplits = null;
            if(url.contains(".jpeg")){
                urlSplits = url.split(".jpeg")[0].split("_");
            }else if(url.contains(".png")){
                urlSplits = url.split(".png")[0].split("_");
            }else if(url.contains(".jpg")){
                urlSplits = url.split(".jpg")[0].split("_");
            }else{
                return false;
            }
            float w = Integer.parseInt(urlSplits[urlSplits.length-1]);
            float h = Integer.parseInt(urlSplits[urlSplits.length-2]);
            float r = w / h;//长宽比
            if(r > 6f){
                return true;
            }
        }catch (Exception e){

        }
        return false;
    }

    /**
     * 长图展示
     */
    public static void showRegionPhoto(RegionDecodeZoomableDrawee photoDraweeView, String path) {
        // An empty path or a null view is ignored. Otherwise the path is parsed as a Uri and
        // handed to the view.
        if (TextUtils.isEmpty(path) || photoDraweeView == null) {
            return;
        }
        Uri uri = Uri.parse(path);
        photoDraweeView.showPhoto(uri);
    }
}
