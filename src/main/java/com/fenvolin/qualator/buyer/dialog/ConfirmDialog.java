package com.fenvolin.qualator.buyer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;

/**
 * A message with a cancel (left) and a confirm (right) button. A button shows only once it is set; its
 * listener runs on a tap, and a button without a listener just closes the dialog.
 */
public class ConfirmDialog extends Dialog {

    private final TextView messageView;
    private final Button leftButton;
    private final Button rightButton;
    private DialogType type;

    public ConfirmDialog(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (20 * density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setMinimumWidth((int) (280 * density));
        messageView = new TextView(context);
        messageView.setTextColor(0xFF333333);
        messageView.setTextSize(15);
        messageView.setGravity(Gravity.CENTER);
        messageView.setPadding(padding, padding, padding, padding);
        root.addView(messageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        leftButton = makeButton(context, 0xFF666666);
        rightButton = makeButton(context, 0xFFFE5A4C);
        buttons.addView(leftButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        buttons.addView(rightButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(root);
    }

    public ConfirmDialog(Context context, DialogType type) {
        this(context);
        this.type = type;
    }

    /** The buttons of the dialog's type: a NEW one has one confirm button, which closes it. */
    public void setupButtons() {
        if (type == DialogType.NEW) {
            setPositiveButton(R.string.wdb_ok, null);
        }
    }

    private static Button makeButton(Context context, int textColor) {
        Button button = new Button(context);
        button.setTextColor(textColor);
        button.setBackgroundColor(Color.WHITE);
        button.setVisibility(View.GONE);
        return button;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public void setMessage(int messageRes) {
        messageView.setText(messageRes);
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }

    public void setMessageText(CharSequence message) {
        messageView.setText(message);
    }

    public void setLeftButton(int textRes, View.OnClickListener listener) {
        bind(leftButton, getContext().getText(textRes), listener);
    }

    public void setRightButton(int textRes, View.OnClickListener listener) {
        bind(rightButton, getContext().getText(textRes), listener);
    }

    /** The confirm button: the right one. */
    public void setPositiveButton(int textRes, View.OnClickListener listener) {
        setRightButton(textRes, listener);
    }

    /** The cancel button: the left one. */
    public void setNegativeButton(int textRes, View.OnClickListener listener) {
        setLeftButton(textRes, listener);
    }

    private void bind(Button button, CharSequence text, final View.OnClickListener listener) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                } else {
                    dismiss();
                }
            }
        });
    }
}
