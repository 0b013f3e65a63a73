package com.fenvolin.qualator.buyer.widget.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The "more" popup of a title bar: one row a menu item (icon and title); a tap closes it and tells the
 * listener the item's id.
 */
public class MenuPopupWindow extends PopupWindow {

    /** Told the id of the chosen item. */
    public interface MenuPopupListener {
        void menuItemClick(int id);
    }

    private final Context context;
    private final LinearLayout list;
    private final List<MenuItem2> items = new ArrayList<>();
    private MenuPopupListener listener;

    public MenuPopupWindow(Context context) {
        super(context);
        this.context = context;
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(0xF0333333);
        setContentView(list);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setMenuItems(List<MenuItem2> menuItems) {
        items.clear();
        if (menuItems != null) {
            items.addAll(menuItems);
        }
        list.removeAllViews();
        float density = context.getResources().getDisplayMetrics().density;
        int padH = (int) (16 * density);
        int padV = (int) (12 * density);
        for (final MenuItem2 item : items) {
            TextView row = new TextView(context);
            row.setText(item.title);
            row.setTextColor(Color.WHITE);
            row.setTextSize(14);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padH, padV, padH, padV);
            row.setCompoundDrawablePadding((int) (8 * density));
            if (item.iconRes != 0) {
                row.setCompoundDrawablesWithIntrinsicBounds(item.iconRes, 0, 0, 0);
            }
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (listener != null) {
                        listener.menuItemClick(item.id);
                    }
                }
            });
            list.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public void setItems(List<MenuItem2> menuItems) {
        setMenuItems(menuItems);
    }

    public void setMenuPopupListener(MenuPopupListener listener) {
        this.listener = listener;
    }

    public void setMenuListener(MenuPopupListener listener) {
        this.listener = listener;
    }
}
