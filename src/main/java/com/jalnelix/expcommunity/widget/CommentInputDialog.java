package com.jalnelix.expcommunity.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * The comment box of a group topic at the bottom of the screen: a text field with the draft, a
 * send button, and buttons to mention a member, pick a picture or take a photo.
 */
public class CommentInputDialog {

    public interface CommentInputListener {
        void onClose();

        void onSubmit(String text);

        void onTextChanged(String text);

        void onPickImage();

        void onTakePhoto();

        void onSelectCommenter();
    }

    private static final CommentInputDialog INSTANCE = new CommentInputDialog();

    private Dialog dialog;
    private EditText input;

    public static CommentInputDialog getInstance() {
        return INSTANCE;
    }

    /** Puts the text in the open box, as the picker's mention does. */
    public void setPrefix(String prefix) {
        if (input != null) {
            input.setText(prefix);
            input.setSelection(input.getText().length());
        }
    }

    public void show(Context context, final CommentInputListener listener, String text) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        final Dialog inputDialog = new Dialog(context);
        inputDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackgroundColor(Color.WHITE);
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
        box.setPadding(padding, padding, padding, padding);

        final EditText field = new EditText(context);
        field.setText(text);
        field.setSelection(field.getText().length());
        field.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                listener.onTextChanged(s.toString());
            }
        });
        box.addView(field, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout actions = new LinearLayout(context);
        actions.setGravity(Gravity.CENTER_VERTICAL);
        box.addView(actions);
        addButton(actions, "@", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSelectCommenter();
            }
        });
        addButton(actions, "图片", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputDialog.dismiss();
                listener.onPickImage();
            }
        });
        addButton(actions, "拍照", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputDialog.dismiss();
                listener.onTakePhoto();
            }
        });
        addButton(actions, "发送", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = field.getText().toString();
                inputDialog.dismiss();
                listener.onSubmit(content);
            }
        });
        inputDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (dialog == inputDialog) {
                    dialog = null;
                    input = null;
                    listener.onClose();
                }
            }
        });
        inputDialog.setContentView(box);
        Window window = inputDialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        input = field;
        dialog = inputDialog;
        inputDialog.show();
    }

    private static void addButton(LinearLayout row, String text, View.OnClickListener listener) {
        Button button = new Button(row.getContext());
        button.setText(text);
        button.setOnClickListener(listener);
        row.addView(button);
    }
}
