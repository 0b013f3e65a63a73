/*
 * Shows one preview page in a GPUImageView. bind sets center-inside scaling, passes the bean's
 * bitmap and false to the view's method a, then applies the bean's filter. applyFilter builds the
 * filter through FilterManager and keeps the view's current filter when that returns null.
 */
package com.qualator.lib.imagefilter.ui.preview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.qualator.lib.imagefilter.R;
import com.qualator.lib.imagefilter.core.FilterManager;
import com.qualator.lib.imagefilter.gpuimage.GPUImage;
import com.qualator.lib.imagefilter.gpuimage.GPUImageView;
import com.qualator.lib.imagefilter.gpuimage.filter.GPUImageFilter;
import com.qualator.lib.imagefilter.ui.PreviewDisplayBean;

public class PreviewViewHolder extends RecyclerView.ViewHolder {
    private GPUImageView filterImage;

    public PreviewViewHolder(View itemView) {
        super(itemView);
        filterImage = itemView.findViewById(R.id.filter_image_view);
    }

    public void bind(PreviewDisplayBean bean) {
        filterImage.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
        filterImage.a(bean.bitmap,false);
        applyFilter(bean.itemBean.filterId);
    }

    public void applyFilter(String filterId) {
        GPUImageFilter filter = FilterManager.getInstance().createFilter(itemView.getContext(), filterId);
        if (filter != null) {
            filterImage.setFilter(filter);
        }
    }
}
