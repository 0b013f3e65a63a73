/*
 * Shows one tab's choices in a ListView and writes a tapped choice back into that tab. The
 * adapter, tab button and TabInfo are set by FilterContentArea before each showing; a click
 * updates the button text, and if the value differs, updates the TabInfo and the adapter's
 * selection and notifies the listener.
 */
package com.fenvolin.qualator.buyer.widget.filter;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.widget.DrawableCenterButton;
import com.fenvolin.qualator.buyer.widget.filter.FilterWidget.FilterItem;
import com.fenvolin.qualator.buyer.widget.filter.FilterWidget.FilterItemAdapter;
import com.fenvolin.qualator.buyer.widget.filter.FilterWidget.TabInfo;

public class FilterSingleListContentView extends FilterListBaseContentView implements OnItemClickListener{
	private ListView filterList;
	private FilterItemAdapter adapter;
	private DrawableCenterButton tab;
	private TabInfo tabInfo;
	private FilterItemClickListener listener;
	
	public FilterSingleListContentView(Context context) {
		super(context);
		init(context);
	}

	public FilterSingleListContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public FilterSingleListContentView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	@Override
	public void setAdapter(FilterItemAdapter adapter) {
		this.adapter = adapter;
		filterList.setAdapter(adapter);
		// Each adapter swap also scrolls, so switching tabs lands on that tab's selected row.
		moveToCurrentSelectFilterItem();
	}

	@Override
	public void setTab(DrawableCenterButton tab) {
		this.tab = tab;
	}

	@Override
	public void setTabInfo(TabInfo tabInfo){
		this.tabInfo = tabInfo;
	}
	
	@Override
	public void setFilterItemClickListener(FilterItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void moveToCurrentSelectFilterItem(){
		if(adapter != null){
			int position = adapter.getCurrentSelectFilterItemPosition();
			// Positions past the end are ignored, e.g. position 5 in a 3-row list leaves the
			// scroll as it is.
			if(position < filterList.getCount()){
				filterList.setSelection(position);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Adapter adapter = parent.getAdapter();
		if(adapter instanceof FilterItemAdapter){
			FilterItemAdapter itemAdapter = (FilterItemAdapter)adapter;
			Object data = itemAdapter.getItem(position);
			if(data instanceof FilterItem){
				// Both are null after changeFilterContent found no adapter for the tab, and then
				// clicks are ignored.
				if(tab != null && tabInfo !=null){
					FilterItem fItem = (FilterItem)data;
					// The button shows selectedName when it has one, else displayName.
					if(!TextUtils.isEmpty(fItem.selectedName)){
						tab.setText(fItem.selectedName);
					}else{
						tab.setText(fItem.displayName);
					}
					// Clears the button's selected look even when the same item was tapped again.
					tab.setSelected(false);
					// The change is committed when either displayName or value differs from the
					// tab's. Otherwise the button is just deselected and no listener is called.
					if(!TextUtils.equals(fItem.displayName, tabInfo.tabDisplayName) || !TextUtils.equals(fItem.value, tabInfo.tabValue)){
						// The TabInfo is changed in place; it is the same object the content area
						// iterates, so the listener call below reports the new value.
						tabInfo.tabValue = fItem.value;
						tabInfo.tabDisplayName = fItem.displayName;
						tabInfo.tabSelectedName = fItem.selectedName;
						itemAdapter.setCurrentSelectFilterItem(fItem);
						if(listener != null){
							listener.onItemClickListener();
						}
					}
				}
			}
		}
	}
	
	private void init(Context context){
		// Inflating with this as root attaches the layout directly to this view.
		View view = View.inflate(context, R.layout.wdb_single_filter_popup_window_layout, this);
		filterList = view.findViewById(R.id.wdb_filter_list);
		filterList.setOnItemClickListener(this);
	}
}
