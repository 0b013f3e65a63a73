package com.jalnelix.android.dance.effect.opengl

/**
 * 针对特定Shader类型的渲染处理器
 * @param T 与之匹配的ShaderSpec子类型
 */
sealed class ProgramHandler<T : ShaderSpec> {

    /**
     * Takes the spec subtype this handler matches, so no cast is needed.
     */
    abstract fun render(data: T)

}
