/*
 * Shows a bottom-anchored dialog listing text actions, one inflated row per ActionItem. setItems
 * appends a closing entry that dismisses the dialog and keeps the list. onCreate then styles the
 * window and builds the rows, showing the divider only on the last one. addItem works only while
 * the dialog is shown and inserts before that final entry in both the list and the container, so
 * the closing entry stays last. ActionItem equality compares text, which is how addItem skips
 * duplicates.
 */
package com.fenvolin.qualator.buyer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;

import java.util.ArrayList;
import java.util.List;

public class ActionSheetDialog extends Dialog implements View.OnClickListener {
    Context context;

    LinearLayout itemContainer;

    /**
     * Rows in display order. After setItems the closing entry is last, and addItem inserts at size
     * - 1 to keep it there.
     */
    List<ActionItem> items;

    public ActionSheetDialog(Context context) {
        super(context, R.style.wdb_dialog_bottom2top);
        setContentView(R.layout.wdb_bottom2top_popupwindow);
        this.context = context;
    }

    /**
     * Called from onCreate: anchors the sheet to the bottom at full width over a transparent
     * background, and lets back or an outside touch cancel it.
     */
    private void applyWindowStyle() {
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
    }

    @Override
    public void onClick(View view) {
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyWindowStyle();

        itemContainer = findViewById(R.id.ll_content);

        // Reads items, so setItems must run before the dialog is first shown. Only the last row
        // gets its line shown; with three items, that is index 2.
        for (int i = 0; i < items.size(); i++) {
            itemContainer.addView(createItemView(items.get(i), (i == items.size() - 1)));
        }
    }

    public void setItems(List<ActionItem> items) {
        // Appends to the caller's list itself, then keeps that same list; the added entry
        // dismisses only while the dialog is showing.
        items.add(new ActionItem("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowing()) {
                    dismiss();
                }
            }
        }));
        this.items = items;
    }

    public void addItem(final ActionItem item) {
        // Before the dialog is shown and its rows are built, the item is dropped rather than
        // queued.
        if (!isShowing()) {
            return;
        }
        if (itemContainer == null) {
            return;
        }
        if (items == null) {
            items = new ArrayList<ActionItem>();
        }
        // contains uses ActionItem.equals, so an item whose non-empty text matches an existing one
        // is skipped.
        if (items.contains(item)) {
            return;
        }

        items.add(items.size() - 1, item);

        View itemView = createItemView(item, false);

        // Child index count - 1 places the row just before the final row, matching the list
        // insertion.
        itemContainer.addView(itemView, itemContainer.getChildCount() - 1);
    }

    private View createItemView(final ActionItem actionItem, boolean showLine) {
        View itemView = View.inflate(getContext(), R.layout.wdb_bottom2top_popupwindow_item, null);

        TextView tvName = itemView.findViewById(R.id.tv_name);
        tvName.setText(actionItem.getText());

        if (showLine) {
            itemView.findViewById(R.id.view_line).setVisibility(View.VISIBLE);
        }

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener makes the row a no-op tap; rows do not dismiss the dialog
                // themselves.
                if (actionItem.getListener() != null) {
                    actionItem.getListener().onClick(v);
                }
            }
        });
        return itemView;
    }

    public static class ActionItem {
        private String text;
        private View.OnClickListener listener;

        public ActionItem(String text, View.OnClickListener listener) {
            this.text = text;
            this.listener = listener;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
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

            if (!(o instanceof ActionItem)) {
                return false;
            }

            // An item with null or empty text equals nothing, so addItem never treats it as a
            // duplicate.
            if (TextUtils.isEmpty(text)) {
                return false;
            }

            return text.equals(((ActionItem) o).text);
        }
    }

}
