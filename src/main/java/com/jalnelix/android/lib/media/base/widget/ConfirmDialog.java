package com.jalnelix.android.lib.media.base.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.jalnelix.android.lib.media.base.R;

/**
 * A confirm/cancel dialog with a title and a message. The media pages set its texts and button
 * listeners under several names; each pair below does the same thing.
 */
public class ConfirmDialog extends ConfirmCancelDialog {

    public ConfirmDialog(Context context) {
        this(context, R.layout.confirm_cancel_with_contentdialog);
    }

    public ConfirmDialog(Context context, int layoutId) {
        super(context, layoutId);
    }

    @Override
    public void setTitle(CharSequence title) {
        TextView tip = findViewById(R.id.dialog_tip);
        if (tip != null) {
            tip.setText(title);
        }
    }

    public void setTitleText(String title) {
        setTitle(title);
    }

    public void setMessage(String message) {
        setTipContent(message);
    }

    public void setContent(String content) {
        setTipContent(content);
    }

    public void setContentText(String content) {
        setTipContent(content);
    }

    public void setPositiveText(String text) {
        setConfirmText(text);
    }

    public void setNegativeText(String text) {
        setCancelText(text);
    }

    public void setOnConfirmClickListener(View.OnClickListener listener) {
        setConfirmClickListener(listener);
    }

    public void setOnConfirmListener(View.OnClickListener listener) {
        setConfirmClickListener(listener);
    }

    public void setConfirmListener(View.OnClickListener listener) {
        setConfirmClickListener(listener);
    }

    public void setPositiveClickListener(View.OnClickListener listener) {
        setConfirmClickListener(listener);
    }

    public void setOnCancelClickListener(View.OnClickListener listener) {
        setCancelClickListener(listener);
    }

    public void setOnCancelListener(View.OnClickListener listener) {
        setCancelClickListener(listener);
    }

    public void setCancelListener(View.OnClickListener listener) {
        setCancelClickListener(listener);
    }

    public void setNegativeClickListener(View.OnClickListener listener) {
        setCancelClickListener(listener);
    }

    /**
     * BUTTON_POSITIVE sets the confirm button, any other the cancel button.
     */
    public void setButton(int which, CharSequence text, DialogInterface.OnClickListener listener) {
        View.OnClickListener click = v -> {
            if (listener != null) {
                listener.onClick(this, which);
            }
        };
        if (which == DialogInterface.BUTTON_POSITIVE) {
            setConfirmText(String.valueOf(text));
            setConfirmClickListener(click);
        } else {
            setCancelText(String.valueOf(text));
            setCancelClickListener(click);
        }
    }
}
