/*
 * Non-cancelable confirm or cancel dialog whose setters return the dialog, so calls can be chained
 * before show. Each button runs its supplied listener first and then dismisses the dialog.
 */
package com.jalnelix.android.wdb.ar.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.jalnelix.android.wdb.ar.R;

/**
 * 确认取消弹窗
 */
public class ConfirmCancelDialog extends Dialog {

    private TextView cancelBtn;
    private TextView confirmBtn;
    private TextView contentView = null;
    private TextView titleView;

    public ConfirmCancelDialog(Context context) {
        super(context, R.style.DialogStyle);
        initViews();
    }

    private void initViews() {
        // The back key and outside touches don't close the dialog; it closes only through the
        // button handlers installed by the two listener setters.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // The layout must be set before the views are looked up, or findViewById would find
        // nothing.
        setContentView(R.layout.ar_confirm_and_cancel_dialog);
        confirmBtn = findViewById(R.id.confirm_btn);
        cancelBtn = findViewById(R.id.cancel_btn);
        contentView = findViewById(R.id.content);
        titleView = findViewById(R.id.title);
    }

    public ConfirmCancelDialog setConfirmText(String text) {
        confirmBtn.setText(text);
        return this;
    }

    public ConfirmCancelDialog setCancelText(String text) {
        cancelBtn.setText(text);
        return this;
    }

    public ConfirmCancelDialog setContentText(String text) {
        if (contentView != null) {
            contentView.setText(text);
        }
        return this;
    }

    public ConfirmCancelDialog setTitleText(String text) {
        if (titleView != null) {
            titleView.setText(text);
        }
        // Setting a title also reveals the title view and sets the content to the normal typeface.
        titleView.setVisibility(View.VISIBLE);
        contentView.setTypeface(null, Typeface.NORMAL);
        return this;
    }


    @Override
    public void show() {
        super.show();
    }

    public ConfirmCancelDialog setConfirmListener(View.OnClickListener listener) {
        // The supplied listener is called directly, so it must not be null; the dialog is
        // dismissed after the listener returns.
        confirmBtn.setOnClickListener(view -> onConfirmClicked(listener, view));
        return this;
    }

    private void onConfirmClicked(View.OnClickListener listener, View view) {
        listener.onClick(view);
        this.dismiss();
    }

    public ConfirmCancelDialog setCancelListener(View.OnClickListener listener) {
        // Works the same way as the confirm button: the listener runs first, then the dialog is
        // dismissed.
        cancelBtn.setOnClickListener(view -> onCancelClicked(listener, view));
        return this;
    }

    private void onCancelClicked(View.OnClickListener listener, View view) {
        listener.onClick(view);
        this.dismiss();
    }

}
