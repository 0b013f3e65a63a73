/*
 * Stacks a tab row above a content area and mediates between them as listener of both. A tab click
 * opens, switches or closes the content; a pick that changes a tab reports all tab key/value pairs
 * to OnFilterItemChangeListener and closes the content. While the content shows, the widget's
 * height is set to MATCH_PARENT, and back to WRAP_CONTENT on close, which also resets the tabs.
 * The tab count comes from layout attributes at construction, so assembleFilter must be called
 * afterwards with at most that many tabs to bind them all.
 */
package com.fenvolin.qualator.buyer.widget.filter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.widget.DrawableCenterButton;
import com.fenvolin.qualator.buyer.widget.filter.FilterContentArea.OnFilterContentChangeListener;
import com.fenvolin.qualator.buyer.widget.filter.FilterContentArea.OnFilterContentOutsideTouchListener;
import com.fenvolin.qualator.buyer.widget.filter.FilterContentArea.OnFilterContentVisibilityChangeListener;

import java.util.List;
import java.util.Map;

public class FilterWidget extends LinearLayout implements OnFilterContentChangeListener, OnFilterContentOutsideTouchListener
							, OnFilterContentVisibilityChangeListener, FilterTabArea.TabOnClickListener {
	/**
	 * Stays 0 when no attributes are given, as with the one-argument constructor, and then no tab
	 * buttons exist.
	 */
	private int filterTabCount = 0;
	private int filterTabBackgroundColor = Color.WHITE;
	private FilterTabArea filterTabArea;
	private FilterContentArea filterContentArea;
	private List<TabInfo> tabsInfo;
	private OnFilterItemChangeListener listener;
	
	public FilterWidget(Context context) {
		super(context);
		init(context, null);
	}
	
	public FilterWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Dismissing here also runs onDismiss, restoring the height and tab state before removal.
		if(filterContentArea.isShowing()){
			filterContentArea.dismiss();
		}
	}

	public void setFilterItemChangeListener(OnFilterItemChangeListener l){
		listener = l;
	}

	/**
	 * Resets tabs even if closed; returns true only when the content was open and has now been
	 * closed.
	 */
	public boolean dismissFilter(){
		boolean isShow = false;
		filterTabArea.revertToInitStatus();
		if(filterContentArea.isShowing()){
			filterContentArea.dismiss();
			isShow = true;
		}
		return isShow;
	}

	/**
	 * The same list is shared by tab row, content area and this widget, so edits made on item
	 * clicks show up in getTabsInfo.
	 */
	public void assembleFilter(List<TabInfo> tabs, Class<? extends FilterItemAdapter> adapterClz){
		this.tabsInfo = tabs;
		this.filterTabArea.assembleFilterTab(tabs);
		this.filterContentArea.assembleFilterContent(tabs, adapterClz);
	}

	public List<TabInfo> getTabsInfo(){
		return this.tabsInfo;
	}

	private void init(Context context, AttributeSet attrs){
		setOrientation(VERTICAL);
		View.inflate(context, R.layout.wdb_filter_widget_layout, this);
		filterTabArea = findViewById(R.id.wdb_filter_tab_area);
		filterContentArea = findViewById(R.id.wdb_filter_content_area);
		if(attrs != null){
			TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.FilterTab);
			filterTabCount = array.getInt(0, 0);
			filterTabBackgroundColor = array.getColor(5, Color.WHITE);
			array.recycle();
		}
		filterTabArea.setBackgroundColor(filterTabBackgroundColor);
		filterTabArea.createTab(filterTabCount);
		filterTabArea.setTabOnClickListener(this);
		filterContentArea.setContentChangeListener(this);
		filterContentArea.setOnFilterContentOutsideTouchListener(this);
		filterContentArea.setOnFilterContentVisibilityChangeListener(this);
	}

	@Override
	public void onTabClick(DrawableCenterButton view, TabInfo tabInfo, boolean dismissPopupWindow) {
		if(filterContentArea.isShowing()){
			if(!dismissPopupWindow){
				filterContentArea.changeFilterContent(view, tabInfo);
			}else{
				filterContentArea.dismiss();
			}
		}else{
			filterContentArea.changeFilterContent(view, tabInfo);
			filterContentArea.show();
		}
	}

	@Override
	public void onContentChange(Map<String, String> tabValues) {
		// The listener runs before dismiss, and dismiss then resets the tabs through onDismiss.
		if(listener != null){
			listener.onItemChange(tabValues);
		}
		if(filterContentArea.isShowing()){
			filterContentArea.dismiss();
		}
	}

	@Override
	public void onTouchOutside(View view, MotionEvent event) {
		// Tabs are reset first; onDismiss resets them again, which is harmless.
		filterTabArea.revertToInitStatus();
		filterContentArea.dismiss();
	}

	@Override
	public void onShow() {
		ViewGroup.LayoutParams lp = getLayoutParams();
		// The full height lets the content area fill the space below the tabs and catch outside
		// presses.
		if(lp != null && lp.height != LayoutParams.MATCH_PARENT){
			lp.height = LayoutParams.MATCH_PARENT;
		}
		// Setting the params again, even unchanged, requests a new layout.
		setLayoutParams(lp);
	}

	@Override
	public void onDismiss() {
		ViewGroup.LayoutParams lp = getLayoutParams();
		if(lp != null && lp.height != LayoutParams.WRAP_CONTENT){
			lp.height = LayoutParams.WRAP_CONTENT;
		}
		setLayoutParams(lp);
		// Resets tabs so the next click on any tab reopens the content.
		filterTabArea.revertToInitStatus();
	}

	/**
	 * Mutable per-tab state; item clicks overwrite tabValue, tabDisplayName and tabSelectedName,
	 * and tabKey with tabValue forms each entry of the reported map.
	 */
	public static class TabInfo{
		public List<FilterItem> items;
		public String tabKey;
		public String tabValue;
		public String tabDisplayName;
		public String tabSelectedName;
	}
	/**
	 * Adapters are made by reflection in FilterContentArea and need a public constructor taking a
	 * Context.
	 */
	public static abstract class FilterItemAdapter<T extends FilterItem> extends BaseAdapter{
		public abstract void setItems(List<T> items);
		public abstract void setCurrentSelectFilterItem(T item);
		public abstract int getCurrentSelectFilterItemPosition();		
	}
	public static class FilterItem{
		public String displayName;
		public String selectedName;
		public String value;

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			FilterItem that = (FilterItem) o;

			if (displayName != null ? !displayName.equals(that.displayName) : that.displayName != null) return false;
			if (value != null ? !value.equals(that.value) : that.value != null) return false;
			return selectedName != null ? selectedName.equals(that.selectedName) : that.selectedName == null;
		}

		@Override
		public int hashCode() {
			// Combines the same three fields as equals, so equal items hash alike; an item with
			// all fields null hashes to 0.
			int result = displayName != null ? displayName.hashCode() : 0;
			result = 31 * result + (value != null ? value.hashCode() : 0);
			result = 31 * result + (selectedName != null ? selectedName.hashCode() : 0);
			return result;
		}
	}

	public interface OnFilterItemChangeListener{
		void onItemChange(Map<String, String> tabValues);
	}
}
