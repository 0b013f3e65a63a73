package com.jalnelix.android.lib.media.mediakit;

import com.jalnelix.android.lib.media.mediakit.gpuimage.FrameSize;

/**
 * Draws a player's frames into one surface; made by a PlayerFactory for each surface a view gets.
 */
public interface EffectRenderer {

    /** The size of the surface drawn into. */
    void setViewportSize(FrameSize size);

    /** Frees what the renderer holds; it draws no more. */
    void release();
}
