/*
 * Turns frames written into its Surface into a GL texture, then runs that texture through a
 * one-filter pipeline to get an output texture id. start creates the GL texture, the
 * SurfaceTexture attached to it and the Surface. renderFrame blocks until onFrameAvailable flags a
 * frame, latches it and renders it with the rotation applied. setSize and setEglCore must come
 * before start. After release the object cannot be started again.
 */
package framework.egl;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.Matrix;
import android.view.Surface;

import framework.filter.FilterPipeline;
import framework.filter.TextureFilter;
import framework.util2.GlUtils;
import framework.util2.Logger2;
import framework.util2.MatrixUtils;
import framework.util2.ThreadUtils;

import java.util.Objects;

/**
 * nhận frame qua Surface rồi render thành texture
 * <p>
 * API:
 * <p>
 * **start();
 * <p>
 * **getSurface -> surface nhận frame
 * <p>
 * **renderFrame -> render frame mới ra texture
 */
public class SurfaceTextureInput implements SurfaceTexture.OnFrameAvailableListener {
    /**
     * Monitor for frameAvailable, kept separate from this object's own monitor, which initialize
     * uses to wait for the SurfaceTexture.
     */
    private final Object lock = new Object();
    private EglCore eglCore;
    private SurfaceTexture surfaceTexture;
    private Surface surface;
    /**
     * Created only when start runs on a thread without the core's context current; used later to
     * make that context current again.
     */
    private PbufferSurface pbufferSurface;
    private FilterPipeline filterPipeline;
    private TextureFilter textureFilter;
    private int width;
    private int height;
    private int textureId = -1;
    private int outputTextureId = -1;
    private int rotation = 0;
    private boolean started = false;
    private volatile boolean frameAvailable;
    private boolean released = false;
    //gốc xoay
    private int baseRotation = 0;
    //tổng góc xoay đã áp dụng lần trước
    private int lastRotation = Integer.MIN_VALUE;

    public void setSize(int width, int height) {
        this.height = height;
        this.width = width;
    }

    public void setEglCore(EglCore eglCore) {
        this.eglCore = eglCore;
    }

    public void start() {
        // Each instance starts at most once; after release, start does nothing.
        if (started || released) return;
        started = true;
        initialize();
    }

    public void release() {
        if (released) return;
        released = true;
        releaseResources();
    }

    protected void initialize() {
        /*
        chưa có context của eglCore trên thread này thì tạo pbuffer để make current
         */
        if (!Objects.equals(EGL14.eglGetCurrentContext(), eglCore.getContext())) {
            pbufferSurface = new PbufferSurface();
            pbufferSurface.setEglCore(eglCore);
            pbufferSurface.init();
            pbufferSurface.makeCurrent();
        }
        textureId = GlUtils.createTexture();
        /*
        tạo pipeline và filter
         */
        filterPipeline = new FilterPipeline();
        textureFilter = new TextureFilter();
        textureFilter.setSize(width, height);
        textureFilter.setRenderToScreen(false);
        filterPipeline.addFilter(textureFilter);

        //tạo surfaceTexture trên thread khác, chờ đến khi tạo xong
        ThreadUtils.post(this::createSurfaceTexture);
        try {
            synchronized (this) {
                while (surfaceTexture == null) {
                    wait(2500);
                }
            }
        } catch (InterruptedException e) {
            Logger2.printException(e);
        }
        textureFilter.setTextureId(textureId);
        // Attaching binds the detached SurfaceTexture to textureId in the current context, so
        // later updateTexImage calls fill that texture.
        surfaceTexture.setOnFrameAvailableListener(this);
        surfaceTexture.attachToGLContext(textureId);
        surface = new Surface(surfaceTexture);
    }

    /**
     * tạo surfaceTexture rồi tách khỏi GL context
     */
    private void createSurfaceTexture() {
        // Built with texture name 0 and detached at once, so initialize can attach it to its own
        // texture in the core's context.
        SurfaceTexture st = new SurfaceTexture(0);
        try {
            st.detachFromGLContext();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The assignment and notifyAll use the monitor that initialize waits on, so the waiter
        // cannot miss the wake-up.
        synchronized (this) {
            surfaceTexture = st;
            this.notifyAll();
        }
    }

    public int getOutputTexture() {
        return outputTextureId;
    }

    public Surface getSurface() {
        return surface;
    }

    /**
     * chờ frame mới (tối đa 2s), cập nhật texture rồi render qua pipeline
     */
    public boolean renderFrame() {
        if (!started || released) return false;
        // updateTexImage and the filters need the core's context current, so the pbuffer is made
        // current when the calling thread lacks that context.
        if (!Objects.equals(EGL14.eglGetCurrentContext(), eglCore.getContext())) {
            PbufferSurface pbufferSurface = this.pbufferSurface;
            if (pbufferSurface != null) {
                pbufferSurface.makeCurrent();
            }
        }
        synchronized (lock) {
            long t = System.currentTimeMillis();
            // Waits in 10 ms steps for up to about 2 s; on timeout it still latches whatever image
            // is newest. Clearing the flag makes the next call wait for a newer frame.
            while (!frameAvailable) {
                try {
                    lock.wait(10);
                } catch (Exception e) {
                    Logger2.logException(e);
                }
                if (System.currentTimeMillis() - t > 2 * 1000) {
                    Logger2.logError("outputSurface is awaitFrame timeOut");
                    break;
                }
            }
            frameAvailable = false;
        }
        surfaceTexture.updateTexImage();

        /*
        xoay ảnh
         */
        int totalRotation = baseRotation + rotation;
        if (lastRotation != totalRotation) {
            lastRotation = totalRotation;
            //normalize to range
            while (totalRotation >= 360f) {
                totalRotation -= 360f;
            }
            while (totalRotation <= -360f) {
                totalRotation += 360f;
            }
            //làm tròn về bội số của 90
            totalRotation = (totalRotation / 90) * 90;
            float[] matrix = MatrixUtils.newMatrix();
            MatrixUtils.rotate(totalRotation, matrix);
            // Applied to a coordinate, the translate and then the scale map y to 1 - y, a vertical
            // flip that stays inside 0..1, before the rotation.
            Matrix.scaleM(matrix, 0, 1, -1, 1);
            Matrix.translateM(matrix, 0, 0, -1, 0);
            textureFilter.setTextureMatrix(matrix);
        }
        //xoay 90, 270 thì đổi size
        int rW = totalRotation % 180 == 0 ? width : height;
        int rH = totalRotation % 180 == 0 ? height : width;
        textureFilter.setViewport(0, 0, rW, rH);
        filterPipeline.setViewport(0, 0, rW, rH);
        outputTextureId = filterPipeline.render();
        return true;
    }

    /**
     * The pbuffer is released last, and its release makes it current before the surface is freed.
     */
    protected void releaseResources() {
        if (filterPipeline != null) {
            filterPipeline.release();
            textureFilter = null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
        if (pbufferSurface != null) {
            pbufferSurface.release();
            pbufferSurface = null;
        }
        filterPipeline = null;
        textureId = -1;
        outputTextureId = -1;
        rotation = 0;
    }

    public void setBaseRotation(int baseRotation) {
        this.baseRotation = baseRotation;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Setting the flag under lock and notifying wakes a renderFrame blocked in its wait.
        synchronized (lock) {
            frameAvailable = true;
            lock.notifyAll();
        }
    }

    public void onSizeChanged(int width, int height) {

    }
}
