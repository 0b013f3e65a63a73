/*
 * Shows a single-choice list of SelectionItem rows, each with a title, an optional subtitle and a
 * check icon. setItems replaces the backing list, and getView binds each row through a view holder
 * cached on the row. setSelectedPosition records which row is chosen and redraws the list, so only
 * that row shows the selected icon and background.
 */
package com.fenvolin.qualator.buyer.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import butterknife.ButterKnife;

import com.fenvolin.qualator.buyer.model.housework.SelectionItem;
import com.fenvolin.qualator.buyer.util.AppUtil;

import java.util.ArrayList;

public class ExtraAdapter extends BaseAdapter {

    private ArrayList items = new ArrayList();
    /**
     * -1 means no row is selected, so every row draws the unselected icon until
     * setSelectedPosition is called.
     */
    private int selectedPosition = -1;
    @Override
    public Object getItem(int position) {
        return getEntry(position);
    }

    /**
     * Copies the elements into the adapter's own list, so later changes to the caller's list are
     * not seen here; null leaves the list empty.
     */
    public void setItems(ArrayList list){
        items.clear();
        if (list != null){
            items.addAll(list);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Casts the element at position to SelectionItem; a position outside 0..size-1 makes
     * ArrayList.get throw IndexOutOfBoundsException.
     */
    public SelectionItem getEntry(int position) {
        return (SelectionItem) items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ExtraAdapter$ViewHolder viewHolder ;
        // A null view means there is nothing to recycle, so a row is inflated, given a new holder
        // as its tag, and its widgets are injected. Recycled rows reuse the holder from their tag.
        if (view == null) {
            view =AppUtil.getInflater().inflate(2130903095,parent, false);
            viewHolder = new ExtraAdapter$ViewHolder();
            view.setTag(viewHolder);
            ButterKnife.inject(viewHolder,view);
        }else{
            viewHolder = (ExtraAdapter$ViewHolder) view.getTag();
        }

        SelectionItem item = (SelectionItem) items.get(position);
        String title = item.getTitle();
        String subTitle = item.getSubTitle();
        // An empty or null subtitle uses GONE, so the hidden line takes no space in the row;
        // visibility is set in both branches because a recycled row may have hidden it before.
        if (!TextUtils.isEmpty(subTitle)){
            viewHolder.textSubSelection.setText(subTitle);
            viewHolder.textSubSelection.setVisibility(View.VISIBLE);
        }else{
            viewHolder.textSubSelection.setVisibility(View.GONE);
        }
        // 选中项显示勾选图标和高亮背景
        if (position == selectedPosition){
            viewHolder.cbState.setImageResource(2130837520);
            view.setBackgroundResource(2130837513);
        }else{
            viewHolder.cbState.setImageResource(2130837519);
            view.setBackgroundResource(2131230788);
        }

        viewHolder.textSelection.setText(title);
        return view;
    }

    /**
     * notifyDataSetChanged makes the list rebind its visible rows, so the previously selected row
     * is redrawn with the unselected icon and background.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;

        notifyDataSetChanged();
    }

    public int getSelectedPosition(){
        return selectedPosition;
    }
}
