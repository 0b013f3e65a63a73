/*
 * A dialog fragment with no title and a transparent window that shows an inflated notice layout;
 * its one button, or a touch outside, dismisses it. Each successful show stores the current time
 * in milliseconds under a fixed key. Every dismissal is then passed on to an optional
 * DismissListener. Register that listener before the dialog can be dismissed, or that dismissal
 * goes unreported.
 */
package com.jalnelix.android.wdb.main.ui.dialog;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.FileUtils;
import com.jalnelix.android.wdb.main.R;

/**
 * 未开启位置权限的弹窗
 */
public class LocationPermissionOpenDialog extends DialogFragment {
    /**
     * Key under which show() saves the epoch milliseconds of the most recent display through
     * FileUtils.
     */
    private static final String oldUserNoticeTimeKey = "old_user_notice_time";
    private View rootView;
    private TextView openButton;
    private DismissListener dismissListener;

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public static LocationPermissionOpenDialog newInstance() {
        return new LocationPermissionOpenDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requestFeature must run before the dialog's content is set, so it happens here, before
        // the view is returned; a null window skips both the title and background changes.
        Window window = getDialog().getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        }
        getDialog().setCanceledOnTouchOutside(true);
        inflateView(inflater, container);
        return rootView;
    }

    private void inflateView(LayoutInflater inflater, ViewGroup container) {
        // The layout is inflated only once, and later calls reuse the same rootView and listener.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.wdb_main_dialog_old_user_notice, container);
            openButton = rootView.findViewById(R.id.open_btn);
            openButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissAllowingStateLoss();
                }
            });
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // The time is saved only when super.show returns normally. Any exception from show or from
        // the save is swallowed, so a failed show is silent and records nothing.
        try {
            super.show(manager, tag);
            FileUtils.saveLong(AppUtil.getAppContext(), oldUserNoticeTimeKey, System.currentTimeMillis());
        } catch (Exception e) {
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs after the base dismissal for every path, including the button, an outside touch and
        // back, so the listener sees each dismissal.
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismissed();
        }
    }

    @Override
    public void dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss();
    }

    public interface DismissListener {
        void onDismissed();
    }
}
