package com.fenvolin.qualator.buyer.backuser.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * The input of a saying's comment or reply: shows a prompt as a hint, or the unsent draft as text, reports each edit
 * as the draft and hands the text on when sent.
 */
public class BackUserCommentDialog {

    private static final BackUserCommentDialog INSTANCE = new BackUserCommentDialog();

    public interface InputCallback {
        void onSubmit(String content);

        void onDraftChanged(String draft);
    }

    public static BackUserCommentDialog getInstance() {
        return INSTANCE;
    }

    public void show(Activity activity, String text, boolean isHint, final InputCallback callback) {
        final EditText input = new EditText(activity);
        input.setId(android.R.id.edit);
        if (isHint) {
            input.setHint(text);
        } else {
            input.setText(text);
            input.setSelection(text.length());
        }
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                callback.onDraftChanged(s.toString());
            }
        });
        new AlertDialog.Builder(activity).setView(input)
                .setPositiveButton("发送", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onSubmit(input.getText().toString());
                    }
                }).show();
    }
}
