/*
 * Pages through preview items and ties them to an effect indicator. Each page selection looks up
 * the item and reports its bitmap and filter id to the indicator, so the indicator's selection
 * follows the page. applyFilterToCurrent works the other way: it stores a new filter id on the
 * current item and applies it to that page's holder, if one is laid out.
 */
package com.qualator.lib.imagefilter.ui.preview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import com.qualator.lib.imagefilter.ui.PreviewDisplayBean;
import com.qualator.lib.imagefilter.ui.effect.EffectChangeListener;
import com.qualator.lib.imagefilter.ui.widget.PageRecyclerView;

public class PreviewPageRecyclerView extends PageRecyclerView {
    private EffectChangeListener indicator;

    public PreviewPageRecyclerView(Context context) {
        super(context);
    }

    public PreviewPageRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreviewPageRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setIndicator(EffectChangeListener indicator) {
        this.indicator = indicator;
        // The page listener is installed only here, so pages turned before setIndicator is called
        // are not reported.
        setOnPageSelectedListener(new PageSelectedListener() {
            @Override
            public void onPageSelected(int position) {
                PreviewDisplayBean item = getItemAt(position);
                if (item == null) return;
                PreviewPageRecyclerView.this.indicator.onEffectChanged(item.bitmap, item.itemBean.filterId);
            }
        });
    }

    public PreviewDisplayBean getItemAt(int position) {
        // Returns null for any other adapter type or for a position past the end; only the upper
        // bound is checked.
        if (getAdapter() instanceof PreviewAdapter && position < getAdapter().getItemCount()) {
            return ((PreviewAdapter) getAdapter()).getItems().get(position);
        }
        return null;
    }

    /**
     * 应用特效至当前
     *
     * @param filterId 特效ID
     */
    public void applyFilterToCurrent(String filterId) {
        int position = getCurrentPosition();
        // -1 means there is no current page, so nothing is changed.
        if (position == -1) return;
        if (getAdapter() instanceof PreviewAdapter) {
            ((PreviewAdapter) getAdapter()).updateFilterId(position, filterId);
            RecyclerView.ViewHolder holder = findViewHolderForAdapterPosition(position);
            if (holder instanceof PreviewViewHolder) {
                ((PreviewViewHolder) holder).applyFilter(filterId);
            }
        }
    }
}
