/*
 * Shows a dialog asking the user to turn on notifications, with a close button and an open button
 * that calls NotificationsUtils.toOpenNotification. Showing the dialog records an exposure event
 * and saves the show time under a fixed key through FileUtils. Dismissing it through
 * dismissAllowingStateLoss records a decline unless the open button was pressed first. A listener
 * passed to newInstance is called from onDismiss.
 */
package com.fenvolin.qualator.buyer.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.core.app.NotificationManagerCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.util.UTUtil;
import com.jalnelix.android.wdb.business.tool.FileUtils;
import com.jalnelix.android.wdb.business.tool.NotificationsUtils;

import java.util.HashMap;

public class NoticePermissionDialog extends DialogFragment {
    /**
     * FileUtils key under which show stores the last display time in milliseconds.
     */
    private static final String NEW_USER_NOTICE_KEY = "newuser_notice_dialog";

    private View rootView;
    private TextView openButton;
    private View closeButton;

    private DialogInterface.OnDismissListener dismissListener;
    /**
     * Set by the open button before it dismisses, so the dismissAllowingStateLoss override can
     * tell an accept from a close.
     */
    private boolean openClicked = false;
    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        dismissListener = onDismissListener;
    }
    @Override
    public void onDismiss(DialogInterface dialog) {
        // The listener runs only after the base class has done its own dismissal handling.
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    public static NoticePermissionDialog newInstance(DialogInterface.OnDismissListener onDismissListener) {
        NoticePermissionDialog noticeDialog = new NoticePermissionDialog();
        noticeDialog.setOnDismissListener(onDismissListener);
        return noticeDialog;
    }

    /**
     * 是否打开了通知权限
     */
    public static boolean isNotificationEnabled(Context context) {
        boolean enabled;
        // Any exception from the notification manager is printed and treated as notifications
        // being off.
        try {
            enabled = NotificationManagerCompat.from(context).areNotificationsEnabled();
        } catch (Exception e) {
            e.printStackTrace();
            enabled = false;
        }
        return enabled;
    }

    private static boolean isIntervalElapsed(long intervalH, long lastTime) {
        // Converts hours to milliseconds in long arithmetic; for example, 24 hours requires at
        // least 86,400,000 ms since lastTime.
        return System.currentTimeMillis() - lastTime >= intervalH * 60 * 60 * 1000;
    }

    @Override
    public void onStart() {
        super.onStart();
        // 设置遮罩透明度
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.dimAmount = 0.86f;
        window.setAttributes(lp);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        if (window != null) {
            // requestFeature has to be called before the dialog's content is set, which is why it
            // runs here before the views are inflated; the zero-color drawable makes the window
            // background fully transparent.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(0));
        }
        getDialog().setCanceledOnTouchOutside(true);
        initViews(inflater, container);
        return rootView;
    }

    private void initViews(LayoutInflater inflater, ViewGroup container) {
        // Views are inflated and wired only once; a later call reuses the existing rootView.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.wdb_notice_dialog_layout, container);
            closeButton = rootView.findViewById(R.id.close);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissAllowingStateLoss();
                }
            });

            openButton = rootView.findViewById(R.id.open_btn);
            openButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openClicked =true;
                    WDUT.trackClickEvent("authorizationAllow");
                    NotificationsUtils.toOpenNotification(getActivity());
                    dismissAllowingStateLoss();
                }
            });
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            super.show(manager, tag);
            // The exposure event and the saved timestamp run only after super.show returns; any
            // exception in this block is swallowed, so a failure skips the remaining steps without
            // reaching the caller.
            HashMap map = new HashMap();
            map.put("authorization", "");
            map.put("type", "0");
            UTUtil.commitItemExposure(2201, map, "splash");
            FileUtils.saveLong(AppUtil.getAppContext(), NEW_USER_NOTICE_KEY, System.currentTimeMillis());
        }catch (Exception e){

        }
    }

    @Override
    public void dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss();
        // Only dismissals routed through this method record authorizationNotAllow; the close
        // button takes this path with openClicked still false.
        if(!openClicked){
            WDUT.trackClickEvent("authorizationNotAllow");
        }
    }
}
