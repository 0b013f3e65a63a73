/*
 * Shows a modal dialog with confirm and cancel buttons that cannot be dismissed by back press or
 * outside touch. Each constructor inflates a layout once and caches the two buttons, and the
 * setters then change text and click handlers on those cached views. A custom layout must provide
 * the same button ids, and it may also provide an optional tip content view.
 */
package com.jalnelix.android.lib.media.base.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.jalnelix.android.lib.media.base.R;

/**
 * Description:确认取消对话框
 **/
public class ConfirmCancelDialog extends Dialog {
    private TextView confirmButton;
    private TextView cancelButton;

    public ConfirmCancelDialog(Context context) {
        super(context, R.style.ProgressbarDialogStyle);
        initViews();

    }

    /**
     * layoutId must contain confirm_btn and cancel_btn, because the text and listener setters
     * dereference them without a null check.
     */
    public ConfirmCancelDialog(Context context,int layoutId) {
        super(context, R.style.ProgressbarDialogStyle);
        initViewsWithLayout(layoutId);
    }

    private void initViews() {
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        setContentView(R.layout.confirm_cancel_dialog);

        confirmButton = findViewById(R.id.confirm_btn);
        cancelButton = findViewById(R.id.cancel_btn);


    }


    protected void initViewsWithLayout(int layoutId) {
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        setContentView(layoutId);

        confirmButton = findViewById(R.id.confirm_btn);
        cancelButton = findViewById(R.id.cancel_btn);
        // tipContentView is assigned only on this path, so with the default constructor it stays
        // null.
        tipContentView = findViewById(R.id.dialog_tip_content);

    }

    /**
     * Looks up dialog_tip on each call, so the current layout must contain that id.
     */
    public void setTipText(String text) {
        TextView tip = findViewById(R.id.dialog_tip);
        tip.setText(text);
    }

    public void setTipTextCentered(String text) {
        TextView tip = findViewById(R.id.dialog_tip);
        tip.setText(text);
        tip.setGravity(Gravity.CENTER);
    }


    public void setConfirmText(String text) {
        confirmButton.setText(text);
    }

    public void setCancelText(String text) {
        cancelButton.setText(text);
    }

    private TextView tipContentView = null;

    /**
     * Does nothing when the layout has no dialog_tip_content, which is always the case for the
     * default constructor.
     */
    public void setTipContent(String text) {
        if (tipContentView != null) {
            tipContentView.setText(text);
        }
    }

    @Override
    public void show() {
        super.show();
    }

    public void setConfirmClickListener(View.OnClickListener listener) {
        confirmButton.setOnClickListener(listener);
    }

    public void setCancelClickListener(View.OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
    }

    /**
     * Wraps a single dialog built with the default layout; build returns that same instance on
     * every call.
     */
    public final class Builder2 {
        private ConfirmCancelDialog dialog = null;

        public Builder2(Context context) {
            dialog = new ConfirmCancelDialog(context);
        }

        public Builder2 setConfirmListener(View.OnClickListener listener) {
            dialog.setConfirmClickListener(listener);
            return this;
        }

        public Builder2 setCancelListener(View.OnClickListener listener) {
            dialog.setCancelClickListener(listener);
            return this;
        }

        public ConfirmCancelDialog build() {
            return dialog;
        }
    }
}
