package com.jalnelix.android.wdb.talk.ui.view.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

/**
 * Shows a quoted text message in full, over the whole screen; a tap closes it.
 */
public class MessageTextReviewDialog extends DialogFragment {

    private CharSequence text;

    public void setText(CharSequence text) {
        this.text = text;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ScrollView scroll = new ScrollView(requireContext());
        scroll.setFillViewport(true);
        scroll.setBackgroundColor(Color.WHITE);
        TextView textView = new TextView(requireContext());
        textView.setText(text);
        textView.setTextSize(20);
        textView.setTextColor(Color.parseColor("#333333"));
        textView.setGravity(Gravity.CENTER);
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        scroll.addView(textView);
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        textView.setOnClickListener(close);
        scroll.setOnClickListener(close);
        dialog.setContentView(scroll);
        return dialog;
    }
}
