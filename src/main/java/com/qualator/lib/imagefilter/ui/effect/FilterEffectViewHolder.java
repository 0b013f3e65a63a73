/*
 * Shows one effect entry: its display name, plus either a static thumbnail from the effect config
 * or a live GPU preview. The live preview draws the source bitmap through the effect's filter and
 * is used only when no thumbnail exists. Only one of the two image views is visible at a time, and
 * bitmap refreshes touch the GPU view only while it is the visible one. The current source bitmap
 * and selection come from the owning FilterEffectChooseAdapter when the item attaches to the
 * window. They can also be pushed in through bindSelection.
 */
package com.qualator.lib.imagefilter.ui.effect;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qualator.lib.imagefilter.R;
import com.qualator.lib.imagefilter.core.FilterManager;
import com.qualator.lib.imagefilter.gpuimage.GPUImageView;
import com.qualator.lib.imagefilter.gpuimage.filter.GPUImageFilter;

public class FilterEffectViewHolder extends RecyclerView.ViewHolder {

    private GPUImageView preview;
    private ImageView thumbnail;
    private TextView nameText;

    public FilterEffectViewHolder(@NonNull View itemView) {
        super(itemView);
        preview = itemView.findViewById(R.id.wd_filter_effect_item_preview_image);
        thumbnail = itemView.findViewById(R.id.wd_filter_effect_item_preview_image2);
        nameText = itemView.findViewById(R.id.wd_filter_effect_item_preview_name);
        // Re-reading adapter state on attach brings items that scroll back into view up to date
        // with a bitmap or selection that was set without notifying the list.
        itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // While the view is not inside a RecyclerView, getOwnerAdapter returns null and
                // this check skips the refresh.
                if(getOwnerAdapter() instanceof FilterEffectChooseAdapter) {
                    Bitmap selectedBitmap = ((FilterEffectChooseAdapter)getOwnerAdapter()).getBitmap();
                    int selectedPosition = ((FilterEffectChooseAdapter)getOwnerAdapter()).getSelectedPosition();
                    if(preview.getVisibility() == View.VISIBLE) {
                        preview.setImage(selectedBitmap, false);
                    }
                    // getAdapterPosition can be NO_POSITION (-1) while a layout is pending. In
                    // that case the highlight is cleared unless selectedPosition is also -1.
                    if(FilterEffectViewHolder.this.getAdapterPosition() == selectedPosition) {
                        v.setSelected(true);
                    } else {
                        v.setSelected(false);
                    }
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

     void bindEffect(Bitmap originalBitmap, String effectName) {
        nameText.setText(FilterManager.getInstance().getEffectConfig().getDisplayName(effectName));
        Bitmap bitmap = FilterManager.getInstance().getEffectConfig().getThumbnail(effectName);
        // With no thumbnail the effect is rendered live. A new filter is created on every bind,
        // and the original bitmap is drawn through it.
        if(bitmap == null) {
            thumbnail.setVisibility(View.GONE);
            preview.setVisibility(View.VISIBLE);
            GPUImageFilter filter = FilterManager.getInstance().createFilter(itemView.getContext(), effectName);
            preview.setFilter(filter);
            preview.setImage(originalBitmap, false);
        } else {
            // Hiding the GPU view makes later attach and bindSelection refreshes skip it.
            thumbnail.setVisibility(View.VISIBLE);
            preview.setVisibility(View.GONE);
            thumbnail.setImageBitmap(bitmap);
        }

    }

    public void bindSelection(Bitmap selectedBitmap, int selectedPosition) {
        // Same rule as on attach: only the item whose adapter position equals selectedPosition is
        // marked selected.
        if(selectedPosition == getAdapterPosition()) {
            itemView.setSelected(true);
        } else {
            itemView.setSelected(false);
        }
        if(preview.getVisibility() == View.VISIBLE) {
            preview.setImage(selectedBitmap, false);
        }
    }

    /**
     * The adapter is looked up through the view hierarchy rather than stored, so it reflects
     * whichever RecyclerView currently holds the item, or null when there is none.
     */
    private RecyclerView.Adapter getOwnerAdapter() {
        ViewParent parent = itemView.getParent();
        if(parent instanceof RecyclerView) {
            return ((RecyclerView)parent).getAdapter();
        } else {
            return null;
        }
    }
}
