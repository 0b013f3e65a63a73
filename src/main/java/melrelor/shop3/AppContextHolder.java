package melrelor.shop3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.WindowManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenvolin.Globals;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.NotificationsUtils;
import com.jalnelix.android.wdb.shop.R;
import com.jalnelix.androd.lib.toast.ToastManager;

import java.util.Map;

/**
 * The shop module's shared helpers: the application context, the shop last opened, a request without a shop, toasts,
 * network state, screen exit modes and the small formatting rules of shop cards.
 */
public class AppContextHolder {

    /** Exit with the system's default transition. */
    public static final int EXIT_MODE_DEFAULT = 0;
    /** Exit sliding out to the right. */
    public static final int EXIT_MODE_SLIDE = 1;
    /** Exit with no transition at all. */
    public static final int EXIT_MODE_NONE = 2;

    private static String shopId;

    public static Context getContext() {
        return Globals.getApplication();
    }

    public static Context getAppContext() {
        return Globals.getApplication();
    }

    /** Remembers the shop the buyer opened last. */
    public static void setShopId(String id) {
        shopId = id;
    }

    public static String getShopId() {
        return shopId;
    }

    /** Reports a shop request made without a shop id, with the request's context, as a click event of its own. */
    public static void reportEmptyShopId(Map<String, String> params) {
        WDUT.commitClickEvent("shop_empty_shop_id", params);
    }

    /** Applies the exit transition of the given mode to a finishing activity. */
    public static void exitWithMode(Activity activity, int mode) {
        if (activity == null) {
            return;
        }
        if (mode == EXIT_MODE_NONE) {
            activity.overridePendingTransition(0, 0);
        } else if (mode == EXIT_MODE_SLIDE) {
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.slide_out_right);
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void showToast(String message) {
        ToastManager.appDefaultToast(getContext(), message);
    }

    public static void showMessage(String message) {
        if (!TextUtils.isEmpty(message)) {
            ToastManager.appDefaultToast(getContext(), message);
        }
    }

    /** A count for display: under 10000 as is, above in units of 10000 ("1.2万"); null gives "0". */
    public static String formatCount(Integer count) {
        if (count == null) {
            return "0";
        }
        if (count < 10000) {
            return String.valueOf(count);
        }
        int tenths = count / 1000;
        return tenths % 10 == 0 ? (tenths / 10) + "万" : (tenths / 10) + "." + (tenths % 10) + "万";
    }

    /** Text for display: null gives "", and surrounding blanks are dropped. */
    public static String formatText(String text) {
        return text == null ? "" : text.trim();
    }

    /** Parses a colour such as "#FF2244"; a blank or malformed value gives the shop's red. */
    public static int parseColor(String color) {
        if (!TextUtils.isEmpty(color)) {
            try {
                return Color.parseColor(color.startsWith("#") ? color : "#" + color);
            } catch (IllegalArgumentException ignored) {
            }
        }
        return 0xFFF2263F;
    }

    /** Dims (alpha below 1) or restores the activity's window, as behind a pop-up. */
    public static void setBackgroundAlpha(float alpha, Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        if (alpha == 1.0f) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        activity.getWindow().setAttributes(lp);
    }

    /** Icon of a shop grade: 1 red, 2 blue, 3 cap, 4 crown; any other grade has none (0). */
    public static int getGradeIconRes(int gradeType) {
        switch (gradeType) {
            case 1:
                return R.drawable.wdb_footprint_shop_icon_red;
            case 2:
                return R.drawable.wdb_footprint_shop_icon_blue;
            case 3:
                return R.drawable.wdb_footprint_shop_icon_cap;
            case 4:
                return R.drawable.wdb_footprint_shop_icon_crown;
            default:
                return 0;
        }
    }

    /** Credit levels use the same icons as shop grades. */
    public static int getCreditIconRes(int creditType) {
        return getGradeIconRes(creditType);
    }

    /**
     * Tells the rest of the app that the buyer followed (or stopped following) a user, as a local
     * broadcast ACTION_FOLLOW_CHANGED with the extras "followed" and "userId".
     */
    public static void notifyFollowChanged(boolean followed, String userId) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        Intent intent = new Intent(ACTION_FOLLOW_CHANGED);
        intent.putExtra("followed", followed);
        intent.putExtra("userId", userId);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static final String ACTION_FOLLOW_CHANGED = "com.jalnelix.android.wdb.shop.FOLLOW_CHANGED";

    /**
     * After the buyer follows a shop, guides them to turn notifications on when they are off, so
     * the shop's news can reach them. Nothing happens for an unfollowed shop or a closing page.
     */
    public static void showNotificationPop(boolean isCollected, Activity activity) {
        if (!isCollected || activity == null || activity.isFinishing()) {
            return;
        }
        if (!NotificationsUtils.isNotificationEnabled(activity.getApplicationContext())) {
            CollectGuideHelper.showNotificationGuide(activity);
        }
    }
}
