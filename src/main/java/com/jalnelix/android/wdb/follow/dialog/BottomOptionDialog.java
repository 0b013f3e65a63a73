/*
 * Shows a full-width dialog pinned to the bottom of the window that lists labelled options, one
 * inflated row per option, with each row's tap forwarded to that option's listener. `setOptions`
 * must be called before the dialog is created, because `onCreate` builds the rows from that list.
 * `setOptions` also appends a cancel entry that dismisses the dialog. `addOption` inserts new
 * entries just above that cancel entry while the dialog is showing, so the list and the rows stay
 * in the same order.
 */
package com.jalnelix.android.wdb.follow.dialog;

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

public class BottomOptionDialog extends Dialog implements View.OnClickListener {

    LinearLayout contentLayout;
    /**
     * Holds the entries read by `onCreate` and `addOption`; once `setOptions` has run, its last
     * element is the cancel entry.
     */
    List<OptionItem> options;
    Context context;

    public BottomOptionDialog(Context context) {
        // The content view is set here in the constructor, so the `ll_content` lookup in
        // `onCreate` can find its container.
        super(context, R.style.wdb_dialog_bottom2top);
        setContentView(com.jalnelix.android.wdb.follow.R.layout.wdb_follow_bottom2top_popupwindow);
        this.context = context;
    }

    /**
     * Bottom gravity plus `MATCH_PARENT` width makes the window span the screen's bottom edge; the
     * window background is replaced with a color resource.
     */
    private void setupWindow() {
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.gravity = Gravity.BOTTOM;
        p.width = ViewGroup.LayoutParams.MATCH_PARENT;

        getWindow().setAttributes(p);
        getWindow().setBackgroundDrawableResource(com.jalnelix.android.wdb.follow.R.color.wdb_follow_trans);

    }

    @Override
    public void onClick(View v) {
        // Any view that has this dialog as its click listener closes it.
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindow();
        contentLayout = findViewById(com.jalnelix.android.wdb.follow.R.id.ll_content);
        // Rows are added in list order, so the cancel entry appended by `setOptions` ends up as
        // the bottom row.
        for (int i = 0; i < options.size(); i++) {
            contentLayout.addView(createItemView(options.get(i), i == options.size() - 1));
        }
    }

    public void setOptions(List<OptionItem> options) {
        // This mutates the caller's list, so it must be modifiable; an unmodifiable list makes
        // `add` throw `UnsupportedOperationException`.
        options.add(new OptionItem("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowing())
                    dismiss();
            }
        }));
        this.options = options;
    }

    public void addOption(OptionItem optionItem) {
        // Ignored unless the dialog is showing and `onCreate` has already built `contentLayout`.
        if (!isShowing()) {
            return;
        }
        if (contentLayout == null) {
            return;
        }
        if (options == null) {
            options = new ArrayList<>();
        }
        // `contains` relies on `OptionItem.equals`, so a second item with an already-used
        // non-empty label is not added.
        if (options.contains(optionItem)) {
            return;
        }
        // Inserting at `size() - 1` keeps cancel last: with [A, B, cancel] the new item X goes to
        // index 2, giving [A, B, X, cancel], and the matching row goes to child index 3 - 1 = 2.
        options.add(options.size() - 1, optionItem);
        contentLayout.addView(createItemView(optionItem, false), contentLayout.getChildCount() - 1);
    }

    private View createItemView(final OptionItem item, boolean isLast) {
        final View itemView = View.inflate(getContext(), com.jalnelix.android.wdb.follow.R.layout.wdb_follow_bottom2top_popupwindow_item, null);
        ((TextView) itemView.findViewById(com.jalnelix.android.wdb.follow.R.id.tv_name)).setText(item.getLabel());
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row whose item has no listener does nothing when tapped.
                if (item.getListener() != null)
                    item.getListener().onClick(v);
            }
        });
        return itemView;
    }

    /**
     * A mutable pair of a row label and the action run when that row is tapped.
     */
    public static class OptionItem {
        private String label;
        private View.OnClickListener listener;

        public OptionItem(String label, View.OnClickListener listener) {
            this.label = label;
            this.listener = listener;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public View.OnClickListener getListener() {
            return listener;
        }

        public void setListener(View.OnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (!(obj instanceof OptionItem)) {
                return false;
            }
            // An item with a null or empty label equals nothing, not even itself, so it never
            // blocks another item in `addOption`.
            if (TextUtils.isEmpty(label)) {
                return false;
            }
            return label.equals(((OptionItem) obj).label);
        }
    }
}
