/*
 * Drives a RenderPipeline with a GlRenderer for one surface and pins all pipeline work to the
 * thread that attached it. attach prepares the pipeline on the calling thread and records that
 * thread's id and Looper. postTask then runs a task inline on that thread, or posts it to the
 * Looper's Handler when called from any other thread. It drops tasks before attach or after
 * release.
 */
package com.jalnelix.android.lib.media.mediakit.v2.player;

import android.os.Handler;
import android.os.Looper;

import java.util.Objects;

import melrelor.render2.EglCore;
import melrelor.render2.RenderPipeline;

class SurfaceRenderTarget implements RenderSurface {
    private volatile EglCore filter;
    private volatile Object surface;
    private volatile long renderThreadId;
    private Handler handler;
    private volatile boolean released = false;
    /**
     * Set after a failed prepare so attach stops retrying; changing the surface or filter to a
     * different object clears it.
     */
    private boolean pending = false;
    private GlRenderer glRenderer = new GlRenderer();
    private RenderPipeline pipeline = new RenderPipeline();

    public SurfaceRenderTarget() {
        pipeline.setRenderer(glRenderer);
    }

    @Override
    public void attach() {
        synchronized (this) {
            // Once attached, or while a prepare failure is pending, attach does nothing, so
            // calling it every frame costs little.
            if (renderThreadId > 0 || pending) {
                return;
            }
            pipeline.setSurface(surface);
            pipeline.setFilter(filter);
            if (pipeline.prepare()) {
                renderThreadId = Thread.currentThread().getId();
                Looper myLooper = Looper.myLooper();
                // Without a Looper on the attaching thread no Handler exists, and tasks posted
                // from other threads are dropped.
                if (myLooper != null) {
                    handler = new Handler(myLooper);
                }
                released = false;
                pending = false;
            } else {
                this.pending = true;
            }
        }
    }

    @Override
    public void setFilter(EglCore filter) {
        if (!Objects.equals(filter, this.filter)) {
            this.pending = false;
        }
        this.filter = filter;
    }

    @Override
    public void setSurface(Object surface) {
        if (!Objects.equals(surface, this.surface)) {
            this.pending = false;
        }
        this.surface = surface;
    }

    @Override
    public void requestDraw() {
        this.postTask(this::drawFrame);
    }

    /**
     * Pushes the pipeline's current width and height to the renderer as the frame size before
     * drawing.
     */
    private void drawFrame() {
        /*
         *  这里是视频渲染的逻辑
         */
        glRenderer.setFrameSize(pipeline.getWidth(), pipeline.getHeight());
        pipeline.draw();
    }

    /**
     * Before attach, this only marks the target released. After attach, the release task is posted
     * before released is set, because postTask refuses tasks once released is true. renderThreadId
     * is then cleared so a later attach prepares again.
     */
    @Override
    public void release() {
        synchronized (this) {
            if (renderThreadId <= 0) {
                this.released = true;
                return;
            }
        }
        this.postTask(this::releasePipeline);
        this.released = true;
        this.renderThreadId = 0;
    }

    private void releasePipeline() {
        pipeline.release();
    }

    @Override
    public boolean isReleased() {
        return released;
    }

    @Override
    public Object getSurface() {
        return surface;
    }

    @Override
    public void setTextureId(int textureId) {
        glRenderer.setTextureId(textureId);
    }

    @Override
    public void setSurfaceSize(int surfaceWidth, int surfaceHeight) {
        glRenderer.setSurfaceSize(surfaceWidth, surfaceHeight);
    }

    @Override
    public void setFrameSize(int width, int height) {
        glRenderer.setFrameSize(width, height);
    }

    @Override
    public void setRotation(int rotation) {
        glRenderer.setRotation(rotation);
    }

    private synchronized boolean isRenderThread() {
        return Thread.currentThread().getId() == renderThreadId;
    }

    private boolean postTask(Runnable task) {
        if (task == null) {
            return false;
        }
        synchronized (this) {
            if (released || renderThreadId <= 0) {
                return false;
            }
        }
        if (isRenderThread()) {
            task.run();
            return true;
        }
        synchronized (this) {
            if (handler != null) {
                return handler.post(task);
            }
        }
        return false;
    }


}
