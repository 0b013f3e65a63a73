package com.jalnelix.android.lib.wdaccount.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.fenvolin.qualator.buyer.view.IndexSideBar;

/**
 * The letter bar beside the country list: touching a letter reports it.
 */
public class ACCountrySideBar extends IndexSideBar {

    public interface OnLetterTouchListener extends IndexSideBar.OnTouchingLetterChangedListener {
    }

    public ACCountrySideBar(Context context) {
        super(context);
    }

    public ACCountrySideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ACCountrySideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
