package com.fenvolin.qualator.buyer.jump;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.fenvolin.nav.Nav;
import com.fenvolin.qualator.buyer.proxy.BuyerProxy;
import com.jalnelix.android.wdb.route.WDBRoute;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Links handed over from the WeChat environment, where a page can't open the app by its link: the
 * page copies the app link to the clipboard, and the app opens it once it comes to the front.
 * <p>
 * During a cold start only the splash takes the link (after the new-user check), so that the
 * delayed foreground check and the first pages leave it to the splash.
 */
public final class WXEnvJumpManager {

    private static final String APP_SCHEME = "weidianbuyer";
    private static final Pattern APP_LINK = Pattern.compile(APP_SCHEME + "://\\S+");

    private static volatile boolean sIsBackToFrontColdStart = true;

    private WXEnvJumpManager() {
    }

    public static void setIsBackToFrontColdStart(boolean coldStart) {
        sIsBackToFrontColdStart = coldStart;
    }

    /**
     * Whether the launch intent was opened by a link (an app or web link from outside).
     */
    public static boolean checkFromOuterChain(Intent intent) {
        return intent != null && Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null;
    }

    public static boolean handleWXCallBack(Activity activity) {
        return handleWXCallBack(activity, false, false);
    }

    public static boolean handleWXCallBack(Activity activity, boolean isNewInstall) {
        return handleWXCallBack(activity, isNewInstall, false);
    }

    /**
     * Opens the app link waiting on the clipboard, and clears it so that it opens once.
     *
     * @param isNewInstall a first start: the link waits until the new-user check is done
     * @param fromSplash   called by the splash, which finishes afterwards: the home page opens
     *                     under the link's page
     * @return whether a link was opened
     */
    public static boolean handleWXCallBack(Activity activity, boolean isNewInstall, boolean fromSplash) {
        if (activity == null || activity.isFinishing() || isNewInstall) {
            return false;
        }
        if (fromSplash) {
            // the splash has taken the cold start's turn
            sIsBackToFrontColdStart = false;
        } else if (sIsBackToFrontColdStart) {
            return false;
        }
        String link = findAppLink(readClip(activity));
        if (link == null) {
            return false;
        }
        clearClip(activity);
        if (fromSplash) {
            WDBRoute.home(activity, "follow");
        }
        Bundle extras = new Bundle();
        extras.putString("wxWake", "1");
        return Nav.from(activity).withExtras(extras).toUri(link);
    }

    /**
     * Drops an app link waiting on the clipboard, for a page opened some other way (a push).
     */
    public static void clearClipIfNeed(Context context) {
        if (context != null && findAppLink(readClip(context)) != null) {
            clearClip(context);
        }
    }

    static String findAppLink(CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        Matcher matcher = APP_LINK.matcher(text);
        return matcher.find() ? matcher.group() : null;
    }

    private static CharSequence readClip(Context context) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (manager == null || !manager.hasPrimaryClip()) {
            return null;
        }
        return BuyerProxy.getText(manager);
    }

    private static void clearClip(Context context) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (manager != null) {
            BuyerProxy.setPrimaryClip(manager, ClipData.newPlainText("", ""));
        }
    }
}
