/*
 * Feeds a RecyclerView country picker with sticky letter headers, reading every row from the
 * shared static list CountryCodeUtils.countryCodes by adapter position. Regular rows come from
 * onCreateViewHolder/onBindViewHolder, while the sticky-header helper calls getHeaderId,
 * onCreateHeaderViewHolder and onBindHeaderViewHolder for the index letters. Tapping a row reports
 * its Country to the listener registered through setOnCountrySelectedListener. The list's order
 * decides the grouping, so entries with the same index letter must sit next to each other.
 */
package melrelor.countrypicker;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.lib.wdaccount.ui.R;
import com.jalnelix.android.lib.wdaccount.utils.CountryCodeUtils;

import melrelor.country.Country;
import melrelor.stickyheader.StickyHeaderCallbacks;

public class CountryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickyHeaderCallbacks<RecyclerView.ViewHolder> {
    public interface OnCountrySelectedListener {
        void onCountrySelected(Country country);
    }
    /**
     * Read at click time, not at bind time, so a listener set or cleared after rows are bound
     * still takes effect; null means taps do nothing.
     */
    private OnCountrySelectedListener listener;

    public void setOnCountrySelectedListener(OnCountrySelectedListener listener) {
        this.listener = listener;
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
            codeView.setText("+" + country.code);
            // A new click listener is set on every bind because recycled views move to other
            // positions; it captures this bind's country.
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (CountryAdapter.this.listener != null) {
                        CountryAdapter.this.listener.onCountrySelected(country);
                    }
                }
            });
        }
    }

    class IndexViewHolder extends RecyclerView.ViewHolder {
        TextView indexView;

        public IndexViewHolder(View itemView) {
            super(itemView);
            indexView = itemView.findViewById(R.id.index_name);
        }

        public void bind(Country country) {
            indexView.setText(country.indexLetter);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // viewType is ignored and every regular row uses the country item layout; index headers
        // are built separately through onCreateHeaderViewHolder.
        View itemView = inflater.inflate(R.layout.ac_country_item, parent, false);
        return new CountryViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CountryViewHolder) {
            CountryViewHolder viewHolder = (CountryViewHolder) holder;
            viewHolder.bind(CountryCodeUtils.countryCodes.get(position));
        }
    }

    @Override
    public long getHeaderId(int position) {
        // Rows sharing the same first character of indexLetter share one sticky header; for
        // example, "A" yields id 65 for every A-country. indexLetter must be non-empty, or
        // charAt(0) throws.
        return CountryCodeUtils.countryCodes.get(position).indexLetter.charAt(0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.ac_country_item_index, parent, false);
        return new IndexViewHolder(itemView);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof IndexViewHolder) {
            IndexViewHolder viewHolder = (IndexViewHolder) holder;
            // The header shows the indexLetter of the country at the given position, which matches
            // every row under that header id.
            viewHolder.bind(CountryCodeUtils.countryCodes.get(position));
        }
    }

    @Override
    public int getItemCount() {
        // Size tracks the shared static list directly, so changes to it need a matching notify
        // call on this adapter.
        return CountryCodeUtils.countryCodes.size();
    }
}
