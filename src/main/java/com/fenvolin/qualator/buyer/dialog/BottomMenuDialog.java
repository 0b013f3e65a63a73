/*
 * Shows a bottom-anchored, full-width menu whose rows are built from a list of MenuItem2 entries.
 * setItems must be called before the dialog is first shown, because onCreate walks items to
 * inflate one row per entry. setItems appends a cancel entry that dismisses the dialog, and
 * addItem keeps that entry last. addItem inserts rows only while the dialog is showing, placing
 * each one just above the cancel row in both the list and the layout. Row taps run each item's own
 * listener, while the dialog-level onClick only dismisses.
 */
package com.fenvolin.qualator.buyer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 从底部弹出的菜单对话框，点击外面或按返回键时消失
 */
public class BottomMenuDialog extends Dialog implements View.OnClickListener{

    /**
     * Menu entries in display order; after setItems the last one is the cancel entry.
     */
    List<MenuItem2> items;
    /**
     * Container for the row views, looked up in onCreate and null until then, which addItem
     * checks.
     */
    LinearLayout contentLayout;
    Context context;

    /**
     * The content view is set here so that findViewById in onCreate can already see ll_content.
     */
    public BottomMenuDialog(Context context) {
        super(context, R.style.wdb_dialog_bottom2top);
        setContentView(R.layout.wdb_bottom2top_popupwindow);
        this.context = context;
    }


    /**
     * Anchors the window to the bottom edge at full width with a transparent background, and lets
     * back or an outside tap cancel it.
     */
    private void setupWindow() {
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        final Window window = this.getWindow();
        WindowManager.LayoutParams layoutParam = window.getAttributes();
        layoutParam.gravity = Gravity.BOTTOM;
        layoutParam.width = WindowManager.LayoutParams.MATCH_PARENT;
        this.getWindow().setAttributes(layoutParam);
        getWindow().setBackgroundDrawableResource(R.color.transparent);

    }

    /**
     * Only dismisses; rows do not use this listener because createItemView gives each row its own.
     */
    @Override
    public void onClick(View v) {
        this.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindow();

        contentLayout = this.findViewById(R.id.ll_content);
        // Only the final entry, normally cancel, gets isLast so its separator line shows; with
        // three items, index 2 is flagged.
        for (int i = 0; i < items.size(); i++) {
            contentLayout.addView(createItemView(items.get(i), i == items.size() - 1));
        }
    }

    public void setItems(List<MenuItem2> items) {
        // The cancel entry is added to the caller's list itself, so that list grows by one.
        items.add(new MenuItem2("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against dismissing a dialog that is already closed.
                if (BottomMenuDialog.this.isShowing()) {
                    BottomMenuDialog.this.dismiss();
                }
            }
        }));
        this.items = items;
    }

    public void addItem(MenuItem2 item) {
        // Rows can only be added live, after onCreate has built the layout; earlier calls are
        // dropped, not queued.
        if (!isShowing()) {
            return;
        }
        if (contentLayout == null) {
            return;
        }
        if (items == null) {
            this.items = new ArrayList<MenuItem2>();
        }
        //不需要重复添加同一个item
        if (items.contains(item)) {
            // contains uses MenuItem2.equals, so duplicates are judged by label text.
            return;
        }
        //把取消放最底端
        items.add(items.size() - 1, item);
        // isLast is false because the new row always sits above the cancel row.
        View itemView = createItemView(item, false);
        // getChildCount() - 1 inserts before the last child, mirroring the list insert; with rows
        // A and cancel, the new row lands at index 1.
        contentLayout.addView(itemView, contentLayout.getChildCount() - 1);
    }

    /**
     * Tapping a row does not dismiss the dialog by itself; only the item's listener runs, and
     * nothing happens if it is null.
     */
    private View createItemView(final MenuItem2 item, boolean isLast) {
        View view = View.inflate(getContext(), R.layout.wdb_bottom2top_popupwindow_item, null);
        TextView text = view.findViewById(R.id.tv_name);
        text.setText(item.getText());
        if (isLast) {
            view.findViewById(R.id.view_line).setVisibility(View.VISIBLE);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.getListener() != null) {
                    item.getListener().onClick(v);
                }
            }
        });
        return view;
    }

    /**
     * Menu entry pairing a label with a tap listener, compared by label only.
     */
    public static class MenuItem2 {
        private String text;
        private View.OnClickListener listener;

        public MenuItem2(String text, View.OnClickListener listener) {
            this.text = text;
            this.listener = listener;
        }

        public String getText() {
            return text;
        }

        public void setText2(String text) {
            this.text = text;
        }

        public View.OnClickListener getListener() {
            return listener;
        }

        public void setListener(View.OnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public boolean equals(Object o) {
            if (o == null) {
                return false;
            }
            if (!(o instanceof MenuItem2)) {
                return false;
            }
            // A null or empty label never matches, even another item with the same empty label.
            if (TextUtils.isEmpty(text)) {
                return false;
            }
            return text.equals(((MenuItem2) o).text);
        }
    }
}
