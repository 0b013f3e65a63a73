/*
 * Turns frames written into a Surface into a GL texture. start creates an OES texture and a filter
 * group around an ExternalOesFilter. It then creates a SurfaceTexture on IoExecutor, waits for it
 * and attaches it to that texture, and getSurface returns the producer Surface. awaitFrameAndDraw
 * blocks until onFrameAvailable signals or 2 s pass, latches the frame, applies the rotation
 * matrix and draws through the filter group. It stores the output texture id, which getTextureId
 * returns. setEglCore and setSize must be called before start; release is final, and start does
 * nothing after it.
 */
package melrelor.render2;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.Matrix;
import android.view.Surface;

import java.util.Objects;

import melrelor.filter2.ExternalOesFilter;
import melrelor.filter2.FilterGroup;
import melrelor.image.GlUtils;
import melrelor.image.IoExecutor;
import melrelor.image.MatrixUtils;
import melrelor.image.MediaLog;

public class SurfaceTextureRenderer implements SurfaceTexture.OnFrameAvailableListener {
    private final Object lock = new Object();
    /**
     * Set by onFrameAvailable on the SurfaceTexture callback thread and consumed under lock by
     * awaitFrameAndDraw.
     */
    private volatile boolean frameAvailable;
    private EglCore eglCore;
    /**
     * A pbuffer surface that exists only when start ran on a thread whose current EGL context was
     * not eglCore's; making it current gives the GL calls a context.
     */
    private FixedSizeSurface renderThread;
    private Surface surface;
    private SurfaceTexture surfaceTexture;
    private FilterGroup renderer;
    private ExternalOesFilter frameRenderer;

    private int width;
    private int height;
    private int textureId = -1;
    private int frameTextureId = -1;
    private int rotation = 0;

    /**
     * start runs setup at most once, and once release has run neither start nor drawing does
     * anything.
     */
    private boolean started = false, released = false;

    private int baseRotation = 0;


    public void start() {
        if (started || released) return;
        started = true;
        setup();
    }

    public void release() {
        if (released) return;
        released = true;
        releaseResources();
    }


    protected void setup() {
        // If eglCore's context is not current on this thread, a 1x1 pbuffer is prepared and made
        // current for both drawing and reading, so the texture and filters below are created in
        // that context.
        if (!Objects.equals(EGL14.eglGetCurrentContext(), eglCore.getContext())) {
            renderThread = new FixedSizeSurface();
            renderThread.setEglCore(eglCore);
            renderThread.prepare();
            renderThread.shareSurface(renderThread);
        }

        textureId = GlUtils.createOesTexture();
        renderer = new FilterGroup();


        frameRenderer = new ExternalOesFilter();
        // The size from setSize is read only here, so setSize must be called before start to
        // affect the filter.
        frameRenderer.setSize(width, height);
        frameRenderer.setKeepAspectRatio(false);

        renderer.addFilter(frameRenderer);

        //setup surface texture
        IoExecutor.execute(this::initSurfaceTexture);
        // Waits in 2500 ms steps until initSurfaceTexture publishes the SurfaceTexture; an
        // interruption ends the wait early.
        try {
            synchronized (SurfaceTextureRenderer.this) {
                while (surfaceTexture == null) {
                    SurfaceTextureRenderer.this.wait(2500L);
                }
            }
        } catch (InterruptedException e) {
            MediaLog.warnStack(e);
        }

        frameRenderer.setInputTextureId(textureId);

        surfaceTexture.setOnFrameAvailableListener(this);
        surfaceTexture.attachToGLContext(textureId);


        surface = new Surface(surfaceTexture);
    }

    private void initSurfaceTexture() {
        // The SurfaceTexture is detached right after creation, so that setup can attach it to
        // textureId on the rendering thread. A failure to detach is printed and ignored.
        SurfaceTexture st = new SurfaceTexture(0);
        try {
            st.detachFromGLContext();
        } catch (Exception e) {
            e.printStackTrace();
        }
        synchronized (SurfaceTextureRenderer.this) {
            surfaceTexture = st;
            SurfaceTextureRenderer.this.notifyAll();
        }
    }

    public int getTextureId() {
        return frameTextureId;
    }


    public Surface getSurface() {
        return surface;
    }


    public boolean awaitFrameAndDraw() {
        if (!started || released) {
            return false;
        }
        // If another context became current on this thread, the pbuffer is made current again
        // before the texture is updated.
        if (!Objects.equals(EGL14.eglGetCurrentContext(), eglCore.getContext())) {
            if (renderThread != null) {
                renderThread.shareSurface(renderThread);
            }
        }
        synchronized (lock) {
            // Waits in 10 ms steps and, after more than 2000 ms, logs and goes on without a new
            // frame. frameAvailable is cleared either way, so several signals before one call are
            // used up by a single draw.
            long start = System.currentTimeMillis();
            while (!frameAvailable) {
                try {
                    lock.wait(10L);
                } catch (Exception e) {
                    MediaLog.error(e);
                }
                if (System.currentTimeMillis() - start > 2000L) {
                    MediaLog.errorMessage("outputSurface is awaitFrame timeOut");
                    break;
                }
            }
            frameAvailable = false;
        }
        // Latches the newest frame into the OES texture that the filter reads.
        surfaceTexture.updateTexImage();

        // The total is reduced into the range (-360, 360) and truncated to a multiple of 90.
        // Examples: 90 + 450 = 540 gives 180, 135 gives 90, and -450 gives -90. The matrix is
        // rebuilt only when the total changes; lastRotation starts unset so the first call sets it.
        int rotation = baseRotation + this.rotation;
        if (lastRotation != rotation) {
            lastRotation = rotation;
            while (rotation >= 360) {
                rotation -= 360;
            }
            while (rotation <= -360) {
                rotation += 360;
            }
            rotation /= 90;
            rotation *= 90;

            float[] mtx = MatrixUtils.newIdentityMatrix();
            MatrixUtils.copyRotation(rotation, mtx);
            Matrix.scaleM(mtx, 0, 1, -1, 1);
            Matrix.translateM(mtx, 0, 0, -1, 0);
            frameRenderer.setTextureMatrix(mtx);
        }

        int surfaceWidth;
        int surfaceHeight;
        // A quarter-turn total such as 90 or -270 swaps width and height, so the viewport matches
        // the rotated frame.
        if (rotation % 180 == 0) {
            surfaceWidth = width;
            surfaceHeight = height;
        } else {
            surfaceWidth = height;
            surfaceHeight = width;
        }

        frameRenderer.setViewport(0, 0, surfaceWidth, surfaceHeight);
        renderer.setViewport(0, 0, surfaceWidth, surfaceHeight);
        // The filter group's output texture id is kept for getTextureId.
        frameTextureId = renderer.drawFrame();
        return true;
    }

    /**
     * The filter group is destroyed first, then the producer Surface and the SurfaceTexture, and
     * the pbuffer surface last. rotation is reset, but baseRotation and lastRotation keep their
     * values.
     */
    protected void releaseResources() {
        if (renderer != null) {
            renderer.destroy();
            frameRenderer = null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
        if (renderThread != null) {
            renderThread.release();
            renderThread = null;
        }
        renderer = null;
        textureId = -1;
        frameTextureId = -1;
        rotation = 0;
    }

    public void setBaseRotation(int rotation) {
        this.baseRotation = rotation;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        synchronized (lock) {
            frameAvailable = true;
            lock.notifyAll();
        }
    }

    public void setSize(int width, int height) {
        this.height = height;
        this.width = width;
    }

    private int lastRotation = Integer.MIN_VALUE;


    public void setEglCore(EglCore eglCore) {
        this.eglCore = eglCore;
    }

    public void onSizeChanged(int newWidth, int newHeight) {
    }
}
