/*
 * Mutable holder for a texture, a timestamp and a boolean flag.
 */
package com.jalnelix.android.dance.effect

import com.jalnelix.android.dance.effect.opengl.TextureHandle

internal class TextureState(var texture: TextureHandle, var timestamp: Long, var flag: Boolean)
