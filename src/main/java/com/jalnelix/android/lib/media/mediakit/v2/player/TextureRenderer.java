/*
 * Draws a texture id to the default framebuffer through a BaseFilter, scaling the frame to fit the
 * view and allowing for rotation. The size and rotation setters store their values at once but
 * queue the filter updates in pendingTasks, which onDraw runs before drawing. The filter exists
 * only between onStart and onStop, so onStart must come before any draw, and onStop discards
 * queued tasks.
 */
package com.jalnelix.android.lib.media.mediakit.v2.player;

import android.opengl.Matrix;

import framework.effect.BaseFilter;
import framework.egl.RenderCallback;
import framework.util2.GlUtils;
import framework.util2.Logger2;
import framework.util2.MatrixUtils;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TextureRenderer implements RenderCallback {
    /**
     * Texture matrix that maps y to 1 - y, flipping the image vertically; onStart sets it on each
     * new filter.
     */
    private static float[] flipMatrix;

    static {
        flipMatrix = MatrixUtils.newIdentityMatrix();
        Matrix.scaleM(flipMatrix, 0, 1, -1, 1);
        // The translate applies to coordinates before the scale, so y=0 becomes -1 then 1, and y=1
        // becomes 0 then 0.
        Matrix.translateM(flipMatrix, 0, 0, -1, 0);
    }

    private int textureId = -1;
    private BaseFilter filter;

    private int viewWidth = -1;
    private int viewHeight = -1;

    private int frameWidth;
    private int frameHeight;

    private int rotation = 0;

    /**
     * A copy-on-write list lets tasks be posted while runPendingTasks iterates without a
     * ConcurrentModificationException.
     */
    private List<Runnable> pendingTasks = new CopyOnWriteArrayList<>();

    public void setTextureId(int texId) {
        textureId = texId;
    }

    public void setViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;

        post(this::applyViewSize);
    }

    private void applyViewSize() {
        updateMatrix();
    }

    public void setFrameSize(int width, int height) {
        frameWidth = width;
        frameHeight = height;

        post(() -> setFilterSize(width, height));
    }

    private void setFilterSize(int width, int height) {
        filter.setSize(width, height);
        updateMatrix();
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
        post(this::applyRotation);
    }

    private void applyRotation() {
        updateMatrix();
    }

    public void updateMatrix() {
        // Frame size starts at 0, so no matrix is computed until setFrameSize has run.
        if (frameWidth <= 0 || frameHeight <= 0) {
            return;
        }
        float[] mvpMatrix = MatrixUtils.newIdentityMatrix();
        // At 90 or 270 degrees the view axes swap: a 1080x1920 view with rotation 90 fits the
        // frame into 1920x1080.
        MatrixUtils.scaleToFit(mvpMatrix,
                rotation % 180 == 0 ? viewWidth : viewHeight,
                rotation % 180 == 0 ? viewHeight : viewWidth,
                frameWidth,
                frameHeight
                );
        filter.setMvpMatrix(mvpMatrix);
    }

    private void runPendingTasks() {
        // The iterator walks a snapshot, so tasks posted meanwhile run on the next draw; a task
        // that throws is logged but not removed, so it runs again.
        Iterator<Runnable> iterator = pendingTasks.iterator();
        while(iterator.hasNext()){
            try{
                Runnable run = iterator.next();
                run.run();
                pendingTasks.remove(run);
            }catch (Exception e){
                Logger2.error(e);
            }
        }
    }

    private void post(Runnable task){
        if(task == null){
            return;
        }
        pendingTasks.add(task);
    }

    @Override
    public void onStart() {
        filter = new BaseFilter();
        filter.setTextureMatrix(flipMatrix);
    }

    @Override
    public void onDraw() {
        runPendingTasks();
        // Framebuffer 0 is the default target of the current surface.
        GlUtils.bindFramebuffer(0);
        filter.draw(textureId);
    }

    @Override
    public void onStop() {
        filter.release();
        filter = null;
        // Queued tasks are dropped because the filter they would call has been released.
        pendingTasks.clear();
        textureId = -1;
    }
}
