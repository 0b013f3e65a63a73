package com.jalnelix.android.wdb.homepage.view.pagelayout;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A horizontal grid list that settles page by page.
 */
public class PagerGridRecyleView extends RecyclerView {

    public PagerGridRecyleView(Context context) {
        this(context, null);
    }

    public PagerGridRecyleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        new PagerSnapHelper().attachToRecyclerView(this);
    }
}
