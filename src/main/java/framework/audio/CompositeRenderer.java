/*
 * Drives a VideoPlayer and an AudioPlayer as one renderer over the same MediaContext. Lifecycle
 * calls go to both players; size and frame queries go to the video player; audio-specific settings
 * go to the audio player. The constructors differ only in which player receives a configuration.
 * runSynchronized holds both players' threads at a barrier so that a task runs while both are
 * held.
 */
package framework.audio;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.jalnelix.android.lib.media.mediakit.core.opengl.ScaleType;
import com.jalnelix.android.lib.media.mediakit.core.render.MediaContext;

import framework.media2.DecoderConfig;
import framework.media2.ExporterConfig;

import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;

public class CompositeRenderer extends BaseRenderer {

    /**
     * Video side: supplies width, height and frame state, and receives output surfaces and
     * listeners.
     */
    private final VideoPlayer surfaceRenderer;
    /**
     * Audio side: receives rotation, running state, the data listener and the tuning setters.
     */
    private final AudioPlayer textureRenderer;

    public CompositeRenderer(MediaContext renderer) {
        super(renderer);
        this.surfaceRenderer = new VideoPlayer(renderer);
        this.textureRenderer = new AudioPlayer(renderer);
    }

    public CompositeRenderer(MediaContext renderer, ExporterConfig config) {
        super(renderer);
        this.surfaceRenderer = new VideoPlayer(renderer);
        this.textureRenderer = new AudioPlayer(renderer, config);
    }

    public CompositeRenderer(MediaContext renderer, DecoderConfig decoderConfig) {
        super(renderer);
        this.surfaceRenderer = new VideoPlayer(renderer, decoderConfig);
        this.textureRenderer = new AudioPlayer(renderer);
    }
    public CompositeRenderer(MediaContext renderer, ExporterConfig config, DecoderConfig decoderConfig) {
        super(renderer);
        this.surfaceRenderer = new VideoPlayer(renderer, decoderConfig);
        this.textureRenderer = new AudioPlayer(renderer, config);
    }


    @Override
    public void start() {
        surfaceRenderer.start();
        textureRenderer.start();

    }

    @Override
    public void pause() {
        surfaceRenderer.pause();
        textureRenderer.pause();
    }

    @Override
    public void stop() {
        surfaceRenderer.stop();
        textureRenderer.stop();
    }

    @Override
    public void setRotation(int rotation) {
        textureRenderer.setRotation(rotation);
        surfaceRenderer.setRotation(rotation);
    }

    @Override
    public void release() {
        textureRenderer.release();
        surfaceRenderer.release();
    }

    public int getWidth() {
        return surfaceRenderer.getWidth();
    }

    public int getHeight() {
        return surfaceRenderer.getHeight();
    }

    /**
     * Sets the same value on this object and on both players, so isRunning here matches what each
     * player was told.
     */
    public void setRunning(boolean running) {
        super.setRunning(running);
        surfaceRenderer.setRunning(running);
        textureRenderer.setRunning(running);
    }

    /**
     * Queues a wait on each player's thread. The CyclicBarrier has two parties and runs run on
     * whichever thread arrives second, before it releases both, so run executes while neither
     * player's thread can go on to other work.
     */
    public void runSynchronized(final Runnable run) {
        final CyclicBarrier barrier = new CyclicBarrier(2, run);
        this.surfaceRenderer.runSynchronized(() -> awaitSurfaceBarrier(barrier));
        this.textureRenderer.runSynchronized((Runnable)(() -> awaitTextureBarrier(barrier)));
    }

    private static void awaitSurfaceBarrier(CyclicBarrier barrier) {
        try {
            // A broken barrier or an interrupt is printed, and run may then never execute.
            barrier.await();
        } catch (BrokenBarrierException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }

    }

    private static void awaitTextureBarrier(CyclicBarrier barrier) {
        try {
            barrier.await();
        } catch (BrokenBarrierException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }

    }

    /**
     * Only the video player is asked to render its next frame; the audio player is not touched.
     */
    public void prepare() {
        surfaceRenderer.renderNextFrame();
    }

    /**
     * Listeners go into this object's list and the video player's list. The audio player never
     * receives them.
     */
    public void addListener(RendererListener listener) {
        super.addListener(listener);
        this.surfaceRenderer.addListener(listener);
    }

    public void removeListener(RendererListener listener) {
        super.removeListener(listener);
        this.surfaceRenderer.removeListener(listener);
    }

    public void setPreviewCallback(AudioDataListener callback) {
        textureRenderer.setDataListener(callback);
    }

    /**
     * The mirrored flag is passed on as the audio player's visualizer switch.
     */
    public void setMirrored(boolean mirrored) {
        textureRenderer.setVisualizerEnabled(mirrored);
    }

    /**
     * Output width and output height are passed to the audio player as its chunk size and its RMS
     * window.
     */
    public void setOutputWidth(int outputWidth) {
        textureRenderer.setChunkSize(outputWidth);
    }

    public void setOutputHeight(int outputHeight) {
        textureRenderer.setRmsWindow(outputHeight);
    }

    public void setScaleType(ScaleType scaleType) {
        surfaceRenderer.setScaleType(scaleType);
    }

    public boolean hasFrame() {
        return surfaceRenderer.hasFrame();
    }

    /**
     * Surfaces and surface textures are added to or removed from the video player only.
     */
    public void setSurface(Surface surface) {
        surfaceRenderer.addSurface(surface);
    }

    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        surfaceRenderer.addSurfaceTexture(surfaceTexture);
    }

    public void releaseSurfaceTexture(SurfaceTexture surfaceTexture) {
        surfaceRenderer.removeSurfaceTexture(surfaceTexture);
    }

    public void releaseSurface(Surface surface) {
        surfaceRenderer.removeSurface(surface);
    }
}
