/*
 * Shows a list of region choices and marks the chosen one with an icon and red text. A click
 * clears the earlier choice stored under the current selectKey, marks the clicked region and
 * records its position under that key. The region is then passed to the listener. Because callers
 * can switch the key with setSelectKey, each key keeps its own remembered position in the shared
 * map.
 */
package com.jalnelix.transaction.address;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.collection.SimpleArrayMap;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.lib.vicon.VIcon;
import com.jalnelix.transaction.R;
import com.jalnelix.transaction.vap.buy.model.AddressRegionRespProxyDTO;

import java.util.List;

/**
 *
 * adapter 地址选择
 */

public class AddressSelAdapter extends RecyclerView.Adapter<AddressSelAdapter.ViewHolder> {
    private Context context;
    private List<AddressRegionRespProxyDTO> regions;

    /**
     * Key under which clicks record their position. Callers change it with setSelectKey before
     * showing another set of regions.
     */
    private String selectKey = "1";
    /**
     * Maps each key to the last clicked position. getSelectedPositions hands out this same map so
     * callers can read or clear it.
     */
    private SimpleArrayMap<String, Integer> selectedPositions;

    public interface OnRegionSelectListener {
        public void onRegionSelected(AddressRegionRespProxyDTO region);
    }

    private OnRegionSelectListener listener;

    public AddressSelAdapter(Context context, List<AddressRegionRespProxyDTO> regions, OnRegionSelectListener listener) {
        this.selectedPositions = new SimpleArrayMap<>(4);
        this.context = context;
        this.regions = regions;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.lib_transaction_address_dialog_sel_item, parent, false);
        return new ViewHolder(item);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final AddressRegionRespProxyDTO region = regions.get(position);
        // Null rows or rows with an empty value are cleared, so they show no text, mark or click
        // listener.
        if (region == null || TextUtils.isEmpty(region.getValue())) {
            holder.valueText.setText("");
            holder.selectIcon.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(null);
            return;
        }

        // The highlight comes from the region's own select flag, not from selectedPositions, so
        // the click handler keeps both in step.
        if (region.isSelect()) {
            holder.selectIcon.setVisibility(View.VISIBLE);
            holder.valueText.setTextColor(context.getResources().getColor(R.color.lib_transaction_red_light));
        } else {
            holder.selectIcon.setVisibility(View.GONE);
            holder.valueText.setTextColor(context.getResources().getColor(R.color.lib_transaction_font_order_confirm));
        }

        holder.valueText.setText(region.getValue());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the earlier choice only if its position is still inside the list, which
                // guards against a list that shrank after the position was stored. For example, if
                // key "1" holds 2, clicking row 5 clears row 2, marks row 5 and stores 5 under
                // "1".
                if (selectedPositions.get(selectKey) != null) {
                    int position = selectedPositions.get(selectKey);
                    if (position < regions.size()) {
                        regions.get(position).setSelect(false);
                        notifyItemChanged(position);
                    }
                }

                region.setSelect(true);
                notifyItemChanged(position);

                selectedPositions.put(selectKey, position);

                listener.onRegionSelected(region);
            }
        });
    }

    @Override
    public int getItemCount() {
        return regions != null ? regions.size() : 0;
    }

    public void setSelectKey(String selectKey) {
        this.selectKey = selectKey;
    }

    public SimpleArrayMap<String, Integer> getSelectedPositions() {
        return selectedPositions;
    }

    /**
     * viewholder 地址选择
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView valueText;
        public VIcon selectIcon;

        public ViewHolder(View itemView) {
            super(itemView);

            valueText = itemView.findViewById(R.id.address_name);
            selectIcon = itemView.findViewById(R.id.select_vicon);

            // The icon glyph is set once when the holder is created, because it is the same for
            // every row.
            selectIcon.setIconData("&#xe745;");
        }
    }
}
