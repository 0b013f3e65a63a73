package com.jalnelix.transaction.util;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.TraceInfo;
import com.jalnelix.transaction.WdTransaction;
import com.jalnelix.transaction.cart.model.CartPriceSummary;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Helpers of the trade module: toasts, tracking, numbers and prices, screen sizes, keyboard.
 */
public class TransactionUtil {

    private static final long FAST_CLICK_INTERVAL = 500;
    private static long lastClickTime;

    public static final Dp Companion = new Dp();
    public static final Dp ScreenUtil = Companion;
    public static final Dp DisplayUtil = Companion;
    public static final Dp DpUtil = Companion;
    public static final Dp Dimens = Companion;
    public static final Dp DensityUtil = Companion;

    /**
     * dp to px with the display density of the module's context.
     */
    public static class Dp {
        public int dip2px(float dp) {
            return Math.round(dp * density());
        }

        public int dp2px(float dp) {
            return dip2px(dp);
        }

        public int dpToPx(float dp) {
            return dip2px(dp);
        }

        private float density() {
            Context context = WdTransaction.getInstance().getContext();
            return context == null ? 1f : context.getResources().getDisplayMetrics().density;
        }
    }

    private static Context context() {
        return WdTransaction.getInstance().getContext();
    }

    public static void showToast(String text) {
        if (TextUtils.isEmpty(text) || context() == null) {
            return;
        }
        Toast.makeText(context(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * A toast with an icon above its text.
     */
    public static void showToastWithImg(String text, int iconRes) {
        Context context = context();
        if (TextUtils.isEmpty(text) || context == null) {
            return;
        }
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int pad = Companion.dip2px(16);
        layout.setPadding(pad, pad, pad, pad);
        layout.setBackgroundColor(0xCC000000);
        ImageView icon = new ImageView(context);
        icon.setImageResource(iconRes);
        layout.addView(icon);
        TextView message = new TextView(context);
        message.setTextColor(0xFFFFFFFF);
        message.setText(text);
        layout.addView(message);
        Toast toast = new Toast(context);
        toast.setView(layout);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void commitClickEvent(String name) {
        WDUT.commitClickEvent(name);
    }

    public static void commitClickEvent(String name, Map<String, ?> args) {
        WDUT.commitClickEvent(name, toStringMap(args));
    }

    public static void commitPageEvent(String arg1, String arg2, String arg3, Map<String, ?> args) {
        TraceInfo.TraceBuilder builder = new TraceInfo.TraceBuilder().setEventId(2001);
        builder.setArg1(arg1).setArg2(arg2).setArg3(arg3);
        builder.setArgs(toStringMap(args));
        builder.setPage(WDUT.getCurPage() == null ? "" : WDUT.getCurPage());
        WDUT.commitEvent(builder);
    }

    /**
     * Exposure of a recommended item.
     */
    public static void commitSpoor(String spoor, String adsk, String sellerId, String itemId, int position) {
        commitSpoor(spoor, adsk, sellerId, itemId, position, 0, "");
    }

    public static void commitSpoor(String spoor, String adsk, String sellerId, String itemId, int position,
                                   int type, String group) {
        commitSpoor(spoor, adsk, sellerId, itemId, position, type, group, null);
    }

    /** As above, on the given page; an empty page is the current one. */
    private static void commitSpoor(String spoor, String adsk, String sellerId, String itemId, int position,
                                    int type, String group, String page) {
        HashMap<String, String> args = new HashMap<>();
        args.put("spoor", spoor);
        args.put("adsk", adsk);
        args.put("sellerId", sellerId);
        args.put("itemId", itemId);
        args.put("position", String.valueOf(position));
        args.put("type", String.valueOf(type));
        args.put("group", group);
        TraceInfo.TraceBuilder builder = new TraceInfo.TraceBuilder().setEventId(2201);
        builder.setArgs(args);
        builder.setArg1("spoor");
        if (TextUtils.isEmpty(page)) {
            page = WDUT.getCurPage() == null ? "" : WDUT.getCurPage();
        }
        builder.setPage(page);
        WDUT.commitEvent(builder);
    }

    public static void commitGroupSpoor(String spoor, String adsk, String sellerId, String itemId, int position, String type) {
        commitSpoor(spoor, adsk, sellerId, itemId, position, TransactionUtil.safeStrToInt(type), "group");
    }

    public static void commitGroupSpoor(String spoor, String adsk, String sellerId, String itemId, int position, String type, String page) {
        commitSpoor(spoor, adsk, sellerId, itemId, position, TransactionUtil.safeStrToInt(type), "group", page);
    }

    private static HashMap<String, String> toStringMap(Map<String, ?> args) {
        HashMap<String, String> out = new HashMap<>();
        if (args != null) {
            for (Map.Entry<String, ?> e : args.entrySet()) {
                out.put(e.getKey(), e.getValue() == null ? "" : String.valueOf(e.getValue()));
            }
        }
        return out;
    }

    public static LocalBroadcastManager getLocalBroadcastManager() {
        return LocalBroadcastManager.getInstance(context());
    }

    /**
     * A number as text with two decimals ("12.5" → "12.50"); text that is no number stays.
     */
    public static String doublePrecision(String value) {
        if (TextUtils.isEmpty(value)) {
            return "0.00";
        }
        try {
            return new BigDecimal(value.trim()).setScale(2, RoundingMode.HALF_UP).toPlainString();
        } catch (NumberFormatException e) {
            return value;
        }
    }

    /**
     * Cents as yuan text with two decimals.
     */
    public static String centToYuan(String cents) {
        if (TextUtils.isEmpty(cents)) {
            return "0.00";
        }
        try {
            return new BigDecimal(cents.trim()).movePointLeft(2).setScale(2, RoundingMode.HALF_UP).toPlainString();
        } catch (NumberFormatException e) {
            return "0.00";
        }
    }

    public static int safeStrToInt(String s) {
        if (TextUtils.isEmpty(s)) {
            return 0;
        }
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static long safeStrToLong(String s) {
        if (TextUtils.isEmpty(s)) {
            return 0L;
        }
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isUrl(String s) {
        if (TextUtils.isEmpty(s)) {
            return false;
        }
        String lower = s.trim().toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://") || lower.startsWith("//");
    }

    public static String trimTrailingWhitespace(String s) {
        if (s == null) {
            return null;
        }
        int end = s.length();
        while (end > 0 && Character.isWhitespace(s.charAt(end - 1))) {
            end--;
        }
        return s.substring(0, end);
    }

    /**
     * Adds count times one selected row to the running total. payType "2" pays with points: then
     * the row's points are added too. unitPrice, when given, stands for the row's price.
     */
    public static CartPriceSummary getCartPrice(String payType, CartPriceSummary summary, String unitPrice,
                                                String price, String point, int count) {
        if (summary == null) {
            summary = new CartPriceSummary();
        }
        BigDecimal total = toDecimal(summary.getPrice());
        String rowPrice = !TextUtils.isEmpty(unitPrice) ? unitPrice : price;
        total = total.add(toDecimal(rowPrice).multiply(BigDecimal.valueOf(count)));
        summary.setPrice(total.setScale(2, RoundingMode.HALF_UP).toPlainString());
        if ("2".equals(payType)) {
            BigDecimal points = toDecimal(summary.getPoint()).add(toDecimal(point).multiply(BigDecimal.valueOf(count)));
            summary.setPoint(points.stripTrailingZeros().toPlainString());
        }
        return summary;
    }

    private static BigDecimal toDecimal(String s) {
        if (TextUtils.isEmpty(s)) {
            return BigDecimal.ZERO;
        }
        try {
            return new BigDecimal(s.trim());
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    public static synchronized boolean isFastClick() {
        long now = System.currentTimeMillis();
        boolean fast = now - lastClickTime < FAST_CLICK_INTERVAL;
        if (!fast) {
            lastClickTime = now;
        }
        return fast;
    }

    public static Context getContextFromView(View view) {
        Context context = view.getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? context : view.getContext();
    }

    /**
     * 0 for host "vd", 1 for "wdb", 2 for "bj", -1 otherwise.
     */
    public static int getAppType() {
        String host = WdTransaction.getInstance().getNavHost();
        if ("vd".equals(host)) {
            return 0;
        } else if ("wdb".equals(host)) {
            return 1;
        } else if ("bj".equals(host)) {
            return 2;
        }
        return -1;
    }

    /**
     * "online", "pre" or "daily".
     */
    public static String getAppEnv() {
        WDUT.Env env = WDUT.getEnv();
        return env == null ? "online" : env.name().toLowerCase();
    }

    public static String getAppChannel() {
        try {
            return String.valueOf(ThorManager.getInstance().getConfiguration().getChannel());
        } catch (Exception e) {
            return "";
        }
    }

    public static int getWindowHeight(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    public static int getWindowWidth(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getStatusHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * The keyboard is taken as shown when the visible part of the root is shorter than the window
     * by more than a quarter.
     */
    public static boolean isKeyboardShown(View root, int windowHeight) {
        if (root == null) {
            return false;
        }
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        return windowHeight - visible.bottom > windowHeight / 4;
    }

    public static void hideSoftKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (focus != null && imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * True when the touch falls outside the focused edit text, so that the keyboard should close.
     */
    public static boolean isShouldHideInput(View focus, MotionEvent event) {
        if (!(focus instanceof EditText)) {
            return false;
        }
        int[] location = new int[2];
        focus.getLocationInWindow(location);
        int left = location[0];
        int top = location[1];
        return !(event.getX() > left && event.getX() < left + focus.getWidth()
                && event.getY() > top && event.getY() < top + focus.getHeight());
    }

    public static boolean canChildScrollUp(RecyclerView view) {
        return view != null && view.canScrollVertically(-1);
    }

    public static boolean isNotificationEnabled(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return manager == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.N || manager.areNotificationsEnabled();
    }

    public static void openNotificationSettings(Context context) {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
