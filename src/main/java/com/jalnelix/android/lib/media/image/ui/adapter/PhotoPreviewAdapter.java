/*
 * Shows local image files in a list and lays two optional layers over each one: tags placed
 * relative to where the picture is drawn, and a dynamic filter play view. Binding first releases
 * the holder's old filter and hides the row if the file is missing. Otherwise it loads the file,
 * and when the final image arrives it clears and re-adds the tags and, for a bitmap, starts a
 * filter lookup. The looked-up material sizes a play view to the drawn picture and adds it to the
 * filter surface. The filter manager is released again on detach and recycle, so a holder never
 * keeps another row's filter.
 */
package com.jalnelix.android.lib.media.image.ui.adapter;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.ImageInfo;
import com.jalnelix.android.lib.media.base.tag.TagData;
import com.jalnelix.android.lib.media.base.tag.TagPosition;
import com.jalnelix.android.lib.media.image.data.PreviewItemData;
import com.jalnelix.android.lib.media.image.ui.DynFilterManager;
import com.jalnelix.android.lib.media.image.ui.widget.TagLayerLayout;
import com.jalnelix.android.lib.media.image.ui.widget.TagViewFactory;
import com.jalnelix.android.lib.media.imagebox.R;
import com.jalnelix.android.lib.media.materialbox.MaterialBoxManager;
import com.jalnelix.android.lib.media.materialbox.MaterialResourceCallback;
import com.jalnelix.android.lib.media.materialbox.model.FilterMaterial;
import com.jalnelix.android.lib.media.mediakit.view.WDVideoPlayView;
import com.qualator.wdimage.imagelib.fetch.WdFetcherBuilder;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.io.File;
import java.util.List;

import melrelor.tag.TagItemView;
import melrelor.log.Logger;

public class PhotoPreviewAdapter extends RecyclerView.Adapter<PhotoPreviewAdapter.ViewHolder> {

    private List<PreviewItemData> previewItems = null;
    private Context context;

    public PhotoPreviewAdapter(Context context) {
        this.context = context;
    }

    public void setPreviewItems(List<PreviewItemData> items) {
        previewItems = items;
        this.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.photo_preview_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // A position past the end of the list, or a null list, leaves the holder as it was.
        if (previewItems == null || previewItems.size() <= position || holder == null) {
            return;
        }
        final PreviewItemData previewItem = previewItems.get(position);
        String imgPath = previewItem.getImgPath();

        // A recycled holder may still run the filter of the row it showed before, so that filter
        // is stopped and released before anything new is bound.
        holder.releaseFilter();

        // A missing path or a file that does not exist hides the photo but keeps its space, and
        // removes the spinner and any old tags.
        if (imgPath == null || !new File(imgPath).exists()) {
            holder.tagLayer.removeAllTags();
            holder.loadingView.setVisibility(View.GONE);
            holder.photoView.setVisibility(View.INVISIBLE);
            return;
        }

        holder.photoView.setVisibility(View.VISIBLE);
        holder.loadingView.setVisibility(View.VISIBLE);
        WdFetcherBuilder fetcherBuilder = WdFetcherBuilder.newBuilderWithSource(Uri.fromFile(new File(imgPath)));
        // The listener runs once the final image is set. It hides the spinner, replaces the tags
        // and, only for decoded bitmaps, starts the filter lookup with the loaded image.
        fetcherBuilder.setControllerListener(new BaseControllerListener() {
            @Override
            public void onFinalImageSet(String id, Object image, Animatable animatable) {
                ImageInfo imageInfo = (ImageInfo) image;
                handleFinalImage(id, imageInfo, animatable);
            }


            public void handleFinalImage(String id, ImageInfo imageInfo, Animatable animatable) {
                holder.loadingView.setVisibility(View.GONE);
                holder.tagLayer.removeAllTags();
                // Posted so that the tags are placed after the current frame, by which time
                // photoView has been laid out; computeDisplayRect reads its width and height.
                holder.tagLayer.post(new Runnable() {
                    @Override
                    public void run() {
                        addTagLayers(holder.tagLayer, holder.photoView, previewItem, imageInfo.getWidth(), imageInfo.getHeight());
                    }
                });
                if (imageInfo instanceof CloseableBitmap) {
                    CloseableBitmap image = (CloseableBitmap) imageInfo;
                    holder.bindFilter(previewItem, image);
                }
            }
        });
        holder.photoView.load(fetcherBuilder)
                .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        Logger.debug("PhotoPreviewAdapter onViewDetachedFromWindow");
        // Detaching frees the player even if the holder is not recycled. refreshFilter can rebuild
        // it from the kept material.
        holder.releaseFilter();
    }


    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        Logger.debug("PhotoPreviewAdapter onViewRecycled");
        holder.releaseFilter();
        super.onViewRecycled(holder);
    }

    /**
     * The display rect is worked out once from the image size, then each tag is added in its own
     * posted task.
     */
    private void addTagLayers(TagLayerLayout tagLayer, View photoView, PreviewItemData previewItem, int width, int height) {
        List<TagData> tagDatas = previewItem.getTagDataList();
        if (tagDatas == null || tagDatas.size() == 0) {
            return;
        }
        RectF displayRect = computeDisplayRect(photoView, width, height);
        for (final TagData tagData : tagDatas) {
            tagLayer.post(new Runnable() {
                @Override
                public void run() {
                    addTag(tagLayer, tagData, displayRect);
                }
            });
        }
    }

    private void addTag(TagLayerLayout tagLayer, TagData tagData, RectF displayRect) {
        TagItemView tagItemView = TagViewFactory.createTagView(context);
        TagPosition tagPosition = tagData.getPosition();
        tagItemView.setAlignment(tagPosition.getAlignment());
        tagItemView.setEditable(false);
        tagItemView.setTagData(tagData);
        FrameLayout.LayoutParams tagLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // 比例计算
        float offsetXRatio = tagPosition.getXAdjustment();
        float offsetYRatio = tagPosition.getYAdjustment();
        float rectWidth = displayRect.width();
        float rectHeight = displayRect.height();

        tagLayoutParams.leftMargin = (int) (displayRect.left + offsetXRatio * rectWidth);
        tagLayoutParams.topMargin = (int) (displayRect.top + offsetYRatio * rectHeight);
        tagLayer.addTagView(tagItemView, tagLayoutParams);
    }

    /**
     * 返回的是imageWidth/imageHeight经过fit_center计算后的实际显示的Rect
     */
    private RectF computeDisplayRect(View photoView, int imageWidth, int imageHeight) {
        int viewWidth = photoView.getWidth();
        int viewHeight = photoView.getHeight();
        Matrix matrix = new Matrix();

        RectF src = new RectF(0, 0, imageWidth, imageHeight);
        RectF dest = new RectF(0, 0, viewWidth, viewHeight);
        matrix.setRectToRect(src, dest, Matrix.ScaleToFit.CENTER);

        RectF returnRect = new RectF();
        matrix.mapRect(returnRect, src);
        return returnRect;
    }

    @Override
    public int getItemCount() {
        return previewItems == null ? 0 : previewItems.size();
    }

    /**
     * Besides the views, holds the decoded image and the last filter material so that a filter can
     * be reapplied, plus the filter manager that owns the player. filterManager is null after
     * release.
     */
    public static final class ViewHolder extends RecyclerView.ViewHolder {
        private WdImageView photoView = null;
        private ProgressBar loadingView = null;
        private TagLayerLayout tagLayer;
        private FrameLayout filterSurface = null;
        private CloseableBitmap image = null;
        private FilterMaterial filterMaterial;
        public DynFilterManager filterManager;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            photoView = itemView.findViewById(R.id.preview_photo_item);
            loadingView = itemView.findViewById(R.id.preview_photo_loading);
            tagLayer = itemView.findViewById(R.id.preview_photo_tag_layer);
            filterSurface = itemView.findViewById(R.id.dynamic_filter_surface);
        }

        public FilterMaterial getFilterMaterial() {
            return filterMaterial;
        }

        /**
         * Does nothing when the item has no filter id. The id string must parse as a long. A
         * manager is created on demand and the image is stored before the request so that
         * applyFilterMaterial can size the player.
         */
        public void bindFilter(PreviewItemData previewItem, final CloseableBitmap image) {
            if (previewItem == null || previewItem.getFilterId() == null) {
                return;
            }
            if (filterManager == null) {
                filterManager = new DynFilterManager(itemView.getContext());
            }
            this.image = image;
            final DynFilterManager requestManager = filterManager;
            MaterialBoxManager.getInstance().getMaterialDetail("1", Long.valueOf(previewItem.getFilterId()), new MaterialResourceCallback() {

                @Override
                public void onSuccess(Object materialModel) {
                    // The manager in use when the request started is captured. If the holder was
                    // released or rebound meanwhile, filterManager differs and the late result is
                    // ignored.
                    if (requestManager == filterManager) {
                        onMaterialLoaded((FilterMaterial) materialModel);
                    }
                }

                @Override
                public void onFail(int errCode, String errMsg) {

                }

                public void onMaterialLoaded(final FilterMaterial filterMaterial) {
                    applyFilterMaterial(filterMaterial);
                }


            });
        }

        private void applyFilterMaterial(FilterMaterial filterMaterial) {
            // Only materials whose filter type is 1 are shown, and only while an image and a
            // manager exist. The material is kept even when the view is not added, so that
            // refreshFilter can use it.
            if (filterMaterial == null || image == null || filterMaterial.getFilterType() != 1 || filterManager == null) {
                return;
            }
            WdImageView photo = this.photoView;
            CloseableBitmap image = this.image;
            this.filterMaterial = filterMaterial;
            filterManager.setMaterial(filterMaterial);
            WDVideoPlayView wdVideoPlayView = filterManager.getPlayView();
            // The play view is taken off the surface if it is already there, so that it can be
            // added again with new layout params without being added twice.
            if (filterSurface.indexOfChild(wdVideoPlayView) >= 0) {
                filterSurface.removeView(wdVideoPlayView);
            }

            if (image == null) {
                return;
            }

            // The cover scale of image to view is computed and its ratio cancelled back out, which
            // gives the fit-inside size. For a 1000x1000 view and a 2000x1000 image: factor
            // max(0.5,1)=1, scaled 2000x1000, scaleWidth 2 and scaleHeight 1, so the play view is
            // 1000/1=1000 wide and 1000/2=500 high, centred.
            float scaleFactor = Math.max(photo.getWidth() * 1.0f / image.getWidth(), photo.getHeight() * 1.0f / image.getHeight());
            int scaledWidth = Math.round(image.getWidth() * scaleFactor);
            int scaledHeight = Math.round(image.getHeight() * scaleFactor);
            float scaleWidth = scaledWidth * 1.0f / photo.getWidth();
            float scaleHeight = scaledHeight * 1.0f / photo.getHeight();
            int mRealPlayViewWidth = Math.round(photo.getWidth() * 1.0f / scaleHeight);
            int mRealPlayViewHeight = Math.round(photo.getHeight() * 1.0f / scaleWidth);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(mRealPlayViewWidth, mRealPlayViewHeight);
            layoutParams.gravity = Gravity.CENTER;
            filterManager.stop();
            filterSurface.addView(wdVideoPlayView, layoutParams);

        }

        /**
         * Reapplies the last material after a release, creating a new manager if needed. It does
         * nothing if no material was ever applied.
         */
        public void refreshFilter() {

            if (filterMaterial == null) {
                return;
            }
            if (filterManager == null) {
                filterManager = new DynFilterManager(itemView.getContext());
            }
            applyFilterMaterial(filterMaterial);

        }

        /**
         * Stops and releases the player and nulls the manager. That makes any pending material
         * callback fail the identity check in bindFilter and be dropped.
         */
        public void releaseFilter() {
            if (filterManager != null) {
                Logger.debug("releaseDynFilter  mDynFilterManager != null");
                filterManager.stop();
                filterManager.release();
                filterManager = null;
            }
        }

    }

}
