/*
 * Shows up to two banners bound to a section's first two items, followed by a divider. The banner
 * views are inflated once while the base constructor runs. Each renderSection rebinds them instead
 * of rebuilding them, and banners left without an item are made invisible so they keep their
 * space.
 */
package com.fenvolin.qualator.buyer.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.model.FindItem;
import com.fenvolin.qualator.buyer.model.FindSection;

/**
 * 发现页：标签下方的banner视图
 */
public class FindBannerUnderLabelView extends FindBaseView {
    private FindUnderLabelBanner[] banners;

    public FindBannerUnderLabelView(Context context) {
        super(context);
    }

    @Override
    protected void computeLayoutSizes() {
        banners = new FindUnderLabelBanner[2];

        // Padding set by the base class is removed so the inflated layout and divider span the
        // full width.
        if (getChildCount() > 0) removeAllViews();
        setPadding(0, 0, 0, 0);

        // Inflates the layout directly into this view, so both banners exist before renderSection
        // first runs.
        inflate(getContext(), 2130903178, this);
        banners[0] = (FindUnderLabelBanner) findViewById(R.id.banner1);
        banners[1] = (FindUnderLabelBanner) findViewById(R.id.banner2);

        View divider = new View(getContext());
        divider.setBackgroundResource(2131230722);
        int height = getResources().getDimensionPixelSize(2131099688);
        divider.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height));
        addView(divider);
    }

    @Override
    protected void renderSection(FindSection section) {
        if (section.items == null || banners == null) return;
        int i;
        // Stops at whichever runs out first, the items or the two banners; the index carries into
        // the hiding loop below.
        for (i = 0; i < section.items.size() && i < banners.length; i++) {
            if (banners[i] == null) continue;
            FindItem item = (FindItem) section.items.get(i);
            banners[i].bind(item, i);
            if (banners[i].getVisibility() != VISIBLE) {
                banners[i].setVisibility(VISIBLE);
            }
        }
        // 隐藏没有数据的banner
        for (; i < banners.length; i++) {
            if (banners[i].getVisibility() != INVISIBLE) {
                banners[i].setVisibility(INVISIBLE);
            }
        }
    }
}
