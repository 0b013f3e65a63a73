package com.jalnelix.android.dance.effect.opengl

import android.opengl.GLES20
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

/**
 * Texture-based renderer that renders a source texture into the render buffer's
 * texture via shader-based quad rendering.
 *
 * The renderer draws a full-screen quad with the source texture bound to sampler uTexture.
 * Uniforms provided:
 * - uResolution: output viewport size (vec2)
 * - uTextureSize: source texture size (vec2)
 */
class TextureRenderer(
    // Callback invoked after shader setup, before drawQuad()
    private val onAfter: (SourceTextureEffect.(SourceTextureEffect) -> Unit)? = null
) : ProgramHandler<SourceTextureEffect>() {

    companion object {
        // Shader attribute locations
        const val ATTR_POSITION = "aPosition"
        const val ATTR_TEX_COORD = "aTexCoord"
        const val VARYING_TEX_COORD = "vTexCoord"

        // Shader uniform locations
        const val UNIFORM_TEXTURE = "uTexture"
        const val UNIFORM_MVP_MATRIX = "uMVPMatrix"
        const val UNIFORM_TEXTURE_MATRIX = "uTextureMatrix"
        const val UNIFORM_TIME = "uTime"
        const val UNIFORM_RESOLUTION = "uResolution"
        const val UNIFORM_TEXTURE_SIZE = "uTextureSize"

        // Default clear color (transparent black)
        private val ZERO_COLOR = floatArrayOf(0f, 0f, 0f, 0f)

        /**
         * Returns the shared array itself, so writing into it changes the default clear color of
         * every renderer that has not set its own.
         */
        fun getZeroColorValues(): FloatArray = ZERO_COLOR

        // Default vertex shader (2D texture)
        private val DEFAULT_VERTEX_SHADER = """
            attribute vec4 $ATTR_POSITION;
            attribute vec2 $ATTR_TEX_COORD;
            uniform mat4 $UNIFORM_MVP_MATRIX;
            uniform mat4 $UNIFORM_TEXTURE_MATRIX;
            varying vec2 $VARYING_TEX_COORD;
            void main() {
                gl_Position = $UNIFORM_MVP_MATRIX * $ATTR_POSITION;
                $VARYING_TEX_COORD = ($UNIFORM_TEXTURE_MATRIX * vec4($ATTR_TEX_COORD, 0.0, 1.0)).xy;
            }
        """.trimIndent()

        // Default fragment shader (2D texture)
        private val DEFAULT_FRAGMENT_SHADER = """
            precision mediump float;
            varying vec2 $VARYING_TEX_COORD;
            uniform sampler2D $UNIFORM_TEXTURE;
            uniform float $UNIFORM_TIME;
            uniform vec2 $UNIFORM_RESOLUTION;
            uniform vec2 $UNIFORM_TEXTURE_SIZE;
            void main() {
                gl_FragColor = texture2D($UNIFORM_TEXTURE, $VARYING_TEX_COORD);
            }
        """.trimIndent()

        // OES fragment shader
        private val OES_FRAGMENT_SHADER = """
            #extension GL_OES_EGL_image_external : require
            precision mediump float;
            varying vec2 $VARYING_TEX_COORD;
            uniform samplerExternalOES $UNIFORM_TEXTURE;
            uniform float $UNIFORM_TIME;
            uniform vec2 $UNIFORM_RESOLUTION;
            uniform vec2 $UNIFORM_TEXTURE_SIZE;
            void main() {
                gl_FragColor = texture2D($UNIFORM_TEXTURE, $VARYING_TEX_COORD);
            }
        """.trimIndent()

        // Quad vertices (x, y, u, v) for full-screen quad
        private val QUAD_VERTICES = floatArrayOf(
            -1f, -1f, 0f, 0f,  // bottom-left
            1f, -1f, 1f, 0f,   // bottom-right
            -1f, 1f, 0f, 1f,   // top-left
            1f, 1f, 1f, 1f     // top-right
        )

        // Cached quad buffer
        private val quadBufferCache = object : ThreadLocal<FloatBuffer>() {
            // Each thread gets its own buffer, so rewinds on one GL thread do not move another
            // thread's position. It is direct and in native order, 16 floats * 4 = 64 bytes.
            override fun initialValue(): FloatBuffer {
                return ByteBuffer.allocateDirect(QUAD_VERTICES.size * 4)
                    .order(ByteOrder.nativeOrder())
                    .asFloatBuffer()
                    .apply {
                        put(QUAD_VERTICES)
                        // Resets to the first vertex after put() has advanced the position to the
                        // end.
                        position(0)
                    }
            }
        }

        /**
         * Gets a cached quad vertex buffer.
         * The quad covers the entire screen with texture coordinates mapping 0-1.
         */
        fun getQuadBuffer(): FloatBuffer = quadBufferCache.get()!!

        /**
         * Gets the default 2D texture vertex shader source.
         */
        fun getVertexShaderSource(): String = DEFAULT_VERTEX_SHADER

        /**
         * Gets the default 2D texture fragment shader source.
         */
        fun getFragmentShaderSource(): String = DEFAULT_FRAGMENT_SHADER

        /**
         * Gets the OES texture fragment shader source.
         */
        fun getOesShaderSource(): String = OES_FRAGMENT_SHADER
    }

    // Shader code fields
    private var vertexShader: String? = null
    private var fragmentShader: String? = null

    // Matrix fields
    private var mvpMatrix: Matrix4x4 = Matrix4x4.identity()
    private var textureMatrix: Matrix4x4 = Matrix4x4.identity()

    // Clear color
    private var clearColor: FloatArray = ZERO_COLOR

    // Alpha/Time
    private var alpha: Float = 0f

    // Clear behavior flag
    private var clearEnabled: Boolean = true

    /**
     * Enable buffer clearing before rendering (default: enabled).
     */
    fun enableClear(): TextureRenderer {
        // Clearing is on by default, so this only matters after disableClear().
        this.clearEnabled = true
        return this
    }

    /**
     * Disable buffer clearing before rendering.
     */
    fun disableClear(): TextureRenderer {
        this.clearEnabled = false
        return this
    }

    /**
     * Set MVP matrix for transformation.
     */
    fun setMvpMatrix(matrix: Matrix4x4): TextureRenderer {
        this.mvpMatrix = matrix
        return this
    }

    /**
     * Set texture transform matrix.
     */
    fun setTextureMatrix(matrix: Matrix4x4): TextureRenderer {
        this.textureMatrix = matrix
        return this
    }

    /**
     * Set clear color for render buffer (RGBA).
     */
    fun setClearColor(color: FloatArray): TextureRenderer {
        this.clearColor = color
        return this
    }

    /**
     * Set alpha value (used by some shaders).
     */
    fun setAlpha(alpha: Float): TextureRenderer {
        this.alpha = alpha
        return this
    }

    /**
     * Render source texture to render buffer.
     *
     * Sets viewport, optionally clears the buffer, binds textures, draws quad via shaders.
     */
    override fun render(data: SourceTextureEffect) {
        // Validate texture
        data.sourceTexture.checkValid("renderToTexture")

        // Set viewport to render buffer dimensions
        GLES20.glViewport(0, 0, data.width, data.height)

        // Clear render buffer if enabled
        if (clearEnabled) {
            // The clear color array must hold at least four values (RGBA).
            GLES20.glClearColor(clearColor[0], clearColor[1], clearColor[2], clearColor[3])
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        }

        // Get or create shaders
        val vertexShader = this.vertexShader ?: DEFAULT_VERTEX_SHADER
        // A custom fragment shader replaces the per-type choice, so it must use samplerExternalOES
        // when the source is OES.
        val fragmentShader =
            this.fragmentShader ?: when (data.sourceTexture.type) {
                TextureType.NORMAL -> DEFAULT_FRAGMENT_SHADER
                TextureType.OES -> OES_FRAGMENT_SHADER
            }

        data.shaderManager.withProgram(vertexShader, fragmentShader) {
            // Set uniforms
            setUniform(UNIFORM_MVP_MATRIX, textureMatrix)
            setUniform(UNIFORM_TEXTURE_MATRIX, mvpMatrix)

            // Bind texture
            bindTexture(UNIFORM_TEXTURE, data.sourceTexture)

            // Set resolution and texture size
            setUniform(
                UNIFORM_RESOLUTION,
                data.width.toFloat(),
                data.height.toFloat()
            )
            setUniform(
                UNIFORM_TEXTURE_SIZE,
                data.sourceTexture.width.toFloat(),
                data.sourceTexture.height.toFloat()
            )

            // Set time/alpha if shader uses it
            setUniform(UNIFORM_TIME, alpha)

            // Execute callback for additional uniforms (before drawQuad)
            onAfter?.invoke(data, data)

            // Draw quad
            drawQuad(data.shaderManager)
        }
    }

    /**
     * Draw full-screen quad using cached quad buffer.
     */
    private fun drawQuad(shaderManager: ShaderManager) {
        val vertices = getQuadBuffer()
        // The per-thread buffer may have been read before, so rewinding restarts the attribute
        // data at vertex 0.
        vertices.rewind()

        // Set vertex attributes
        shaderManager.setVertexAttribute(ATTR_POSITION, vertices, 2, 16, 0)
        // Stride 16 bytes = 4 floats (x, y, u, v). Positions start at offset 0 and texture
        // coordinates at offset 8, two floats later.
        shaderManager.setVertexAttribute(ATTR_TEX_COORD, vertices, 2, 16, 8)

        // Draw quad
        shaderManager.drawArrays(4)

        // Disable attributes
        shaderManager.disableVertexAttribute(ATTR_POSITION)
        // Disabling both attributes keeps later draws from reading this quad's vertex arrays.
        shaderManager.disableVertexAttribute(ATTR_TEX_COORD)
        GLES20.glFlush()
    }

    /**
     * Set custom vertex shader source.
     */
    fun setShaderSource(shader: String): TextureRenderer {
        this.vertexShader = shader
        return this
    }

    /**
     * Set custom fragment shader source.
     */
    fun setFragmentShader(shader: String): TextureRenderer {
        this.fragmentShader = shader
        return this
    }

    /**
     * Set custom vertex and fragment shaders.
     */
    fun setShaders(vertexShader: String, fragmentShader: String): TextureRenderer {
        this.vertexShader = vertexShader
        this.fragmentShader = fragmentShader
        return this
    }
}
