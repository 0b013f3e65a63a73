/*
 * Feeds a list of preview beans to filter preview holders, each bean pairing a bitmap with a
 * filter id. setBeans swaps the backing list and redraws all items. setFilterId changes the id
 * stored in one bean without notifying the list, so the change shows only after a rebind or a
 * direct applyFilter call on the holder. getBeans returns the live list, not a copy.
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

public class FilterPreviewAdapter extends RecyclerView.Adapter<FilterPreviewViewHolder> {

    private List<PreviewDisplayBean> beans = new ArrayList<>();

    public FilterPreviewAdapter() {

    }

    @NonNull
    @Override
    public FilterPreviewViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(@NonNull FilterPreviewViewHolder viewHolder, int i) {
        bindHolder(viewHolder, i);
    }

    /**
     * The given list is kept by reference rather than copied, so the adapter and the caller share
     * it. The previous list is emptied first unless it is the same instance.
     */
    public void setBeans(List<PreviewDisplayBean> beans) {
        if (this.beans != beans) {
            this.beans.clear();
        }
        this.beans = beans;
        notifyDataSetChanged();
    }

    public List<PreviewDisplayBean> getBeans() {
        return beans;
    }

    /**
     * A null or empty id is ignored and the old id stays. index must lie within the current list,
     * or get throws IndexOutOfBoundsException. The write goes to the bean object itself, so the
     * caller's shared list sees the new id as well.
     */
    public void setFilterId(int index, String filterId) {
        if (!TextUtils.isEmpty(filterId)) {
            PreviewDisplayBean previewBean = beans.get(index);
            if (!filterId.equals(previewBean.itemBean.filterId)) {
                previewBean.itemBean.filterId = filterId;
            }
        }
    }

    public FilterPreviewViewHolder createHolder(@NonNull ViewGroup viewGroup, int i) {
        return new FilterPreviewViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.wd_filter_preview_item, viewGroup, false));
    }

    public void bindHolder(@NonNull FilterPreviewViewHolder viewHolder, int i) {
        // The bean's filterId is read at bind time, so an id changed through setFilterId takes
        // effect on the next bind of that position.
        viewHolder.bind(beans.get(i));
    }

    @Override
    public int getItemCount() {
        return beans.size();
    }
}
