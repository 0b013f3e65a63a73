/*
 * Lists region entries for picking one, marking the chosen entry with a check icon and highlight
 * colour taken from each entry's select flag. selectedPositions maps a key to the index chosen
 * under that key, and selectedKey (default "1") decides which key clicks read and write. On a
 * click, the entry stored for the current key is unselected, the tapped one is selected and
 * recorded, and the listener receives the tapped entry. Callers can change the key with
 * setSelectedKey and read the recorded indices through getSelectedPositions.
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

public class AddressRegionAdapter extends RecyclerView.Adapter {

    private List<AddressRegionRespProxyDTO> regions;
    private RegionSelectListener listener;
    /**
     * Key to chosen index. It starts with room for four keys and grows as needed.
     */
    private SimpleArrayMap<String, Integer> selectedPositions;
    /**
     * Key under which the next click looks up and stores its index.
     */
    private String selectedKey = "1";
    private Context context;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((RegionViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public AddressRegionAdapter(Context context, List<AddressRegionRespProxyDTO> regions, RegionSelectListener listener) {
        this.selectedPositions = new SimpleArrayMap<>(4);
        this.context = context;
        this.regions = regions;
        this.listener = listener;
    }

    public RegionViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.lib_transaction_address_dialog_sel_item, parent, false);

        return new RegionViewHolder(view);
    }

    /**
     * A row's highlight comes from the entry's own select flag, not from selectedPositions, so the
     * two must be kept in step by the click handler.
     */
    public void bindItem(RegionViewHolder holder, final int position) {
        final AddressRegionRespProxyDTO region = regions.get(position);
        // Entries that are null or have an empty value are shown blank and are not clickable.
        if (region == null || TextUtils.isEmpty(region.getValue())) {
            holder.nameView.setText("");
            holder.checkIcon.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(null);
            return;
        }
        if (region.isSelect()) {
            holder.checkIcon.setVisibility(View.VISIBLE);
            holder.nameView.setTextColor(context.getResources().getColor(R.color.lib_transaction_red_light));
        } else {
            holder.checkIcon.setVisibility(View.GONE);
            holder.nameView.setTextColor(context.getResources().getColor(R.color.lib_transaction_font_order_confirm));
        }
        holder.nameView.setText(region.getValue());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unselects the entry recorded for the current key and redraws it. The size check
                // skips an index that no longer fits the list. For example, with key "1" holding
                // 2, tapping 5 clears row 2, sets row 5, and stores "1" to 5. If the key has no
                // entry yet, nothing is cleared.
                if (AddressRegionAdapter.this.selectedPositions.get(AddressRegionAdapter.this.selectedKey) != null) {
                    int selectedIndex = AddressRegionAdapter.this.selectedPositions.get(AddressRegionAdapter.this.selectedKey);
                    if (selectedIndex < AddressRegionAdapter.this.regions.size()) {
                        AddressRegionAdapter.this.regions.get(selectedIndex).setSelect(false);
                        AddressRegionAdapter.this.notifyItemChanged(selectedIndex);
                    }
                }

                // Marks and redraws the tapped row before recording its position and notifying the
                // listener, so the listener sees the entry already flagged as selected.
                region.setSelect(true);
                AddressRegionAdapter.this.notifyItemChanged(position);
                AddressRegionAdapter.this.selectedPositions.put(AddressRegionAdapter.this.selectedKey, position);
                AddressRegionAdapter.this.listener.onRegionSelected(region);
            }
        });
    }

    @Override
    public int getItemCount() {
        return regions != null ? regions.size() : 0;
    }

    /**
     * A key with no recorded index means the next click clears no earlier choice.
     */
    public void setSelectedKey(String selectedKey) {
        this.selectedKey = selectedKey;
    }

    /**
     * Returns the live map, not a copy, so changes by the caller affect which entry the next click
     * clears.
     */
    public SimpleArrayMap<String, Integer> getSelectedPositions() {
        return selectedPositions;
    }

    public static class RegionViewHolder extends RecyclerView.ViewHolder {

        public TextView nameView;
        public VIcon checkIcon;

        public RegionViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.address_name);
            checkIcon = itemView.findViewById(R.id.select_vicon);
            checkIcon.setIconData("&#xe745;");
        }
    }

    public interface RegionSelectListener {
        void onRegionSelected(AddressRegionRespProxyDTO regionSelected);
    }
}
