package com.jalnelix.expcommunity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The bottom sheet a leader answers a topic's audit with: a title and a note, then delete,
 * pass and cancel. Each choice closes the sheet before its listener runs.
 */
public class ActionSheetDialog2 extends Dialog {

    private View.OnClickListener confirmListener;
    private View.OnClickListener deleteListener;
    private View.OnClickListener cancelListener;
    private String[] texts = new String[5];

    public ActionSheetDialog2(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public ActionSheetDialog2 setConfirmListener(View.OnClickListener listener) {
        this.confirmListener = listener;
        return this;
    }

    public ActionSheetDialog2 setDeleteListener(View.OnClickListener listener) {
        this.deleteListener = listener;
        return this;
    }

    public ActionSheetDialog2 setCancelListener(View.OnClickListener listener) {
        this.cancelListener = listener;
        return this;
    }

    public ActionSheetDialog2 setTexts(String title, String note, String delete, String confirm, String cancel) {
        texts = new String[]{title, note, delete, confirm, cancel};
        return this;
    }

    @Override
    public void show() {
        LinearLayout sheet = new LinearLayout(getContext());
        sheet.setOrientation(LinearLayout.VERTICAL);
        sheet.setBackgroundColor(Color.WHITE);
        addRow(sheet, texts[0], false, null, Color.BLACK);
        addRow(sheet, texts[1], false, null, Color.GRAY);
        addRow(sheet, texts[2], true, deleteListener, Color.RED);
        addRow(sheet, texts[3], true, confirmListener, Color.BLACK);
        addRow(sheet, texts[4], true, cancelListener, Color.BLACK);
        setContentView(sheet);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        super.show();
    }

    private void addRow(LinearLayout sheet, String text, boolean choice, final View.OnClickListener listener, int color) {
        TextView row = new TextView(getContext());
        int padding = (int) (14 * getContext().getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        row.setGravity(Gravity.CENTER);
        row.setTextColor(color);
        row.setText(text);
        if (choice) {
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (listener != null) {
                        listener.onClick(v);
                    }
                }
            });
        }
        sheet.addView(row);
    }
}
