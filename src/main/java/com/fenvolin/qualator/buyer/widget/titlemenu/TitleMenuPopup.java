package com.fenvolin.qualator.buyer.widget.titlemenu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * The "more" popup of a page's title bar: a row an entry; a tap closes it and tells the listener the
 * entry's id.
 */
public class TitleMenuPopup extends PopupWindow {

    /** Told the id of the chosen entry. */
    public interface MenuItemSelectedListener {
        void onMenuItemSelected(int menuItemId);
    }

    private final Context context;
    private final LinearLayout list;
    private MenuItemSelectedListener listener;

    public TitleMenuPopup(Context context) {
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

    public void setMenuItems(List<TitleMenuItem> items) {
        list.removeAllViews();
        if (items == null) {
            return;
        }
        float density = context.getResources().getDisplayMetrics().density;
        int padH = (int) (16 * density);
        int padV = (int) (12 * density);
        for (final TitleMenuItem item : items) {
            TextView row = new TextView(context);
            row.setText(item.text);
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
                        listener.onMenuItemSelected(item.id);
                    }
                }
            });
            list.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public void setOnMenuItemSelectedListener(MenuItemSelectedListener listener) {
        this.listener = listener;
    }
}
