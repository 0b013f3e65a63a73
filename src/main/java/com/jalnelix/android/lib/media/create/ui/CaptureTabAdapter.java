/*
 * Binds a list of tab items into rows. Each row shows an indicator image, a title and a
 * selected-state image, all taken from that item's fields.
 */
package com.jalnelix.android.lib.media.create.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.lib.media.create.R;
import com.jalnelix.android.lib.media.data.TabItem;

import java.util.List;

public class CaptureTabAdapter extends RecyclerView.Adapter<TabViewHolder> {

    /**
     * Stays null until setItems is called.
     */
    List<TabItem> items;

    @NonNull
    @Override
    public TabViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wd_creative_tab_item_view, parent, false);
        return new TabViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TabViewHolder holder, int position) {
        TabItem item = items.get(position);
        holder.indicatorView.setImageResource(item.indicatorRes);
        holder.titleView.setText(item.title);
        holder.selectedView.setImageResource(item.selectedRes);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the view can be attached before any items are given.
        return items == null ? 0 : items.size();
    }

    /**
     * Keeps the caller's list itself rather than a copy, so edits made to it later show only after
     * another notify.
     */
    public void setItems(List<TabItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

}
