/*
 * Lists filter effect names as choices, and each item previews one effect on a shared source
 * bitmap. setEffects replaces the names and redraws every item. setBitmap and setSelectedPosition
 * only store values, without notifying the list. View holders read these values later, on bind or
 * when attached to the window. Clicking an item reports the bitmap and effect name to the
 * listener. When the hosting Context implements the indicator's select interface, it is also told
 * which effect was chosen.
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

public class FilterEffectChooseAdapter extends RecyclerView.Adapter<FilterEffectViewHolder> {

    /**
     * setEffects copies into this list, so later changes to the caller's list are not seen here
     * until setEffects is called again.
     */
    private List<String> effectNames = new ArrayList<>();
    private Bitmap bitmap;
    /**
     * FilterEffectViewHolder compares this with its adapter position when it is attached, to
     * decide whether the item is highlighted.
     */
    private int selectedPosition;
    private EffectClickListener listener;

    public FilterEffectChooseAdapter() {
    }

    @NonNull
    @Override
    public FilterEffectViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(@NonNull FilterEffectViewHolder viewHolder, int i) {
        bindHolder(viewHolder, i);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    public void setEffects(List<String> effects) {
        this.effectNames.clear();
        this.effectNames.addAll(effects);
        notifyDataSetChanged();
    }

    public void setListener(EffectClickListener listener) {
        this.listener = listener;
    }

    public FilterEffectViewHolder createHolder(@NonNull ViewGroup viewGroup, int i) {
        return new FilterEffectViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.wd_filter_effect_item_view, viewGroup, false));
    }

    public void bindHolder(@NonNull FilterEffectViewHolder viewHolder, int i) {
        // effectName is fixed at bind time. bitmap inside the click handler is the adapter field
        // read at click time, so a later setBitmap is what gets reported.
        final String effectName = effectNames.get(i);
        viewHolder.bindEffect(bitmap, effectName);
        // Each bind replaces the previous click listener, so a recycled item reports only the
        // effect it currently shows.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onEffectClick(bitmap, effectName);

                // Only a Context that itself implements the interface is notified. Any other
                // Context is skipped without error.
                if(v.getContext() instanceof EffectIndicatorView.EffectSelectListener) {
                    ((EffectIndicatorView.EffectSelectListener)v.getContext()).selectEffect(effectName);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return effectNames.size();
    }
}
