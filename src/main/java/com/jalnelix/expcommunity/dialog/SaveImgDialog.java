/*
 * Shows a dialog listing action rows, one per ActionItem. setItems appends a final entry labelled
 * 取消 with no listener before storing the list, so it must be called before onCreateView builds the
 * rows. onCreateView makes the window background transparent, lets a touch outside cancel the
 * dialog, inflates the container and adds one row per item, each wired to an ItemClickListener
 * bound to this dialog and its item.
 */
package com.jalnelix.expcommunity.dialog;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.expcommunity.R;

import java.util.List;

public class SaveImgDialog extends Bottom2TopDialog {
    LinearLayout contentLayout; //内容布局
    /**
     * Null until setItems is called; then the loop in onCreateView adds no rows.
     */
    List<ActionItem> items;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        if (dialog != null) {
            // A fully transparent window background leaves only the inflated layout visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
            dialog.setCanceledOnTouchOutside(true);
        }
        View view = inflater.inflate(R.layout.wdb_exp_bottom2top_popupwindow, container);
        contentLayout = view.findViewById(R.id.ll_content);
        //构建item
        for (int i = 0; items != null && i < items.size(); i++) {
            contentLayout.addView(createItemView(items.get(i), i == items.size() - 1));
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public void setItems(List<ActionItem> items) {
        // Adds to the caller's own list, so an unmodifiable list throws
        // UnsupportedOperationException, and passing the same list twice appends a second cancel
        // entry.
        items.add(new ActionItem("取消", null));
        this.items = items;
    }

    /**
     * 创建item view
     */
    private View createItemView(ActionItem item, boolean isLast) {
        View itemView = View.inflate(getContext(), R.layout.wdb_exp_bottom2top_popupwindow_item, null);
        TextView tvName = itemView.findViewById(R.id.tv_name);
        tvName.setText(item.getName());
        // The click handler receives both the dialog and the item, whose listener may be null, as
        // it is for the appended entry.
        itemView.setOnClickListener(new ItemClickListener(this, item));
        return itemView;
    }


    //对操作的封装类
    public static class ActionItem {
        private String name;
        /**
         * May be null, as it is for the cancel entry that setItems appends.
         */
        private View.OnClickListener listener; //点击事件

        public ActionItem(String name, View.OnClickListener listener) {
            this.name = name;
            this.listener = listener;
        }

        public String getName() {
            return name;
        }

        public View.OnClickListener getListener() {
            return listener;
        }

    }
}
