/*
 * Shows a centred confirmation dialog with the tips text of a ReminderInfo and confirm and cancel
 * buttons. The static show() stores the reminder and both listeners as fields on a new fragment
 * rather than in arguments. A fragment without a reminder, including one recreated by the system,
 * dismisses itself in onViewCreated. onStart sizes the window to its content and turns off
 * back-key and outside-touch cancelling, so the dialog only closes through one of the two buttons.
 */
package com.jalnelix.transaction.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.jalnelix.transaction.R;
import com.jalnelix.transaction.base.BaseDialogFragment;
import com.jalnelix.transaction.vap.buy.model.ReminderInfo;

public class ConfirmOrderDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    private TextView titleText;

    private TextView descText;

    private TextView confirmText;

    private TextView cancelText;

    /**
     * Held only in memory; nothing here saves it, so it must be set through setReminderInfo before
     * the view is created.
     */
    private ReminderInfo reminderInfo;

    private View.OnClickListener confirmListener;

    private View.OnClickListener cancelListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rootView = inflater.inflate(R.layout.lib_transaction_dialog_confirm_order, null);
        titleText = rootView.findViewById(R.id.tv_title);
        descText = rootView.findViewById(R.id.tv_desc);
        confirmText = rootView.findViewById(R.id.tv_confirm);
        cancelText = rootView.findViewById(R.id.tv_cancel);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Without a reminder there is no text to show, and the buttons are left unwired.
        if (reminderInfo == null) {
            dismissDialog();
            return;
        }
        descText.setText(reminderInfo.tips);
        cancelText.setOnClickListener(this);
        confirmText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each button runs its listener, if any, before dismissing, so the listener runs while the
        // dialog is still attached.
        if (v.getId() == R.id.tv_confirm) {
            if (confirmListener != null) {
                confirmListener.onClick(v);
            }
            dismissDialog();
        } else if (v.getId() == R.id.tv_cancel) {
            if (cancelListener != null) {
                cancelListener.onClick(v);
            }
            dismissDialog();
        }
    }

    public void setReminderInfo(ReminderInfo reminderInfo) {
        this.reminderInfo = reminderInfo;
    }

    public void setConfirmListener(View.OnClickListener listener) {
        this.confirmListener = listener;
    }

    public void setCancelListener(View.OnClickListener listener) {
        this.cancelListener = listener;
    }

    /**
     * Listeners may be null; the matching button then only dismisses.
     */
    public static void show(Context context, ReminderInfo reminderInfo, View.OnClickListener confirmListener, View.OnClickListener cancelListener) {
        ConfirmOrderDialogFragment fragment = new ConfirmOrderDialogFragment();
        fragment.setReminderInfo(reminderInfo);
        fragment.setConfirmListener(confirmListener);
        fragment.setCancelListener(cancelListener);
        BaseDialogFragment.showFragment(fragment, context);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
            // Applied in onStart, once the dialog exists, because cancel settings live on the
            // Dialog object rather than the fragment.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        }
    }
}
