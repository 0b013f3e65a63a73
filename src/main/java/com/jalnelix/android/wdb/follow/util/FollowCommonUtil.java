/*
 * Static helpers for the follow feature: share text, count and relative-time formatting, share
 * dialogs built from packed item arrays, share dispatch through ShareJump, window dimming, and
 * null-or-empty checks. share() runs the description through formatShareText before handing it
 * off. Each dialog builder fills a fixed-size array from the front, so optional items follow the
 * fixed ones and unused slots stay null. No state is held.
 */
package com.jalnelix.android.wdb.follow.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jalnelix.android.wdb.business.common.helper.LoginHelper;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.qualator.share.util.ShareUtil;
import com.jalnelix.android.wdb.share.ShareJump;
import com.jalnelix.android.wdb.share.interfaces.OnShareCallbackListener;
import com.jalnelix.android.wdb.share.view.ShareDialog;
import com.yl.lib.privacy_proxy.PrivacyProxyCall;

import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

public class FollowCommonUtil {
    public static final String cardCloseKey = "follow_cpm_card_close_key";

    /**
     * Bound to the application context, so the manager does not depend on the caller's lifetime.
     */
    public static LocalBroadcastManager getLocalBroadcastManager() {
        return LocalBroadcastManager.getInstance(AppUtil.getAppContext());
    }

    /**
     * Returns the versionName of the context's own package, or null when the context is null or
     * the lookup throws.
     */
    public static final String getAppVersionName(Context context) {
        if (context == null) {
            return null;
        }
        PackageManager packageManager = context.getPackageManager();
        try {
            // keeps the checked catch below legal, the proxy call does not declare it
            if (false) {
                throw (PackageManager.NameNotFoundException) null;
            }
            // Flags 0 requests only the basic package info.
            return PrivacyProxyCall.Proxy.getPackageInfo(packageManager, context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * In share() the first argument is the description, the second the title, shareType the share
     * type and sourcePage the source page. With a null page, or any share type other than 2 or
     * 5, the description comes back unchanged.
     */
    public static String formatShareText(String description, String title, int shareType, Integer sourcePage) {
        if (sourcePage != null) {
            if (shareType == 2) {
                if (sourcePage.intValue() == 3) {
                    // Example: title "A" and description "B" give "【A】B".
                    description = "【" + title + "】" + description;

                } else if (sourcePage.intValue() == 4) {
                    // The description is discarded and the title alone is shared.
                    description = title;

                }
            } else if (shareType == 5) {
                if (sourcePage.intValue() == 3 || sourcePage.intValue() == 4) {
                    description = "【" + title + "】" + description;

                }
            }
        }
        return description;
    }

    /**
     * Zero gives "", below 10000 gives the plain number, and higher values give 万 units with one
     * decimal, truncated rather than rounded. 10500 has remainder 500, under 1000, so it gives
     * "1万". 12345 gives 12345/1000 = 12, then 12/10.0 = 1.2, so "1.2万". 19999 gives "1.9万".
     * Negative values take the plain-number branch.
     */
    public static String formatCount(long count) {
        if (count == 0L) return "";
        if (count < 10000L)
            return String.valueOf(count);
        if (count % 10000L < 1000L)
            return count / 10000L + "万";
        return count / 1000L * 1.0 / 10.0 + "万";
    }

    public static String formatRelativeTime(long targetTimeInMills, long currentTimeInMills) {
        try {
            // Target minus current, so a target at or before the current time gives a non-positive
            // value and returns "刚刚".
            long diffInMills = targetTimeInMills - currentTimeInMills;
            long xiaoshiba = diffInMills / 1000L; //秒
            if (xiaoshiba <= 0L)
                return "刚刚";
            else if (xiaoshiba >= 1L && xiaoshiba < 60L)
                return "刚刚";

            // Whole minutes from 1 to 59 produce "N分钟前"; for example, 150 seconds gives 2.
            long fenzhong = xiaoshiba / 60L;
            if (fenzhong >= 1L && fenzhong < 60L)
                return fenzhong + "分钟前";

            long xiaoshi = fenzhong / 60;
            Calendar z = Calendar.getInstance();
            z.setTime(new Date(targetTimeInMills));
            // Hour of day of the target time, not the current time; the hours-ago text is used
            // only while this hour exceeds the hour count. For example, 3 hours with a target at
            // 14:00 gives "3小时前", while a target at 02:00 falls through.
            long z_hour = z.get(Calendar.HOUR_OF_DAY); //当前时间的小时
            if (xiaoshi >= 1L && xiaoshi < 24L && z_hour > xiaoshi) {
                return xiaoshi + "小时前";
            }

            long tian = xiaoshi / 24;
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date(currentTimeInMills));
            // Either test picks "昨天 H:MM", taken from the current time with the minute zero-padded
            // (7 becomes "07"). For example, 5 hours with a target hour of 3 has tian 0 and 3 < 5,
            // so it lands here. Anything else, including a target hour equal to the hour count,
            // prints the current month and day; MONTH gets plus one because Calendar months start
            // at zero.
            if (tian == 1 && z_hour > (xiaoshi % 24) || (z_hour < xiaoshi && tian == 0))
                return "昨天" + " " + calendar.get(Calendar.HOUR_OF_DAY) + ":" + (calendar.get(Calendar.MINUTE) == 0 ? "00" : (calendar.get(Calendar.MINUTE) > 0 && calendar.get(Calendar.MINUTE) < 10 ? "0" + calendar.get(Calendar.MINUTE) : String.valueOf(calendar.get(Calendar.MINUTE))));
            else
                return calendar.get(Calendar.MONTH) + 1 + "月" + calendar.get(Calendar.DAY_OF_MONTH) + "日";
        } catch (Exception e) {
            // Any exception is logged and the method returns "".
            e.printStackTrace();
        }
        return "";
    }

    public static void showBasicShareDialog(Context context, ShareDialog.OnShareListener listener, boolean show_uitest_share) {
        // Four slots; when show_uitest_share is false, the last slot stays null and is passed to
        // ShareDialog as it is.
        ShareDialog.ShareItem[] items = new ShareDialog.ShareItem[4];
        items[0] = ShareDialog.getShareItem(1);
        items[1] = ShareDialog.getShareItem(2);
        items[2] = ShareDialog.getShareItem(3);
        if (show_uitest_share) {
            items[3] = ShareDialog.getShareItem(6);
        }
        new ShareDialog(context, items, listener).show();
    }

    /**
     * The listener is registered on ShareJump before dispatch in both branches. Type 5 goes
     * through shareCallWeibo. Every other type goes through share, with video mode on only for
     * types 13 and 17.
     */
    public static void share(ShareUtil.ShareInfo shareInfo, int shareType, OnShareCallbackListener listener) {
        if (shareType == 5) {
            ShareJump.setOnShareCallbackListener(listener);
            ShareJump.shareCallWeibo(AppUtil.getAppContext(), shareInfo.title, FollowCommonUtil.formatShareText(shareInfo.desc, shareInfo.title, shareType, shareInfo.fromPage), shareInfo.imageUrl, shareInfo.jumpUrl, shareType, shareInfo.reportType, shareInfo.reportMore, shareInfo.reportId);
        } else {
            ShareJump.setOnShareCallbackListener(listener);
            ShareJump.setVideo(shareType == 17 || shareType == 13);
            ShareJump.share(AppUtil.getAppContext(), shareInfo.title, FollowCommonUtil.formatShareText(shareInfo.desc, shareInfo.title, shareType, shareInfo.fromPage), shareInfo.imageUrl, shareInfo.jumpUrl, shareType, shareInfo.reportType, shareInfo.reportMore, shareInfo.reportId);
        }
    }

    /**
     * Eight slots: five fixed items, then the delete, night-mode and self-publish items as their
     * flags allow, each placed right after the last filled slot. For example, with delete off and
     * the other two on, items 7 and 12 land in slots 5 and 6 and slot 7 stays null.
     */
    public static void showShareDialog(Context context, ShareDialog.OnShareListener listener, boolean showDeleteButton, boolean isNightModeOpen, boolean isSelfPublish) {
        ShareDialog.ShareItem[] shareItems = new ShareDialog.ShareItem[8];
        shareItems[0] = ShareDialog.getShareItem(1);
        shareItems[1] = ShareDialog.getShareItem(2);
        shareItems[2] = ShareDialog.getShareItem(3);
        shareItems[3] = ShareDialog.getShareItem(4);
        int index = 5;
        shareItems[4] = ShareDialog.getShareItem(5);
        if (showDeleteButton) {
            shareItems[5] = ShareDialog.getShareItem(6);
            index = 6;
        }
        if (isNightModeOpen) {
            shareItems[index] = ShareDialog.getShareItem(7);
            index++;
        }
        if (isSelfPublish) {
            shareItems[index] = ShareDialog.getShareItem(12);
        }
        new ShareDialog(context, shareItems, listener).show();
    }

    /**
     * Same slot layout as showShareDialog, but the first two items are 13 and 17, the numbers
     * share() treats as video types.
     */
    public static void showVideoShareDialog(Context context, ShareDialog.OnShareListener listener, boolean showDeleteButton, boolean isNightModeOpen, boolean isSelfPublish) {
        ShareDialog.ShareItem[] shareItems = new ShareDialog.ShareItem[8];
        shareItems[0] = ShareDialog.getShareItem(13);
        shareItems[1] = ShareDialog.getShareItem(17);
        shareItems[2] = ShareDialog.getShareItem(3);
        shareItems[3] = ShareDialog.getShareItem(4);
        int index = 5;
        shareItems[4] = ShareDialog.getShareItem(5);
        if (showDeleteButton) {
            shareItems[5] = ShareDialog.getShareItem(6);
            index = 6;
        }
        if (isNightModeOpen) {
            shareItems[index] = ShareDialog.getShareItem(7);
            index++;
        }
        if (isSelfPublish) {
            shareItems[index] = ShareDialog.getShareItem(12);
        }
        new ShareDialog(context, shareItems, listener).show();
    }

    /**
     * Does nothing unless the context is an Activity. Alpha exactly 1.0f clears the dim-behind
     * flag and any other value sets it. The attributes are written back last so the new alpha
     * takes effect.
     */
    public static void setWindowAlpha(float alpha, Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            Window window = activity.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.alpha = alpha;
            if (alpha == 1.0f) {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            } else {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
            window.setAttributes(params);
        }
    }


    /**
     * Compares year and day-of-year, in the default time zone. Zero always returns false.
     */
    public static boolean isSameDay(long timeStamp) {
        if (timeStamp == 0) return false;
        Calendar z = Calendar.getInstance();
        z.setTimeInMillis(timeStamp);
        long z_day = z.get(Calendar.DAY_OF_YEAR); //当前日期是一年中的第几天

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        long calendar_day = calendar.get(Calendar.DAY_OF_YEAR);
        // The year check keeps the same day-of-year in a different year from matching.
        return z.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) && z_day == calendar_day;
    }

    public static boolean checkLogin(Context context, Handler handler) {
        return LoginHelper.checkLogin(context, handler);
    }

    /**
     * Null counts as empty here and in isMapEmpty; isStringEmpty treats null and "" as empty
     * through TextUtils.
     */
    public static <T extends Collection> boolean isCollectionEmpty(T collection) {
        return collection == null || collection.isEmpty();
    }

    public static <T extends Map> boolean isMapEmpty(T collection) {
        return collection == null || collection.isEmpty();
    }

    public static <T extends String> boolean isStringEmpty(T string) {
        return TextUtils.isEmpty(string);
    }

    public static <T> boolean isNull(T t) {
        return t == null;
    }

    /**
     * Walks the ContextWrapper chain through getBaseContext until it reaches an Activity. Returns
     * null when the chain ends without one. The view must not be null.
     */
    public static Activity getActivity(View view) {
        Context context = view.getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
