/*
 * Hosts one single-list view and swaps per-tab adapters into it, so only one tab's choices show at
 * a time. assembleFilterContent first builds an adapter for each tab that has items, keyed by its
 * TabInfo, and changeFilterContent later looks that adapter up and hands it to the list. show and
 * dismiss toggle visibility and notify the visibility listener. A pick in the list that changes a
 * tab calls onItemClickListener, which reports every tab's key and value together. A press to the
 * right of or below the list is reported as an outside touch and consumed.
 */
package com.fenvolin.qualator.buyer.widget.filter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.widget.DrawableCenterButton;
import com.fenvolin.qualator.buyer.widget.filter.FilterWidget.FilterItem;
import com.fenvolin.qualator.buyer.widget.filter.FilterWidget.FilterItemAdapter;
import com.fenvolin.qualator.buyer.widget.filter.FilterWidget.TabInfo;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilterContentArea extends FrameLayout implements FilterListBaseContentView.FilterItemClickListener {
	private OnFilterContentOutsideTouchListener onFilterContentOutsideTouchListener;
	private OnFilterContentChangeListener contentChangeListener;
	private OnFilterContentVisibilityChangeListener onFilterContentVisibilityChangeListener;
	/**
	 * The single list view every tab's adapter is swapped into; it is created in init and kept for
	 * the view's lifetime.
	 */
	private FilterListBaseContentView window;
	private List<TabInfo> tabsInfo;
	/**
	 * TabInfo does not override equals or hashCode, so entries match only the same TabInfo object,
	 * and edits to its fields do not lose its entry.
	 */
	private Map<TabInfo, FilterItemAdapter> adapterMapByTabInfo = new HashMap<TabInfo, FilterItemAdapter>();
		
	public FilterContentArea(Context context) {
		super(context);
		init(context);
	}
	
	public FilterContentArea(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public FilterContentArea(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(final Context context){
		setBackgroundDrawable(context.getResources().getDrawable(R.drawable.wdb_filter_popup_window_bg));
		window = new FilterSingleListContentView(getContext());
		window.setFilterItemClickListener(this);
		setOnTouchListener(new OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// If the list has not been laid out yet, both bounds stay 0 and the outside test
				// below is skipped.
				int popupWidth = 0, popupHeight = 0;
				int positions[] = new int[2];
				window.getLocationOnScreen(positions);
				if(positions != null){
					popupWidth = positions[0] + window.getWidth();
					popupHeight = positions[1] + window.getHeight();
				}
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					// Bounds are screen coordinates, e.g. a list at y 200 with height 300 gives
					// 500, so a press at raw y 650 counts as outside; presses above or left of the
					// list are not tested.
					if((popupWidth > 0 && event.getRawX() > popupWidth) || 
						(popupHeight > 0 && event.getRawY() > popupHeight)){
						if(onFilterContentOutsideTouchListener != null){
							onFilterContentOutsideTouchListener.onTouchOutside(v, event);
						}
						// Returning true consumes the press so it does not reach views underneath.
						return true;
					}
					break;
				}
				return false;
			}
		});
		LayoutParams layouParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, 
				LayoutParams.WRAP_CONTENT);
		addView(window, layouParams);
	}
	
	public void setContentChangeListener(
			OnFilterContentChangeListener contentChangeListener) {
		this.contentChangeListener = contentChangeListener;
	}

	public void setOnFilterContentOutsideTouchListener(OnFilterContentOutsideTouchListener l){
		onFilterContentOutsideTouchListener = l;
	}
	
	public void setOnFilterContentVisibilityChangeListener(
			OnFilterContentVisibilityChangeListener listener) {
		this.onFilterContentVisibilityChangeListener = listener;
	}

	/**
	 * Must run before changeFilterContent, since a tab without a built adapter shows an empty
	 * list.
	 */
	public void assembleFilterContent(List<TabInfo> tabsInfo, Class<? extends FilterItemAdapter> c){
		this.tabsInfo = tabsInfo;
		if(this.tabsInfo != null && this.tabsInfo.size() > 0){
			int count = this.tabsInfo.size();
			for(int i = 0; i < count; i++){
				try{
					TabInfo tabInfo = tabsInfo.get(i);
					// getConstructor throws NoSuchMethodException when the class has no public
					// (Context) constructor; that is caught below and the tab gets no adapter.
					Constructor<? extends FilterItemAdapter> constructor = 
							c.getConstructor(Context.class);
					// Tabs with null or empty items get no adapter, matching FilterTabArea, which
					// hides those tabs.
					if(tabInfo.items != null && tabInfo.items.size() >0){
						FilterItemAdapter adapter = null;
						if(constructor != null){
							adapter = constructor.newInstance(getContext());
						}else{
							adapter = c.getDeclaredConstructor().newInstance();
						}
						adapter.setItems(tabInfo.items);
						// The selection is rebuilt from the tab's current fields so the adapter
						// can report which row to scroll to.
						FilterItem item = new FilterItem();
						item.selectedName = tabInfo.tabSelectedName;
						item.displayName = tabInfo.tabDisplayName;
						item.value = tabInfo.tabValue;
						adapter.setCurrentSelectFilterItem(item);
						adapterMapByTabInfo.put(tabInfo, adapter);
					}
				}catch(InstantiationException e){
					e.printStackTrace();
				}catch(IllegalAccessException e){
					e.printStackTrace();
				}catch(NoSuchMethodException e){
					e.printStackTrace();
				}catch(InvocationTargetException e){
					e.printStackTrace();
				}
			}
		}
	}
	
	public void changeFilterContent(DrawableCenterButton view, TabInfo tabInfo) {
		FilterItemAdapter adapter = getAdapter(tabInfo);
		if(adapter != null){
			window.setAdapter(adapter);
			window.setTab(view);
			window.setTabInfo(tabInfo);
		}else{
			window.setAdapter(null);
			window.setTab(null);
			window.setTabInfo(null);
		}
	}

	private FilterItemAdapter getAdapter(TabInfo tabInfo){
		return adapterMapByTabInfo.get(tabInfo);
	}
	
	public boolean isShowing(){
		return getVisibility() == VISIBLE;
	}
	
	public void show(){
		setVisibility(VISIBLE);
		if(onFilterContentVisibilityChangeListener != null){
			onFilterContentVisibilityChangeListener.onShow();
		}
		// Scrolls after becoming visible so the tab's selected row is in view each time the
		// content opens.
		window.moveToCurrentSelectFilterItem();
	}
	
	public void dismiss(){
		setVisibility(GONE);
		if(onFilterContentVisibilityChangeListener != null){
			onFilterContentVisibilityChangeListener.onDismiss();
		}
	}
	
	@Override
	public void onItemClickListener() {
		if(tabsInfo != null){
			Map<String, String> map = new HashMap<String, String>();
			for(TabInfo t : tabsInfo){
				map.put(t.tabKey, t.tabValue);
			}
			if(contentChangeListener != null){
				contentChangeListener.onContentChange(map);
			}
		}
	}
	
	public interface OnFilterContentChangeListener {
		void onContentChange(Map<String, String> tabValues);
	}
	
	public interface OnFilterContentOutsideTouchListener {
		void onTouchOutside(View view, MotionEvent event);
	}
	
	public interface OnFilterContentVisibilityChangeListener {
		void onShow();
		void onDismiss();
	}
}
