/*
 * A FrameLayout that inflates the town view layout into itself, so that content can be placed as
 * one view in XML.
 */
package com.fenvolin.qualator.buyer.home;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.fenvolin.qualator.buyer.R;

public class HomeTownLayout extends FrameLayout {

    /**
     * The two-argument constructor is the one used when inflating from XML; both constructors
     * inflate the same content.
     */
    public HomeTownLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public HomeTownLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.wdb_home_page_town_view, this);
    }
}
