/*
 * Draws one texture to the current surface through a BaseFilter, fitting the frame into the
 * surface with a transform that accounts for rotation. The setters store their values at once but
 * queue the work that touches the filter. draw runs that queue first, so filter changes happen on
 * the thread that calls draw, between prepare and release.
 */
package com.jalnelix.android.lib.media.mediakit.v2.player;

import android.opengl.Matrix;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import melrelor.effect.BaseFilter;
import melrelor.image.GlUtils;
import melrelor.image.MatrixUtils;
import melrelor.image.MediaLog;
import melrelor.render2.RenderLifecycle;

public class GlRenderer implements RenderLifecycle{
    /**
     * Shared by all instances and fixed after static init. Scaling y by -1 after translating by -1
     * maps y to 1 - y, so 0 becomes 1 and 0.25 becomes 0.75. It is handed to the filter in
     * prepare.
     */
    private static float[] transformMatrix = MatrixUtils.newIdentityMatrix();
    static {
        Matrix.scaleM(transformMatrix, 0, 1, -1f, 1);
        Matrix.translateM(transformMatrix, 0, 0f, -1f, 0);
    }
    private BaseFilter filter;
    /**
     * Tasks queued by the setters; copy-on-write lets the setters add from other threads while
     * draw iterates.
     */
    private List<Runnable> pendingTasks = new CopyOnWriteArrayList<>();
    private int textureId = -1;
    private int surfaceWidth = -1;
    private int surfaceHeight = -1;
    private int frameWidth;
    private int frameHeight;
    private int rotation = 0;
    public void setTextureId(int textureId) {
        this.textureId = textureId;
    }

    public void setSurfaceSize(int surfaceWidth, int surfaceHeight) {
        this.surfaceWidth = surfaceWidth;
        this.surfaceHeight = surfaceHeight;
        postTask(this::onSurfaceSizeChanged);
    }
    private void onSurfaceSizeChanged() {
        updateTransform();
    }

    public void setFrameSize(int width, int height) {
        this.frameWidth = width;
        this.frameHeight = height;
        postTask(() -> onFrameSizeChanged(width, height));
    }
    private void onFrameSizeChanged(int width,int height) {
        this.filter.setSize(width, height);
        updateTransform();
    }
    public void setRotation(int rotation) {
        this.rotation = rotation;
        postTask(this::onRotationChanged);
    }
    private void onRotationChanged() {
        updateTransform();
    }

    /**
     * Skips until a positive frame size is known. Rotations of 90 or 270 swap the surface sides,
     * so a 1080x1920 surface at rotation 90 is fitted as 1920x1080.
     */
    public void updateTransform() {
        if(frameWidth<=0 || frameHeight<=0) {
            return ;
        }
        float[] matrix = MatrixUtils.newIdentityMatrix();
        int width = rotation % 180 == 0 ? surfaceWidth : surfaceHeight;
        int height = rotation % 180 == 0 ? surfaceHeight : surfaceWidth;
        MatrixUtils.orthoFill(matrix, width, height, frameWidth, frameHeight);
        filter.setTransform(matrix);

    }

    /**
     * Iterates a snapshot and removes each task after it runs. A task that throws is logged and
     * left in the list, so it runs again on the next draw.
     */
    private void runPendingTasks() {
        Iterator<Runnable> iterator = pendingTasks.iterator();
        while (iterator.hasNext()) {
            try {
                Runnable r = iterator.next();
                r.run();
                pendingTasks.remove(r);
            } catch (Exception e) {
                MediaLog.error(e);
            }
        }
    }

    private void  postTask(Runnable task) {
        if(task==null) {
            return;
        }
        pendingTasks.add(task);
    }
    @Override
    public void prepare() {
        filter = new BaseFilter();
        filter.init(transformMatrix);
    }

    /**
     * Pending tasks run first so size and rotation changes take effect for this frame; then
     * framebuffer 0 is bound and textureId is drawn.
     */
    @Override
    public void draw() {
        runPendingTasks();
        GlUtils.bindFramebuffer(0);
        filter.draw(textureId);
    }

    /**
     * Drops the filter and any queued tasks; prepare must run again before the next draw.
     */
    @Override
    public void release() {
        filter.release();
        filter = null;
        pendingTasks.clear();
        textureId = -1;
    }
}
