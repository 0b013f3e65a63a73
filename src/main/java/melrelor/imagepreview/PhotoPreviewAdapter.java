/*
 * A RecyclerView adapter that shows PreviewItemData pages. Binding loads the item's local image
 * file into a WdImageView; once the final image is set, it places read-only tag views over the
 * area where the image is drawn and, when the item has a filter id, fetches a filter material and
 * overlays a dynamic filter play view sized to that image. Each holder owns a DynFilterManager
 * that is released on bind, detach and recycle. Every lifecycle override delegates to a protected
 * method that subclasses can override.
 */
package melrelor.imagepreview;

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
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.ImageInfo;
import com.jalnelix.android.lib.media.base.tag.TagData;
import com.jalnelix.android.lib.media.base.tag.TagPosition;
import com.jalnelix.android.lib.media.image.data.PreviewItemData;
import com.jalnelix.android.lib.media.image.ui.DynFilterManager;
import com.jalnelix.android.lib.media.image.ui.widget.EditTagViewFactory;
import com.jalnelix.android.lib.media.image.ui.widget.TagLayerLayout;
import com.jalnelix.android.lib.media.imagebox.R;
import com.jalnelix.android.lib.media.materialbox.MaterialBoxManager;
import com.jalnelix.android.lib.media.materialbox.MaterialResourceCallback;
import com.jalnelix.android.lib.media.materialbox.model.FilterMaterial;
import com.jalnelix.android.lib.media.mediakit.view.WDVideoPlayView;
import com.qualator.wdimage.imagelib.fetch.WdFetcherBuilder;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.io.File;
import java.util.List;

import melrelor.image.MediaLog;
import melrelor.tag2.TagView2;

public class PhotoPreviewAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference; callers must call setPreviewItems again after changing the list.
     */
    private List<PreviewItemData> previewItems = null;
    private Context context = null;

    public PhotoPreviewAdapter(Context context) {
        this.context = context;
    }

    public void setPreviewItems(List<PreviewItemData> items) {
        this.previewItems = items;
        notifyDataSetChanged();
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        // The cast relies on every holder coming from createHolder.
        releaseHolder((PhotoPreviewAdapter.PreviewViewHolder) holder);
    }

    /**
     * Stops and releases the holder's filter player before the holder is reused.
     */
    protected void releaseHolder(PreviewViewHolder holder) {
        MediaLog.debug("PhotoPreviewAdapter onViewRecycled");
        holder.releaseFilter();
        super.onViewRecycled(holder);
    }

    @Override
    public PhotoPreviewAdapter.PreviewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    protected PreviewViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context)
                .inflate(R.layout.photo_preview_item, parent, false);
        return new PreviewViewHolder(view);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        attachHolder((PreviewViewHolder) holder);
    }

    protected void attachHolder(PreviewViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        detachHolder((PreviewViewHolder) holder);
    }

    /**
     * A holder scrolled off screen loses its filter player here; rebindFilter can restore it from
     * the stored material.
     */
    protected void detachHolder(PreviewViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        MediaLog.debug("PhotoPreviewAdapter onViewDetachedFromWindow");
        holder.releaseFilter();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        bindHolder((PreviewViewHolder) holder, position);
    }

    protected void bindHolder(final PreviewViewHolder holder, int position) {
        // An out-of-range position or a missing list returns early and leaves the holder's
        // previous content in place.
        if (previewItems == null || previewItems.size() <= position || holder == null) {
            return;
        }

        final PreviewItemData data = this.previewItems.get(position);
        final String imgPath = data.getImgPath();

        // Drops the filter from the item this holder showed before.
        holder.releaseFilter();
        File tempFile = imgPath == null ? null : new File(imgPath);
        // Only an existing local file is loaded; otherwise tags are cleared and the photo is
        // hidden with INVISIBLE, which keeps its layout space.
        if (tempFile != null && tempFile.exists()) {
            holder.loadingBar.setVisibility(View.VISIBLE);
            holder.photoView.setVisibility(View.VISIBLE);
            WdFetcherBuilder fetcherBuilder = WdFetcherBuilder
                    .newBuilderWithSource(Uri.fromFile(tempFile));
            fetcherBuilder.setControllerListener(new BaseControllerListener() {
                @Override
                public void onFinalImageSet(String id, @Nullable Object imageInfo, @Nullable Animatable animatable) {
                    onImageReady(id, (ImageInfo) imageInfo, animatable);
                }

                public void onImageReady(String id, ImageInfo imageInfo, Animatable animatable) {
                    // Loading ends when the final image is set, so the spinner is hidden before
                    // tags and filter are added.
                    holder.loadingBar.setVisibility(View.GONE);
                    //Clear tag layer
                    holder.tagLayer.clearTags();
                    // Posted so that placement reads the photo view's size on a later pass of the
                    // message queue rather than inside the loader callback.
                    holder.tagLayer.post(new Runnable() {
                        @Override
                        public void run() {
                            addTagLayers(holder.tagLayer, holder.photoView, data,
                                    imageInfo.getWidth(),
                                    imageInfo.getHeight());
                        }
                    });

                    // The filter overlay needs the decoded bitmap's dimensions, so non-bitmap
                    // images get tags but no filter.
                    if (imageInfo instanceof CloseableBitmap) {
                        CloseableBitmap bitmap = (CloseableBitmap) imageInfo;
                        holder.bindFilter(data, bitmap);
                    }
                }
            });
            // FIT_CENTER must match the ScaleToFit.CENTER mapping in computeImageRect, or tags
            // would be placed off the drawn image.
            holder.photoView.load(fetcherBuilder).setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        } else {
            holder.tagLayer.clearTags();
            holder.photoView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The image rect is computed once, and each tag is then added in its own posted runnable.
     */
    private void addTagLayers(TagLayerLayout tagLayer, View photoView, PreviewItemData itemData, int bitmapWidth, int bitmapHeight) {
        List<TagData> tagDataList = itemData.getTagDataList();
        if (tagDataList == null || tagDataList.size() == 0) {
            return;
        }

        RectF rectF = computeImageRect(photoView, bitmapWidth, bitmapHeight);
        for (final TagData tagData : tagDataList) {
            tagLayer.post(new Runnable() {
                @Override
                public void run() {
                    addTag(tagLayer, tagData, rectF);
                }
            });
        }
    }

    /**
     * Offsets are fractions of the drawn image. Example: for a rect with left 0, top 200, width
     * 1080 and height 810 and an offset of (0.5, 0.25), the margins are 540 and 402, because 202.5
     * + 200 is truncated by the int cast.
     */
    private void addTag(TagLayerLayout tagLayer, TagData tag, RectF rectF) {
        TagView2 tagView = EditTagViewFactory.createTagView(context);
        TagPosition position = tag.getPosition();
        int alignment = position.getAlignment();
        tagView.setAlignment(alignment);
        tagView.setEditable(false);
        tagView.setTagData(tag);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        float mHoriOffset = position.getOffsetX();
        float mVerticalOffset = position.getOffsetY();

        float mTagOffsetWidth = rectF.width();
        float mTagOffsetHeight = rectF.height();


        params.leftMargin = (int) (mTagOffsetWidth * mHoriOffset + rectF.left);
        params.topMargin = (int) (mTagOffsetHeight * mVerticalOffset + rectF.top);

        tagLayer.addTagView(tagView, params);
    }

    /**
     * Returns where a fit-center image lands inside the view. Example: a 2000x1500 bitmap in a
     * 1080x1920 view scales by 0.54 to 1080x810 and is centered vertically, giving the rect (0,
     * 555, 1080, 1365).
     */
    private RectF computeImageRect(View photoView, int bitmapWidth, int bitmapHeight) {
        int mImageContainerWidth = photoView.getWidth();
        int mImageContainerHeight = photoView.getHeight();
        Matrix matrix = new Matrix();
        RectF src = new RectF(0, 0, bitmapWidth, bitmapHeight);
        RectF dst = new RectF(0, 0, mImageContainerWidth, mImageContainerHeight);
        matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        RectF drawRectF = new RectF();
        matrix.mapRect(drawRectF, src);
        return drawRectF;
    }

    @Override
    public int getItemCount() {
        return previewItems == null ? 0 : previewItems.size();
    }

    public static final class PreviewViewHolder extends RecyclerView.ViewHolder {
        private WdImageView photoView = null;
        private ProgressBar loadingBar = null;
        private FrameLayout surface = null;
        /**
         * Kept so applyFilterMaterial can size the overlay after the asynchronous material lookup
         * returns.
         */
        private CloseableBitmap bitmap = null;
        /**
         * Null whenever no filter is active; each release leads to a fresh instance on the next
         * bind or rebind.
         */
        public DynFilterManager filterManager;
        private TagLayerLayout tagLayer;

        /**
         * The last material applied, reused by rebindFilter.
         */
        private FilterMaterial filterMaterial;

        public PreviewViewHolder(View itemView) {
            super(itemView);

            this.photoView = itemView.findViewById(R.id.preview_photo_item);
            this.loadingBar = itemView.findViewById(R.id.preview_photo_loading);
            this.tagLayer = itemView.findViewById(R.id.preview_photo_tag_layer);
            this.surface = itemView.findViewById(R.id.dynamic_filter_surface);
        }

        public FilterMaterial getFilterMaterial() {
            return filterMaterial;
        }

        public void bindFilter(PreviewItemData data,
                               final CloseableBitmap bitmap) {
            // Items without a filter id get no overlay; bindHolder has already released any
            // earlier one.
            if (data == null || data.getFilterId() == null) {
                return;
            }

            if (filterManager == null) {
                filterManager = new DynFilterManager(itemView.getContext());
            }

            this.bitmap = bitmap;
            final DynFilterManager requestManager = filterManager;
            MaterialBoxManager.getInstance().getMaterialDetail("1",
                    Long.valueOf(data.getFilterId()),
                    new MaterialResourceCallback() {
                @Override
                public void onFail(int i, String s) {
                }

                @Override
                public void onSuccess(Object o) {
                    // Applies the result only if the manager captured at request time is still
                    // current; releaseFilter sets it to null, so responses that arrive after a
                    // release are dropped.
                    if (requestManager == filterManager) {
                        applyFilterMaterial((FilterMaterial) o);
                    }
                }
            });
        }

        private void applyFilterMaterial(FilterMaterial filterMaterial) {
            // Any other material leaves the holder unchanged, including the stored filterMaterial.
            if (filterMaterial == null || bitmap == null || filterMaterial.getFilterType() != 1) {
                return;
            }
            if (filterManager == null) {
                return;
            }

            WdImageView photoView = this.photoView;
            CloseableBitmap bitmap = this.bitmap;

            // Stored before applying so that rebindFilter can apply it again later.
            this.filterMaterial = filterMaterial;
            filterManager.applyMaterial(filterMaterial);

            WDVideoPlayView displayView = filterManager.getPlayView();
            // The play view is taken out of the surface before being re-added, since Android's
            // addView rejects a child that already has a parent.
            int index = surface.indexOfChild(displayView);
            if (index >= 0) {
                surface.removeView(displayView);
            }
            if (bitmap == null) {
                return;
            }
            // Fit the filter surface inside the photo view while keeping the bitmap's aspect ratio
            float maxRatio=Math.max(1.0f*photoView.getWidth()/bitmap.getWidth(),
                    1.0f*photoView.getHeight()/bitmap.getHeight());
            int self_width=Math.round(bitmap.getWidth()* maxRatio);
            int self_height=Math.round(bitmap.getHeight()* maxRatio);
            float scale_x=self_width*1.0f/photoView.getWidth();
            float scale_y=self_height*1.0f/photoView.getHeight();
            // Example: for a 1080x1920 view and a 2000x1500 bitmap, maxRatio is 1.28, giving
            // 2560x1920, so scale_x is 2.37 and scale_y is 1.0; the draw size is 1080x810, the
            // same size the fit-center photo has.
            int draw_width = Math.round(1.0f*photoView.getWidth()/scale_y);
            int draw_height = Math.round(1.0f*photoView.getHeight()/scale_x);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(draw_width,draw_height);
            // Centering matches how FIT_CENTER places the photo, so the overlay covers the drawn
            // image.
            layoutParams.gravity = Gravity.CENTER;
            filterManager.detachPlayView();
            surface.addView(displayView, layoutParams);
        }

        /**
         * Relies on the bitmap kept from the earlier bindFilter and creates a new manager if the
         * previous one was released.
         */
        public void rebindFilter() {
            if (filterMaterial == null) {
                return;
            }
            if (filterManager == null) {
                    filterManager = new DynFilterManager(itemView.getContext());
            }
            applyFilterMaterial(filterMaterial);
        }

        /**
         * Clearing the field makes pending material callbacks fail their identity check and makes
         * the next bind create a new manager.
         */
        public void releaseFilter() {
            if (filterManager != null) {
                MediaLog.debug("releaseDynFilter  mDynFilterManager != null");
                filterManager.detachPlayView();
                filterManager.releasePlayer();
                filterManager = null;
            }
        }
    }

}
