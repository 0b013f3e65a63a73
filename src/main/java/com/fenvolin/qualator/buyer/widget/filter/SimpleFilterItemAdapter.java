/*
 * Supplies the rows of a FilterWidget list, showing each FilterItem's displayName and highlighting
 * the row whose value equals the current selection. setItems and setCurrentSelectFilterItem store
 * state that getCount, getView and getCurrentSelectFilterItemPosition later read. Selection is
 * matched by value with equals, not by reference.
 */
package com.fenvolin.qualator.buyer.widget.filter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;

import java.util.List;

public class SimpleFilterItemAdapter extends FilterWidget.FilterItemAdapter {
    private Context context;
    /**
     * Raw list; each element is cast to FilterWidget.FilterItem when read.
     */
    private List items;
    private FilterWidget.FilterItem currentItem;

    public SimpleFilterItemAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void setItems(List items){
        this.items = items;
    }

    @Override
    public void setCurrentSelectFilterItem(FilterWidget.FilterItem currentItem){
        this.currentItem = currentItem;
    }

    @Override
    public int getCurrentSelectFilterItemPosition(){
        // Stays 0 when there is no selection, no list, or no value match, so the first row is
        // reported in those cases. For values [a, b, c], selection b gives 1 and selection z gives
        // 0.
        int index = 0;
        if(currentItem != null && items != null){
            for(int i=0;i<items.size();i++){
                FilterWidget.FilterItem item = (FilterWidget.FilterItem) items.get(i);
                if(currentItem.value.equals(item.value)){
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // A position past the end yields null rather than an exception; setItems is expected to
        // have been called first.
        if(position < items.size()){
            return items.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A fresh row is inflated and its TextView cached in a tag; recycled rows reuse that
        // holder instead of looking the view up again.
        if(convertView == null){
            convertView = View.inflate(context, R.layout.jalnelix_filter_item,null);
            viewHolder = new ViewHolder();
            viewHolder.filterItemTextView = (TextView) convertView.findViewById(R.id.filter_item_textview);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if(position < items.size()){
            FilterWidget.FilterItem item = (FilterWidget.FilterItem) items.get(position);
            viewHolder.filterItemTextView.setText(item.displayName);
            // With no selection set, colors stay as inflated or as a recycled row last had them.
            if(currentItem != null) {
                // Both branches set text color and background, so a recycled row never carries
                // over another row's highlight.
                if(currentItem.value.equals(item.value)){
                    viewHolder.filterItemTextView.setTextColor(context.getResources().getColor(R.color.default_theme_color));
                    convertView.setBackgroundColor(context.getResources().getColor(R.color.sku_popup_background_color));
                } else {
                    viewHolder.filterItemTextView.setTextColor(context.getResources().getColor(R.color.color_fc533a));
                    convertView.setBackgroundResource(R.drawable.sku_popup_background);
                }
            }
        }

        return convertView;
    }

    static final class ViewHolder{
        public TextView filterItemTextView;
    }
}
