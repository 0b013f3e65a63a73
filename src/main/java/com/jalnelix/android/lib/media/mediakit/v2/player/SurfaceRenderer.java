/*
 * Player contract for video output. It takes a video track render and a rotation, binds and
 * unbinds output Surfaces or SurfaceTextures, and reports frames and render results through
 * listeners.
 */
package com.jalnelix.android.lib.media.mediakit.v2.player;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.jalnelix.android.lib.media.mediakit.ExportCallback;
import com.jalnelix.android.lib.media.mediakit.gpuimage.RotationType;

import melrelor.media4.AspectRatio2;
import melrelor.render3.GlVideoRender;
import melrelor.render3.VideoTrackRender;

interface SurfaceRenderer extends Player {
    void setFrameListener(AspectRatio2 frameListener);

    void setRenderListener(ExportCallback renderListener);

    GlVideoRender getTrackInfo();

    /**
     * Each bind returns a RenderSurface and has a matching unbind that takes the same object.
     */
    RenderSurface bindSurfaceTexture(SurfaceTexture surfaceTexture);

    RenderSurface bindSurface(Surface surface);

    void unbindSurfaceTexture(SurfaceTexture surfaceTexture);

    void unbindSurface(Surface surface);

    void setTrackSource(VideoTrackRender trackRender);

    void setRotation(RotationType rotationType);

    void initRender();
}
