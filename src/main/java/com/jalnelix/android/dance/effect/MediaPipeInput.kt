/*
 * Pairs a MediaPipe AppTextureFrame with a TextureHandle so both travel together as one value.
 */
package com.jalnelix.android.dance.effect

import com.google.mediapipe.framework.AppTextureFrame
import com.jalnelix.android.dance.effect.opengl.TextureHandle

internal data class MediaPipeInput(
    val appTextureFrame: AppTextureFrame,
    val sharedTexture: TextureHandle
)
