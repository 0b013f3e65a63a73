/*
 * Loads a network image into a plain Drawable through a Fresco DraweeHolder, for places that draw
 * images without a Drawee view. The constructor builds a hierarchy with no fade, and
 * setCornersRadius changes that hierarchy directly. setDecodeSize only stores a size that load
 * reads, so it must be called before load to take effect. The host draws getDrawable and calls
 * attach and detach as it is shown and hidden.
 */
package com.jalnelix.android.wdb.share.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.DraweeHolder;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.qualator.wdimage.imagelib.widget.WdImageUrl;

public class DrawableHolder {
    private final GenericDraweeHierarchy hierarchy;
    private final DraweeHolder draweeHolder;
    private int decodeWidth;
    private int decodeHeight;

    public DrawableHolder(Context context) {
        hierarchy = new GenericDraweeHierarchyBuilder(context.getResources())
                .setFadeDuration(0)
                .build();
        draweeHolder = DraweeHolder.create(hierarchy, context);
    }

    /**
     * The top-level drawable belongs to the hierarchy, so the same object is returned across loads
     * and the host can keep it.
     */
    public Drawable getDrawable() {
        return draweeHolder.getTopLevelDrawable();
    }

    public void attach() {
        draweeHolder.onAttach();
    }

    public void detach() {
        draweeHolder.onDetach();
    }

    public void setCornersRadius(int cornersRadius) {
        hierarchy.setRoundingParams(RoundingParams.fromCornersRadius(cornersRadius));
    }

    public void setDecodeSize(int decodeWidth, int decodeHeight) {
        this.decodeWidth = decodeWidth;
        this.decodeHeight = decodeHeight;
    }

    public void load(String uriString, ControllerListener<ImageInfo> listener) {
        getDrawable().setVisible(true, true);

        final int decodeWidth = this.decodeWidth;
        final int decodeHeight = this.decodeHeight;
        ResizeOptions resizeOptions = null;
        // A side of zero or less copies the other side: 200 by 0 becomes 200 by 200, and 300 by
        // 150 stays as it is. 0 by 0 leaves resizeOptions null, so no resize is requested.
        if (decodeWidth > 0 || decodeHeight > 0) {
            final int w;
            final int h;
            if (decodeWidth <= 0) {
                w = decodeHeight;
            } else {
                w = decodeWidth;
            }

            if (decodeHeight <= 0) {
                h = decodeWidth;
            } else {
                h = decodeHeight;
            }

            resizeOptions = new ResizeOptions(w, h);
        }

        // 生成图片请求
        WdImageUrl wdImageUrl = WdImageUrl.from(Uri.parse(uriString));
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(wdImageUrl.getFinalUri())
                .setResizeOptions(resizeOptions)
                .build();

        // 开始加载所请求的图片
        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
        // Passing the old controller lets Fresco reuse it. The listener, which may be null,
        // receives the load callbacks.
        AbstractDraweeController controller =
                builder
                        .setImageRequest(request)
                        .setControllerListener(listener)
                        .setOldController(draweeHolder.getController())
                        .build();

        draweeHolder.setController(controller);
    }
}
