/*
 * Shows a list of preview photos, each with tag overlays placed by fractional position and an
 * optional dynamic filter played in a surface over the photo. Binding first releases the holder's
 * filter player and then loads the local file. When the final image arrives, the loading spinner
 * is hidden and tags are laid out against the area the image actually fills. If that image is a
 * bitmap, the holder also fetches the filter material and sizes the player view. Detaching a
 * holder from the window releases its player as well, so a recycled holder starts without the
 * player of its last item.
 */
package framework.preview;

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
import com.jalnelix.android.lib.media.image.ui.widget.EditTextTagViewFactory;
import com.jalnelix.android.lib.media.image.ui.widget.TagLayerLayout;
import com.jalnelix.android.lib.media.imagebox.R;
import com.jalnelix.android.lib.media.materialbox.MaterialBoxManager;
import com.jalnelix.android.lib.media.materialbox.MaterialResourceCallback;
import com.jalnelix.android.lib.media.materialbox.model.FilterMaterial;
import com.jalnelix.android.lib.media.mediakit.view.WDVideoPlayView;
import com.qualator.wdimage.imagelib.fetch.WdFetcherBuilder;
import com.qualator.wdimage.imagelib.view.WdImageView;

import framework.tag.TagView;

import java.io.File;
import java.util.List;

public class PhotoPreviewAdapter extends RecyclerView.Adapter<PhotoPreviewAdapter.PreviewViewHolder> {
    /**
     * Null until setPreviewItems is called, and getItemCount reports zero until then.
     */
    private List<PreviewItemData> previewItems = null;
    private Context context;

    public PhotoPreviewAdapter(Context context) {
        this.context = context;
    }

    public void setPreviewItems(List<PreviewItemData> items) {
        this.previewItems = items;
        notifyDataSetChanged();
    }

    @Override
    public PreviewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(PreviewViewHolder holder, int position) {
        bindPreviewItem(holder, position);
    }


    @Override
    public void onViewAttachedToWindow(PreviewViewHolder holder) {
        onAttachHolder(holder);
    }

    @Override
    public void onViewDetachedFromWindow(PreviewViewHolder holder) {
        onDetachHolder(holder);
    }

    public PreviewViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.photo_preview_item, parent, false);
        return new PreviewViewHolder(view);
    }

    public void onAttachHolder(PreviewViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    /**
     * Releases the filter player as soon as the item leaves the window; refreshFilter can rebuild
     * it from the material the holder keeps.
     */
    public void onDetachHolder(PreviewViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        holder.release();
    }

    public void bindPreviewItem(PreviewViewHolder holder, int position) {


        // Positions past the end of the list, and a missing list or holder, are ignored.
        if (null == this.previewItems || this.previewItems.size() <= position || null == holder) {
            return;
        }
        final PreviewItemData item = this.previewItems.get(position);
        final String path = item.getImgPath();
        // Drops the filter player left over from the item this holder showed before, ahead of
        // loading anything new.
        holder.release();

        // Only an existing local file is loaded; a missing path hides the photo while keeping its
        // space (INVISIBLE) and clears the old tags.
        if (null != path && new File(path).exists()) {
            holder.loadingView.setVisibility(View.VISIBLE);
            holder.photoView.setVisibility(View.VISIBLE);
            WdFetcherBuilder drawee = WdFetcherBuilder.newBuilderWithSource(Uri.fromFile(new File(path)));
            drawee.setControllerListener(
                new BaseControllerListener() {
                    @Override
                    public void onFinalImageSet(String id, @Nullable Object imageInfo, @Nullable Animatable animatable) {
                        handleFinalImage(id, (ImageInfo) imageInfo, animatable);
                    }

                    public void handleFinalImage(String id, @Nullable final ImageInfo info, @Nullable Animatable animatable) {
                        holder.loadingView.setVisibility(View.GONE);
                        holder.tagLayer.clearTags();
                        // Tag placement is posted to the layer's message queue, so it runs after
                        // this callback and reads the photo view's size at that later point.
                        holder.tagLayer.post(new Runnable() {
                            @Override
                            public void run() {
                                addTagLayers(holder.tagLayer, holder.photoView, item, info.getWidth(), info.getHeight());
                            }
                        });
                        // The filter is bound only when the image info is a CloseableBitmap; other
                        // image infos get tags but no filter.
                        if (info instanceof CloseableBitmap) {
                            CloseableBitmap bitmap = (CloseableBitmap) info;
                            holder.bindFilter(item, bitmap);
                        }
                    }
                }
            );

            // FIT_CENTER scaling matches the ScaleToFit.CENTER mapping in computeDisplayRect, so
            // tag positions line up with the drawn image.
            holder.photoView.load(drawee).setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);


        } else {
            holder.tagLayer.clearTags();
            holder.photoView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 添加标签浮层
     *
     * @param layout      标签浮层
     * @param view        预览图控件
     * @param data        数据
     * @param imageWidth  图片宽度
     * @param imageHeight 图片高度
     */
    private void addTagLayers(TagLayerLayout layout, View view, PreviewItemData data, int imageWidth, int imageHeight) {
        List<TagData> tagDataList = data.getTagDataList();
        if (null == tagDataList || tagDataList.size() == 0) {
            return;
        }

        // The display rect is computed once and shared by all of this item's tags, and each tag is
        // then added in its own posted runnable.
        RectF displayRect = computeDisplayRect(view, imageWidth, imageHeight);
        for (final TagData tagData : tagDataList) {
            layout.post(new Runnable() {
                @Override
                public void run() {
                    addTag(layout, tagData, displayRect);
                }
            });
        }
    }


    /**
     * 添加标签布局
     *
     * @param layout 标签浮层
     * @param data 数据
     * @param displayRect 预览视图区域
     */
    private void addTag(final TagLayerLayout layout, TagData data, final RectF displayRect) {
        TagView tagView = EditTextTagViewFactory.create(context);
        final TagPosition tp = data.getPosition();
        tagView.setAlignment(tp.getAlignment());
        tagView.setEditable(false);
        tagView.setTagData(data);
        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Tag x and y are fractions of the displayed image and become pixel margins inside the
        // layer. With a display rect of (100, 0, 900, 800) and x = 0.5, y = 0.25, the margins are
        // 0.5·800+100 = 500 and 0.25·800+0 = 200.
        float preWidth = tp.getX();
        float preHeight = tp.getY();
        float width = displayRect.width();
        float height = displayRect.height();
        p.leftMargin = (int) (preWidth * width + displayRect.left);
        p.topMargin = (int) (preHeight * height + displayRect.top);
        layout.addTagView(tagView, p);
    }

    /**
     * 计算图片预览区域
     *
     * @param view 预览图控件
     * @param imageWidth 图片宽度
     * @param imageHeight 图片高度
     */
    private RectF computeDisplayRect(View view, int imageWidth, int imageHeight) {
        int width = view.getWidth();
        int height = view.getHeight();
        Matrix m = new Matrix();
        RectF srcRect = new RectF(0, 0, imageWidth, imageHeight);
        RectF dstRect = new RectF(0, 0, width, height);
        // CENTER scales the image uniformly to fit inside the view and centers it. A 500×500 image
        // in a 1000×800 view scales by 1.6 to 800×800 and maps to (100, 0, 900, 800).
        m.setRectToRect(srcRect, dstRect, Matrix.ScaleToFit.CENTER);
        RectF rect = new RectF();
        m.mapRect(rect, srcRect);
        return rect;
    }

    @Override
    public int getItemCount() {
        return this.previewItems == null ? 0 : this.previewItems.size();
    }


    public static final class PreviewViewHolder extends RecyclerView.ViewHolder {
        /**
         * Created lazily by bindFilter or refreshFilter and set to null by release; its identity
         * tells a material callback whether that callback is still current.
         */
        public DynFilterManager filterManager = null;
        private WdImageView photoView = null;
        private ProgressBar loadingView = null;
        private FrameLayout filterSurface = null;
        /**
         * The bitmap from the last final image; applyFilterMaterial needs it to size the player
         * view.
         */
        private CloseableBitmap bitmap = null;
        /**
         * Kept after release so refreshFilter can reapply the last material.
         */
        private FilterMaterial filterMaterial;
        private TagLayerLayout tagLayer;

        public PreviewViewHolder(View view) {
            super(view);
            this.photoView = (WdImageView) view.findViewById(R.id.preview_photo_item);
            this.loadingView = (ProgressBar) view.findViewById(R.id.preview_photo_loading);
            this.tagLayer = (TagLayerLayout) view.findViewById(R.id.preview_photo_tag_layer);
            this.filterSurface = (FrameLayout) view.findViewById(R.id.dynamic_filter_surface);
        }

        /**
         * 获取绑定的滤镜资源
         */
        public FilterMaterial getFilterMaterial() {
            return this.filterMaterial;
        }

        public void bindFilter(PreviewItemData item, CloseableBitmap bitmap) {
            // Items without a filter id get no filter and no manager.
            if (item == null || item.getFilterId() == null) {
                return;
            }

            if (null == this.filterManager) {
                this.filterManager = new DynFilterManager(this.itemView.getContext());
            }
            this.bitmap = bitmap;
            final DynFilterManager requestManager = this.filterManager;
            // Fetches the material for this item's filter id; a failure is ignored and leaves the
            // photo unfiltered.
            MaterialBoxManager.getInstance().getMaterialDetail(
                    "1", Long.valueOf(item.getFilterId()),
                    new MaterialResourceCallback() {
                        @Override
                        public void onSuccess(Object filterMaterial) {
                            // A release or rebind after the request nulls or replaces
                            // filterManager, so the result of a stale request is dropped here.
                            if (requestManager == filterManager) {
                                onMaterialLoaded((FilterMaterial) filterMaterial);
                            }
                        }

                        @Override
                        public void onFail(int errorCode, String msg) {
                        }

                        public void onMaterialLoaded(FilterMaterial material) {
                            applyFilterMaterial(material);
                        }
                    });
        }

        /**
         * 应用滤镜素材
         */
        private void applyFilterMaterial(FilterMaterial material) {
            // Applies only when a material, a bitmap and a manager are all present and
            // getFilterType() is 1; otherwise nothing changes.
            if (null == material || null == this.bitmap || null == this.filterManager || material.getFilterType() != 1) {
                return;
            }
            WdImageView photo = this.photoView;
            CloseableBitmap image = this.bitmap;
            this.filterMaterial = material;
            this.filterManager.applyFilterMaterial(material);
            WDVideoPlayView playView = this.filterManager.getPlayView();
            // The play view may already sit in this surface from an earlier apply, so it is taken
            // out before being added again with its new size.
            if (this.filterSurface.indexOfChild(playView) >= 0) {
                this.filterSurface.removeView(playView);
            }
            if (image == null) {
                return;
            }
            // Computes the cover scale and then divides it back out, which yields the size that
            // fits the image inside the photo view. For a 1000×1000 view and a 500×250 image,
            // scale = max(2, 4) = 4, giving 2000×1000. Then wScale = 2 and hScale = 1, so the play
            // view gets 1000×500, centered.
            float scale = Math.max(photo.getWidth() * 1.0f / image.getWidth(), photo.getHeight() * 1.0f / image.getHeight());
            int width = Math.round(image.getWidth() * scale);
            int height = Math.round(image.getHeight() * scale);
            float wScale = width * 1.0f / photo.getWidth();
            float hScale = height * 1.0f / photo.getHeight();
            width = Math.round(photo.getWidth() * 1.0f / hScale);
            height = Math.round(photo.getHeight() * 1.0f / wScale);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
            params.gravity = Gravity.CENTER;
            this.filterManager.detachPlayView();
            this.filterSurface.addView(playView, params);
        }

        /**
         * 重新刷新滤镜
         */
        public void refreshFilter() {
            // There is nothing to reapply until a material has loaded at least once.
            if (this.filterMaterial == null) {
                return;
            }

            // A released holder gets a fresh manager here, so the kept material can be shown again
            // after release.
            if (null == this.filterManager) {
                this.filterManager = new DynFilterManager(this.itemView.getContext());
            }
            applyFilterMaterial(this.filterMaterial);
        }

        /**
         * 释放播放器
         */
        public void release() {
            // Nulling the manager frees the player and also invalidates any material callback
            // still pending from bindFilter.
            if (null != this.filterManager) {
                this.filterManager.detachPlayView();
                this.filterManager.releasePlayer();
                this.filterManager = null;
            }
        }
    }
}
