package com.jalnelix.android.wdb.backuser.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * The comment box at the bottom of the screen: a text field and a send button. The text given is
 * the field's hint, or the saved draft put back in the field; sending hands on the text, and
 * closing without sending hands back what was typed as the draft.
 */
public class CommentInputDialog {

    public interface CommentInputListener {
        void onSubmit(String content);

        void onSaveDraft(String content);
    }

    private static final CommentInputDialog INSTANCE = new CommentInputDialog();

    private Dialog dialog;

    public static CommentInputDialog getInstance() {
        return INSTANCE;
    }

    public void show(Context context, String text, boolean asHint, final CommentInputListener listener) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        final Dialog inputDialog = new Dialog(context);
        inputDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.HORIZONTAL);
        box.setGravity(Gravity.CENTER_VERTICAL);
        box.setBackgroundColor(Color.WHITE);
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
        box.setPadding(padding, padding, padding, padding);

        final EditText input = new EditText(context);
        if (asHint) {
            input.setHint(text);
        } else {
            input.setText(text);
            input.setSelection(input.getText().length());
        }
        box.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        Button send = new Button(context);
        send.setText("发送");
        box.addView(send, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        final boolean[] sent = new boolean[1];
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = input.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    return;
                }
                sent[0] = true;
                inputDialog.dismiss();
                if (listener != null) {
                    listener.onSubmit(content);
                }
            }
        });
        inputDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (dialog == inputDialog) {
                    dialog = null;
                }
                if (!sent[0] && listener != null) {
                    listener.onSaveDraft(input.getText().toString());
                }
            }
        });

        inputDialog.setContentView(box);
        Window window = inputDialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        dialog = inputDialog;
        inputDialog.show();
    }
}
