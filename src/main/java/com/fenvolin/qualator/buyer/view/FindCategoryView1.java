/*
 * Renders each section item as a full-width inflated text row with a title, an HTML-formatted
 * subtitle and a right tag showing distance or duration, plus a click listener per row. Padding
 * from the base class is cleared, and each renderSection replaces all rows.
 */
package com.fenvolin.qualator.buyer.view;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.model.FindItem;
import com.fenvolin.qualator.buyer.model.FindSection;
import com.fenvolin.qualator.buyer.util.AppUtil;

import java.text.DecimalFormat;

/**
 * 发现页分类：文字版视图
 */
public class FindCategoryView1 extends FindBaseView {

    public FindCategoryView1(Context context) {
        super(context);
    }

    @Override
    protected void computeLayoutSizes() {
        setPadding(0, 0, 0, 0);
    }

    @Override
    protected void renderSection(FindSection section) {
        if (getChildCount() > 0) removeAllViews();

        final int size = section.items.size();

        for (int i = 0; i < size; i++) {
            View itemView = LayoutInflater.from(getContext()).inflate(2130903180, null);
            TextView title = itemView.findViewById(R.id.title);
            TextView subTitle = itemView.findViewById(R.id.subtitle);
            TextView rightTag = itemView.findViewById(R.id.right_tag);

            FindItem m = (FindItem) section.items.get(i);
            title.setText(m.title);
            // Without detail the subtitle comes from a one-argument format string, with detail
            // from a two-argument one; both results are parsed as HTML.
            if (TextUtils.isEmpty(m.detail)) {
                subTitle.setText(Html.fromHtml(getContext().getString(
                    2131362138, m.subtitle)));
            } else {
                subTitle.setText(Html.fromHtml(getContext().getString(
                    2131361859, m.subtitle, m.detail)));
            }
            // Distance wins over duration; if neither is positive the tag keeps its inflated text.
            if (m.distance > 0) {
                rightTag.setText(formatDistance(m.distance));
            } else if (m.duration > 0) {
                rightTag.setText(formatDuration(m.duration));
            }
            itemView.setOnClickListener(new FindItemClickListener(this, m, section));
            addView(itemView);
        }
    }

    private String formatDistance(float distance) {
        String format = "0.0";
        DecimalFormat df = new DecimalFormat(format);

        // From 1000 upward the value is divided by 1000 before formatting, e.g. 1234 becomes "1.2"
        // while 850 stays "850.0"; each result then passes through AppUtil.subZeroAndDot into a
        // different string resource.
        if (distance >= 1000F) {
            return getContext().getString(2131362030, AppUtil.subZeroAndDot(df.format(distance/1000F))) ;
        }else{
            return getContext().getString(2131362031, AppUtil.subZeroAndDot(df.format(distance)));
        }
    }

    private String formatDuration(int duration) {
        if (duration <= 0) return null;
        if (duration < 60) {
            return getContext().getString(2131361896, duration);
        } else {
            // Whole multiples of 60 use a one-argument string with duration / 60, e.g. 120 gives
            // 2; others pass both parts, e.g. 90 gives 1 and 30.
            if (duration % 60 == 0) {
                return getContext().getString(2131361894,duration / 60);
            } else {
                return getContext().getString(2131361895, duration / 60,duration % 60);
            }
        }
    }
}
