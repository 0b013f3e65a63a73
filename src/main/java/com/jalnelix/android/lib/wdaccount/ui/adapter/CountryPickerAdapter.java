/*
 * Lists countries from the static list in CountryDataHolder in a RecyclerView, with sticky group
 * headers keyed on the first character of each country's index. Every position maps straight into
 * that shared list for rows and headers alike, and its size is read on each getItemCount call, so
 * the list must be filled before the adapter is displayed and any change to it must be announced
 * to the adapter. Rows show the name and dialing code and pass taps to an optional listener, while
 * headers show the index text.
 */
package com.jalnelix.android.lib.wdaccount.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alnora.android.lib.adapter.expand.StickyHeaderAdapter;
import com.jalnelix.android.lib.wdaccount.ui.R;
import com.jalnelix.android.lib.wdaccount.utils.CountryDataHolder;

import melrelor.model.Country;

public class CountryPickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements StickyHeaderAdapter<RecyclerView.ViewHolder> {

    /**
     * May stay null; taps are then ignored.
     */
    private OnCountrySelectListener listener;

    public void setOnCountrySelectListener(OnCountrySelectListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // There is a single row type, so viewType is not consulted.
        return new CountryViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ac_country_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CountryViewHolder) {
            ((CountryViewHolder) holder).bind(CountryDataHolder.countries.get(position));
        }
    }

    // 分组头的id，取索引的首字母
    @Override
    public long getHeaderId(int position) {
        // The char widens to a long, so every country whose index starts with 'C' gets id 67 and
        // shares one header. An empty index throws StringIndexOutOfBoundsException here.
        return CountryDataHolder.countries.get(position).index.charAt(0);
    }

    // 创建分组头
    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return new IndexViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ac_country_item_index, parent, false));
    }

    // 绑定分组头
    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder indexVH, int position) {
        // The header shows the full index string of the country at the given position, while its
        // id uses only the first character.
        if (indexVH instanceof IndexViewHolder) {
            ((IndexViewHolder) indexVH).bind(CountryDataHolder.countries.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return CountryDataHolder.countries.size();
    }

    class IndexViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;

        public IndexViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.index_name);
        }

        public void bind(final Country country) {
            nameView.setText(country.index);
        }
    }

    class CountryViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        TextView codeView;

        public CountryViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.country_name);
            codeView = itemView.findViewById(R.id.code);
        }

        public void bind(final Country country) {
            nameView.setText(country.name);
            // A code of 86 is shown as "+86".
            codeView.setText("+" + country.code);
            // The click listener is set again on every bind because holders are recycled, so each
            // tap reports the country currently bound, not one shown earlier.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The outer listener is read at click time, so a listener set after binding
                    // still receives taps.
                    if (CountryPickerAdapter.this.listener != null) {
                        listener.onCountrySelect(country);
                    }
                }
            });
        }
    }

    public interface OnCountrySelectListener {
        void onCountrySelect(Country country);
    }
}
