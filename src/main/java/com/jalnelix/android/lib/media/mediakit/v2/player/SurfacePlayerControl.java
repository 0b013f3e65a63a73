/*
 * Extends Player with video output controls: binding a Surface or SurfaceTexture as the render
 * target, and setting output configuration, rotation, frame aspect ratio and the video track
 * source.
 */
package com.jalnelix.android.lib.media.mediakit.v2.player;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.jalnelix.android.lib.media.mediakit.OutputConfig;
import com.jalnelix.android.lib.media.mediakit.gpuimage.RotationType;

import framework.frame.AspectRatio;
import framework.render2.VideoEncodeRender;
import framework.render2.VideoTrackRender;

@SuppressWarnings("unused")
interface SurfacePlayerControl extends Player {

    /**
     * The two overloads take either a Surface or a SurfaceTexture and each return a RenderSurface.
     */
    RenderSurface createRenderSurface(Surface surface);

    RenderSurface createRenderSurface(SurfaceTexture surface);

    void attachSurfaceTexture(SurfaceTexture surfaceTexture);
    void attachSurface(Surface surface);

    void setOutputConfig(OutputConfig config);

    void setRotation(RotationType r);

    void setFrameSource(AspectRatio ratio);

    void setTrackSource(VideoTrackRender trackRender);

    VideoEncodeRender getVideoTrack();

    void releaseResources();

}
