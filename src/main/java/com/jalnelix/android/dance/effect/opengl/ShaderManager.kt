/*
 * Compiles and links vertex/fragment GLSL pairs into GL programs, keeps them in a resource pool
 * matched by the hash codes of both source strings, and offers helpers that set uniforms, bind
 * textures, feed vertex attributes and draw. withProgram is the entry point: useProgram makes a
 * program current, the caller's block runs with this manager as receiver, and releaseProgram
 * unbinds it and hands it back to the pool. Every public setter and drawArrays first checks
 * currentProgram and returns with a debug log when none is set, so they only take effect inside a
 * withProgram block. Uniform and attribute locations are looked up once per program and cached in
 * its ProgramInfo.
 */
package com.jalnelix.android.dance.effect.opengl

import android.opengl.GLES11Ext
import android.opengl.GLES20
import com.jalnelix.android.dance.util.Log
import java.nio.FloatBuffer

/**
 * OpenGL着色器管理器
 * 负责着色器编译、Program管理和uniform/attribute设置
 */
class ShaderManager {

    companion object {
        private const val LOG_TAG = "ShaderManager"
    }

    // 存储编译好的着色器程序ID的资源池
    private val resourcePool = GLResourcePool<ProgramInfo>(
        { resource -> GLES20.glDeleteProgram(resource.programId) },
        10
    )

    /**
     * Pool entry for one linked program; the two hashes identify which source pair it was built
     * from, and the maps cache GL locations by name for this program only.
     */
    data class ProgramInfo(
        val programId: Int,
        val uniforms: MutableMap<String, Int> = mutableMapOf(),
        val attributes: MutableMap<String, Int> = mutableMapOf(),
        val vertexShaderHash: Int = 0,
        val fragmentShaderHash: Int = 0,
        override var lastUsedTime: Long = System.currentTimeMillis()
    ) : PoolResource

    /**
     * 当前使用的程序
     */
    private var currentProgram: ProgramInfo? = null

    /**
     * 使用着色器程序进行渲染
     * @param vertexShader 顶点着色器代码
     * @param fragmentShader 片段着色器代码
     * @param block 使用程序的lambda表达式
     * @return lambda表达式的返回值
     */
    fun <T> withProgram(
        vertexShader: String,
        fragmentShader: String,
        block: ShaderManager.() -> T
    ): T {
        // The finally runs even when linking fails or the block throws, so no program stays bound.
        // A nested withProgram replaces the outer program, and after it returns no program is
        // current, so the outer block's remaining calls are skipped.
        try {
            useProgram(vertexShader, fragmentShader)
            return block()
        } finally {
            releaseProgram()
        }
    }

    /**
     * Releases any current program first so that only one ProgramInfo is out of the pool at a
     * time.
     */
    private fun useProgram(vertexShader: String, fragmentShader: String) {
        // 如果已经有使用中的program，先释放
        currentProgram?.let { releaseProgram() }

        val vertexHash = vertexShader.hashCode()
        val fragmentHash = fragmentShader.hashCode()

        // 从池中获取或创建新的program
        val programInfo = resourcePool.acquire(
            { it.vertexShaderHash == vertexHash && it.fragmentShaderHash == fragmentHash },
            {
                // Runs only when no pooled entry has both matching hashes; linkProgram reports
                // every failure as 0, which becomes an exception that leaves withProgram after its
                // finally has run.
                val programId = linkProgram(vertexShader, fragmentShader)
                if (programId == 0) {
                    throw RuntimeException("Failed to create program")
                }
                ProgramInfo(
                    programId = programId,
                    vertexShaderHash = vertexHash,
                    fragmentShaderHash = fragmentHash
                )
            }
        )

        // 绑定program并记录当前使用的program
        GLES20.glUseProgram(programInfo.programId)
        // Setting this last is what turns on all the setters below; until then they are skipped.
        currentProgram = programInfo
    }

    /**
     * 获取uniform变量位置
     * @param uniformName uniform变量名
     * @return uniform位置，如果无效则返回-1
     */
    private fun getUniformLocation(uniformName: String): Int {
        if (!checkActiveProgram("getting uniform location")) return -1

        val programId = getActiveProgramId("getting uniform location")
        if (programId == 0) return -1

        val program = currentProgram!!
        // getOrPut also stores -1, which GL returns for names that are not active uniforms, so a
        // missing name is queried from GL only once per program.
        return program.uniforms.getOrPut(uniformName) {
            GLES20.glGetUniformLocation(programId, uniformName)
        }
    }

    /**
     * 获取attribute变量位置
     * @param attributeName attribute变量名
     * @return attribute位置，如果无效则返回-1
     */
    private fun getAttributeLocation(attributeName: String): Int {
        if (!checkActiveProgram("getting attribute location")) return -1

        val programId = getActiveProgramId("getting attribute location")
        if (programId == 0) return -1

        val program = currentProgram!!
        // Same caching as uniforms, in the attribute map of the current program.
        return program.attributes.getOrPut(attributeName) {
            GLES20.glGetAttribLocation(programId, attributeName)
        }
    }

    /**
     * 设置uniform值
     */
    fun setUniform(name: String, value: UniformValue) {
        if (!checkActiveProgram("setting uniform")) return

        val location = getUniformLocation(name)
        // Unknown or optimised-out names are skipped without error.
        if (location < 0) return

        // Each variant goes to the matching glUniform call; Matrix4 uploads one matrix,
        // untransposed, from the start of value.matrix.values, so that array must be in GL
        // column-major order.
        when (value) {
            is UniformValue.Int -> GLES20.glUniform1i(location, value.value)
            is UniformValue.Float -> GLES20.glUniform1f(location, value.value)
            is UniformValue.Vec2 -> GLES20.glUniform2f(location, value.x, value.y)
            is UniformValue.Vec3 -> GLES20.glUniform3f(location, value.x, value.y, value.z)
            is UniformValue.Vec4 -> GLES20.glUniform4f(location, value.x, value.y, value.z, value.w)
            is UniformValue.Matrix4 -> GLES20.glUniformMatrix4fv(location, 1, false, value.matrix.values, 0)
        }
    }

    /**
     * Int values are also how sampler uniforms receive their texture unit, as bindTexture does.
     */
    fun setUniform(name: String, value: Int) {
        setUniform(name, UniformValue.Int(value))
    }

    fun setUniform(name: String, value: Float) {
        setUniform(name, UniformValue.Float(value))
    }

    fun setUniform(name: String, x: Float, y: Float) {
        setUniform(name, UniformValue.Vec2(x, y))
    }

    fun setUniform(name: String, x: Float, y: Float, z: Float) {
        setUniform(name, UniformValue.Vec3(x, y, z))
    }

    fun setUniform(name: String, x: Float, y: Float, z: Float, w: Float) {
        setUniform(name, UniformValue.Vec4(x, y, z, w))
    }

    fun setUniform(name: String, matrix: Matrix4x4) {
        setUniform(name, UniformValue.Matrix4(matrix))
    }

    /**
     * Short aliases that route to the setUniform overloads above.
     */
    fun setFloat(name: String, value: Float) = setUniform(name, value)

    fun setVec2(name: String, x: Float, y: Float) = setUniform(name, x, y)

    fun setTexture(name: String, textureHandle: TextureHandle, textureUnit: Int) =
        bindTexture(name, textureHandle, textureUnit)

    /**
     * 绑定纹理到shader
     * @param uniformName uniform名称
     * @param textureHandle 纹理handle
     * @param textureUnit 纹理单元索引
     */
    fun bindTexture(uniformName: String, textureHandle: TextureHandle, textureUnit: Int = 0) {
        if (!checkActiveProgram("binding texture")) return
        
        // Runs after the program check, so with no program a released texture does not throw;
        // otherwise an IllegalStateException stops the bind.
        textureHandle.checkValid("binding texture")
        // Binding acts on the active unit, so the unit must be selected first; textureUnit 2
        // selects GL_TEXTURE2.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + textureUnit)
        
        // External OES textures and ordinary 2D textures bind to different targets; using the
        // wrong one leaves the sampler without the texture.
        val glTarget = when (textureHandle.type) {
            TextureType.OES -> GLES11Ext.GL_TEXTURE_EXTERNAL_OES
            TextureType.NORMAL -> GLES20.GL_TEXTURE_2D
        }
        GLES20.glBindTexture(glTarget, textureHandle.id)
        // The sampler gets the unit index, not the texture id: with textureUnit 1 the uniform is
        // set to 1.
        setUniform(uniformName, textureUnit)
    }

    /**
     * 设置顶点属性数组
     * @param attributeName attribute名称
     * @param buffer 顶点数据buffer
     * @param size 每个顶点的分量数
     * @param stride 顶点间的字节跨度
     * @param offset 在buffer中的字节偏移
     */
    fun setVertexAttribute(
        attributeName: String,
        buffer: FloatBuffer,
        size: Int,
        stride: Int = 0,
        offset: Int = 0
    ) {
        if (!checkActiveProgram("setting vertex attribute")) return
        
        val location = getAttributeLocation(attributeName)
        if (location < 0) return
        
        // 设置buffer位置和偏移
        buffer.position(offset / 4) // 假设是float类型，4字节
        
        // The buffer position was moved to offset / 4 floats, so a byte offset of 8 starts reading
        // at float index 2; the client-side glVertexAttribPointer reads from that current
        // position, and the buffer keeps that position after this call. A stride of 0 means
        // tightly packed.
        GLES20.glEnableVertexAttribArray(location)
        GLES20.glVertexAttribPointer(
            location,
            size,
            GLES20.GL_FLOAT,
            false,
            stride,
            buffer
        )
    }

    /**
     * 禁用顶点属性数组
     */
    fun disableVertexAttribute(attributeName: String) {
        if (!checkActiveProgram("disabling vertex attribute")) return
        
        val location = getAttributeLocation(attributeName)
        if (location < 0) return
        
        // Uses the same cached location as setVertexAttribute, so the pair should be called with
        // the same name.
        GLES20.glDisableVertexAttribArray(location)
    }

    fun drawArrays(vertexCount: Int) {
        if (!checkActiveProgram("drawing")) return
        // Always draws a triangle strip starting at vertex 0; four vertices give a quad made of
        // two triangles.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, vertexCount)
    }

    /**
     * 释放当前使用的Program
     */
    private fun releaseProgram() {
        // Unbinding happens even when nothing is current; clearing currentProgram afterwards makes
        // later setters no-ops until the next useProgram.
        GLES20.glUseProgram(0)
        currentProgram?.let { resourcePool.recycle(it) }
        currentProgram = null
    }

    /**
     * 私有方法：编译着色器并链接Program
     */
    private fun linkProgram(vertexShader: String, fragmentShader: String): Int {
        // Returns 0 for any failure. The nested finally blocks delete each shader object once it
        // exists, on every exit path; a shader attached to a linked program is only flagged for
        // deletion, so the program stays usable.
        val vertexShaderId = compileShader(GLES20.GL_VERTEX_SHADER, vertexShader)
        if (vertexShaderId == 0) {
            return 0
        }

        try {
            val fragmentShaderId = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader)
            if (fragmentShaderId == 0) {
                return 0
            }

            try {
                val programId = GLES20.glCreateProgram()
                if (programId == 0) {
                    return 0
                }

                GLES20.glAttachShader(programId, vertexShaderId)
                GLES20.glAttachShader(programId, fragmentShaderId)
                GLES20.glLinkProgram(programId)

                val linkStatus = IntArray(1)
                GLES20.glGetProgramiv(programId, GLES20.GL_LINK_STATUS, linkStatus, 0)
                // A failed link is logged with GL's info log and the program object is deleted
                // before reporting 0.
                if (linkStatus[0] == 0) {
                    val error = GLES20.glGetProgramInfoLog(programId)
                    Log.error(LOG_TAG, "Failed to link program: $error")
                    GLES20.glDeleteProgram(programId)
                    return 0
                }

                return programId
            } finally {
                GLES20.glDeleteShader(fragmentShaderId)
            }
        } finally {
            GLES20.glDeleteShader(vertexShaderId)
        }
    }

    /**
     * 编译单个着色器
     * 
     * @param type 着色器类型 (顶点或片段)
     * @param source 着色器源代码
     * @return 着色器ID，编译失败返回0
     */
    private fun compileShader(type: Int, source: String): Int {
        // Returns 0 when GL cannot create the shader object or compilation fails; in the latter
        // case the shader is deleted after its info log is written.
        val shaderId = GLES20.glCreateShader(type)
        if (shaderId == 0) {
            return 0
        }

        // 设置着色器源代码并编译
        GLES20.glShaderSource(shaderId, source)
        GLES20.glCompileShader(shaderId)

        // 检查编译状态
        val compileStatus = IntArray(1)
        GLES20.glGetShaderiv(shaderId, GLES20.GL_COMPILE_STATUS, compileStatus, 0)
        if (compileStatus[0] == 0) {
            val error = GLES20.glGetShaderInfoLog(shaderId)
            Log.error(LOG_TAG, "Failed to compile shader: $error")
            GLES20.glDeleteShader(shaderId)
            return 0
        }

        return shaderId
    }

    /**
     * 检查是否有活动的program
     * @param operation 操作名称，用于日志
     * @return 是否有活动的program
     */
    private fun checkActiveProgram(operation: String): Boolean {
        // Logs at debug level only, so calls made outside withProgram fail silently in release
        // logs.
        if (currentProgram == null) {
            Log.debug(LOG_TAG, "No active program when $operation")
            return false
        }
        return true
    }
    
    /**
     * 获取当前活动的programId
     * @param operation 操作名称，用于日志
     * @return programId，如果无效则返回0
     */
    private fun getActiveProgramId(operation: String): Int {
        // Falls back to 0, the GL value for no program, which the location getters treat as
        // invalid.
        return currentProgram?.programId ?: run {
            Log.debug(LOG_TAG, "No active program when $operation")
            0
        }
    }

    /**
     * 清理所有Program
     */
    fun clearPrograms() {
        // Delegates to the pool, whose release callback given at construction calls
        // glDeleteProgram on each entry.
        resourcePool.releaseAll()
    }
}
