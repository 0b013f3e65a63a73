package com.jalnelix.android.wdb.order.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelix.android.wdb.order.R;

/**
 * The "no more" footer put under a list once its last page is shown.
 */
public class FooterViewFactory {
    public static TextView create(Context context) {
        TextView footer = new TextView(context);
        footer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        int padding = context.getResources().getDimensionPixelSize(R.dimen.wdb_order_footer_padding);
        footer.setPadding(0, padding, 0, padding);
        footer.setGravity(Gravity.CENTER);
        footer.setTextColor(context.getResources().getColor(R.color.wdb_order_footer_text));
        footer.setTextSize(12);
        footer.setText(R.string.wdb_order_no_more);
        return footer;
    }
}
