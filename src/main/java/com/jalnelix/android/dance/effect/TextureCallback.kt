/*
 * Applies retain and release only to TextureHandle data, passing every other value through
 * unchanged.
 */
package com.jalnelix.android.dance.effect

import com.jalnelix.android.dance.effect.node.RetentionPolicy2
import com.jalnelix.android.dance.effect.opengl.TextureHandle

internal class TextureCallback : RetentionPolicy2 {
    override fun retain(data: Any): Any {
        // Returns the result of retain() rather than the original handle.
        return if (data is TextureHandle) data.retain()  else data
    }

    override fun release(data: Any) {
        if (data is TextureHandle) {
            data.release()
        }
    }
}
