package com.jalnelix.android.lib.media.base.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalnelix.android.lib.media.base.R;

/**
 * A spinner with a message and a cancel button, shown while a material is applied. Back press and
 * outside touches don't close it; the cancel button does, after telling its listener.
 */
public class LoadingDialog extends Dialog {

    private final TextView messageView;
    private View.OnClickListener cancelClickListener;

    public LoadingDialog(Context context) {
        super(context, R.style.ProgressbarDialogStyle);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        content.setPadding(48, 48, 48, 48);
        content.setBackgroundColor(0xCC000000);
        content.addView(new ProgressBar(context));
        messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER);
        messageView.setPadding(0, 24, 0, 24);
        content.addView(messageView);
        TextView cancelView = new TextView(context);
        cancelView.setText("取消");
        cancelView.setTextColor(0xFFFFFFFF);
        cancelView.setGravity(Gravity.CENTER);
        cancelView.setPadding(24, 12, 24, 12);
        cancelView.setOnClickListener(v -> {
            dismiss();
            if (cancelClickListener != null) {
                cancelClickListener.onClick(v);
            }
        });
        content.addView(cancelView);
        setContentView(content);
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }

    public void setMessageColor(int color) {
        messageView.setTextColor(color);
    }

    public void setOnCancelClickListener(View.OnClickListener listener) {
        this.cancelClickListener = listener;
    }
}
