/*
 * Shows the static list CountryCodeUtils.countries as rows of name and calling code, grouped under
 * sticky index headers. Rows and headers both index into that one list by position, and
 * getItemCount is its size. Tapping a row passes its Country to whatever listener setListener last
 * stored.
 */
package framework.countrypicker;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.lib.wdaccount.ui.R;
import com.jalnelix.android.lib.wdaccount.utils.CountryCodeUtils;

import framework.stickyheader.StickyHeaderAdapter;
import framework.country.Country;

/**
 * Country adapter.
 */

public class CountryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickyHeaderAdapter<RecyclerView.ViewHolder> {

    private OnCountryClickListener listener;

    public void setListener(OnCountryClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CountryViewHolder(LayoutInflater.from(parent.getContext())
            .inflate(R.layout.ac_country_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CountryViewHolder) {
            ((CountryViewHolder) holder).bind(CountryCodeUtils.countries.get(position));
        }
    }

    @Override
    public long getHeaderId(int position) {
        // The header id is the char code of the first sortKey character, so neighbouring countries
        // with the same initial share one header. For example, sortKey "B" gives id 66. An empty
        // sortKey would throw here.
        return CountryCodeUtils.countries.get(position).sortKey.charAt(0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return new IndexViewHolder(LayoutInflater.from(parent.getContext())
            .inflate(R.layout.ac_country_item_index, parent, false));
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof IndexViewHolder) {
            ((IndexViewHolder) holder).bind(CountryCodeUtils.countries.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return CountryCodeUtils.countries.size();
    }

    class CountryViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        TextView codeView;

        public CountryViewHolder(View v) {
            super(v);
            nameView = v.findViewById(R.id.country_name);
            codeView = v.findViewById(R.id.code);
        }

        public void bind(Country country) {
            nameView.setText(country.name);
            // A calling code of 86 is shown as "+86".
            codeView.setText("+" + country.callingCode);

            // The listener field is read when the click happens, so a listener set after binding
            // still works. With no listener set, the click is ignored.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCountrySelected(country);
                    }
                }
            });
        }
    }

    class IndexViewHolder extends RecyclerView.ViewHolder {

        TextView indexView;

        public IndexViewHolder(View v) {
            super(v);
            indexView = v.findViewById(R.id.index_name);
        }

        public void bind(Country country) {
            // The header shows the whole sortKey of the country at the header's position, not just
            // its first character.
            indexView.setText(country.sortKey);
        }
    }

    public interface OnCountryClickListener {

        void onCountrySelected(Country country);
    }
}
