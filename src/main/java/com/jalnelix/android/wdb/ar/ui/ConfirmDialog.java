/*
 * Shows a single-button confirmation dialog that cannot be closed by the back key or by a touch
 * outside it. The constructor inflates ar_confirm_dialog and looks up its three views, and the
 * setters return this so they can be chained before show(). When the confirm button is clicked,
 * the caller's listener runs first and the dialog then dismisses itself.
 */
package com.jalnelix.android.wdb.ar.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.jalnelix.android.wdb.ar.R;

public class ConfirmDialog extends Dialog {
    private TextView confirmButton;
    private TextView contentView = null;
    private TextView titleView;

    public ConfirmDialog(Context context) {
        super(context, R.style.DialogStyle);
        initViews();
    }

    private void initViews() {
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.ar_confirm_dialog);
        confirmButton = findViewById(R.id.confirm_btn);
        contentView = findViewById(R.id.content);
        titleView = findViewById(R.id.title);
    }

    public ConfirmDialog setConfirmText(String confirmText) {
        confirmButton.setText(confirmText);
        return this;
    }

    public ConfirmDialog setContentText(String text) {
        if (contentView != null) {
            contentView.setText(text);
        }
        return this;
    }

    /**
     * Besides setting the text, this makes the title view visible and resets the content text to
     * the normal typeface style.
     */
    public ConfirmDialog setTitleText(String titleText) {
        if (titleView != null) {
            titleView.setText(titleText);
        }
        titleView.setVisibility(View.VISIBLE);
        contentView.setTypeface(null, Typeface.NORMAL);
        return this;
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * Registering again replaces the previous wrapper, because a view holds only one click
     * listener.
     */
    public ConfirmDialog setOnConfirmClickListener(View.OnClickListener listener) {
        confirmButton.setOnClickListener((View v) -> {
            handleClick(listener, v);
        });
        return this;
    }

    /**
     * The caller's listener runs before dismiss(), so it still sees the dialog as showing; if the
     * listener throws, dismiss() is never reached.
     */
    private void handleClick(View.OnClickListener listener, View v) {
        listener.onClick(v);
        dismiss();
    }

}
