/*
 * Static helpers for the home pages: dp/sp/px conversion, price and count formatting, relative and
 * remaining-time labels, colour parsing, network status, exposure tracking and screen metrics. The
 * screen queries share static caches. getScreenWidth keeps its first result, and from API 17 up
 * getRealScreenHeight keeps one real display size per orientation in realSizeCache and rewrites
 * cachedScreenHeight on each call. isFullScreenDevice decides once and then reuses its answer.
 * getFullScreenHeight and getScreenAspectRatio read through these caches, so values measured
 * earlier persist after a rotation or display change. The other methods keep no state, apart from
 * the lazily loaded skinBean.
 */
package com.jalnelix.android.wdb.homepage.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.fenvolin.Globals;
import com.fenvolin.qualator.buyer.util.BPluginDebugUtil;
import com.fenvolin.qualator.buyer.util.FileUtil;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.TraceInfo;
import com.fenvolin.qualator.buyer.model.skin.SkinBean;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.homepage.R;
import com.yl.lib.privacy_proxy.PrivacyProxyCall;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HomeUiUtil {
    /**
     * Set by the first loadSkinBean call that parses successfully; after that, storage is not read
     * again.
     */
    public static SkinBean skinBean;
    private static Context appContext;
    /**
     * fullScreenChecked guards fullScreen so the display ratio is measured at most once.
     */
    private static volatile boolean fullScreen, fullScreenChecked;
    private static final int PORTRAIT_INDEX = 0;
    private static final int LANDSCAPE_INDEX = 1;
    /**
     * Slots PORTRAIT_INDEX and LANDSCAPE_INDEX each hold the real display size first measured in
     * that orientation.
     */
    private static volatile Point[] realSizeCache = new Point[2];
    /**
     * Zero means not yet measured; from API 17 up getRealScreenHeight overwrites it on each call.
     */
    private static int cachedScreenHeight;
    private static int cachedScreenWidth;


    public static Context getAppContext() {
        // Falls back to the application from Globals while appContext is null.
        return appContext != null ? appContext : Globals.getApplication();
    }


    public static int dipToPx(Context context, int i) {
        try {
            // Unit 1 is TypedValue.COMPLEX_UNIT_DIP; adding 0.5 before truncating rounds to
            // nearest, e.g. 10dp at density 2.75 gives 27.5 + 0.5, so 28. Any exception, such as a
            // null context, yields 0.
            return (int) (TypedValue.applyDimension(1, (float) i, context.getResources().getDisplayMetrics()) + 0.5f);
        } catch (Exception e) {
            return 0;
        }
    }

    public static Activity getActivity(Context context) {
        if (context == null) {
            return null;
        }
        if (context instanceof Activity) {
            return (Activity) context;
        }
        // Unwraps base contexts recursively until an Activity appears; a chain ending in a
        // non-wrapper context returns null.
        if (context instanceof ContextWrapper) {
            return getActivity(((ContextWrapper) context).getBaseContext());
        }
        return null;
    }

    public static <T extends Collection> boolean isCollectionEmpty(T collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isDisabledFeature() {
        return false;
    }

    public static int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding as dipToPx, e.g. 3dp at density 1.5 gives 4.5 + 0.5, so 5; unlike dipToPx
        // a null context throws here.
        return (int) (dp * scale + 0.5f);
    }

    public static int pxToDp(Context context, float pixelValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pixelValue / scale + 0.5f);
    }

    public static int pxToSp(Context context, float pxValue) {
        // scaledDensity includes the user's font scale, so sp conversions differ from dp ones when
        // the system font size is changed.
        float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale + 0.5f);
    }

    public static int spToPx(Context context, float spValue) {
        float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    public static void bindPriceText(TextView priceView, TextView originPriceView, String price, String originPrice,
                                     String credit, int joinUsers, String priceSymbol, boolean isScorePrice, String scoreSymbol) {
        // Score mode ignores price and shows priceSymbol, credit, "+", joinUsers and scoreSymbol
        // in one string, e.g. credit "10" and joinUsers 5 give symbol + "10+5积分"; a negative
        // joinUsers drops the "+N" part.
        if (isScorePrice) {
            SpannableStringBuilder discountPrice = new SpannableStringBuilder();
            discountPrice.append(priceSymbol);
            if (!TextUtils.isEmpty(credit)) {
                discountPrice.append(credit);
            }
            if (joinUsers >= 0)
                discountPrice.append("+").append(String.valueOf(joinUsers)).append(scoreSymbol);
            priceView.setText(discountPrice.toString());
        } else {
            if (!TextUtils.isEmpty(price)) {
                SpannableStringBuilder discountPrice = new SpannableStringBuilder();
                // price must be a decimal string for BigDecimal; stripTrailingZeros with
                // toPlainString turns "12.50" into "12.5" and "100.00" into "100" without
                // scientific notation.
                discountPrice.append(priceSymbol).append(new BigDecimal(price).stripTrailingZeros().toPlainString());
                priceView.setText(discountPrice);
                priceView.setVisibility(View.VISIBLE);
            } else {
                priceView.setVisibility(View.GONE);
            }
        }
        //若不显示原价，直接隐藏
        if (originPriceView == null) return;

        // The original price hides when both strings are empty, or in cash mode when it equals the
        // current price.
        if (TextUtils.isEmpty(originPrice) && TextUtils.isEmpty(price)) {
            originPriceView.setVisibility(View.GONE);
        } else if (!isScorePrice && TextUtils.equals(price, originPrice)) {
            originPriceView.setVisibility(View.GONE);
        } else {
            // In score mode the second view falls back to price when originPrice is empty; the
            // literal string "null" counts as missing.
            String price1 = isScorePrice ? (!TextUtils.isEmpty(originPrice) ? originPrice : price) : originPrice;
            if (TextUtils.isEmpty(price1) || "null".equals(price1)) {
                originPriceView.setVisibility(View.GONE);
            } else {
                originPriceView.setVisibility(View.VISIBLE);
                originPriceView.setText("");
                StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
                SpannableStringBuilder originText = new SpannableStringBuilder();
                originText.append(priceSymbol).append(new BigDecimal(price1).stripTrailingZeros().toPlainString());
                // Only cash prices get the strikethrough; score mode shows the original value
                // plainly.
                if (!isScorePrice)
                    originText.setSpan(strikethroughSpan, 0, originText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                originPriceView.setText(originText);
                originPriceView.setVisibility(View.VISIBLE);
            }
        }
    }

    public static void bindPriceText(TextView priceView, TextView originPriceView, String price, String originPrice,
                                     String credit, int joinUsers, String priceSymbol, boolean isScorePrice) {
        // Supplies "积分" as the score suffix.
        bindPriceText(priceView, originPriceView, price, originPrice, credit, joinUsers, priceSymbol, isScorePrice, "积分");
    }


    public static boolean isNetworkConnected(Context context) {
        if (context != null) {
            // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                // 获取网络连接管理的对象
                NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                // Any active network counts as connected; reachability of the internet is not
                // tested.
                if (info != null) {
                    // 存在活动网络即视为已连接
                    return true;
                }
            }
        }
        return false;
    }

    public static String getNetworkTip(Context context) {
        // A connected device gets the server-busy tip, a disconnected one the weak-network tip.
        return isNetworkConnected(context) ? "系统有点累啦" : "网络有点弱哦";
    }


    public static void trackExposure(int pageId, HashMap<String, String> args, String from) {
        TraceInfo.TraceBuilder traceBuilder = new TraceInfo.TraceBuilder().setEventId(pageId).setPage(from);
        // Null or empty args are not attached; args are logged only when BPluginDebugUtil reports
        // debug.
        if (args != null && !args.isEmpty()) traceBuilder.setArgs(args);
        if (BPluginDebugUtil.isDebug()) Log.i("exposure", String.valueOf(args));
        WDUT.commitEvent(traceBuilder);
    }

    /**
     * 获得装修缓存
     */
    public static SkinBean loadSkinBean(Context context) {
        // Parses the JSON string stored under "skin_zip_sharepre"; a null result leaves skinBean
        // null, so the next call reads storage again.
        if (skinBean == null) {
            skinBean = JsonUtil2.fromJson(FileUtil
                    .loadString(context, "skin_zip_sharepre"), SkinBean.class);
        }
        return skinBean;
    }

    /**
     * 格式化万字
     */
    public static double toWanValue(long value, boolean zeroEnabled) {
        if (!zeroEnabled && value == 0)
            return 0;

        if (value < 10000)
            return value;

        // From 10000 up the value is in units of 万: a remainder under 1000 gives whole units by
        // long division, e.g. 10500 gives 1. Otherwise it truncates to thousands and divides by
        // 10, e.g. 12345 gives 12, then 1.2. Values under 10000, including negatives, return
        // unchanged.
        if (value % 10000 < 1000) {
            return value / 10000;
        }
        return value / 1000 * 1.0 / 10;
    }

    /**
     * 格式化万字
     */
    public static String formatWanCount(long value, boolean zeroEnabled) {
        // With zeroEnabled false, zero becomes an empty string instead of "0".
        if (!zeroEnabled && value == 0)
            return "";

        if (value < 10000)
            return String.valueOf(value);

        // Same rule as toWanValue plus the 万 suffix: 10500 gives "1万", 12345 gives "1.2万", 19999
        // gives "1.9万" (truncated, not rounded).
        if (value % 10000 < 1000) {
            return value / 10000 + "万";
        }
        return value / 1000 * 1.0 / 10 + "万";
    }


    public static String formatWanInt(int totalCount) {
        if (totalCount < 10000) {
            return Integer.toString(totalCount);
        }
        // Unlike formatWanCount this rounds half up to one decimal and keeps ".0": 15550 gives
        // 1.555, then "1.6万"; 10000 gives "1.0万".
        double result = (totalCount / 10000.0);
        BigDecimal bigDecimal = BigDecimal.valueOf(result)
                .setScale(1, BigDecimal.ROUND_HALF_UP);
        return bigDecimal.toString() + "万";
    }

    public static String formatCount(long value) {
        return formatWanCount(value, true);
    }

    public static String removeWhitespace(String str) {
        String dest = "";
        if (str != null) {
            // The pattern matches runs of whitespace, so replaceAll drops every space, tab and
            // line break; null input yields "".
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(str);
            dest = m.replaceAll("");
        }
        return dest;
    }

    public static int getScreenWidth(Context context) {
        // Measured once and never refreshed. In 90 and 270 rotations the display height is taken,
        // so the value is the width in the display's unrotated orientation.
        if (cachedScreenWidth == 0) {
            Display display = ((WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            int rotation = display.getRotation();
            if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
                cachedScreenWidth = display.getWidth();
            } else {
                cachedScreenWidth = display.getHeight();
            }
        }
        return cachedScreenWidth;
    }

    /**
     * 获取底部虚拟按键盘行的高度
     */
    public static int getNavigationBarHeight(Activity activity) {

        Resources resources = activity.getResources();
        int resourceId;

        //获取NavigationBar的高度
        resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");

        if (resourceId > 0 && hasNavigationBar(activity)) {
            return resources.getDimensionPixelSize(resourceId);
        }

        return 0;
    }

    public static int getFullScreenHeight(Context context) {
        // Tall displays report the real height including system bars; others use the app window
        // height.
        if (!isFullScreenDevice()) return getWindowHeight(context);
        return getRealScreenHeight(context);
    }

    public static int getWindowHeight(Context context) {
        if (context == null) return 0;
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getRealScreenHeight(Context context) {
        // Below API 17, once a positive height is cached, it is returned on every later call.
        if (cachedScreenHeight > 0 && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) return cachedScreenHeight;
        // getRealSize is not used below API 17, so the window height is cached instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            cachedScreenHeight = getWindowHeight(context);
            return cachedScreenHeight;
        }
        // A null context falls back to the application context from AppUtil.
        Configuration configuration = context != null ? context.getResources().getConfiguration() :
                AppUtil.getAppContext().getResources().getConfiguration();
        boolean isPort = configuration.orientation == Configuration.ORIENTATION_PORTRAIT;
        int orientationIndex = isPort ? PORTRAIT_INDEX : LANDSCAPE_INDEX;
        // Each orientation is measured once; later calls reuse that size even if the display
        // changes.
        if (realSizeCache[orientationIndex] == null) {
            WindowManager wm = context != null ? (WindowManager) context.getSystemService(Context.WINDOW_SERVICE) :
                    (WindowManager) AppUtil.getAppContext().getSystemService(Context.WINDOW_SERVICE);
            // Without a WindowManager the window height is returned and neither cache is touched.
            if (wm == null) return getWindowHeight(context);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getRealSize(size);
            realSizeCache[orientationIndex] = size;
        }
        // cachedScreenHeight follows whichever orientation was asked for last.
        cachedScreenHeight = realSizeCache[orientationIndex].y;
        return cachedScreenHeight;
    }

    public static float getScreenAspectRatio(Context context) {
        int width = getScreenWidth(context);
        int height = getRealScreenHeight(context);
        // Returns 1 when no height is known.
        if (height == 0) return 1f;
        // Adding 0.5 keeps the division in float, e.g. 1080 / 2160.5 gives about 0.4999.
        return width / (height + 0.5f);
    }

    public static synchronized boolean isFullScreenDevice() {
        // synchronized, plus setting the flag before measuring, means the first call decides for
        // every later one; below Lollipop the answer stays false.
        if (fullScreenChecked) return fullScreen;
        fullScreenChecked = true;
        fullScreen = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return false;
        WindowManager wm = (WindowManager) AppUtil.getAppContext().getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            Display display = wm.getDefaultDisplay();
            Point point = new Point();
            display.getRealSize(point);
            float maxRatio, minRatio;
            if (point.x < point.y) {
                minRatio = point.x;
                maxRatio = point.y;
            } else {
                minRatio = point.y;
                maxRatio = point.x;
            }
            // Long side over short side of at least 1.97 counts as full screen: 1080×2160 gives
            // 2.0, true; 1080×1920 gives about 1.78, false.
            if (maxRatio / minRatio >= 1.97f) {
                fullScreen = true;
            }
        }
        return fullScreen;
    }

    public static boolean hasNavigationBar(Activity activity) {
        Display d = activity.getWindowManager().getDefaultDisplay();

        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        // Below API 17 the real metrics stay zero, so the comparison below is never positive and
        // the result is false.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            d.getRealMetrics(realDisplayMetrics);
        }

        int realHeight = realDisplayMetrics.heightPixels;
        int realWidth = realDisplayMetrics.widthPixels;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        d.getMetrics(displayMetrics);

        int displayHeight = displayMetrics.heightPixels;
        int displayWidth = displayMetrics.widthPixels;

        // A bar is assumed when the real size exceeds the app's usable size in either dimension,
        // e.g. 1080×2340 real against 1080×2210 usable.
        return (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;
    }

    /**
     * 获得软件版本名
     */
    public static final String getAppVersionName(Context context) {
        if (context == null) {
            return null;
        }
        String versionName = null;
        PackageManager pm = context.getPackageManager();
        try {
            // The lookup goes through PrivacyProxyCall; an unknown package leaves versionName
            // null.
            versionName = PrivacyProxyCall.Proxy.getPackageInfo(pm, context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }

    /**
     * Compares dot-separated numeric parts left to right, skipping empty parts. It returns 0 when
     * a local part is higher, 1 when a remote part is higher or the local has fewer parts, and 2
     * otherwise: "1.3" vs "1.2" gives 0, "1.2" vs "1.3" gives 1, "1.2" vs "1.2.1" gives 1, and
     * "1.2" vs "1.2" gives 2. Any exception, such as a non-numeric part, returns 0.
     */
    public static int compareVersion(String versionLocal,String versionNet) {
        try {
            String[] array1 = versionLocal.split("\\.");
            String[] array2 = versionNet.split("\\.");
            for (int pos = 0; pos < array1.length; pos++) {
                if (!TextUtils.isEmpty(array1[pos]) && !TextUtils.isEmpty(array2[pos])) {
                    if (Integer.parseInt(array1[pos]) > Integer.parseInt(array2[pos])) {
                        return 0;
                    }
                    if (Integer.parseInt(array1[pos]) < Integer.parseInt(array2[pos])) {
                        return 1;
                    }
                }
            }
            if (array1.length < array2.length) {
                return 1;
            } else {
                return 2;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getRemainingTime(long beginTime, long endTime) {
        try {
            long deltastamp = endTime - beginTime;

            // An end before the begin gives the ended text.
            if (deltastamp < 0) return "已结束";

            // Splits the gap into whole days, then leftover hours, minutes and seconds, e.g.
            // 187115000 ms gives 2 days, 3 h, 58 min, 35 s.
            long days = deltastamp / (24 * 60 * 60 * 1000);
            long hours = deltastamp / (60 * 60 * 1000) - days * 24;
            long min = deltastamp / (60 * 1000) - days * 24 * 60 - hours * 60;
            long s = deltastamp / 1000 - days * 24 * 60 * 60 - hours * 60 * 60 - min * 60;

            System.out.println(days + "天" + hours + "时" + min + "分" + s + "秒");

            Calendar startTime = Calendar.getInstance();
            Calendar endTimeC = Calendar.getInstance();

            //相差的月数：年差*12+月差
            startTime.setTime(new Date(beginTime));
            endTimeC.setTime(new Date(endTime));
            // Counts calendar months and ignores days, so Jan 31 to Mar 1 already gives 2.
            int abstractMonths = Math.abs((endTimeC.get(Calendar.YEAR) - startTime.get(Calendar.YEAR)) * 12 + endTimeC.get(Calendar.MONTH) - startTime.get(Calendar.MONTH));

            // One day or more shows whole days. Two or more calendar months shows nothing.
            // Anything shorter is worded in hours and minutes.
            if (days >= 1 && abstractMonths < 2) {
                return "还有" + days + "天结束";
            } else if (abstractMonths >= 2) {
                return "";
            } else {
                StringBuilder builder = new StringBuilder();
                // 2 h 5 min gives "还有2小时5分钟结束", 5 min gives "还有5分钟结束", and 5 h 0 min gives "还有5小时"
                // without the ending word. Only seconds left rounds up to one minute, and a zero
                // gap gives "".
                if (hours > 0 && min > 0) {
                    builder.append("还有").append(hours);
                    builder.append("小时").append(min);
                    builder.append("分钟").append("结束");
                } else if (hours == 0 && min > 0) {
                    builder.append("还有").append(min).append("分钟结束");
                } else if (min == 0 && hours > 0) {
                    builder.append("还有").append(hours).append("小时");
                } else if (days == 0 && hours == 0 && min == 0 && s > 0) {
                    builder.append("还有1分钟结束");
                }
                return builder.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void printRemainingTimeSamples(String args[]) {
        // Gaps of 20 s, 5 min, 5 h, 5 h 35 s and about 2 days run through the minute-rounding,
        // minute, hour, hour and day branches.
        System.out.println(getRemainingTime(1599450800000L, 1599450820000L));
        System.out.println(getRemainingTime(1599450800000L, 1599451100000L));
        System.out.println(getRemainingTime(1599450800000L, 1599468800000L));
        System.out.println(getRemainingTime(1599450800000L, 1599468835000L));
        System.out.println(getRemainingTime(1599450800000L, 1599637915000L));
    }


    public static String getRelativeTime(long dateTime, long consultTime) {
        try {
            // The gap is dateTime minus consultTime, in seconds; the labels describe consultTime
            // as seen from dateTime.
            long deltastamp = (dateTime - consultTime) / 1000;

            // Under 60 s gives 刚刚; 90 s gives "1分钟前", and 5 h gives "5小时前".
            if (deltastamp >= 0 && deltastamp < 60) return "刚刚";

            long min = deltastamp / 60;
            if (min >= 1 && min < 60) return min + "分钟前";

            long hours = min / 60;
            Calendar dateTimeC = Calendar.getInstance();
            dateTimeC.setTime(new Date(dateTime));
            long hourC = dateTimeC.get(Calendar.HOUR_OF_DAY);
            if (hours >= 1 && hours < 24) return hours + "小时前";

            long days = hours / 24;
            Calendar consultTimeC = Calendar.getInstance();
            consultTimeC.setTime(new Date(consultTime));

            // 判断是否为昨天
            if (days == 1 && hourC > hours % 24 || hourC < hours && days == 0) {
                long minC = consultTimeC.get(Calendar.MINUTE);
                String minStr=String.valueOf(minC);
                // Pads the minute to two digits.
                if(minC==0){
                    minStr="00";
                }else if(minC>0&&minC<10){
                    minStr="0"+minC;
                }
                return "昨天 " + consultTimeC.get(Calendar.HOUR_OF_DAY) + ":" + minStr;
            } else {
                return (consultTimeC.get(Calendar.MONTH) + 1) +
                        "月" + consultTimeC.get(Calendar.DAY_OF_MONTH) + "日";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static int parseColorOrDefault(String colorString, String defaultColor) {
        try {
            // Accepts "0x", "#" or bare hex: "0xFF8800" and "FF8800" both become "#FF8800". Any
            // failure, including a null colorString, parses defaultColor instead, which must
            // itself be valid.
            if (colorString.startsWith("0x")) {
                return Color.parseColor(colorString.replace("0x", "#"));
            } else if (colorString.startsWith("#")) {
                return Color.parseColor(colorString);
            } else {
                return Color.parseColor("#".concat(colorString));
            }
        } catch (Exception e) {
            return Color.parseColor(defaultColor);
        }
    }

    public static int parseTagColor(String colorString) {
        // The fallback colour is a string resource, read from the app context on each call.
        final String DEFAULT_TAG_COLOR = AppUtil.getAppContext().getString(R.string.wdb_homepage_default_tag_color);
        return parseColorOrDefault(colorString, DEFAULT_TAG_COLOR);
    }

    public static int withAlpha(float alphaFactor, int argb) {
        // Scales alphaFactor to 0..255 and clamps it, e.g. 0.5 gives 127 and 1.5 gives 255; the
        // alpha already in argb is discarded.
        int alpha = (int) (alphaFactor * 255);
        alpha = Math.min(255, Math.max(0, alpha));
        return (alpha << 24) + (argb & 0x00FFFFFF);
    }
}
