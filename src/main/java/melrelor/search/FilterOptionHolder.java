/*
 * Draws one filter chip whose label and colors depend on whether the shared mFilterInfo holds any
 * filter options, and reports taps to a FilterCallback. A tap passes the option value and the
 * opposite of the current state to onSelect, then redraws from mFilterInfo. It commits a "filter"
 * click event only if the state was on before the tap.
 */
package melrelor.search;

import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.search.R;
import com.jalnelix.android.wdb.search.adapter.holder.item.BaseSearchHolder;
import com.jalnelix.android.wdb.search.model.response.productsearch.FilterOption;

import java.util.HashMap;
import java.util.Map;

public class FilterOptionHolder extends BaseSearchHolder {

    private TextView titleView;
    private FilterCallback callback;

    public FilterOptionHolder(ViewGroup parent, LayoutInflater inflater, FilterCallback callback) {
        super(inflater.inflate(R.layout.wdb_search_item_rcv_filter_options, parent, false));
        titleView = itemView.findViewById(R.id.tv_filter_option);
        this.callback = callback;
    }

    public void bind(final FilterOption option) {
        updateTitle(option);

        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    // The state is read before onSelect runs. updateTitle reads mFilterInfo again
                    // afterwards, so the chip shows whatever it holds once onSelect returns. With
                    // no callback, a tap does nothing.
                    boolean curFolded = isExpanded();
                    callback.onSelect(option.value, !curFolded);
                    updateTitle(option);
                    // 点击前已展示时才上报
                    if (curFolded) {
                        Map<String, String> param = new HashMap<>();
                        param.put("key", option.key);
                        param.put("value", option.value);
                        param.put("text", option.text);
                        WDUT.commitClickEvent("filter", param);
                    }
                }
            }
        });
    }

    private void updateTitle(FilterOption option) {
        boolean currentFolded = isExpanded();
        if (currentFolded) {
            titleView.setText("已展示 " + option.selectedText);
        } else {
            titleView.setText("筛选 " + option.text);
        }
        // Update background view
        GradientDrawable bg = (GradientDrawable) titleView.getBackground();
        // The layout's background must be a GradientDrawable, or the cast above throws. The on
        // state fills it with the accent color and uses white text; the off state swaps the two.
        if (currentFolded) {
            // On state
            bg.setColor(0xFFFF1F50);
        } else {
            // Off state
            bg.setColor(0xFFFFFFFF);
        }
        titleView.setBackground(bg);
        // Update font color
        titleView.setTextColor(currentFolded ? 0xFFFFFFFF : 0xFFFF1F50);
    }

    /**
     * Returns true only when mFilterInfo and its option list both exist and the list has at least
     * one entry; a null mFilterInfo counts as off.
     */
    private boolean isExpanded() {
        // Check whether any filter options are present
        return mFilterInfo != null && mFilterInfo.filterOptions != null && !mFilterInfo.filterOptions.isEmpty();
    }

    public interface FilterCallback {
        void onSelect(String value, boolean selected);
    }

}
