/*
 * Sets the contract that FilterContentArea drives its list through: take an adapter, remember the
 * tab button and TabInfo being edited, scroll to the selected item, and call back once a pick
 * changes a tab's value.
 */
package com.fenvolin.qualator.buyer.widget.filter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.fenvolin.qualator.buyer.widget.DrawableCenterButton;
import com.fenvolin.qualator.buyer.widget.filter.FilterWidget.FilterItemAdapter;
import com.fenvolin.qualator.buyer.widget.filter.FilterWidget.TabInfo;

public abstract class FilterListBaseContentView extends FrameLayout{
	public FilterListBaseContentView(Context context) {
		super(context);
	}

	public FilterListBaseContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FilterListBaseContentView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public abstract void setAdapter(FilterItemAdapter adapter);
	public abstract void setTab(DrawableCenterButton tab);
	public abstract void setTabInfo(TabInfo tabInfo);
	public abstract void moveToCurrentSelectFilterItem();
	public abstract void setFilterItemClickListener(FilterItemClickListener listener);
	
	/**
	 * Carries no arguments; the receiver reads the new values from the TabInfo objects it already
	 * holds.
	 */
	public interface FilterItemClickListener{
		void onItemClickListener();
	}
}
