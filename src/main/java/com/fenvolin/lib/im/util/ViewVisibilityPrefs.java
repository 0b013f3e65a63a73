/*
 * Keeps one-time UI hints and panel visibility as boolean flags in IMUtils.getPreferenceEntry(),
 * and stores the last click time of an update button per commodity id. Each is... getter reads a
 * flag, and most default to true when it has never been written. The matching hide or dismiss
 * method hides the view and writes false only while the flag is still true, so later calls leave
 * the view alone. isSameDay compares two epoch-millisecond times as calendar days in the device's
 * default time zone.
 */
package com.fenvolin.lib.im.util;

import android.content.Context;
import android.view.View;

import com.fenvolin.lib.im.ui.costomview.EmojiTipsBubbleView;

import java.util.TimeZone;

public class ViewVisibilityPrefs {
    /**
     * This key is public and is only read here, with a default of false. Any true value must be
     * written outside this class.
     */
    public static final String showMoreTagWithBottomKey = "show_more_tag_with_bottom";
    private static final String showMoreV2Key = "show_more_v2";
    private static final String showQuickMsgKey = "show_quick_msg";
    private static final String showRecommendProdKey = "show_recommend_prod";
    private static final String showCouponProdKey = "show_coupon_prod";
    private static final String showFaceGroupKey = "show_face_group";
    private static final String showEmojiBottomKey = "show_emoji_bottom";
    private static final String showEmojiTipsBubbleKey = "show_emoji_tips_bubble";
    
    // 更新按钮点击日期的存储键前缀
    private static final String cswNewUpdateClickDateKey = "csw_new_update_click_date";

    /**
     * This returns a fixed false and does not read showQuickMsgKey.
     */
    public static boolean isShowQuickMsg(Context context) {
        return false;
    }

    /**
     * This returns a fixed false and does not read showRecommendProdKey.
     */
    public static boolean isShowRecommendProd(Context context) {
        return false;
    }

    public static boolean isShowMoreEnabled(Context context) {
        return IMUtils.getPreferenceEntry().getBoolean(showMoreV2Key, true);
    }

    public static boolean isShowCouponProd(Context context) {
        return IMUtils.getPreferenceEntry().getBoolean(showCouponProdKey, true);
    }

    public static boolean isShowEmojiBottom(Context context) {
        return IMUtils.getPreferenceEntry().getBoolean(showEmojiBottomKey, true);
    }

    public static void resetShowEmojiBottom() {
        IMUtils.getPreferenceEntry().putBoolean(showEmojiBottomKey, true);
    }

    public static boolean isShowFaceGroup(String key) {
        // The key is appended to the prefix, so each face group gets its own flag. For a key "a"
        // the flag is "show_face_groupa".
        return IMUtils.getPreferenceEntry().getBoolean(showFaceGroupKey + key, true);
    }

    public static void resetShowFaceGroup(String key) {
        IMUtils.getPreferenceEntry().putBoolean(showFaceGroupKey + key, true);
    }

    public static void hideMoreTagWithBottom(Context context, View view) {
        boolean showTagWithBottom = IMUtils.getPreferenceEntry()
                .getBoolean(showMoreTagWithBottomKey, false);
        // Both the show-more flag and the bottom-tag flag must be true. After the first hide,
        // show_more_v2 is false, so later calls do nothing.
        if (isShowMoreEnabled(context) && showTagWithBottom) {
            IMUtils.getPreferenceEntry().putBoolean(showMoreV2Key, false);
            view.setVisibility(View.GONE);
        }
    }

    public static void hideEmojiBottom(Context context, View view) {
        if (isShowEmojiBottom(context)) {
            IMUtils.getPreferenceEntry().putBoolean(showEmojiBottomKey, false);
            view.setVisibility(View.GONE);
        }
    }

    public static boolean isShowEmojiTipsBubble(){
        return IMUtils.getPreferenceEntry().getBoolean(showEmojiTipsBubbleKey, true);
    }

    public static void setShowEmojiTipsBubble(boolean showEmojiTipsBubble) {
        IMUtils.getPreferenceEntry().putBoolean(showEmojiTipsBubbleKey, showEmojiTipsBubble);
    }

    public static void dismissEmojiTipsBubble(EmojiTipsBubbleView view){
        // The flag is only cleared when a view is present to dismiss. A null view leaves the flag
        // true.
        if (isShowEmojiTipsBubble() && view != null){
            IMUtils.getPreferenceEntry().putBoolean(showEmojiTipsBubbleKey, false);
            view.dismiss();
        }
    }

    public static void hideQuickMsg(Context context, View view) {
        if (isShowQuickMsg(context)) {
            IMUtils.getPreferenceEntry().putBoolean(showQuickMsgKey, false);
            view.setVisibility(View.GONE);
        }
    }
    public static void hideRecommendProd(Context context, View view) {
        if (isShowRecommendProd(context)) {
            IMUtils.getPreferenceEntry().putBoolean(showRecommendProdKey, false);
            view.setVisibility(View.GONE);
        }
    }

    public static void hideCouponProd(Context context, View view) {
        if (isShowCouponProd(context)) {
            IMUtils.getPreferenceEntry().putBoolean(showCouponProdKey, false);
            view.setVisibility(View.GONE);
        }
    }

    public static void hideFaceGroup(String key, View view) {
        if (isShowFaceGroup(key)) {
            IMUtils.getPreferenceEntry().putBoolean(showFaceGroupKey + key, false);
            view.setVisibility(View.GONE);
        }
    }

    /**
     * 存储更新按钮点击日期状态
     */
    public static void recordCswUpdateClickDate(int commodityId) {
        // The key combines the prefix and the commodity id, such as "csw_new_update_click_date42"
        // for id 42. Each commodity keeps its own timestamp, and a new click overwrites the old
        // one.
        IMUtils.getPreferenceEntry()
                .putLong(cswNewUpdateClickDateKey + commodityId, System.currentTimeMillis());
    }

    public static boolean isCswUpdateClickedToday(int commodityId) {
        long lastClickTime = IMUtils.getPreferenceEntry()
                .getLong(cswNewUpdateClickDateKey + commodityId, 0L);
        return isSameDay(lastClickTime, System.currentTimeMillis());
    }

    /**
     * 判断两个时间是否是同一天
     *
     * @param time1 时间
     * @param time2 时间
     * @return true - 是同一天， false - 不是同一天
     */
    public static boolean isSameDay(long time1, long time2) {
        // Each time is shifted by the zone offset in force at that moment, then divided by the day
        // length, 86400000 ms, to get a local day number. For example, at offset +8 h, times 0 and
        // 57599999 both give (t + 28800000) / 86400000 = 0, and they are under a day apart, so the
        // result is true.
        long interval = Math.abs(time1 - time2);
        return ((time1 + TimeZone.getDefault().getOffset(time1)) / 86400000L)
                == ((time2 + TimeZone.getDefault().getOffset(time2)) / 86400000L) && interval < 86400000L;
    }
}
