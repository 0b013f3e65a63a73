package com.qualator.lib.imagehunter.frescohunter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.DraweeHolder;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;

/**
 * Builds one Fresco request for a plain ImageView: the view gets a DraweeHolder (kept in its tag
 * under TagCompat.KEY) whose top drawable it shows, attached and detached with the view.
 */
public class ImageRequestBuilder2 {
    private final Context context;
    private final GenericDraweeHierarchyBuilder hierarchyBuilder;
    private Uri uri;
    private boolean autoPlayAnimations;
    private boolean progressiveRendering;
    private ResizeOptions resizeOptions;
    private ControllerListener controllerListener;
    private boolean hasListener;

    private ImageRequestBuilder2(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.hierarchyBuilder = new GenericDraweeHierarchyBuilder(this.context.getResources());
    }

    public static ImageRequestBuilder2 with(Context context) {
        return new ImageRequestBuilder2(context);
    }

    public ImageRequestBuilder2 setAutoPlayAnimations(boolean autoPlay) {
        this.autoPlayAnimations = autoPlay;
        return this;
    }

    public ImageRequestBuilder2 setProgressiveRenderingEnabled(boolean enabled) {
        this.progressiveRendering = enabled;
        return this;
    }

    public ImageRequestBuilder2 setPlaceholderImage(int resourceId) {
        hierarchyBuilder.setPlaceholderImage(resourceId);
        return this;
    }

    public ImageRequestBuilder2 setPlaceholderImage(Drawable drawable) {
        hierarchyBuilder.setPlaceholderImage(drawable);
        return this;
    }

    public ImageRequestBuilder2 setFailureImage(int resourceId) {
        hierarchyBuilder.setFailureImage(resourceId);
        return this;
    }

    public ImageRequestBuilder2 setFailureImage(Drawable drawable) {
        hierarchyBuilder.setFailureImage(drawable);
        return this;
    }

    public ImageRequestBuilder2 setActualImageScaleType(ImageView.ScaleType scaleType) {
        hierarchyBuilder.setActualImageScaleType(toFresco(scaleType));
        return this;
    }

    public ImageRequestBuilder2 setFailureImageScaleType(ImageView.ScaleType scaleType) {
        hierarchyBuilder.setFailureImageScaleType(toFresco(scaleType));
        return this;
    }

    public ImageRequestBuilder2 setPlaceholderImageScaleType(ImageView.ScaleType scaleType) {
        hierarchyBuilder.setPlaceholderImageScaleType(toFresco(scaleType));
        return this;
    }

    public ImageRequestBuilder2 setProgressBarImageScaleType(ImageView.ScaleType scaleType) {
        hierarchyBuilder.setProgressBarImageScaleType(toFresco(scaleType));
        return this;
    }

    public ImageRequestBuilder2 roundAsCircle() {
        hierarchyBuilder.setRoundingParams(RoundingParams.asCircle());
        return this;
    }

    public ImageRequestBuilder2 resize(int width, int height) {
        if (width > 0 && height > 0) {
            resizeOptions = new ResizeOptions(width, height);
        }
        return this;
    }

    public ImageRequestBuilder2 setFadeDuration(int duration) {
        hierarchyBuilder.setFadeDuration(duration);
        return this;
    }

    public ImageRequestBuilder2 setHasListener(boolean hasListener) {
        this.hasListener = hasListener;
        return this;
    }

    public ImageRequestBuilder2 setControllerListener(ControllerListener listener) {
        this.controllerListener = listener;
        return this;
    }

    public ImageRequestBuilder2 load(Uri uri) {
        this.uri = uri;
        return this;
    }

    public ImageRequestBuilder2 load(File file) {
        this.uri = file == null ? null : Uri.fromFile(file);
        return this;
    }

    public ImageRequestBuilder2 load(int resourceId) {
        this.uri = UriUtil.getUriForResourceId(resourceId);
        return this;
    }

    @SuppressWarnings("unchecked")
    public void into(ImageView imageView) {
        if (imageView == null) {
            return;
        }
        Object tag = TagCompat.getTagValue(imageView, TagCompat.KEY);
        DraweeHolder<GenericDraweeHierarchy> holder;
        GenericDraweeHierarchy hierarchy = hierarchyBuilder.build();
        if (tag instanceof DraweeHolder) {
            holder = (DraweeHolder<GenericDraweeHierarchy>) tag;
            holder.setHierarchy(hierarchy);
        } else {
            holder = DraweeHolder.create(hierarchy, imageView.getContext());
            TagCompat.putTagValue(imageView, TagCompat.KEY, holder);
            final DraweeHolder<GenericDraweeHierarchy> attachHolder = holder;
            AttachStateHelper.observe(imageView, new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    attachHolder.onAttach();
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    attachHolder.onDetach();
                }
            });
        }
        PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder()
                .setOldController(holder.getController())
                .setAutoPlayAnimations(autoPlayAnimations);
        if (uri != null) {
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                    .setProgressiveRenderingEnabled(progressiveRendering)
                    .setResizeOptions(resizeOptions)
                    .build();
            controllerBuilder.setImageRequest(request);
        }
        if (hasListener && controllerListener != null) {
            controllerBuilder.setControllerListener(controllerListener);
        }
        holder.setController(controllerBuilder.build());
        imageView.setImageDrawable(holder.getTopLevelDrawable());
    }

    private static ScalingUtils.ScaleType toFresco(ImageView.ScaleType scaleType) {
        if (scaleType == null) {
            return null;
        }
        switch (scaleType) {
            case CENTER_CROP:
                return ScalingUtils.ScaleType.CENTER_CROP;
            case CENTER_INSIDE:
                return ScalingUtils.ScaleType.CENTER_INSIDE;
            case CENTER:
                return ScalingUtils.ScaleType.CENTER;
            case FIT_START:
                return ScalingUtils.ScaleType.FIT_START;
            case FIT_END:
                return ScalingUtils.ScaleType.FIT_END;
            case FIT_XY:
                return ScalingUtils.ScaleType.FIT_XY;
            default:
                return ScalingUtils.ScaleType.FIT_CENTER;
        }
    }
}
