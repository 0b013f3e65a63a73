/*
 * Builds a row of equal-width tab buttons split by thin divider lines and binds each to a TabInfo
 * by position. createTab makes the buttons from the count given, and assembleFilterTab then sets
 * their text and click handling. A click toggles which button is current and tells the listener
 * whether it should open or switch the content (false) or close it (true). revertToInitStatus
 * clears all selection so the next click counts as new.
 */
package com.fenvolin.qualator.buyer.widget.filter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.widget.DrawableCenterButton;
import com.fenvolin.qualator.buyer.widget.filter.FilterWidget.TabInfo;

import java.util.ArrayList;
import java.util.List;

public class FilterTabArea extends LinearLayout{
	private int filterTabTextColor = 0;
	private int filterTabTextSize = 0;
	private int filterTabHeight = 0;
	private int filterTabTipIconId;
	private int filterTabIconPadding = 0;
	/**
	 * The button whose content is open, or null; clicking it again closes the content.
	 */
	private DrawableCenterButton currentTab = null;
	private List<DrawableCenterButton> tabs = new ArrayList<DrawableCenterButton>();
	private TabOnClickListener tabOnClickListener;
	
	public FilterTabArea(Context context) {
		super(context);
	}

	public FilterTabArea(Context context, AttributeSet attrs) {
		super(context, attrs);
		if(attrs != null){
			// Default of 14sp, converted to pixels, used when the text size attribute is absent.
			filterTabTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
			TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.FilterTab);
			filterTabTipIconId = array.getResourceId(1, 0);
			filterTabTextColor = array.getColor(2, Color.BLACK);
			filterTabTextSize = array.getDimensionPixelSize(3, filterTabTextSize);
			// When the attribute is absent the height is 40 pixels, not density-scaled.
			filterTabHeight = array.getDimensionPixelSize(4, 40);
			filterTabIconPadding = array.getDimensionPixelSize(6, 0);
			array.recycle();
		}
	}
	
	public void setTabOnClickListener(TabOnClickListener tabOnClickListener) {
		this.tabOnClickListener = tabOnClickListener;
	}
	
	/**
	 * Weight sum equals the count and each button has weight 1 while dividers are 1 pixel wide, so
	 * e.g. count 3 gives three equal buttons and two dividers.
	 */
	public void createTab(final int count){
		if(count > 0){
			setWeightSum(count);
			for(int i = 0; i < count; i++){
				DrawableCenterButton whiteBtn = new DrawableCenterButton(getContext());
				whiteBtn.setTextColor(filterTabTextColor);
				whiteBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,filterTabTextSize);
				whiteBtn.setBackgroundColor(getResources().getColor(android.R.color.transparent));
				whiteBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(filterTabTipIconId), null);
				whiteBtn.setCompoundDrawablePadding(filterTabIconPadding);
				whiteBtn.setTag(i);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, filterTabHeight);
				layoutParams.weight = 1;
				addView(whiteBtn, layoutParams);
				// Only buttons go into tabs, so tabs index j matches tab info index j despite the
				// dividers between them.
				tabs.add(whiteBtn);
				// No divider after the last button.
				if(i < count -1){
					int padding = getResources().getDimensionPixelSize(R.dimen.wdb_dp04);
					View line = new View(getContext());
					line.setBackgroundColor(getResources().getColor(R.color.wdb_line));
					LinearLayout.LayoutParams linlp = new LinearLayout.LayoutParams(1,
			                LinearLayout.LayoutParams.MATCH_PARENT);
					linlp.setMargins(0, padding, 0, padding);
					addView(line, linlp);
				}
			}
		}
	}
	
	/**
	 * Call after createTab, since only existing buttons are bound.
	 */
	public void assembleFilterTab(List<TabInfo> tabsInfo){
		if(tabsInfo != null && tabsInfo.size() > 0){
			int size = tabsInfo.size();
			int tabSize = tabs.size();
			// Binds min(info count, button count) pairs; extra buttons keep no text or listener,
			// and extra infos get no button.
			for(int j = 0; j < size && j < tabSize; j++){
				final TabInfo tabInfo = tabsInfo.get(j);
				final DrawableCenterButton tab = tabs.get(j);
				tab.setText(tabInfo.tabDisplayName);
				if(tabInfo.items != null && tabInfo.items.size() > 0){
					tab.setOnClickListener(new View.OnClickListener() {				
						@Override
						public void onClick(View v) {
							boolean dismissPopupWindow = false;
							// Clicking a new tab moves the selection to it and keeps the content
							// open; clicking the current tab clears it and asks for the content to
							// close.
							if(currentTab != tab){
								if(currentTab != null)
									currentTab.setSelected(false);
								tab.setSelected(true);
								currentTab = tab;
							}else{
								if(currentTab != null)
									currentTab.setSelected(false);
								currentTab = null;
								dismissPopupWindow = true;
							}
							if(tabOnClickListener != null){
								tabOnClickListener.onTabClick(tab, tabInfo, dismissPopupWindow);
							}
						}
					});
				}else{
					// Tabs with no items are hidden and get no click handler.
					tab.setVisibility(View.GONE);
				}
			}
		}else{
			// A null or empty list hides the whole tab row.
			setVisibility(View.GONE);
		}
	}
	
	public void revertToInitStatus(){
		for(DrawableCenterButton dbutton : tabs){
			dbutton.setSelected(false);
		}
		// Clearing currentTab means the next click on any tab opens rather than closes.
		currentTab = null;
	}
	
	public interface TabOnClickListener {
		void onTabClick(DrawableCenterButton view, TabInfo tabInfo, boolean dismissPopupWindow);
	}
}
