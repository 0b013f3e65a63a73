/*
 * Draws one bean's bitmap in a GPU image view, scaled to fit inside it, and runs the image through
 * the filter named by the bean's id. bind sets the image first and then the filter. applyFilter
 * can also be called on its own to switch the filter on the image already shown.
 */
package com.qualator.lib.imagefilter.ui.preview;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qualator.lib.imagefilter.R;
import com.qualator.lib.imagefilter.core.FilterManager;
import com.qualator.lib.imagefilter.gpuimage.GPUImage;
import com.qualator.lib.imagefilter.gpuimage.GPUImageView;
import com.qualator.lib.imagefilter.gpuimage.filter.GPUImageFilter;
import com.qualator.lib.imagefilter.ui.PreviewDisplayBean;

public class FilterPreviewViewHolder extends RecyclerView.ViewHolder {

    private GPUImageView previewView;

    public FilterPreviewViewHolder(@NonNull View itemView) {
        super(itemView);
        previewView = itemView.findViewById(R.id.filter_image_view);
    }

    public void bind(PreviewDisplayBean previewDisplayBean) {
        // The scale type is set again on every bind because the holder, and its view, are reused
        // for other beans.
        previewView.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
        previewView.setImage(previewDisplayBean.bitmap, false);
        String filterId = previewDisplayBean.itemBean.filterId;
        applyFilter(filterId);
    }

    public void applyFilter(String filterId) {
        // When no filter is created for the id, a plain pass-through filter is set instead.
        // A recycled holder therefore never shows a filter that belongs to another item.
        GPUImageFilter gpuImageFilter = FilterManager.getInstance().createFilter(itemView.getContext(), filterId);
        if(gpuImageFilter == null) {
            gpuImageFilter = new GPUImageFilter();
        }
        previewView.setFilter(gpuImageFilter);
    }

}
