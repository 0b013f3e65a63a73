/*
 * Feeds a list of AddressRegionRespProxyDTO entries to a Spinner and shows each entry's value text
 * in both the closed row and the dropdown rows. The given list and Spinner are kept by reference.
 * This lets the dropdown ask the spinner which position is selected and mark that row. A null list
 * gives a count of zero, and both view methods then return null.
 */
package com.jalnelix.transaction.address;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.jalnelix.transaction.R;
import com.jalnelix.transaction.util.TransactionUtil;
import com.jalnelix.transaction.vap.buy.model.AddressRegionRespProxyDTO;

import java.util.List;

/**
 * 地区适配器
 *
 */
public class RegionSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
    private LayoutInflater inflater;
    private List<AddressRegionRespProxyDTO> regions;
    /**
     * Read only in getDropDownView, to find the currently selected position.
     */
    private Spinner spinner;
    private Context context;

    public RegionSpinnerAdapter(Context context, List<AddressRegionRespProxyDTO> data, Spinner spinner) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.regions = data;
        this.spinner = spinner;
    }

    @Override
    public int getCount() {
        return regions != null ? regions.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null list or for a position at or past the end, e.g. position 3 in a
        // three-item list.
        return regions != null && position < regions.size() ? (regions != null ? regions.get(position) : null) : null;
    }

    @Override
    public long getItemId(int position) {
        // The region id is turned into text and passed to TransactionUtil.safeStrToLong to produce
        // the row id.
        return TransactionUtil.safeStrToLong("" + regions.get(position).getId());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (regions != null && regions.size() >= 1 && position < regions.size()) {
            // Reuses a recycled row when the spinner supplies one, so it inflates only when none
            // is given.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.lib_transaction_spinner_adapter_item, parent, false);
            }
            TextView area = convertView.findViewById(R.id.title);
            area.setText(regions.get(position).getValue());
            return convertView;
        }

        return null;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (regions != null && regions.size() >= 1) {
            // Inflates fresh on every call instead of reusing convertView, so each row's marker
            // visibility is set from scratch.
            convertView = inflater.inflate(R.layout.lib_transaction_spinner_dropdown_item, parent, false);
            TextView items = convertView.findViewById(R.id.dropdown_item_name);
            items.setText(regions.get(position).getValue());
            ImageView itemSelImg = convertView.findViewById(R.id.dropdown_item_select_img);
            // Example: with the spinner on position 2, only row 2 shows the select image; every
            // other row uses GONE, which also frees its space.
            if (spinner.getSelectedItemPosition() == position) {
                itemSelImg.setVisibility(View.VISIBLE);
            } else {
                itemSelImg.setVisibility(View.GONE);
            }
            return convertView;
        }

        return null;
    }
}
