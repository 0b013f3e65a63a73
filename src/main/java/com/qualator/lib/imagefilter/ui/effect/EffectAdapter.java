/*
 * Supplies the horizontal row of filter items. It holds its own copy of the filter ids, one shared
 * base bitmap and the selected index, and creates and binds a holder per item from the item
 * layout. A click reports the shared bitmap and the item's id to the listener set through
 * setListener. It then reports the id to the hosting Context as well, when that Context implements
 * EffectIndicatorView.OnEffectSelectListener. EffectViewHolder reads the bitmap and selected
 * position back when its view attaches, so rows attached later pick up whatever was last set here.
 */
package com.qualator.lib.imagefilter.ui.effect;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qualator.lib.imagefilter.R;

import java.util.ArrayList;
import java.util.List;

public class EffectAdapter extends RecyclerView.Adapter<EffectViewHolder> {
    /**
     * Owned by the adapter: setFilterNames copies into it rather than keeping the caller's list,
     * so later changes to that list are not seen.
     */
    private List<String> filterNames = new ArrayList<>();
    private EffectChangeListener listener;
    private Bitmap baseBitmap;
    /**
     * Index into filterNames of the highlighted item; it starts at 0 and is not range-checked
     * here.
     */
    private int selectedPosition;

    @NonNull
    @Override
    public EffectViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createEffectViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull EffectViewHolder holder, int position) {
        bindEffectViewHolder(holder, position);
    }

    public void setBaseBitmap(Bitmap baseBitmap) {
        this.baseBitmap = baseBitmap;
    }

    public Bitmap getBaseBitmap() {
        return baseBitmap;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /**
     * Replaces the contents and redraws every row, while the selected position is left as it was.
     */
    public void setFilterNames(List<String> filterNames) {
        this.filterNames.clear();
        this.filterNames.addAll(filterNames);
        notifyDataSetChanged();
    }

    public void setListener(EffectChangeListener listener) {
        this.listener = listener;
    }

    public EffectViewHolder createEffectViewHolder(ViewGroup parent, int viewType) {
        return new EffectViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.wd_filter_effect_item_view, parent, false));
    }

    /**
     * The click handler captures filterName at bind time but reads baseBitmap only when clicked,
     * so the bitmap reported is whatever setBaseBitmap stored last. The listener is notified
     * before the Context.
     */
    public void bindEffectViewHolder(EffectViewHolder holder, int position) {
        String filterName = filterNames.get(position);
        holder.bindFilter(baseBitmap, filterName);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onEffectChanged(baseBitmap, filterName);
                if (v.getContext() instanceof EffectIndicatorView.OnEffectSelectListener) {
                    ((EffectIndicatorView.OnEffectSelectListener) v.getContext()).onEffectSelected(filterName);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return filterNames.size();
    }
}
