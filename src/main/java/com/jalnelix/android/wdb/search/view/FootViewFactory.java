package com.jalnelix.android.wdb.search.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelix.android.wdb.search.R;

/**
 * Makes the "no more results" footer of the search lists.
 */
public final class FootViewFactory {

    private FootViewFactory() {
    }

    public static TextView createFootView(Context context) {
        TextView footView = new TextView(context);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                context.getResources().getDisplayMetrics());
        footView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        footView.setPadding(padding, padding, padding, padding);
        footView.setGravity(Gravity.CENTER);
        footView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        footView.setTextColor(0xFF999999);
        footView.setText(R.string.wdb_search_no_more);
        return footView;
    }
}
