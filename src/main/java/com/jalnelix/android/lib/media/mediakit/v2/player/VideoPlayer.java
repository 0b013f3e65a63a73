/*
 * Video half of playback, built on BasePlayer. Each decoded frame reaches onFrameProcess,
 * optionally passes through an ExportCallback that may return a new texture, and is then pushed to
 * every bound RenderSurface. Surfaces and surface textures are bound by identity, each getting its
 * own SurfaceRenderTarget, and are released on stop or unbind. onPlayProgress paces playback by
 * sleeping until the previous frame time plus the track render's getDuration(), and seek, resume
 * and stop reset that clock.
 */
package com.jalnelix.android.lib.media.mediakit.v2.player;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.jalnelix.android.lib.media.mediakit.ExportCallback;
import com.jalnelix.android.lib.media.mediakit.gpuimage.RotationType;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import melrelor.media4.AspectRatio2;
import melrelor.media4.Surface2;
import melrelor.media4.Timestamped;
import melrelor.render3.GlVideoRender;
import melrelor.render3.TrackRender;
import melrelor.render3.VideoTrackRender;

public class VideoPlayer extends BasePlayer implements SurfaceRenderer {
    /**
     * 这里是视频帧数据的最终处理，通常是OpenGL 渲染
     */
    private List<RenderSurface> renderTargets = new CopyOnWriteArrayList<>();
    private static final String TAG = "WDVideoPlayer";
    protected static long frameInterval = 40_000;
    protected long lastFrameTime;
    private long recordTime;
    protected static final int defaultHeight = 720;
    /**
     * Ratio source for updateDisplaySize; setFrameListener replaces it and ignores null.
     */
    private AspectRatio2 viewport = new AspectRatio2();
    private ExportCallback frameProcessor;
    private LinkedList<Long> frameTimes = new LinkedList<>();
    private boolean running = true;
    /**
     * Degrees from the last RotationType, applied to every render target on each frame.
     */
    private int rotation = 0;

    public VideoPlayer() {
        super("VideoPlayerThread");
    }

    @Override
    protected void onPlayPrepare() {
    }

    @Override
    public void setTrackSource(VideoTrackRender trackSource) {
        super.setTrackRender(trackSource);
    }

    @Override
    protected void onPrepareTrackRender(TrackRender trackRender) {
        updateTrackRender((VideoTrackRender) trackRender);
    }

    protected void updateTrackRender(VideoTrackRender renderTarget) {
        super.onPrepareTrackRender(renderTarget);
        updateDisplaySize();
    }

    /**
     * Stores the rotation for later frames and also sets it on the first track if one exists; a
     * null type changes nothing.
     */
    @Override
    public void setRotation(final RotationType rotationType) {
        if (rotationType != null) {
            this.rotation = rotationType.getRotation();
            if (getTrackInfo() != null) {
                getTrackInfo().setRotation(rotationType.getRotation());
            }
        }
    }

    @Override
    protected void onFrameProcess(long timeUs, Timestamped last) {
        /**
         * 渲染视频帧
         */
        renderFrame(timeUs, (Surface2) last);
    }

    /**
     * A negative texture id means there is no frame to show, so nothing is drawn. frameProcessor
     * is read once into a local so a concurrent setRenderListener cannot change it mid-frame.
     */
    protected void renderFrame(long timeUs, Surface2 surface2) {
        final int srcTexture = surface2.getTextureId();
        if (srcTexture < 0) {
            return;
        }
        Iterator<RenderSurface> iterator = renderTargets.iterator();
        int textureId = srcTexture;
        ExportCallback frameProcessor = this.frameProcessor;
        if (frameProcessor != null) {
            textureId = frameProcessor.process(textureId, surface2.getWidth(), surface2.getHeight(), timeUs);
        }
        // Each target gets the processed texture, the frame's own size as its surface size, the
        // rotation and the track render's EGL context, then attach and requestDraw. attach records
        // the thread running this loop, so requestDraw from that same thread draws at once; attach
        // does nothing once the target is attached.
        while (iterator.hasNext()) {
            RenderSurface next = iterator.next();
            next.setTextureId(textureId);
            next.setSurfaceSize(surface2.getWidth(), surface2.getHeight());
            next.setRotation(rotation);
            next.setFilter(((VideoTrackRender) getTrackRender()).getEglContext());
            next.attach();
            next.requestDraw();
        }
    }

    @Override
    public void setRenderListener(ExportCallback frameProcessor) {
        this.frameProcessor = frameProcessor;
    }

    @Override
    protected void onPlayProgress(long timeUs) {
        super.onPlayProgress(timeUs);
        // lastFrameTime is in microseconds, and a value of -1 or 0 restarts the clock. Otherwise
        // the target time is lastFrameTime plus the track render's getDuration(). With last
        // 1,000,000, duration 40,000 and now 1,010,000, the thread sleeps 30,000 µs (30 ms) and
        // last becomes 1,040,000. If playback is already late, last resyncs to now with no sleep.
        if (lastFrameTime <= 0) {
            lastFrameTime = System.nanoTime() / 1000;
        } else {
            long cur = lastFrameTime + ((VideoTrackRender) getTrackRender()).getDuration();
            long offset = cur - System.nanoTime() / 1000;
            if (offset > 0) {
                try {
                    Thread.sleep(offset / 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                lastFrameTime = cur;
            } else {
                lastFrameTime = System.nanoTime() / 1000;
            }
        }
    }

    /**
     * Seek and resume reset the pacing clock so the next progress call does not sleep for time
     * skipped or spent paused.
     */
    @Override
    protected void onPlaySeekTo(long timeUs) {
        lastFrameTime = -1;
    }

    @Override
    protected void onPlayResume() {
        lastFrameTime = -1;
    }

    /**
     * Stop releases every render target but keeps it in the list; attach prepares it again on the
     * next rendered frame.
     */
    @Override
    protected void onPlayStop() {
        for (RenderSurface target : renderTargets) {
            target.release();
        }
        lastFrameTime = -1;
    }

    @Override
    public void setFrameListener(AspectRatio2 resize) {
        if (resize == null) {
            return;
        }
        this.viewport = resize;
        updateDisplaySize();
    }

    /**
     * Acts only while the track render's time offset is not positive. setWidth gets 720 and
     * isUnknownType gets 720 times the viewport ratio made even: a ratio of 1.78 gives 1281.6,
     * which halves and truncates to 640, giving 1280.
     */
    private void updateDisplaySize() {
        VideoTrackRender trackRender = (VideoTrackRender) getTrackRender();
        if (trackRender != null && trackRender.getTimeOffset() <= 0) {
            trackRender.setWidth(defaultHeight);
            // rounded down to an even value
            trackRender.isUnknownType((int) (defaultHeight * viewport.getRatio() / 2) * 2);
        }
    }

    /**
     * Returns the target already bound to this exact SurfaceTexture object, or creates one; a new
     * target stays unattached until a frame is rendered.
     */
    @Override
    public RenderSurface bindSurfaceTexture(SurfaceTexture surface) {
        for (RenderSurface target : renderTargets) {
            if (target.getSurface() == surface) {
                return target;
            }
        }
        RenderSurface target = new SurfaceRenderTarget();
        target.setSurface(surface);
        renderTargets.add(target);
        return target;
    }

    /**
     * Releases and removes every target bound to this object; the copy-on-write list allows
     * removal while iterating.
     */
    @Override
    public void unbindSurfaceTexture(SurfaceTexture surface) {
        for (RenderSurface target : renderTargets) {
            if (target.getSurface() == surface) {
                target.release();
                renderTargets.remove(target);
            }
        }
    }

    /**
     * Same identity lookup as bindSurfaceTexture, for a Surface.
     */
    @Override
    public RenderSurface bindSurface(Surface surface) {
        for (RenderSurface target : renderTargets) {
            if (target.getSurface() == surface) {
                return target;
            }
        }
        RenderSurface target = new SurfaceRenderTarget();
        target.setSurface(surface);
        renderTargets.add(target);
        return target;
    }

    /**
     * Only the first track of the video track render is reported, or null when there is no render
     * or no track.
     */
    @Override
    public GlVideoRender getTrackInfo() {
        if (getTrackRender() != null && ((VideoTrackRender) getTrackRender()).getTracks().size() > 0) {
            return (GlVideoRender) ((VideoTrackRender) getTrackRender()).getTracks().get(0);
        }
        return null;
    }

    @Override
    public void unbindSurface(Surface surface) {
        for (RenderSurface target : renderTargets) {
            if (target.getSurface() == surface) {
                target.release();
                renderTargets.remove(target);
            }
        }
    }

    /**
     * Each target draws on its attached thread or queues the draw there; targets not yet attached
     * ignore the request.
     */
    @Override
    public void requestDraw() {
        for (RenderSurface target : renderTargets) {
            target.requestDraw();
        }
    }

    @Override
    public String toString() {
        return "WDVideoPlayer";
    }
}
