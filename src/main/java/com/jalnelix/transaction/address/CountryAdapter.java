/*
 * Shows a country list interleaved with index-letter rows. Each entry's indexFlag decides which
 * row it becomes. Index rows display indexStr, and country rows display the name and dialing code
 * and pass the tapped entry to CountrySelectListener. setCountries refills the held list in place
 * and redraws everything.
 */
package com.jalnelix.transaction.address;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.transaction.R;
import com.jalnelix.transaction.vap.commonserver.model.TransactionCountryInfo;

import java.util.List;

public class CountryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Returned by getItemViewType and matched in onCreateViewHolder. Any other type gets a null
     * holder.
     */
    public static final int TYPE_INDEX = 1;
    public static final int TYPE_COUNTRY = 2;

    /**
     * Binding and getItemViewType index this directly, while getItemCount treats null as empty.
     */
    private List<TransactionCountryInfo> countries;
    private Context context;
    private CountrySelectListener listener;

    public CountryAdapter(Context context, List<TransactionCountryInfo> countries, CountrySelectListener listener) {
        this.context = context;
        this.countries = countries;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_INDEX:
                View indexView = LayoutInflater.from(parent.getContext())
                                               .inflate(R.layout.lib_transaction_sticky_layout, parent, false);
                return new IndexViewHolder(indexView);
            case TYPE_COUNTRY:
                View countryView = LayoutInflater.from(parent.getContext())
                                                 .inflate(R.layout.lib_transaction_country_item, parent, false);
                return new CountryViewHolder(countryView);
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Read before the switch because both row kinds take their text from the same entry type.
        final TransactionCountryInfo country = countries.get(position);
        int type = holder.getItemViewType();
        switch (type) {
            case TYPE_INDEX:
                IndexViewHolder indexHolder = (IndexViewHolder) holder;
                indexHolder.letterView.setText(country.indexStr);
                break;
            case TYPE_COUNTRY:
                CountryViewHolder countryViewHolder = (CountryViewHolder) holder;
                countryViewHolder.nameView.setText(country.countryName);
                // Prefixes the code with a plus sign, so countryCode 44 shows "+44".
                countryViewHolder.codeView.setText("+" + country.countryCode);
                countryViewHolder.countryLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onCountrySelected(country);
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        return countries == null ? 0 : countries.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Rows flagged as index become letter headers and every other entry becomes a selectable
        // country.
        return countries.get(position).indexFlag ? TYPE_INDEX : TYPE_COUNTRY;
    }

    /**
     * Returns the indexStr field that index rows display, for any position in the current list.
     */
    public String getIndexLetter(int index) {
        return countries.get(index).indexStr;
    }

    /**
     * Clears and refills the list passed to the constructor rather than swapping references, so
     * that list must be non-null and mutable, and the caller sees the new contents. It then
     * redraws all rows.
     */
    public void setCountries(List<TransactionCountryInfo> countries) {
        this.countries.clear();
        this.countries.addAll(countries);
        notifyDataSetChanged();
    }

    public interface CountrySelectListener {

        void onCountrySelected(TransactionCountryInfo county);
    }

    /**
     * Holds the single letter label of an index row.
     */
    public static class IndexViewHolder extends RecyclerView.ViewHolder {

        private TextView letterView;

        public IndexViewHolder(View itemView) {
            super(itemView);
            letterView = itemView.findViewById(R.id.letter_index);
        }
    }

    /**
     * Holds the tappable container plus the name and code labels of a country row.
     */
    public static class CountryViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout countryLayout;
        private TextView nameView;
        private TextView codeView;

        public CountryViewHolder(View itemView) {
            super(itemView);
            countryLayout = itemView.findViewById(R.id.country_layout);
            nameView = itemView.findViewById(R.id.country_name);
            codeView = itemView.findViewById(R.id.code);
        }
    }
}
