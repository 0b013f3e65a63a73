package com.jalnelix.android.wdb.my.ui.widget.pagelayout;

import android.content.Context;
import android.util.AttributeSet;

import com.jalnelix.android.lib.exposure.listener.ExposureRecyclerScrollListener;
import com.jalnelix.android.lib.exposure.view.ExposureReportRecyclerView;

/**
 * The horizontal entry rows of the My page (function grid, wallet, circles): an exposure-reporting
 * RecyclerView typed to its scroll listener; the constructors only forward.
 */
public class PagerGridRecyleView<T extends ExposureRecyclerScrollListener> extends ExposureReportRecyclerView<T> {

    public PagerGridRecyleView(Context context) {
        super(context);
    }

    public PagerGridRecyleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PagerGridRecyleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
