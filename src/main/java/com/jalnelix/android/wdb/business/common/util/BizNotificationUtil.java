/*
 * Shows a dialog saying push notifications are off. The overloads all lead to the four-argument
 * form, which logs "notification_up" and builds a CommonDialog with fixed body text and the given
 * title. When showSetting is true, the main button is labelled as going to settings and a cancel
 * button that logs "notification_close" is added. Otherwise the single button only acknowledges.
 */
package com.jalnelix.android.wdb.business.common.util;

import android.app.Activity;
import android.os.Build;
import android.support.annotation.Keep;
import android.view.View;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.NotificationsUtils;
import com.jalnelix.android.wdb.business.ui.origin.CommonDialog;

/**
 * 推送管理
 */
@Keep
public class BizNotificationUtil {

    @Keep
    public static void showTipDialog(Activity context, String tipMessage) {
        showTipDialog(context, tipMessage, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On MIUI running Android O or later, the default click only logs and does not
                // open notification settings.
                if (!Rom.isMiui() || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    NotificationsUtils.toOpenNotification(view.getContext());
                }
            }
        });
    }

    @Keep
    public static void showTipDialog(Activity context, String tipMessage, View.OnClickListener onClickListener) {
        // showSetting defaults to the same MIUI and Android-version test, so the button label
        // matches what the default listener does.
        showTipDialog(context, tipMessage, !Rom.isMiui() || Build.VERSION.SDK_INT < Build.VERSION_CODES.O, onClickListener);

    }

    @Keep
    public static void showTipDialog(Activity context, String tipMessage, boolean showSetting, final View.OnClickListener onClickListener) {

        WDUT.commitClickEvent("notification_up");

        CommonDialog dialog = CommonDialog.newInstance()
                .setBodyText("关闭通知后，您将无法收到订单相关的交易物流等重要消息提醒，错过好多精彩的活动和聊天消息，好遗憾！")
                .setTitleText(tipMessage)
                .setCommonButtonText(showSetting ? "去设置" : "知道了")
                .setCommonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        WDUT.commitClickEvent("notification_open");
                        // The passed listener is called on every click, so it must not be null.
                        onClickListener.onClick(view);
                    }
                });

        if (showSetting) {
            dialog.setLeftButtonText("取消").setLeftBtnListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WDUT.commitClickEvent("notification_close");
                }
            });
        }
        dialog.showDialog(context);
    }

    @Keep
    public static void showTipDialog(Activity context) {
        showTipDialog(context, "您已经关闭了“微店”推送通知");
    }
}
