/*
 * Card model of type 1004 that decides whether to show a prompt to turn on notifications or an
 * emergency tip, and showItem is true when either applies. The prompt is hidden once notifications
 * are enabled, or while a close time saved under OpenPushViewHolder's key is less than 15 whole
 * days old. The tip shows while emergencyTip2 is set and not marked closed.
 */
package com.jalnelix.android.wdb.order.model.response;

import android.content.Context;

import com.fenvolin.qualator.buyer.util.FileUtil;
import com.jalnelix.android.wdb.business.common.emergencytip.thor.response.RootEmergencyTip;
import com.jalnelix.android.wdb.business.tool.NotificationsUtils;
import com.jalnelix.android.wdb.order.model.CommodityItem;

import java.io.Serializable;

import melrelor.order.holder.OpenPushViewHolder;

/**
 * 打开推送 item
 */

public class OpenPushResponse extends CommodityItem {

    public String from; // 来源标识
    public String title; // 标题
    public ExtendEmergencyTip2 emergencyTip2;

    public OpenPushResponse(String from, String title) {
        this.from = from;
        this.title = title;

        setCardType(1004);
    }

    public boolean showItem(Context context) {
        return showOpenPush(context) || showEmergencyTip();
    }

    /**
     * 是否显示打开推送组件
     * @param context
     * @return
     */
    public boolean showOpenPush(Context context) {

        if (NotificationsUtils.isNotificationEnabled(context)) {
            return false;
        }

        // 15天内点击过关闭按钮，不再展示
        return !hasClosedIn15(context);
    }

    /**
     * 应急通知2是否需要显示
     * @return
     */
    public boolean showEmergencyTip() {
        return emergencyTip2 != null && !emergencyTip2.closed;
    }

    /**
     * 判断15天内是否已经关闭
     * @param context
     * @return
     */
    private boolean hasClosedIn15(Context context) {

        long closeTime = FileUtil.loadLong(context, OpenPushViewHolder.LAST_CLOSE_TIME_KEY);

        // A stored value of 0 or less counts as never closed.
        if (closeTime > 0) {
            long currentTime = System.currentTimeMillis();
            long diff = currentTime - closeTime;
            // Integer division rounds down to whole days: a close 14.9 days ago gives 14, so the
            // prompt stays hidden, while exactly 15 days gives 15. A close time ahead of the clock
            // gives a negative count, which also counts as a recent close.
            long diffDay = diff / (24 * 60 * 60 * 1000);

            return diffDay < 15;
        }

        return false;
    }

    public static class ExtendEmergencyTip2 extends RootEmergencyTip.EmergencyTip2 implements Serializable {
        public boolean closed; // 需要区分应急通知本身和消息中心应急通知的关闭状态

        /**
         * Copies three fields from the given tip, which must be non-null, and starts with closed
         * set to false.
         */
        public ExtendEmergencyTip2(RootEmergencyTip.EmergencyTip2 emergencyTip2) {
            this.renderTitle = emergencyTip2.renderTitle;
            this.redirectUrl = emergencyTip2.redirectUrl;
            this.renderDataJson = emergencyTip2.renderDataJson;
            this.closed = false;
        }
    }

}
