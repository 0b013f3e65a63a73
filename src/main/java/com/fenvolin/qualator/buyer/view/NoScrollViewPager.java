/*
 * ViewPager whose content offset can be frozen: setScanScroll(false) makes scrollTo drop every
 * request until it is set back to true.
 */
package com.fenvolin.qualator.buyer.view;

import android.content.Context;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;

public class NoScrollViewPager extends ViewPager
{
	/**
	 * Scrolling is on by default, so the pager acts as a plain ViewPager until told otherwise.
	 */
	private boolean scrollEnabled = true;
    public NoScrollViewPager(Context context)
    {
        super(context);
    }
    public NoScrollViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
	public void setScanScroll(boolean isEnabled) {
		this.scrollEnabled = isEnabled;
	}
    @Override
    public void scrollTo(int x, int y) {
    	if(scrollEnabled){
    		super.scrollTo(x, y);
    	}
    }
}
