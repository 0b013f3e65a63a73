/*
 * Hosts a single child view and shows it only through GL filters. When the layout draws its child,
 * the child is painted into the renderer's Surface instead of onto the screen, and a render is
 * requested. On the GL thread, the surface's texture then runs through the filter chain into the
 * GLTextureView, which initView adds as the first child ahead of the user's view. Invalidations
 * from the child become one posted invalidate of this layout, so the capture runs again.
 */
package com.jalnelix.android.lib.media.mediakit.filter;

import android.content.Context;
import android.graphics.Canvas;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.jalnelix.android.lib.media.image.gpuimage.GLTextureView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLFilterLayout extends FrameLayout implements GLTextureView.Renderer {

    private GLTextureView glView;
    private TextureFrameRenderer renderer;
    /**
     * Set while an invalidate is posted. It merges many child invalidations into one and is
     * cleared once draw runs or the view detaches.
     */
    private boolean invalidatePending;
    private final Runnable invalidateRunnable = new Runnable() {
        @Override
        public void run() {
            if (invalidatePending) {
                invalidate();
            }
        }
    };
    /**
     * Lets the renderer draw the child through FrameLayout's own drawChild, bypassing the override
     * below, which would otherwise call back into the renderer.
     */
    private final TextureFrameRenderer.DrawFrameProvider rendererCallback = new TextureFrameRenderer.DrawFrameProvider() {

        @Override
        public boolean drawChild(Canvas canvas, View view, long drawingTime) {
            return GLFilterLayout.super.drawChild(canvas, view, drawingTime);
        }

        @Override
        public void onPreDraw() {
            // The GL view renders only on request, so each captured child frame asks for one
            // render.
            requestRender();
        }
    };


    public GLFilterLayout(Context context) {
        super(context);
        initView();
    }

    public GLFilterLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public GLFilterLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public GLFilterLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        renderer = new TextureFrameRenderer();
        renderer.setDrawFrameProvider(rendererCallback);
        glView = new GLTextureView(getContext());
        // Requests an ES 3 context with 8-bit RGBA, a 16-bit depth buffer and no stencil.
        glView.setEGLContextClientVersion(3);
        glView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        glView.setRenderer(this);
        glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        // Non-opaque, so transparent pixels left by the filters show whatever lies beneath the
        // layout.
        glView.setOpaque(false);
        // Without this a ViewGroup may skip draw(), and the override that cancels pending
        // invalidations would not run.
        setWillNotDraw(false);
        addView(glView);
    }

    @Override
    public void onDescendantInvalidated(View child, View target) {
        super.onDescendantInvalidated(child, target);
        if (child != glView) {
            if (!invalidatePending) {
                invalidatePending = true;
                post(invalidateRunnable);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Index 0 is the GL view added in initView, so more than two children means more than one
        // user child.
        if (getChildCount() > 2) {
            throw new IllegalArgumentException("GLFrameLayout only support one child");
        }
        View child = getChildAt(1);
        int width = 0;
        int height = 0;
        if (child != null) {
            width = child.getMeasuredWidth();
            height = child.getMeasuredHeight();
        }
        // Measures again at exactly the child's size, so the layout and the match-parent GL view
        // take the child's size; with no child both end up 0x0.
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
        );
    }

    @Override
    public void draw(Canvas canvas) {
        // A draw has just happened, so any posted invalidate is no longer needed.
        super.draw(canvas);
        cancelInvalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelInvalidate();
    }

    private void cancelInvalidate() {
        invalidatePending = false;
        removeCallbacks(invalidateRunnable);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The renderer and its surface buffers follow the layout's size; a layout that did not
        // change skips the call.
        if (changed) {
            renderer.setSize(getWidth(), getHeight());
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // The user's child is drawn into the renderer's Surface; only the GL view is drawn on
        // screen.
        if (child != glView) {
            return renderer.drawChild(canvas, child, drawingTime);
        } else {
            return super.drawChild(canvas, child, drawingTime);
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
        // Called once a new context exists, and gives the SurfaceTexture a fresh external texture
        // in that context.
        renderer.attachGlContext();
    }

    @Override
    public void onSurfaceChanged(GL10 gl10, int width, int height) {
    }

    @Override
    public boolean onDrawFrame(GL10 gl10) {
        renderer.drawFrame();
        return true;
    }

    @Override
    public void onSurfaceDestroyed() {
        // The GL objects go with the context; onSurfaceCreated makes a new OES texture.
    }

    public void queueEvent(Runnable runnable) {
        glView.queueEvent(runnable);
    }

    public void addFilterAt(int index, AbstractFilter filter) {
        renderer.addFilterAt(index, filter);
    }

    public int indexOfFilter(AbstractFilter filter) {
        return renderer.indexOfFilter(filter);
    }

    public void addFilter(AbstractFilter filter) {
        renderer.addFilter(filter);
    }

    public void removeFilter(AbstractFilter filter) {
        renderer.removeFilter(filter);
    }

    public boolean containsFilter(AbstractFilter filter) {
        return renderer.containsFilter(filter);
    }

    public int getFilterSize() {
        return renderer.getFilterCount();
    }

    public boolean isFilterEmpty() {
        return renderer.isFilterEmpty();
    }

    /**
     * Sets the largest number of idle temporary buffers to keep; the GL objects of any extra
     * buffers are deleted.
     */
    public void setBufferCacheSize(int cacheSize) {
        renderer.setBufferCacheSize(cacheSize);
    }

    public void requestRender() {
        glView.requestRender();
    }

}
