/*
 * Combines a VideoPlayer and an AudioPlayer behind the BaseRenderer interface and forwards each
 * lifecycle call to both. Size and readiness come from the video player alone, and listeners are
 * registered on the video player but never on the audio player. runOnGlThread joins the two
 * players' threads with a barrier, so a callback runs only once both are parked. Recording,
 * bitrate, frame rate and the data callback go to the audio player; scale type and preview
 * surfaces go to the video player.
 */
package com.jalnelix.android.lib.media.mediakit.core;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.jalnelix.android.lib.media.mediakit.core.opengl.ScaleType;
import com.jalnelix.android.lib.media.mediakit.core.render.Timeline2;

import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;

import melrelor.decode2.FrameRateConfig;
import melrelor.decode2.RenderParams;

/**
 * Drives a video renderer and an audio renderer in step.
 */
public class DualRenderer extends BaseRenderer {
    private final VideoPlayer previewRenderer;
    private final AudioPlayer encodeRenderer;
    /**
     * Starts true and is forwarded only to the video player, by setEnabled.
     */
    private boolean enabled = true;

    /**
     * The four constructors differ only in whether the video player gets a FrameRateConfig and
     * whether the audio player gets RenderParams.
     */
    public DualRenderer(Timeline2 renderContext) {
        super(renderContext);
        previewRenderer = new VideoPlayer(renderContext);
        encodeRenderer = new AudioPlayer(renderContext);
    }

    public DualRenderer(Timeline2 renderContext, RenderParams mediaParams) {
        super(renderContext);
        previewRenderer = new VideoPlayer(renderContext);
        encodeRenderer = new AudioPlayer(renderContext, mediaParams);
    }

    public DualRenderer(Timeline2 renderContext, RenderParams mediaParams, FrameRateConfig frameRateConfig) {
        super(renderContext);
        previewRenderer = new VideoPlayer(renderContext, frameRateConfig);
        encodeRenderer = new AudioPlayer(renderContext, mediaParams);
    }

    public DualRenderer(Timeline2 renderContext, FrameRateConfig frameRateConfig) {
        super(renderContext);
        previewRenderer = new VideoPlayer(renderContext, frameRateConfig);
        encodeRenderer = new AudioPlayer(renderContext);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (previewRenderer != null) {
            previewRenderer.setEnabled(isEnabled());
        }
    }

    @Override
    public boolean isReady() {
        // Readiness reflects only the video side; the audio player's state is not consulted.
        return previewRenderer.isReady();
    }

    @Override
    public void start8() {
        previewRenderer.start8();
        encodeRenderer.start8();
    }

    @Override
    public void stop() {
        previewRenderer.stop();
        encodeRenderer.stop();
    }

    @Override
    public void pause() {
        previewRenderer.pause();
        encodeRenderer.pause();
    }

    @Override
    public void seekTo(int seekPosition) {
        // Seek and resume go to the audio player first, while start, stop and pause go to the
        // video player first.
        encodeRenderer.seekTo(seekPosition);
        previewRenderer.seekTo(seekPosition);
    }

    @Override
    public void resume() {
        encodeRenderer.resume();
        previewRenderer.resume();
    }

    @Override
    public int getWidth() {
        return previewRenderer.getWidth();
    }

    @Override
    public int getHeight() {
        return previewRenderer.getHeight();
    }

    @Override
    public void setRunning(boolean running) {
        super.setRunning(running);
        // Forwarding keeps all three running flags equal; setting a child's flag directly would
        // let them diverge.
        previewRenderer.setRunning(running);
        encodeRenderer.setRunning(running);
    }

    private static void awaitPreview(CyclicBarrier cb) {
        try {
            cb.await();
        } catch (BrokenBarrierException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Restores the interrupt status that catching InterruptedException cleared, so later
            // code on this renderer thread still sees it.
            Thread.currentThread().interrupt();
        }
    }

    private static void awaitEncode(CyclicBarrier cb) {
        try {
            cb.await();
        } catch (BrokenBarrierException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void runOnGlThread(final Runnable callback) {
        // The callback runs once both renderers have reached the barrier on their own threads.
        CyclicBarrier cb = new CyclicBarrier(2, callback);
        // Each posted task blocks its renderer's thread until the other arrives, and the callback
        // runs on whichever thread arrives second. If either wait is interrupted the barrier
        // breaks, the other side gets BrokenBarrierException, the callback never runs, and the
        // failure is printed.
        previewRenderer.runOnGlThread(() -> awaitPreview(cb));
        // await has no timeout, so whichever renderer runs its task first stays blocked on its own
        // thread until the other renderer runs its task.
        encodeRenderer.runOnGlThread(() -> awaitEncode(cb));
    }

    public void release() {
        encodeRenderer.resume();
        previewRenderer.resume();
    }

    @Override
    public void addListener(Listener listener) {
        super.addListener(listener);
        // The listener goes on this class's list and on the video player; the audio player never
        // receives it.
        previewRenderer.addListener(listener);
    }

    @Override
    public void removeListener(Listener listener) {
        super.removeListener(listener);
        previewRenderer.removeListener(listener);
    }

    public void setSurfaceFactory(AudioDataCallback callback) {
        // The AudioDataCallback becomes the audio player's data listener; the video player is not
        // touched.
        encodeRenderer.setDataListener(callback);
    }

    /**
     * Passes the recording flag on to the audio renderer's mute setting.
     *
     * @param recording is currently recording?
     */
    public void setRecording(boolean recording) {
        encodeRenderer.setMuted(recording);
    }

    public void setBitrate(int bitrate) {
        // The bitrate value is passed through unchanged as the audio player's chunk size.
        encodeRenderer.setChunkSize(bitrate);
    }

    public void setFrameRate(int frameRate) {
        // The frame rate is passed through unchanged as the audio player's RMS window.
        encodeRenderer.setRmsWindow(frameRate);
    }

    public void setScaleType(ScaleType scaleType) {
        previewRenderer.setScaleType(scaleType);
    }

    /**
     * Surface and SurfaceTexture go to the video player's addSurface overloads; the release
     * methods remove by object, so callers must pass the same instance they added.
     */
    public void setPreviewSurface(Surface previewSurface) {
        previewRenderer.addSurface(previewSurface);
    }

    public void setPreviewTexture(SurfaceTexture previewTexture) {
        previewRenderer.addSurface(previewTexture);
    }

    public void releasePreviewTexture(SurfaceTexture previewSurface) {
        previewRenderer.removeSurface(previewSurface);
    }

    public void releasePreviewSurface(Surface previewSurface) {
        previewRenderer.removeSurface(previewSurface);
    }
}
