package com.jalnelix.android.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Shows a blurred copy of what lies behind it in a {@link BlurTarget}. Before each frame the part
 * of the target under this view is drawn into a scaled-down bitmap (over the blur background,
 * when one is set), blurred, and drawn scaled back up under this view's children.
 */
public class BlurView extends FrameLayout {

    private static final float DEFAULT_SCALE = 6f;
    private static final float DEFAULT_RADIUS = 16f;

    private BlurTarget target;
    private BlurImpl blur;
    private Drawable blurBackground;
    private float blurRadius = DEFAULT_RADIUS;
    private boolean blurEnabled = true;
    private final SizeCalculator sizeCalculator = new SizeCalculator(DEFAULT_SCALE);
    private Bitmap internalBitmap;
    private Canvas internalCanvas;
    private float scaleFactorW = 1f;
    private float scaleFactorH = 1f;
    private boolean drawing;
    private final int[] targetLocation = new int[2];
    private final int[] viewLocation = new int[2];

    private final ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            updateBlur();
            return true;
        }
    };

    public BlurView(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public BlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public BlurView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
    }

    /** Starts blurring the target's content, with RenderScript unless another algorithm is set. */
    public BlurView setBlurTarget(BlurTarget target) {
        detach();
        this.target = target;
        if (blur == null) {
            blur = new RenderScriptBlur(getContext());
        }
        if (target != null && isAttachedToWindow()) {
            attach();
        }
        invalidate();
        return this;
    }

    /** Replaces the blur algorithm. */
    public BlurView setBlurAlgorithm(BlurImpl algorithm) {
        if (blur != null && blur != algorithm) {
            blur.release();
        }
        blur = algorithm;
        return this;
    }

    /** Drawn behind the captured content, e.g. the window background. */
    public BlurView setBlurBackground(Drawable background) {
        this.blurBackground = background;
        return this;
    }

    /** Blur radius in pixels of the scaled-down bitmap (0 to 25 with RenderScript). */
    public BlurView setBlurRadius(float radius) {
        this.blurRadius = radius;
        invalidate();
        return this;
    }

    public BlurView setBlurEnabled(boolean enabled) {
        this.blurEnabled = enabled;
        invalidate();
        return this;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (target != null) {
            attach();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        detach();
        super.onDetachedFromWindow();
    }

    private void attach() {
        getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    private void detach() {
        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        allocate(w, h);
    }

    private void allocate(int width, int height) {
        if (blur == null || sizeCalculator.isDegenerate(width, height)) {
            internalBitmap = null;
            internalCanvas = null;
            return;
        }
        SizeCalculator.Size size = sizeCalculator.calculateSize(width, height);
        internalBitmap = Bitmap.createBitmap(size.width, size.height, blur.getConfig());
        internalCanvas = new Canvas(internalBitmap);
        scaleFactorW = (float) width / size.width;
        scaleFactorH = (float) height / size.height;
    }

    private void updateBlur() {
        if (!blurEnabled || target == null || blur == null || drawing) {
            return;
        }
        if (internalBitmap == null) {
            allocate(getWidth(), getHeight());
            if (internalBitmap == null) {
                return;
            }
        }
        drawing = true;
        try {
            internalBitmap.eraseColor(0);
            if (blurBackground != null) {
                blurBackground.setBounds(0, 0, internalBitmap.getWidth(), internalBitmap.getHeight());
                blurBackground.draw(internalCanvas);
            }
            target.getLocationOnScreen(targetLocation);
            getLocationOnScreen(viewLocation);
            int left = viewLocation[0] - targetLocation[0];
            int top = viewLocation[1] - targetLocation[1];
            internalCanvas.save();
            internalCanvas.scale(1f / scaleFactorW, 1f / scaleFactorH);
            internalCanvas.translate(-left, -top);
            target.draw(internalCanvas);
            internalCanvas.restore();
            Bitmap blurred = blur.blur(internalBitmap, blurRadius);
            if (blurred != internalBitmap) {
                internalCanvas.setBitmap(blurred);
            }
            internalBitmap = blurred;
        } catch (Exception e) {
            // A frame that cannot be captured keeps the previous blur.
        } finally {
            drawing = false;
        }
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        if (drawing) {
            // Being captured by another blur view: leave this one out.
            return;
        }
        if (blurEnabled && internalBitmap != null && target != null && blur != null) {
            canvas.save();
            canvas.scale(scaleFactorW, scaleFactorH);
            blur.draw(canvas, internalBitmap);
            canvas.restore();
        }
        super.draw(canvas);
    }
}
