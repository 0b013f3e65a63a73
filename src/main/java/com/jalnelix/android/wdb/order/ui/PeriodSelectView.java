package com.jalnelix.android.wdb.order.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import com.jalnelix.android.wdb.order.R;

import java.util.List;

/**
 * The float listing every delivery of a periodic order; a tap on one hides the float and reports
 * its position.
 */
public class PeriodSelectView extends GridLayout {
    private PeriodItemClickListener periodItemClickListener;

    public PeriodSelectView(Context context) {
        this(context, null);
    }

    public PeriodSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColumnCount(4);
        setBackgroundColor(context.getResources().getColor(R.color.wdb_order_bar_bg));
    }

    public void setPeriodItemClickListener(PeriodItemClickListener listener) {
        this.periodItemClickListener = listener;
    }

    public void setData(List<OrderDetailTabLayout.TabItem> periods) {
        removeAllViews();
        if (periods == null) {
            return;
        }
        int padding = getResources().getDimensionPixelSize(R.dimen.wdb_order_footer_padding);
        for (int i = 0; i < periods.size(); i++) {
            OrderDetailTabLayout.TabItem item = periods.get(i);
            TextView textView = new TextView(getContext());
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(padding, padding, padding, padding);
            textView.setText(item.content);
            textView.setSelected(item.selected);
            textView.setTextColor(getResources().getColor(item.selected
                    ? R.color.wdb_order_dominant_red_color : R.color.wdb_order_text_main));
            final int position = i;
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setVisibility(GONE);
                    if (periodItemClickListener != null) {
                        periodItemClickListener.onPeriodItemClick(position);
                    }
                }
            });
            addView(textView);
        }
    }

    public interface PeriodItemClickListener {
        void onPeriodItemClick(int position);
    }
}
