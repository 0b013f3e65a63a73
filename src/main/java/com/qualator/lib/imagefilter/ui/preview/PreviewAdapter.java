/*
 * Backs the paged preview list with PreviewDisplayBean items, binding each one to a
 * PreviewViewHolder. It keeps the list passed to setItems by reference, and getItems hands out
 * that same list; PreviewPageRecyclerView uses it to look items up by page. updateFilterId changes
 * a bean's filter id in place without notifying, so the caller must refresh the on-screen holder
 * itself.
 */
package com.qualator.lib.imagefilter.ui.preview;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qualator.lib.imagefilter.R;
import com.qualator.lib.imagefilter.ui.PreviewDisplayBean;

import java.util.ArrayList;
import java.util.List;

public class PreviewAdapter extends RecyclerView.Adapter<PreviewViewHolder> {
    private List<PreviewDisplayBean> items = new ArrayList<>();

    @NonNull
    @Override
    public PreviewViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createPreviewViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull PreviewViewHolder holder, int position) {
        bindPreviewViewHolder(holder, position);
    }

    public void setItems(List<PreviewDisplayBean> items) {
        // Clears the old list only when a different list comes in, since clearing the same list
        // would also empty the new items.
        if (this.items != items) {
            this.items.clear();
        }
        this.items = items;
        notifyDataSetChanged();
    }

    public List<PreviewDisplayBean> getItems() {
        return items;
    }

    public void updateFilterId(int position, String filterId) {
        // Empty or null ids are ignored, leaving the stored id as it was.
        if (TextUtils.isEmpty(filterId)) return;
        PreviewDisplayBean displayBean = items.get(position);
        if (!filterId.equals(displayBean.itemBean.filterId)) {
            displayBean.itemBean.filterId = filterId;
        }
    }

    public PreviewViewHolder createPreviewViewHolder(ViewGroup parent, int viewType) {
        return new PreviewViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.wd_filter_preview_item, parent, false));
    }

    public void bindPreviewViewHolder(PreviewViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
