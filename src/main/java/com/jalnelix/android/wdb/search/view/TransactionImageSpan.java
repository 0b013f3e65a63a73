/*
 * Shows an image loaded through Fresco inline in a TextView's text as a span. The Builder collects
 * sizes, URI, scale type and alignment, and the private constructor creates a DraweeHolder whose
 * top-level drawable reports invalidation and scheduling back through this span to the weakly held
 * TextView. load builds a controller with optional ResizeOptions; when the final image arrives,
 * the listener fits the drawable bounds to the show size and asks the TextView to lay out again.
 * install must be called to hook the attach and text-change listeners, and draw shifts the
 * drawable according to the vertical alignment.
 */
package com.jalnelix.android.wdb.search.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.style.DynamicDrawableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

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
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.qualator.wdimage.imagelib.widget.WdImageUrl;

import java.lang.ref.WeakReference;

public class TransactionImageSpan extends DynamicDrawableSpan implements Drawable.Callback {

    /**
     * Passed to the superclass constructor and read back in draw; 0 and 1 match
     * DynamicDrawableSpan's own ALIGN_BOTTOM and ALIGN_BASELINE values.
     */
    public static final int ALIGB_BASE_LINE = 1;
    public static final int ALIGN_BOTTOM = 0;
    public static final int ALIGN_CENTER = 2;
    public static final int ALIGN_TOP = 3;

    /**
     * Decode sizes feed ResizeOptions in load and show sizes bound the final drawable in
     * onFinalImageSet; a value of 0 or less leaves that axis unconstrained.
     */
    private int decodeWidth;
    private int decodeHeight;
    private int showWidth;
    private int showHeight;

    /**
     * Keeps install and unInstall from registering or removing listeners twice, and gates
     * invalidation and scheduling.
     */
    private boolean isInstall;

    private DraweeHolder<GenericDraweeHierarchy> draweeHolder;
    /**
     * The span does not keep the TextView reachable, so every access goes through getBindTextView
     * and handles null.
     */
    private WeakReference<TextView> bindTextViewRef;

    /**
     * Mirrors the TextView's window attachment onto the holder, so the controller is attached only
     * while the view is in a window.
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

        @Override
        public void afterTextChanged(Editable s) {
            // uninstall once this span is no longer part of the text
            TransactionImageSpan[] textSpan = s.getSpans(0, s.length(), TransactionImageSpan.class);
            for (TransactionImageSpan span : textSpan) {
                // The comparison is by identity, so another TransactionImageSpan instance in the
                // text does not keep this one installed.
                if (span == TransactionImageSpan.this) {
                    return;
                }
            }
            unInstall();
        }
    };


    private BaseControllerListener controllerListener = new BaseControllerListener() {
        @Override
        public void onFinalImageSet(String id, Object imageInfo, Animatable anim) {
            Drawable drawable = getDrawable();
            if (imageInfo instanceof CloseableImage) {
                CloseableImage closeableImage = (CloseableImage) imageInfo;
                int realWidth = closeableImage.getWidth();
                int realHeight = closeableImage.getHeight();
                // MAX_VALUE marks "no limit"; if neither show size is positive, the image keeps
                // its decoded size.
                float scale = Float.MAX_VALUE;
                if (showWidth > 0) {
                    scale = showWidth * 1.0f / realWidth;
                }
                if (showHeight > 0) {
                    // The smaller ratio keeps the aspect ratio while fitting both limits; for
                    // example, a 300x100 image with show size 60x40 gives 0.2 and 0.4, so 0.2 is
                    // used and the result is 60x20.
                    scale = Math.min(scale, showHeight * 1.0f / realHeight);
                }
                if (scale != Float.MAX_VALUE) {
                    // The compound assignment truncates the float product back to int.
                    realWidth *= scale;
                    realHeight *= scale;
                }
                drawable.setBounds(0, 0, realWidth, realHeight);
            }
            TextView tv = getBindTextView();
            if (tv != null) {
                // The superclass measures the span from getDrawable's bounds, so a new layout pass
                // is needed for the new size to take effect.
                tv.requestLayout();
            }
        }
    };

    public static Builder with(TextView textView) {
        return new Builder(textView);
    }

    public static class Builder {
        private ScalingUtils.ScaleType scaleType;
        private int verticalAlignment = ALIGN_CENTER;
        private Uri loadUri;
        private int decodeWidth;
        private int decodeHeight;
        private int showWidth;
        private int showHeight;
        private final TextView bindTextView;

        public Builder(TextView textView) {
            bindTextView = textView;
            // By default the image is decoded to, and shown at, the text size in pixels as its
            // height, with an unconstrained width.
            showHeight = decodeHeight = (int) bindTextView.getTextSize();
        }

        public Builder resize(int width, int height) {
            this.decodeWidth = width;
            this.decodeHeight = height;
            return this;
        }

        public Builder showSize(int width, int height) {
            this.showWidth = width;
            this.showHeight = height;
            return this;
        }

        public Builder load(Uri uri) {
            this.loadUri = uri;
            return this;
        }

        public Builder setScaleType(ScalingUtils.ScaleType scaleType) {
            this.scaleType = scaleType;
            return this;
        }

        public Builder setVerticalAlignment(int alignment) {
            this.verticalAlignment = alignment;
            return this;
        }

        /**
         * If a URI was given, the constructor starts loading at once; install still has to be
         * called for the span to attach and redraw.
         */
        public TransactionImageSpan build() {
            return new TransactionImageSpan(this);
        }
    }

    public void load(Uri uri) {
        ResizeOptions options = null;
        int width = decodeWidth;
        int height = decodeHeight;
        // ResizeOptions are only created when at least one decode dimension is positive, and a
        // missing dimension is filled with 2048; for example, a 0x40 decode size gives
        // ResizeOptions(2048, 40).
        if (width > 0 || height > 0) {
            if (width <= 0) {
                width = 2048;
            }
            if (height <= 0) {
                height = 2048;
            }
            options = new ResizeOptions(width, height);
        }
        WdImageUrl imageUrl = WdImageUrl.from(uri);
        AbstractDraweeController controller = ((PipelineDraweeControllerBuilder) ((PipelineDraweeControllerBuilder) Fresco.newDraweeControllerBuilder()
                .setImageRequest(ImageRequestBuilder.newBuilderWithSource(imageUrl.getFinalUri())
                        .setResizeOptions(options)
                        .build())
                .setAutoPlayAnimations(true)
                .setControllerListener(controllerListener))
                .setOldController(draweeHolder.getController())).build();
        draweeHolder.setController(controller);
    }

    /**
     * Only affects the next load call, since the decode size is read when the request is built.
     */
    public void resize(int decodeWidth, int decodeHeight) {
        this.decodeWidth = decodeWidth;
        this.decodeHeight = decodeHeight;
    }

    public void showSize(int showWidth, int showHeight) {
        this.showWidth = showWidth;
        this.showHeight = showHeight;
    }

    public void install() {
        TextView tv = getBindTextView();
        if (tv == null || isInstall) {
            return;
        }
        tv.addOnAttachStateChangeListener(attachStateChangeListener);
        tv.addTextChangedListener(textWatcher);
        // The attach listener only reports future attachments, so a TextView that is already
        // attached has to be attached to the holder here.
        if (ViewCompat.isAttachedToWindow(tv)) {
            draweeHolder.onAttach();
        }
        isInstall = true;
        tv.postInvalidate();
    }

    public void unInstall() {
        TextView tv = getBindTextView();
        if (!isInstall || tv == null) {
            return;
        }
        tv.removeOnAttachStateChangeListener(attachStateChangeListener);
        tv.removeTextChangedListener(textWatcher);
        // Detaching the holder here matches the attach done in install or by the listener.
        draweeHolder.onDetach();
        isInstall = false;
    }

    private TransactionImageSpan(Builder builder) {
        super(builder.verticalAlignment);
        draweeHolder = DraweeHolder.create(new GenericDraweeHierarchyBuilder(builder.bindTextView.getResources())
                .setActualImageScaleType(builder.scaleType)
                .setFadeDuration(0)
                .build(), builder.bindTextView.getContext());
        bindTextViewRef = new WeakReference<>(builder.bindTextView);
        decodeWidth = builder.decodeWidth;
        decodeHeight = builder.decodeHeight;
        showWidth = builder.showWidth;
        showHeight = builder.showHeight;
        // Routes the drawable's redraw and animation scheduling through this span to the TextView.
        draweeHolder.getTopLevelDrawable().setCallback(this);
        if (builder.loadUri != null) {
            load(builder.loadUri);
        }
    }

    private TextView getBindTextView() {
        return bindTextViewRef.get();
    }

    @Override
    public Drawable getDrawable() {
        return draweeHolder.getTopLevelDrawable();
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        TextView tv = getBindTextView();
        if (tv == null || !isInstall) {
            return;
        }
        tv.invalidate();
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        TextView tv = getBindTextView();
        if (tv == null || !isInstall) {
            return;
        }
        // Drawable callbacks give an absolute uptimeMillis time, which is converted here into the
        // relative delay that postDelayed expects.
        tv.postDelayed(what, when - SystemClock.uptimeMillis());
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        TextView tv = getBindTextView();
        // Not gated by isInstall, so pending frames can still be cancelled after uninstall.
        if (tv == null) {
            return;
        }
        tv.removeCallbacks(what);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        final int verticalAlignment = getVerticalAlignment();
        Drawable rect = getDrawable();
        canvas.save();
        // Assumes the bounds start at 0, as set in onFinalImageSet; this bottom-aligned offset is
        // also kept for ALIGN_BOTTOM and for any unknown alignment value.
        int translateY = (bottom - rect.getBounds().bottom);
        switch (verticalAlignment) {
            case ALIGB_BASE_LINE: {
                int descent = paint.getFontMetricsInt().descent;
                translateY -= descent;
                break;
            }
            case ALIGN_BOTTOM:
                break;
            case ALIGN_CENTER: {
                Paint.FontMetricsInt metricsInt = paint.getFontMetricsInt();
                // Centres on the text glyph box: with y=50, ascent=-40 and descent=10, the centre
                // is (100-30)/2=35; a drawable 20 high then starts at 25.
                translateY = (y + y + metricsInt.ascent + metricsInt.descent) / 2 - rect.getBounds().bottom / 2;
                break;
            }
            case ALIGN_TOP:
                translateY = top;
                break;
        }
        // save and restore keep this translation from affecting later drawing on the canvas.
        canvas.translate(x, translateY);
        rect.draw(canvas);
        canvas.restore();
    }
}
