/*
 * Shows picture template materials in a list, loading each row's icon from a remote address, a
 * string source, or a placeholder resource. For remote icons, the image width is sized from the
 * icon name or the material's crop ratio. The selected row is marked by the selected state of its
 * cover view. Selection is held as a position: setSelectedMaterial and setSelectedPosition post
 * SELECT or UNSELECT payloads, and the payload bind flips only the cover without reloading the
 * image. Exposure events fire after layout, and only for rows inside the visible range of the
 * RecyclerView captured when holders are created.
 */
package com.jalnelix.android.lib.media.ugckit.view.pictemplate;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.jalnelix.android.wdb.search.view.rclayout.RCRelativeLayout;
import com.jalnelix.android.lib.media.base.util.DebugLogger;
import com.jalnelix.android.lib.media.materialbox.model.BizPicTemplateMaterial;
import com.jalnelix.android.lib.media.materialbox.model.PictureTemplateMaterial;
import com.jalnelix.android.lib.media.materialbox.model.SceneType;
import com.jalnelix.android.lib.media.ugckit.R;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.qualator.wdimage.imagelib.fetch.WdFetcherBuilder;
import com.qualator.wdimage.imagelib.view.WdImageView;
import melrelor.util4.UtTracker;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 大图模版 adapter
 */
public class PicTemplateAdapter extends BaseQuickAdapter<BizPicTemplateMaterial> {

    private static final String TAG = "PicTemplateAdapter";

    /**
     * Integer payloads passed to notifyItemChanged and read back in bindPayload.
     */
    private static final int SELECT_PAYLOAD = 0x7d1;//选择使用
    private static final int UNSELECT_PAYLOAD = 0x7d2;//取消选择
    /**
     * -1 means no row is selected.
     */
    private int selectedPosition = -1;
    /**
     * Holds the selection that was current before the latest change; stays -1 until a change moves
     * it.
     */
    private int previousSelectedPosition = -1;

    public PicTemplateAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        if (parent instanceof RecyclerView) {
            this.recyclerView = (RecyclerView) parent;
        }
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ugckit_pic_template_item, parent, false);
        return new PicTemplateViewHolder(rootView);
    }

    @Override
    protected void convert(BaseViewHolder helper, BizPicTemplateMaterial item, int position) {
        bindItem(helper, item, position);
    }

    /**
     * Partial updates carrying payloads are routed here, so selection changes skip reloading the
     * image.
     */
    @Override
    protected void convert(BaseViewHolder helper, BizPicTemplateMaterial item, int position, List<Object> payloads) {
        bindPayload(helper, item, position, payloads);
    }

    static class PicTemplateViewHolder extends BaseViewHolder {

        WdImageView imageView;
        View cover;

        RCRelativeLayout container = null;


        public PicTemplateViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.ugckit_pic_template_item_img);
            cover = itemView.findViewById(R.id.pic_tmp_image_cover);
            container = itemView.findViewById(R.id.pic_item_container);
        }
    }

    public List<BizPicTemplateMaterial> getMaterialList() {
        // Returns the adapter's backing list itself, so changes to it affect the adapter.
        return getData();
    }

    /**
     * Reads the material from mData at the given position rather than from the passed item, and
     * returns when that position is out of range.
     */
    protected void bindItem(BaseViewHolder viewHolder, BizPicTemplateMaterial t, int position) {
        if (position >= mData.size()) {
            return;
        }

        if (!(viewHolder instanceof PicTemplateViewHolder)) {
            return;
        }
        PicTemplateViewHolder holder = (PicTemplateViewHolder) viewHolder;
        PictureTemplateMaterial material = mData.get(position).getPictureTemplateMaterial();
        String template = material.getIcon();
        WdFetcherBuilder wdFetcherBuilder = null;
        // An empty icon falls through to the placeholder resource. An "http" prefix uses the
        // address builder; anything else uses the string builder.
        if (!TextUtils.isEmpty(template)) {
            if (template.startsWith("http")) {
                wdFetcherBuilder = WdFetcherBuilder.newBuilderForH5Url(template);
            } else {
                wdFetcherBuilder = WdFetcherBuilder.newBuilderWithString(template);
            }
        }

        if (wdFetcherBuilder == null) {
            //占位图
            wdFetcherBuilder = WdFetcherBuilder.newBuilderWithResourceId(R.drawable.ugckit_pic_template_icon_placeholder);
        }
        // Full rebinds read selectedPosition so they agree with later payload updates.
        holder.cover.setSelected(selectedPosition == position);
        wdFetcherBuilder.setControllerListener(new BaseControllerListener() {
            @Override
            public void onFinalImageSet(String id, Object imageInfo,
                                        Animatable anim) {
                applyFinalImage(id, (ImageInfo) imageInfo, anim);


            }

            public void applyFinalImage(String id, ImageInfo imageInfo,
                                        Animatable anim) {

                super.onFinalImageSet(id, imageInfo, anim);
                if (imageInfo == null) {
                    return;
                }
                if (holder != null && holder.imageView == null) {
                    return;
                }
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                super.onFailure(id, throwable);
            }


        });
        // Sizing is applied before the image load starts.
        applyCropRatio(holder, material);


        Drawable placeholder = viewHolder.itemView.getContext().getResources().getDrawable(R.drawable.ugckit_pic_template_icon_placeholder);
        holder.imageView.load(wdFetcherBuilder).setPlaceHolderImg(placeholder);

        // Posting defers the visibility check until after layout, when the visible range includes
        // this row.
        viewHolder.itemView.post(() -> {
            trackVisibleItem(position, material);
        });
    }

    /**
     * Without a captured RecyclerView every bind is tracked. With one, only positions between the
     * first and last visible positions, inclusive, are tracked.
     */
    private void trackVisibleItem(int position, PictureTemplateMaterial material) {
        if (recyclerView != null) {
            DebugLogger.logMessage("position=" + position);
            int[] vPos = getVisiblePositions();
            if (position >= vPos[0] && position <= vPos[1]) {
                trackItemShow(material);
            }
        } else {
            trackItemShow(material);
        }
    }

    private RecyclerView recyclerView;

    /**
     * Needs a LinearLayoutManager. A different or missing manager throws, which is caught and
     * leaves both results at 0, so only position 0 counts as visible.
     */
    private int[] getVisiblePositions() {
        int[] results = new int[2];
        try {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            results[0] = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
            results[1] = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        } catch (Exception e) {
            e.printStackTrace();
        }
        DebugLogger.logMessage("positions[0] = " + results[0]);
        DebugLogger.logMessage("positions[1] = " + results[1]);
        return results;
    }

    protected void bindPayload(BaseViewHolder helper, BizPicTemplateMaterial item, int position, List<Object> payloads) {
        // Only the first payload is read, and it must be an Integer; other values leave the cover
        // unchanged.
        super.convert(helper, item, position, payloads);
        if (!(helper instanceof PicTemplateViewHolder)) {
            return;
        }
        if (!payloads.isEmpty()) {
            int highlightType = (int) payloads.get(0);
            if (highlightType == SELECT_PAYLOAD) {
                ((PicTemplateViewHolder) helper).cover.setSelected(true);
            } else if (highlightType == UNSELECT_PAYLOAD) {
                ((PicTemplateViewHolder) helper).cover.setSelected(false);
            }
        }
    }

    private void trackItemShow(PictureTemplateMaterial t) {
        if (t == null) {
            return;
        }

        // Original templates are never reported.
        if (t.isOriginal()) {
            return;
        }

        Map<String, Object> args = new HashMap<>();
        String pageName = UtTracker.getPageName(SceneType.PIC_TEMPLATE);
        args.put("sceneType", SceneType.PIC_TEMPLATE);
        args.put("id", t.getEffectId());
        args.put("name", t.getTitle());
        DebugLogger.logMessage("trackItemShow==>" + t.getTitle());
        UtTracker.trackEvent(pageName, "showImageTemplate", args);
    }


    //裁剪
    private void applyCropRatio(PicTemplateViewHolder viewHolder, PictureTemplateMaterial material) {
        String originIcon = material.getIcon();
        //本地占位图不进行处理，h5链接需要进行处理
        if (!TextUtils.isEmpty(originIcon) && originIcon.startsWith("http")) {
            // The last two underscore-separated parts of the icon name, once ".png" is removed,
            // are taken as width and height. For a name ending "_300_400.png", w = 300 and h =
            // 400, so the ratio is 0.75.
            String[] sizes = originIcon.replace(".png", "").split("_");
            float cropRatio = material.getCropRatio();
            int h = 0;
            int w = 0;
            if (sizes.length >= 2) {
                try {
                    h = Integer.parseInt(sizes[sizes.length - 1]);
                    w = Integer.parseInt(sizes[sizes.length - 2]);
                } catch (Exception e) {
                    // If the width fails to parse after the height succeeded, h is reset so the
                    // crop ratio is used instead.
                    h = 0;
                    e.printStackTrace();
                }
            }
            // 图片尺寸之后，获取图片尺寸的比值
            //图片尺寸替代 cropRatio
            float ration = h > 0 ? 1.0f * w / h : cropRatio;
            Log.i(TAG, " current size: " + Arrays.asList(sizes) + " icon: " + originIcon + " crop ratio: " + material.getCropRatio() + " ration: " + ration);

            ViewGroup.LayoutParams imageLayoutParams = viewHolder.imageView.getLayoutParams();
            int tmpHeight = viewHolder.imageView.getResources().getDimensionPixelSize(R.dimen.pic_tmp_item_thumb_high);
            // The width follows the fixed thumbnail height. With a ratio of 0.75 and a height of
            // 200 px, the width is 150 px.
            imageLayoutParams.width = (int) (tmpHeight * ration);
            viewHolder.imageView.setLayoutParams(imageLayoutParams);
            // The cover gets the same width so the selection overlay spans the image.
            viewHolder.cover.getLayoutParams().width = imageLayoutParams.width;
        }
    }

    /**
     * Matches on effect id and, when the given item has a non-empty bizTypeId, on an equal
     * bizTypeId too. The first match wins. If no row matches, nothing changes.
     */
    public void setSelectedMaterial(BizPicTemplateMaterial t) {

        if (t != null && t.getPictureTemplateMaterial() != null && mData != null && mData.size() > 0) {
            for (int i = 0; i < mData.size(); i++) {
                BizPicTemplateMaterial data = mData.get(i);
                PictureTemplateMaterial pictureTemplateMaterial = t.getPictureTemplateMaterial();
                PictureTemplateMaterial material = data.getPictureTemplateMaterial();
                if (pictureTemplateMaterial.getEffectId() == material.getEffectId() && (t.getBizTypeId() == null || TextUtils.isEmpty(t.getBizTypeId()) || t.getBizTypeId().equals(data.getBizTypeId()))) {
                    // Reselecting the current row posts nothing and keeps
                    // previousSelectedPosition.
                    if (this.selectedPosition == i) {
                        return;
                    }
                    notifyItemChanged(i, SELECT_PAYLOAD);
                    if (this.selectedPosition >= 0) {
                        notifyItemChanged(this.selectedPosition, UNSELECT_PAYLOAD);
                    }
                    previousSelectedPosition = this.selectedPosition;
                    this.selectedPosition = i;
                    break;
                }
            }
        }
        // A null item or one without a picture material clears the selection, posting UNSELECT for
        // the old position.
        if (t == null || t.getPictureTemplateMaterial() == null) {
            notifyItemChanged(this.selectedPosition, UNSELECT_PAYLOAD);
            this.selectedPosition = -1;
        }
    }

    @Override
    public List<BizPicTemplateMaterial> getData() {
        return mData;
    }

    public int getSelectedPosition() {
        return this.selectedPosition;
    }

    public int getPreviousSelectedPosition() {
        return previousSelectedPosition;
    }

    /**
     * Positions outside 0 to getItemCount() minus 1 are ignored.
     */
    public void setSelectedPosition(int position) {
        if (position < 0 || position >= getItemCount()) {
            return;
        }
        notifyItemChanged(position, SELECT_PAYLOAD);
        if (selectedPosition >= 0) {
            notifyItemChanged(selectedPosition, UNSELECT_PAYLOAD);
        }
        previousSelectedPosition = selectedPosition;
        selectedPosition = position;
    }
}
