package com.jalnelix.android.wdb.search.view.pagelayout;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The list of the horizontal card strips above the goods results (club guides, shortcut
 * filters); its callers give it its layout manager, decoration and adapter.
 */
public class PagerGridRecyleView extends RecyclerView {

    public PagerGridRecyleView(Context context) {
        this(context, null);
    }

    public PagerGridRecyleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
