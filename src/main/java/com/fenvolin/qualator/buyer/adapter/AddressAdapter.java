/*
 * Lists saved addresses, one row each, showing the name, the address and a marker for whether the
 * address id equals the default id.
 */
package com.fenvolin.qualator.buyer.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import butterknife.ButterKnife;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.model.address.AddressInfo;
import com.fenvolin.qualator.buyer.util.AppUtil;

import java.util.ArrayList;

public class AddressAdapter extends BaseAdapter {

    /**
     * The adapter keeps its own list; setAddresses copies into it.
     */
    private ArrayList addresses = new ArrayList();
    private int defaultId;

    @Override
    public Object getItem(int i) {
        return getAddress(i);
    }

    public void setAddresses(ArrayList list) {
        // All rows are replaced, and a null list leaves none. The list is notified either way.
        addresses.clear();
        if (list != null) {
            addresses.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void setDefaultId(int id) {
        // Does not notify, so rows show the new default only when they are next bound.
        defaultId = id;
    }

    @Override
    public int getCount() {
        return addresses.size();
    }

    public AddressInfo getAddress(int i) {
        // Returns null for an index at or past the end instead of throwing.
        return i < addresses.size() ? (AddressInfo) addresses.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        AddressAdapter$ViewHolder viewHolder;
        // A new row is inflated and its holder stored as the tag; a recycled row reuses that
        // holder.
        if (view == null) {
            LayoutInflater inflater = AppUtil.getInflater();
            view = inflater.inflate(R.layout.list_item_address, viewGroup, false);
            viewHolder = new AddressAdapter$ViewHolder();
            ButterKnife.inject(viewHolder, view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (AddressAdapter$ViewHolder) view.getTag();
        }

        AddressInfo item = (AddressInfo) addresses.get(i);
        viewHolder.textAddressName.setText(item.getAddressName());
        viewHolder.textAddress.setText(item.getAddress());

        // Both branches set an icon, so a recycled row never keeps the previous row's marker.
        // defaultId starts at 0, so before setDefaultId an address with id 0 is marked.
        if (item.getId() == defaultId) {
            viewHolder.ivDefault.setImageResource(R.drawable.selected);
        } else {
            viewHolder.ivDefault.setImageResource(R.drawable.not_selected);
        }


        return view;
    }
}
