/*
 * Shows one filter item: its name, plus either a ready-made thumbnail from FilterManager's
 * resources or, when there is none, a GPUImageView given the filter created for that id and the
 * shared base bitmap. Selection is shown through the item view's selected state. Two paths refresh
 * it: updateSelection, which EffectIndicatorView calls for rows on screen, and an attach listener.
 * The listener reads the base bitmap and selected position from the owning EffectAdapter whenever
 * the row is attached to a window.
 */
package com.qualator.lib.imagefilter.ui.effect;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qualator.lib.imagefilter.R;
import com.qualator.lib.imagefilter.core.FilterManager;
import com.qualator.lib.imagefilter.gpuimage.GPUImageView;
import com.qualator.lib.imagefilter.gpuimage.filter.GPUImageFilter;

public class EffectViewHolder extends RecyclerView.ViewHolder {
    private GPUImageView previewImage;
    private ImageView thumbnail;
    private TextView nameText;

    public EffectViewHolder(View itemView) {
        super(itemView);
        previewImage = itemView.findViewById(R.id.wd_filter_effect_item_preview_image);
        thumbnail = itemView.findViewById(R.id.wd_filter_effect_item_preview_image2);
        nameText = itemView.findViewById(R.id.wd_filter_effect_item_preview_name);
        // Re-applies state on attach because a recycled row may have missed an onEffectChanged
        // while it was off screen.
        itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (getOwnerAdapter() instanceof EffectAdapter) {
                    Bitmap bitmap = ((EffectAdapter) getOwnerAdapter()).getBaseBitmap();
                    int position = ((EffectAdapter) getOwnerAdapter()).getSelectedPosition();
                    // The GPU preview is fed only while visible, which means bindFilter found no
                    // thumbnail for this id.
                    if (previewImage.getVisibility() == View.VISIBLE)
                        previewImage.a(bitmap, false);
                    if (getAdapterPosition() == position) {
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

    void bindFilter(Bitmap bitmap, String filterId) {
        nameText.setText(FilterManager.getInstance().getFilterResources().getFilterName(filterId));
        Bitmap bmp = FilterManager.getInstance().getFilterResources().getThumbnail(filterId);
        if (bmp == null) { //走GPUImage
            thumbnail.setVisibility(View.GONE);
            previewImage.setVisibility(View.VISIBLE);
            GPUImageFilter filter = FilterManager.getInstance().createFilter(itemView.getContext(), filterId);
            previewImage.setFilter(filter);
            previewImage.a(bitmap, false);
        } else { //直接展示
            thumbnail.setVisibility(View.VISIBLE);
            previewImage.setVisibility(View.GONE);
            thumbnail.setImageBitmap(bmp);
        }
    }

    /**
     * Compares against getAdapterPosition at call time, so the index must be an adapter position,
     * such as the one EffectIndicatorView computes from its id list.
     */
    public void updateSelection(Bitmap bitmap, int position) {
        if (position == getAdapterPosition()) {
            itemView.setSelected(true);
        } else {
            itemView.setSelected(false);
        }
        if (previewImage.getVisibility() == View.VISIBLE)
            previewImage.a(bitmap, false);
    }

    /**
     * Returns null when the row is not inside a RecyclerView, and the attach listener then does
     * nothing.
     */
    private RecyclerView.Adapter getOwnerAdapter() {
        ViewParent parent = itemView.getParent();
        if (parent instanceof RecyclerView) {
            return ((RecyclerView) parent).getAdapter();
        }
        return null;
    }
}
