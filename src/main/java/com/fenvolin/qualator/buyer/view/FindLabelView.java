/*
 * Shows a section's items as one horizontal strip of text labels inside a scroll view.
 * computeLayoutSizes builds the scroll view and its inner container once and adds them to this
 * view. renderSection then clears and refills that container, so it depends on computeLayoutSizes
 * having run first.
 */
package com.fenvolin.qualator.buyer.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.model.FindItem;
import com.fenvolin.qualator.buyer.model.FindSection;

/**
 * 实时标签
 */
public class FindLabelView extends FindBaseView {

    private HorizontalScrollView scrollView;
    /**
     * Horizontal row that holds the labels; it is the only child of scrollView.
     */
    private LinearLayout tagContainer;

    public FindLabelView(Context context) {
        super(context);
    }

    @Override
    protected void computeLayoutSizes() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        scrollView = new HorizontalScrollView(getContext());
        // fillViewport stretches the container to at least the visible width, so weighted labels
        // spread across it when they fit.
        scrollView.setFillViewport(true);
        scrollView.setHorizontalScrollBarEnabled(false);
        tagContainer = new LinearLayout(getContext());
        tagContainer.setOrientation(LinearLayout.HORIZONTAL);
        scrollView.addView(tagContainer, params);
        this.addView(scrollView, params);

        int paddingTop = getResources().getDimensionPixelSize(2131099685);
        // Keeps the current left and right padding, replaces the top padding and clears the bottom
        // padding.
        this.setPadding(getPaddingLeft(), paddingTop, getPaddingRight(), 0);
    }

    @Override
    protected void renderSection(FindSection section) {
        if(tagContainer.getChildCount() > 0) {
            tagContainer.removeAllViews();
        }
        for(int i = 0; i<section.items.size(); i++) {
            FindItem item = (FindItem) section.items.get(i);
            TextView tagView = initView();
            tagView.setText(item.subtitle);
            // The listener receives the label's index within the section.
            tagView.setOnClickListener(new LabelClickListener(this, item, i));
            tagContainer.addView(tagView);
        }
    }

    /**
     * Builds one label. Its height comes from find_label_cell_width, and its text is centred
     * inside equal padding on all four sides with a green bordered background.
     */
    private TextView initView() {
        TextView tag = new TextView(getContext());
        int cellWidth = getResources().getDimensionPixelSize(R.dimen.find_label_cell_width);
        int marginSmall = getResources().getDimensionPixelSize(2131099684);
        int margin = getResources().getDimensionPixelSize(R.dimen.margin);
        int padding = getResources().getDimensionPixelSize(R.dimen.padding);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, cellWidth);
        params.weight = 1;//tag均分每个位置
        params.setMargins(marginSmall, margin, marginSmall, margin);
        tag.setTextColor(getResources().getColor(R.color.bg_label));
        tag.setBackgroundResource(R.drawable.border_bg_corner_green);

        tag.setPadding(padding, padding, padding, padding);
        tag.setGravity(Gravity.CENTER);
        tag.setLayoutParams(params);
        return tag;
    }
}
