package com.jalnelix.expcommunity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Asks for a link to add to a post: the mention says what kind of link, the listener gets the entered text, and an
 * error from checking the link is shown under the input until the text is changed or cleared.
 */
public class LinkDialog extends Dialog implements View.OnClickListener {

    public interface LinkDialogListener {
        void addLink(String text);
    }

    private final TextView mentionView;
    private final EditText inputView;
    private final TextView errorView;
    private LinkDialogListener listener;

    public LinkDialog(Context context) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);
        root.setBackgroundColor(Color.WHITE);
        mentionView = new TextView(context);
        mentionView.setTextColor(Color.parseColor("#FF424242"));
        inputView = new EditText(context);
        errorView = new TextView(context);
        errorView.setTextColor(Color.parseColor("#FFE53935"));
        errorView.setVisibility(View.GONE);
        Button addButton = new Button(context);
        addButton.setText("添加");
        addButton.setOnClickListener(this);
        root.addView(mentionView);
        root.addView(inputView);
        root.addView(errorView);
        root.addView(addButton);
        setContentView(root);
    }

    public LinkDialog setMention(int textRes) {
        mentionView.setText(textRes);
        return this;
    }

    public LinkDialog setListener(LinkDialogListener listener) {
        this.listener = listener;
        return this;
    }

    public LinkDialog setLinkDialogListener(LinkDialogListener listener) {
        return setListener(listener);
    }

    @Override
    public void onClick(View v) {
        String text = inputView.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            showError("请输入链接");
            return;
        }
        errorView.setVisibility(View.GONE);
        if (listener != null) {
            listener.addLink(text);
        }
    }

    public void showError(String error) {
        errorView.setText(error);
        errorView.setVisibility(View.VISIBLE);
    }

    public void clearInput() {
        inputView.setText("");
        errorView.setVisibility(View.GONE);
    }

    public void hideKeyboard() {
        InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
        }
    }
}
