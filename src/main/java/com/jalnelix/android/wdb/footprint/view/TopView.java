/*
 * A RelativeLayout that only inflates the wdb_footprint_top_shape layout into itself; all three
 * constructors do this and it adds no behaviour of its own.
 */
package com.jalnelix.android.wdb.footprint.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.jalnelix.android.wdb.footprint.R;

/**
 * 上部形状view
 */
public class TopView extends RelativeLayout {

    public TopView(Context context) {
        super(context);
        initView();
    }

    public TopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Inflating with this view as root attaches the layout's views as its children, so the shape
     * is drawn as part of this view.
     */
    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.wdb_footprint_top_shape, this);
    }
}
