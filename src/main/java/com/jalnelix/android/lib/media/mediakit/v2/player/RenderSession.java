/*
 * Wraps a RenderPipeline driven by a TextureRenderer, binds it to the thread that calls
 * initialize, and runs drawing and teardown on that thread. setMatrix and setOutput supply the
 * shared EglCore context and the output target before initialize. A changed value clears the error
 * flag so that setup can be retried. release posts a draw, while update posts pipeline teardown
 * and unbinds the thread. post runs work inline on the bound thread, otherwise through a Handler
 * on that thread's Looper, and drops it once stopped or unbound.
 */
package com.jalnelix.android.lib.media.mediakit.v2.player;

import android.os.Handler;
import android.os.Looper;

import framework.egl.EglCore;
import framework.egl.RenderPipeline;

import java.util.Objects;

/**
 * 渲染session，输出渲染结果到Texture或者Surface。
 */

class RenderSession implements RenderSurface {

    private volatile EglCore source;
    private volatile Object target;

    private volatile long threadId;
    private volatile boolean stopped = false;
    private Handler handler;

    private boolean errored = false;
    private TextureRenderer renderer;
    private RenderPipeline pipeline;

    public RenderSession() {
        renderer = new TextureRenderer();
        pipeline = new RenderPipeline();
        pipeline.setRenderer(renderer);
    }

    @Override
    public void initialize() {
        synchronized (this) {
            // Returns early if already bound or after a failed setup; a retry only proceeds once
            // setMatrix or setOutput receives a different value and resets errored.
            if (threadId > 0 || errored) {
                return;
            }

            pipeline.setSurface(target);
            pipeline.setSharedContext(source);
            if (!pipeline.setup()) {
                errored = true;
                return;
            }

            // Bind the session to the calling thread so later work can be posted to it.
            threadId = Thread.currentThread().getId();
            // A thread without a Looper gets no handler, so posts from other threads return false
            // and only work submitted on this thread runs.
            Looper looper = Looper.myLooper();
            if (looper != null) {
                handler = new Handler(looper);
            }
            stopped = false;
            errored = false;
        }
    }

    @Override
    public void setMatrix(EglCore eglCore) {
        if (!Objects.equals(eglCore, this.source)) {
            errored = false;
        }
        this.source = eglCore;
    }

    @Override
    public void setOutput(Object output) {
        if (!Objects.equals(output, this.target)) {
            errored = false;
        }
        this.target = output;
    }

    @Override
    public void update() {
        synchronized (this) {
            if (threadId <= 0) {
                stopped = true;
                return;
            }
        }

        // Teardown is posted before stopped is set, because post refuses any work once stopped is
        // true.
        post(this::releasePipeline);
        stopped = true;
        threadId = 0;
    }

    private void releasePipeline() {
        pipeline.release();
    }

    @Override
    public boolean isValid() {
        return stopped;
    }

    @Override
    public Object getOutput() {
        return target;
    }

    @Override
    public void setTextureId(int textureId) {
        renderer.setTextureId(textureId);
    }

    @Override
    public void setSize(int width, int height) {
        renderer.setViewSize(width, height);
    }

    @Override
    public void setViewport(int left, int bottom) {
        renderer.setFrameSize(left, bottom);
    }

    @Override
    public void setFilterType(int filter) {
        renderer.setRotation(filter);
    }

    private synchronized boolean isOnRenderThread() {
        return Thread.currentThread().getId() == threadId;
    }

    private boolean post(Runnable runnable) {
        if (runnable == null) {
            return false;
        }

        synchronized (this) {
            if (stopped || threadId <= 0) {
                return false;
            }
        }

        if (isOnRenderThread()) {
            runnable.run();
            return true;
        }

        synchronized (this) {
            if (handler != null) {
                return handler.post(runnable);
            }
        }
        return false;
    }

    @Override
    public void release() {
        post(this::drawOnThread);
    }

    private void drawOnThread() {
        // The frame size is taken from the pipeline on every draw, replacing any value passed
        // through setViewport.
        renderer.setFrameSize(pipeline.getWidth(), pipeline.getHeight());
        pipeline.render();
    }
}
