package com.jalnelix.android.dance.effect

import android.graphics.BitmapFactory
import com.jalnelix.android.dance.effect.node.FrameNode
import com.jalnelix.android.dance.effect.node.createProperty
import com.jalnelix.android.dance.effect.node.property
import com.jalnelix.android.dance.effect.opengl.TextureHandle
import com.jalnelix.android.dance.effect.opengl.TextureRenderer
import com.jalnelix.android.dance.util.Log

/**
 * 颜色查找表（LUT）特效
 *
 * 查找表为 512x512 的图片：8x8 格，每格 64x64，蓝色分量选格、红绿分量定位格内像素。
 * 映射后的颜色按强度与原色混合；没有查找表（或读取失败）时原样传递输入纹理。
 */
class LutEffect private constructor() : VideoEffect() {

    companion object {
        private const val TAG = "LutEffect"
        private const val LUT_TEXTURE_UNIFORM = "uLutTexture"
        private const val INTENSITY_UNIFORM = "uIntensity"

        private const val FRAGMENT_SHADER = """
            precision mediump float;
            varying vec2 vTexCoord;
            uniform sampler2D uTexture;
            uniform sampler2D $LUT_TEXTURE_UNIFORM;
            uniform float $INTENSITY_UNIFORM;
            void main() {
                vec4 color = texture2D(uTexture, vTexCoord);
                float blue = color.b * 63.0;
                vec2 quad1;
                quad1.y = floor(floor(blue) / 8.0);
                quad1.x = floor(blue) - quad1.y * 8.0;
                vec2 quad2;
                quad2.y = floor(ceil(blue) / 8.0);
                quad2.x = ceil(blue) - quad2.y * 8.0;
                vec2 pos1 = quad1 * 0.125 + 0.5 / 512.0 + (0.125 - 1.0 / 512.0) * color.rg;
                vec2 pos2 = quad2 * 0.125 + 0.5 / 512.0 + (0.125 - 1.0 / 512.0) * color.rg;
                vec4 mapped = mix(texture2D($LUT_TEXTURE_UNIFORM, pos1), texture2D($LUT_TEXTURE_UNIFORM, pos2), fract(blue));
                gl_FragColor = mix(color, vec4(mapped.rgb, color.a), $INTENSITY_UNIFORM);
            }
        """

        fun create(): LutEffect = LutEffect()
    }

    private var lutFilePath: String? by createProperty()
    private var intensity: Float by property(1f)

    /** The table loaded for [loadedPath], on the GL thread. */
    private var lutTexture: TextureHandle? = null
    private var loadedPath: String? = null

    private val renderer = TextureRenderer {
        lutTexture?.let { program.setTexture(LUT_TEXTURE_UNIFORM, it, 1) }
        program.setUniform(INTENSITY_UNIFORM, intensity)
    }.setFragmentShader(FRAGMENT_SHADER)

    /** 查找表图片的路径；null 关闭特效 */
    fun setLutPath(path: String?) {
        lutFilePath = path
    }

    /** 混合强度 0-1 */
    fun setLutIntensity(value: Float) {
        intensity = value
    }

    override suspend fun execute(frame: FrameNode) {
        val path = lutFilePath
        if (path != loadedPath) {
            lutTexture?.release()
            // A table that cannot be read is not tried again until the path changes.
            lutTexture = path?.let { BitmapFactory.decodeFile(it) }?.let { bitmap ->
                bitmap.toTexture().also { bitmap.recycle() }
            }
            if (path != null && lutTexture == null) Log.warn(TAG, "LUT not readable: $path")
            loadedPath = path
        }
        val input = inputTexture(frame)
        if (lutTexture == null || intensity <= 0f) {
            frame.shareValue(outputPort(), input)
            return
        }
        val output = allocateTexture(input.width, input.height)
        renderToTexture(input, output, renderer)
        frame.sendValue(outputPort(), output)
    }

    override suspend fun onReset() {
        lutTexture?.release()
        lutTexture = null
        loadedPath = null
        super.onReset()
    }
}
