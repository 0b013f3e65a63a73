/*
 * Lists PoiAddress entries for address search. setItems replaces the list and appendItems adds a
 * further batch, and each is followed by notifyDataSetChanged. getView reuses the holder kept in a
 * recycled row's tag, or inflates seach_address_view and injects a new holder. It then shows the
 * POI name and address and marks a checked entry with a drawable to the left of the name.
 */
package com.fenvolin.qualator.buyer.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import butterknife.ButterKnife;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.model.address.PoiAddress;
import com.fenvolin.qualator.buyer.util.AppUtil;

import java.util.ArrayList;

public class SeachAddressAdapter extends BaseAdapter {

    private ArrayList<PoiAddress> items = new ArrayList<PoiAddress>();

    public void setItems(ArrayList<PoiAddress> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }
    
    /**
     * Keeps the existing entries and adds the new ones after them; null adds nothing but still
     * notifies.
     */
    public void appendItems(ArrayList<PoiAddress> items) {
        if(null != items){
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }
    
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getAddress(position);
    }
    
    /**
     * Typed access that getItem also uses; an index at or past the end gives null.
     */
    public PoiAddress getAddress(int position) {
        return position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SeachAddressAdapter$ViewHolder holder = null;
        if (null == convertView) {
            convertView = AppUtil.getInflater().inflate(R.layout.seach_address_view, parent, false);
            holder = new SeachAddressAdapter$ViewHolder();
            ButterKnife.inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (SeachAddressAdapter$ViewHolder) convertView.getTag();
        }
        PoiAddress address = items.get(position);

        holder.textPoiName.setText(address.getPoiName());

        holder.textPoiAddress.setText(address.getPoiAddress());
        // Both branches set the drawable, because a recycled row may still carry the check mark
        // from an earlier entry.
        if(address.isChecked()){
            holder.textPoiName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.address_checked, 0, 0, 0);
        }else{
            holder.textPoiName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        return convertView;
    }
}
