/*
 * Shows a remotely loaded image inside a TextView's text by wrapping a Fresco DraweeHolder in a
 * replacement span. The Builder collects the target view, decode and display sizes, scale type,
 * vertical alignment and an optional Uri, and the private constructor builds the holder and starts
 * loading. install hooks the span to the view's attach state and text changes so the holder
 * attaches and detaches with the window, and unInstall reverses that. When the final image
 * arrives, the listener sizes the drawable and asks the view to lay out again, and draw places the
 * drawable on the line according to the alignment.
 */
package com.jalnelix.android.wdb.business.ui.text.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import androidx.core.view.ViewCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.style.DynamicDrawableSpan;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.DraweeHolder;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.qualator.wdimage.imagelib.widget.WdImageUrl;

import java.lang.ref.WeakReference;

public class WDBImageSpan extends DynamicDrawableSpan implements Drawable.Callback {

    /**
     * Guards install and unInstall so listeners are added and removed at most once each, and gates
     * redraw and scheduling requests from the drawable.
     */
    private boolean isInstall;
    @NonNull
    private DraweeHolder<GenericDraweeHierarchy> draweeHolder;
    @NonNull
    private WeakReference<TextView> bindTextViewRef;
    private int decodeWidth;
    private int decodeHeight;
    private int showWidth;
    private int showHeight;
    // 是否从路径中解析图片尺寸 默认为true
    private boolean analysisSizeFromUrl;

    public static final int ALIGN_BOTTOM = DynamicDrawableSpan.ALIGN_BOTTOM;
    public static final int ALIGB_BASE_LINE = DynamicDrawableSpan.ALIGN_BASELINE;
    /**
     * Extra alignments beyond the two inherited values; draw handles all four.
     */
    public static final int ALIGN_CENTER = 2;
    public static final int ALIGN_TOP = 3;

    @NonNull
    public static WDBImageSpan.Builder with(TextView bindTextView) {
        return new WDBImageSpan.Builder(bindTextView);
    }

    /**
     * Builds a new Fresco request and replaces the holder's controller, reusing the old one
     * through setOldController. If one decode size is positive and the other is not, the missing
     * side becomes 2048, so resize(0, 40) yields ResizeOptions(2048, 40); with neither positive
     * the image decodes at full size.
     */
    public void load(Uri loadUri) {
        // 获取resize参数
        int decodeWidth = this.decodeWidth;
        int decodeHeight = this.decodeHeight;
        ResizeOptions resizeOptions;
        if (decodeWidth > 0 || decodeHeight > 0) {
            decodeWidth = decodeWidth <= 0 ? 2048 : decodeWidth;
            decodeHeight = decodeHeight <= 0 ? 2048 : decodeHeight;
            resizeOptions = new ResizeOptions(decodeWidth, decodeHeight);
        } else {
            resizeOptions = null;
        }
        WdImageUrl imageUrl = WdImageUrl.from(loadUri);

        // 解析图片Url中的尺寸
        if (analysisSizeFromUrl && imageUrl.getWidthInPath() > 0 && imageUrl.getHeightInPath() > 0) {
            int widthInPath = imageUrl.getWidthInPath();
            int heightInPath = imageUrl.getHeightInPath();
            float ratio = Float.MAX_VALUE;
            if (showWidth > 0) {
                ratio = showWidth * 1.0f / widthInPath;
            }
            if (showHeight > 0) {
                ratio = Math.min(ratio, showHeight * 1.0f / heightInPath);
            }
            // Neither display size is set, so the path size is used unscaled.
            if (ratio == Float.MAX_VALUE) {
                ratio = 1f;
            }
            int initWidth = (int) (widthInPath * ratio + 0.5f);
            int initHeight = (int) (heightInPath * ratio + 0.5f);
            getDrawable().setBounds(0, 0, initWidth, initHeight);
        }
        PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(imageUrl.getFinalUri())
                .setResizeOptions(resizeOptions).build();
        controllerBuilder.setImageRequest(imageRequest);
        controllerBuilder.setAutoPlayAnimations(true);
        controllerBuilder.setControllerListener(controllerListener);
        controllerBuilder.setOldController(draweeHolder.getController());
        AbstractDraweeController controller = controllerBuilder.build();
        draweeHolder.setController(controller);
    }

    public boolean isAnalysisSizeFromUrl() {
        return analysisSizeFromUrl;
    }

    public void setAnalysisSizeFromUrl(boolean analysisSizeFromUrl) {
        this.analysisSizeFromUrl = analysisSizeFromUrl;
    }

    /**
     * Only stored; it takes effect on the next load call.
     */
    public void resize(int decodeWidth, int decodeHeight) {
        this.decodeWidth = decodeWidth;
        this.decodeHeight = decodeHeight;
    }

    /**
     * Only stored; it is read by the next load and by the listener when an image finishes.
     */
    public void showSize(int showWidth, int showHeight) {
        this.showWidth = showWidth;
        this.showHeight = showHeight;
    }

    /**
     * Attaches the holder right away if the view is already on screen, because the attach listener
     * only fires on later attach events. postInvalidate redraws the text with the now-active
     * drawable.
     */
    public void install() {
        TextView bindTextView = getBindTextView();
        if (bindTextView == null || isInstall) {
            return;
        }
        bindTextView.addOnAttachStateChangeListener(attachStateChangeListener);
        bindTextView.addTextChangedListener(textWatcher);
        if (ViewCompat.isAttachedToWindow(bindTextView)) {
            draweeHolder.onAttach();
        }
        isInstall = true;
        bindTextView.postInvalidate();
    }

    /**
     * Does nothing if the span was never installed or the view has been collected, so a view that
     * is gone keeps its listeners and the holder stays attached.
     */
    public void unInstall() {
        TextView bindTextView = getBindTextView();
        if (!isInstall || bindTextView == null) {
            return;
        }
        bindTextView.removeOnAttachStateChangeListener(attachStateChangeListener);
        bindTextView.removeTextChangedListener(textWatcher);
        draweeHolder.onDetach();
        isInstall = false;
    }

    private WDBImageSpan(@NonNull WDBImageSpan.Builder builder) {
        super(builder.verticalAlignment);
        // Fade is disabled so an image drawn inside text appears at once.
        GenericDraweeHierarchyBuilder hierarchyBuilder = new GenericDraweeHierarchyBuilder(builder.bindTextView.getResources());
        hierarchyBuilder.setActualImageScaleType(builder.scaleType);
        hierarchyBuilder.setFadeDuration(0);
        GenericDraweeHierarchy hierarchy = hierarchyBuilder.build();
        draweeHolder = DraweeHolder.create(hierarchy, builder.bindTextView.getContext());
        bindTextViewRef = new WeakReference<>(builder.bindTextView);
        decodeWidth = builder.decodeWidth;
        decodeHeight = builder.decodeHeight;
        showWidth = builder.showWidth;
        showHeight = builder.showHeight;
        analysisSizeFromUrl = builder.analysisSizeFromUrl;
        // Routes the drawable's invalidate and schedule calls to this span, which forwards them to
        // the view; animated images depend on this to advance frames.
        draweeHolder.getTopLevelDrawable().setCallback(this);
        if (builder.loadUri != null) {
            load(builder.loadUri);
        }
    }

    @Nullable
    private TextView getBindTextView() {
        return this.bindTextViewRef.get();
    }

    @Override
    public Drawable getDrawable() {
        return draweeHolder.getTopLevelDrawable();
    }

    /**
     * Sizes the drawable from the decoded image once it is set. With a 300x150 image and only
     * showHeight 30, the ratio is 0.1 and the bounds become 30x15. Unlike load, the scaling here
     * truncates instead of rounding. Non-CloseableImage info leaves the bounds unchanged but still
     * requests layout.
     */
    private BaseControllerListener controllerListener = new BaseControllerListener() {
        @Override
        public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
            Drawable drawable = getDrawable();
            if (imageInfo instanceof CloseableImage) {
                int sourceImageWidth = ((CloseableImage) imageInfo).getWidth();
                int sourceImageHeight = ((CloseableImage) imageInfo).getHeight();
                float ratio = Float.MAX_VALUE;
                if (showWidth > 0) {
                    ratio = showWidth * 1.0f / sourceImageWidth;
                }
                if (showHeight > 0) {
                    ratio = Math.min(ratio, showHeight * 1.0f / sourceImageHeight);
                }
                if (ratio != Float.MAX_VALUE) {
                    sourceImageWidth *= ratio;
                    sourceImageHeight *= ratio;
                }
                drawable.setBounds(0, 0, sourceImageWidth, sourceImageHeight);
            }
            TextView bindTextView = getBindTextView();
            if (bindTextView != null) {
                // Relayout lets the line be measured again with the new bounds.
                bindTextView.requestLayout();
            }
        }
    };

    @Override
    public void invalidateDrawable(@NonNull Drawable who) {
        TextView bindTextView = this.getBindTextView();
        // Redraw requests are dropped until the span is installed.
        if (bindTextView != null && this.isInstall) {
            bindTextView.invalidate();
        }
    }

    @Override
    public void scheduleDrawable(@NonNull Drawable who, @NonNull Runnable what,
                                 long when) {
        TextView bindTextView = this.getBindTextView();
        if (bindTextView != null && this.isInstall) {
            // Converts the absolute uptime in when into the relative delay postDelayed expects.
            bindTextView.postDelayed(what, when - SystemClock.uptimeMillis());
        }
    }

    @Override
    public void unscheduleDrawable(@NonNull Drawable who, @NonNull Runnable what) {
        TextView bindTextView = this.getBindTextView();
        // Removal is not gated on isInstall, so runnables posted earlier can still be cancelled
        // after unInstall.
        if (bindTextView != null) {
            bindTextView.removeCallbacks(what);
        }
    }

    /**
     * Computes the vertical offset of the drawable's top-left corner within the line from top to
     * bottom. For ALIGN_CENTER with top 0, bottom 60 and a 40 px drawable whose bounds start at 0,
     * transY is 60 - 40 - 10 = 10.
     */
    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        int transY;
        int verticalAlignment = getVerticalAlignment();
        Drawable drawable = getDrawable();
        // save and restore keep the translate from affecting later drawing on the shared canvas.
        canvas.save();
        // Bottom alignment is the starting value, so any alignment value outside the four cases
        // draws bottom-aligned.
        transY = bottom - drawable.getBounds().bottom;
        switch (verticalAlignment) {
            case ALIGN_BOTTOM:
                transY = bottom - drawable.getBounds().bottom;
                break;
            case ALIGB_BASE_LINE:
                // Lifts the image by the font descent so its bottom sits on the baseline.
                transY = bottom - drawable.getBounds().bottom - paint.getFontMetricsInt().descent;
                break;
            case ALIGN_CENTER:
                transY = bottom - drawable.getBounds().bottom - (bottom - top - drawable.getBounds().height()) / 2;
                break;
            case ALIGN_TOP:
                // Moves up by all the free space in the line, so the drawable's top meets the line
                // top.
                transY = bottom - drawable.getBounds().bottom - (bottom - top - drawable.getBounds().height());
                break;
        }
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }

    /**
     * Ties the holder's attach state to the view's window, so loading and animation follow the
     * view on and off screen.
     */
    private View.OnAttachStateChangeListener attachStateChangeListener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
            draweeHolder.onAttach();
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            draweeHolder.onDetach();
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // Uninstalls the span once an edit removes it from the text, which drops both listeners
        // and detaches the holder. Spans still present return early.
        @Override
        public void afterTextChanged(Editable s) {
            WDBImageSpan[] spans = s.getSpans(0, s.length(), WDBImageSpan.class);
            for (WDBImageSpan span : spans) {
                if (span == WDBImageSpan.this) {
                    return;
                }
            }
            unInstall();
        }
    };

    public static class Builder {

        @NonNull
        private final TextView bindTextView;
        private int decodeWidth;
        private int decodeHeight;
        private int showWidth;
        private int showHeight;
        private ScalingUtils.ScaleType scaleType;
        /**
         * Center is the default alignment when setVerticalAlignment is not called.
         */
        private int verticalAlignment = ALIGN_CENTER;
        private Uri loadUri;
        /**
         * The Builder defaults to true, while a span's own field is overwritten from this value in
         * the constructor.
         */
        private boolean analysisSizeFromUrl = true;

        /**
         * By default both decode height and display height come from the view's text size,
         * truncated to int, so the image matches the text height unless resize or showSize
         * override it.
         */
        public Builder(@NonNull TextView bindTextView) {
            this.bindTextView = bindTextView;
            decodeHeight = (int) bindTextView.getTextSize();
            showHeight = decodeHeight;
        }

        /**
         * Replaces both decode sizes, including the text-size default for height; passing 0 for
         * both disables resizing.
         */
        public WDBImageSpan.Builder resize(int decodeWidth, int decodeHeight) {
            this.decodeWidth = decodeWidth;
            this.decodeHeight = decodeHeight;
            return this;
        }

        public WDBImageSpan.Builder showSize(int showWidth, int showHeight) {
            this.showWidth = showWidth;
            this.showHeight = showHeight;
            return this;
        }

        /**
         * When set, build starts loading immediately; otherwise load must be called on the span.
         */
        public WDBImageSpan.Builder load(Uri uri) {
            this.loadUri = uri;
            return this;
        }

        public WDBImageSpan.Builder setScaleType(ScalingUtils.ScaleType scaleType) {
            this.scaleType = scaleType;
            return this;
        }

        public WDBImageSpan.Builder analysisSizeFromUrl(boolean analysisSizeFromUrl) {
            this.analysisSizeFromUrl = analysisSizeFromUrl;
            return this;
        }

        public WDBImageSpan.Builder setVerticalAlignment(int alignment) {
            this.verticalAlignment = alignment;
            return this;
        }

        /**
         * Building does not install the span; install must be called for attach handling and
         * redraws to take effect.
         */
        public WDBImageSpan build() {
            return new WDBImageSpan(this);
        }
    }

}
