/*
 * Shows a country picker in which letter-heading rows and country rows come from one list of
 * TransactionCountryInfo, and each entry's indexFlag decides which layout it gets. getItemViewType
 * maps the flag to a view type, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills it from the same position in the list. Tapping a country row passes that
 * entry to the OnCountrySelectListener. replaceCountries refills the list in place and redraws
 * everything.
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

public class CountrySelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int VIEW_TYPE_INDEX    = 1;
    public static final int VIEW_TYPE_COUNTRY  = 2;

    private Context                       context;
    /**
     * Holds both heading and country entries in display order. replaceCountries clears and refills
     * this same list object, so the list given to the constructor is changed too and must not be
     * null for that call.
     */
    private List<TransactionCountryInfo>  countries;
    private OnCountrySelectListener       listener;

    public CountrySelAdapter(Context context, List<TransactionCountryInfo> countries, OnCountrySelectListener listener) {
        this.context = context;
        this.countries = countries;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        RecyclerView.ViewHolder viewHolder = null;
        // getItemViewType only ever returns the two handled types, so this adapter's own rows
        // never reach the default branch that leaves the holder null.
        switch (viewType) {
        case VIEW_TYPE_COUNTRY:
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.lib_transaction_country_item, parent, false);
            viewHolder = new ViewHolderCountry(itemView);
            break;
        case VIEW_TYPE_INDEX:
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.lib_transaction_sticky_layout, parent, false);
            viewHolder = new ViewHolderIndex(itemView);
            break;
        default:
            break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final TransactionCountryInfo info = countries.get(position);
        switch (holder.getItemViewType()) {
        case VIEW_TYPE_COUNTRY:
            ViewHolderCountry country = (ViewHolderCountry)holder;
            country.name.setText(info.countryName);
            // The code gets a plus sign in front, so a countryCode of 86 shows as +86.
            country.code.setText("+" + info.countryCode);

            // A fresh listener is set on every bind, replacing the one left from the row's
            // previous use, and it captures the entry read for this position.
            country.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onCountrySelected(info);
                }
            });
            break;
        case VIEW_TYPE_INDEX:
            ViewHolderIndex index = (ViewHolderIndex)holder;
            index.letterIndex.setText(info.indexStr);
            break;
        }
    }

    @Override
    public int getItemCount() {
        return countries == null ? 0 : countries.size();
    }

    @Override
    public int getItemViewType(int position) {
        return countries.get(position).indexFlag ? VIEW_TYPE_INDEX : VIEW_TYPE_COUNTRY;
    }

    public static class ViewHolderCountry extends RecyclerView.ViewHolder {
        private RelativeLayout layout;
        private TextView       name;
        private TextView       code;

        public ViewHolderCountry(View itemView) {
            super(itemView);

            layout = itemView.findViewById(R.id.country_layout);
            name   = itemView.findViewById(R.id.country_name);
            code   = itemView.findViewById(R.id.code);
        }
    }

    public static class ViewHolderIndex extends RecyclerView.ViewHolder {
        private TextView letterIndex;

        public ViewHolderIndex(View itemView) {
            super(itemView);
            letterIndex = itemView.findViewById(R.id.letter_index);
        }
    }

    /**
     * Returns the heading text stored on the entry at position, whether that entry is a heading or
     * a country.
     */
    public String getIndexStr(int position) {
        return countries.get(position).indexStr;
    }

    public void replaceCountries(List<TransactionCountryInfo> countries) {
        this.countries.clear();
        this.countries.addAll(countries);
        notifyDataSetChanged();
    }

    public interface OnCountrySelectListener {
        void onCountrySelected(TransactionCountryInfo country);
    }
}
